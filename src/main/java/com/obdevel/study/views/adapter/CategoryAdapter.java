/*
 * Lists custom categories from WuCategoryResult items. Each row shows the category name and a
 * delete icon whose visibility follows the item's getVisible flag. Rows are recycled through a
 * ViewHolder kept in the view's tag, and the inherited list and context fields come from
 * StudyBaseAdapter.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.connect.results.WuCategoryResult;

import java.util.ArrayList;

public class CategoryAdapter extends StudyBaseAdapter<WuCategoryResult>{


    public CategoryAdapter(Context context, ArrayList<WuCategoryResult> list, StudyImageLoader imageLoader) {
        super(context, list, imageLoader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        WuCategoryResult category = list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_custom_category_content, null);
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
            holder.ivDeleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvCategoryName.setText(category.getCatName());
        // INVISIBLE rather than GONE keeps the icon's space reserved in the layout. Setting the
        // visibility in both branches also clears whatever state a recycled row showed before.
        if (category.getVisible()) {
            holder.ivDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivDeleteIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvCategoryName;
        ImageView ivDeleteIcon;
    }
}
