/*
 * Builds the rows of a per-category book summary. Each BookCategory shows its name, its count in
 * parentheses, its book names, and a cover that is loaded over the network through the inherited
 * image loader. Rows alternate between white and light grey backgrounds by position.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.BookCategory;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

/**
 * 分类统计类别适配器
 *
 */
public class CategoryListAdapter extends StudyBaseAdapter<BookCategory> {

	public CategoryListAdapter(Context context, ArrayList<BookCategory> list, StudyImageLoader imageLoader) {
		super(context, list, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null or empty list makes getView return null instead of a view.
		if (list == null || list.size() == 0) {
			return null;
		}
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_study_book_category, null);
			holder.ivStudyBookCover = (NetworkImageView) convertView.findViewById(R.id.niv_study_book_cover);
			holder.tvStudyBookCategory = (TextView) convertView.findViewById(R.id.tv_study_book_category);
			holder.tvStudyBookNumber = (TextView) convertView.findViewById(R.id.tv_study_book_number);
			holder.tvStudyBookNames = (TextView) convertView.findViewById(R.id.tv_study_book_names);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookCategory bookCategory = list.get(position);
		String bookNames = bookCategory.getBookNames();
		String catName = bookCategory.getCatName();
		int count = bookCategory.getCount();
		String imageUrl = bookCategory.getImage();

		holder.tvStudyBookCategory.setText(catName);
		holder.tvStudyBookNames.setText(bookNames);
		// The count is wrapped in parentheses, so a count of 12 shows as "(12)".
		holder.tvStudyBookNumber.setText("("+count+")");
		// NetworkImageView ties the load to the view, so rebinding a recycled row with a new URL
		// drops the previous cover request. A failed load shows study_default_cover instead.
		holder.ivStudyBookCover.setImageUrl(imageUrl, imageLoader);
		holder.ivStudyBookCover.setErrorImageResId(R.drawable.study_default_cover);

		// 设置背景
		if (position % 2 == 1) {
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
		}

		return convertView;
	}

	static class ViewHolder {
		public NetworkImageView ivStudyBookCover;
		public TextView tvStudyBookCategory;
		public TextView tvStudyBookNumber;
		public TextView tvStudyBookNames;
	}



}
