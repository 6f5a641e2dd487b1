/*
 * Lists subcategories by name and draws an arrow only on those whose getHasLeaf value is 1. Rows
 * are recycled through a private ViewHolder kept as the view's tag, and items come from the list
 * inherited from StudyBaseAdapter.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

public class ChildCategoryAdapter extends StudyBaseAdapter<ChildCategory> {

    public ChildCategoryAdapter(Context context, ArrayList<ChildCategory> list, StudyImageLoader imageLoader) {
        super(context, list, imageLoader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The item is read before the view is prepared. The position must fall within the
        // inherited list, or get throws IndexOutOfBoundsException.
        ChildCategory category = list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_default_category_content, null);
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_default_category_name);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvCategoryName.setText(category.getName());
        // Any other value, such as 0, uses GONE, which removes the arrow from the layout entirely.
        // Setting both states also clears what a recycled row showed.
        if (category.getHasLeaf() == 1) {
            holder.ivArrow.setVisibility(View.VISIBLE);
        } else {
            holder.ivArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvCategoryName;
        ImageView ivArrow;
    }
}
