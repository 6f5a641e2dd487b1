/*
 * Shows StudyBack backgrounds, each drawn from its own drawable and stretched to fill its image
 * view. An item marked as selected gets an orange rectangle behind its image and a visible
 * selection icon. Every other item gets a transparent background and a hidden icon. The adapter
 * keeps the caller's list by reference, so each item's selection flag is read again whenever its
 * row is bound.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.StudyBack;

import java.util.ArrayList;

public class ArrayAdapter extends BaseAdapter {

    /**
     * The caller's own list; getCount, getItem and getView all index into it.
     */
    private ArrayList<StudyBack> drawableList;
    private Context mContext;

    public ArrayAdapter(Context context, ArrayList<StudyBack> list) {
        this.mContext = context;
        this.drawableList = list;
    }

    @Override
    public int getCount() {
        return drawableList.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_study_background, null);
            holder.ivRes = (ImageView) convertView.findViewById(R.id.iv_study_background);
            holder.ivSelectIcon = (ImageView) convertView.findViewById(R.id.iv_select_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudyBack studyBack = drawableList.get(position);
        holder.ivRes.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.ivRes.setImageDrawable(studyBack.getDrawable());
        // Both branches set the background and the icon's visibility, so a recycled view never
        // keeps the highlight of the item it showed before.
        if (studyBack.isSelect()) {
            holder.ivRes.setBackgroundResource(R.drawable.shape_rectangle_orange);
            holder.ivSelectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivRes.setBackgroundColor(Color.TRANSPARENT);
            holder.ivSelectIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivRes;
        private ImageView ivSelectIcon;
    }
}
