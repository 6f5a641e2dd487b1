/*
 * Binds each AreaStudy to a row with a network portrait, study name, nickname, area and a labelled
 * fan count. Rows alternate between white and light grey, together with a matching portrait frame
 * image. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.AreaStudy;
import com.obdevel.study.connect.request.StudyImageLoader;

import java.util.ArrayList;

/**
 * 同城和同省书房Adapter
 * 
 */
public class RangeFanAdapter extends StudyBaseAdapter<AreaStudy> {

	public RangeFanAdapter(Context context, ArrayList<AreaStudy> list,
			StudyImageLoader imageLoader) {
		super(context, list, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaStudy areaStudy = list.get(position);
		// This holder is used only when a new row is inflated; recycled rows take the holder from
		// their tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_range_fans, null);
			holder.portrait = (NetworkImageView) convertView
					.findViewById(R.id.iv_study_portrait);
			holder.studyName = (TextView) convertView
					.findViewById(R.id.tv_study_name);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_fan_name);
			holder.area = (TextView) convertView.findViewById(R.id.tv_fan_area);
			holder.number = (TextView) convertView.findViewById(R.id.tv_fan_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The frame is looked up on every bind rather than kept in the ViewHolder.
		ImageView portraitFrame = (ImageView) convertView.findViewById(R.id.potrait_holder);
		// Even positions are white and odd positions light grey; the holder image starts white and
		// the switch sets the one that matches the row.
		portraitFrame.setImageResource(R.drawable.potrait_white);
		// At position 4 the remainder is 0, giving a white row; position 5 gives 1 and #f8f8f8.
		// Positions are never negative, so no other case arises.
		switch (position%2){
		case 0:
			portraitFrame.setImageResource(R.drawable.potrait_white);
			convertView.setBackgroundColor(Color.WHITE);
			break;
		case 1:
			portraitFrame.setImageResource(R.drawable.potrait_gray);
			convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			break;
		}
		// NetworkImageView ties the load to the view, so rebinding a row with another study's
		// photo drops the earlier request. study_potrait serves as both the placeholder and the
		// error image.
		holder.portrait.setImageUrl(areaStudy.getPhoto(), imageLoader);
		holder.portrait.setDefaultImageResId(R.drawable.study_potrait);
		holder.portrait.setErrorImageResId(R.drawable.study_potrait);
		holder.studyName.setText(areaStudy.getStudyName());
		holder.userName.setText(areaStudy.getNickname());
		holder.area.setText(areaStudy.getArea());
		// The label is "粉丝数:" followed by getNum, so a value of 8 shows as 粉丝数:8.
		holder.number.setText("粉丝数:"+areaStudy.getNum());
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView portrait;
		TextView studyName;
		TextView userName;
		TextView area;
		TextView number;
	}
}
