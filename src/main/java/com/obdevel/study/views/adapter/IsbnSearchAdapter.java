package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Book;

import java.util.ArrayList;

/**
 * 扫描结果列表：每行是一本扫描到的书，显示书名（未识别时为ISBN）和扫描状态（已识别/已存在/重复扫描/未识别）。
 * The list is the caller's own, so rows it adds show after notifyDataSetChanged().
 */
public class IsbnSearchAdapter extends StudyBaseAdapter<Book> {

	public IsbnSearchAdapter(Context context, ArrayList<Book> list) {
		super(context, list, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_isbn_search, null);
			holder.tvBookName = (TextView) convertView.findViewById(R.id.tv_isbn_search_item_bookname);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_isbn_search_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Book book = list.get(position);
		holder.tvBookName.setText(book.getBookName());
		holder.tvState.setText(book.getScanDescribe());

		return convertView;
	}

	private static class ViewHolder {
		private TextView tvBookName;
		private TextView tvState;
	}
}
