/*
 * Shows book search results within a study as rows of cover, name, author and press, using the
 * base adapter's list and image loader with a cached holder per row.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

public class StudySearchAdapter extends StudyBaseAdapter<Book> {
	
	
	public StudySearchAdapter (Context context, ArrayList<Book> data, StudyImageLoader imageLoader) {
		super(context, data, imageLoader);
		
	}

	static class ViewHolder {
		NetworkImageView cover;
		TextView bookName;
		TextView author;
		TextView press;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// There is no empty-list check here, so position must be a valid index into list.
		Book book = list.get(position);
		// A fresh holder is made on each call, and on a recycled row it is replaced by the one
		// stored in the view's tag.
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			view = View.inflate(context, R.layout.item_study_search_result, null);
			holder.cover = (NetworkImageView) view.findViewById(R.id.niv_cover);
			holder.bookName = (TextView) view.findViewById(R.id.tv_book_name);
			holder.author = (TextView) view.findViewById(R.id.tv_author);
			holder.press = (TextView) view.findViewById(R.id.tv_press);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Every field is rebound on each call, so a recycled row carries nothing over from the
		// book it showed before.
		holder.cover.setImageUrl(book.getImage(), imageLoader);
		holder.bookName.setText(book.getBookName());
		holder.author.setText(book.getAuthor());
		holder.press.setText(book.getPress());
		
		return view;
	}
}
