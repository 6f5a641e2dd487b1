/*
 * Fills one grid cell per AreaStudy with a cover loaded through the inherited image loader, plus
 * the study name, a nickname and a number. Cells are recycled through a GridViewHolder stored in
 * the view's tag.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.AreaStudy;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

/**
 * 同城和同省书房列表Adapter
 * 
 */
public class RangeStudyAdapter extends StudyBaseAdapter<AreaStudy> {

	public RangeStudyAdapter(Context context, ArrayList<AreaStudy> list,
			StudyImageLoader imageLoader) {
		super(context, list, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaStudy areaStudy = list.get(position);
		// This holder is discarded for recycled cells, which use the holder from their tag
		// instead.
		GridViewHolder holder = new GridViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_range_study,
					null);
			holder.coverImageView = (NetworkImageView) convertView
					.findViewById(R.id.item_cover);
			holder.studyName = (TextView) convertView
					.findViewById(R.id.tv_study_name);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// A missing or failed cover shows item_bookshelf_default_cover. NetworkImageView drops the
		// previous cell's request when the URL changes.
		holder.coverImageView.setImageUrl(areaStudy.getCover(), imageLoader);
		holder.coverImageView
				.setDefaultImageResId(R.drawable.item_bookshelf_default_cover);
		holder.coverImageView
				.setErrorImageResId(R.drawable.item_bookshelf_default_cover);
		holder.studyName.setText(areaStudy.getStudyName());
		holder.userName.setText(areaStudy.getNickname());
		// The number is shown bare, without the label that RangeFanAdapter puts in front of it.
		holder.number.setText(areaStudy.getNum());
		return convertView;
	}

	static class GridViewHolder {
		NetworkImageView coverImageView;
		TextView studyName;
		TextView userName;
		TextView number;
	}
}
