/*
 * Lists top-level categories by name, with an arrow icon marking the ones that have child
 * categories.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

public class TopCategoryAdapter extends StudyBaseAdapter<TopCategory> {
	
	public TopCategoryAdapter(Context context, ArrayList<TopCategory> data, StudyImageLoader imageLoader) {
		super(context, data, imageLoader);
		
	}

	/**
	 * Caches the name label and the arrow and is stored as the row's tag for reuse.
	 */
	private static class ViewHolder {
		TextView tvCategoryName;
		ImageView ivArrow;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		TopCategory category = list.get(position);
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			
			view = View.inflate(context, R.layout.item_default_category_content, null);
			
			holder.tvCategoryName = (TextView) view.findViewById(R.id.tv_default_category_name);
			
			holder.ivArrow = (ImageView) view.findViewById(R.id.iv_arrow_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.tvCategoryName.setText(category.getCatName());
		// The arrow shows only when hasLeaf is exactly 1; 0 or any other value hides it with GONE,
		// so it takes no space. Both branches set visibility because a recycled row may still
		// carry the previous row's state.
		if (category.getHasLeaf() == 1) {
			holder.ivArrow.setVisibility(View.VISIBLE);
		} else {
			holder.ivArrow.setVisibility(View.GONE);
		}
		return view;
	}
}
