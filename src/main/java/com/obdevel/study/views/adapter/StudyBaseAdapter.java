package com.obdevel.study.views.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

/**
 * 列表适配器的基类：持有列表和图片加载器，子类只写getView。
 */
public abstract class StudyBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> list;
	protected StudyImageLoader imageLoader;

	public StudyBaseAdapter(Context context, ArrayList<T> list, StudyImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
