/*
 * Binds each Area in the inherited list to a row inflated from item_province_content, which shows
 * only the area's name. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Area;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

/**
 * Plain list of area (province or city) names.
 */
public class AreaAdapter extends StudyBaseAdapter<Area> {
    /**
     * Hands the area list and loader to StudyBaseAdapter; getView reads the inherited list and
     * context fields.
     */
    public AreaAdapter(Context context, ArrayList<Area> list, StudyImageLoader imageLoader) {
        super(context, list, imageLoader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Area mProvince = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_province_content, null);
            holder.tvProvinceName = (TextView) convertView.findViewById(R.id.tv_province);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on every call, so a freshly inflated row and a
        // recycled one take the same path from here on.
        holder = (ViewHolder) convertView.getTag();
        holder.tvProvinceName.setText(mProvince.getName());

        return convertView;
    }

    static class ViewHolder {
        TextView tvProvinceName;
    }
}
