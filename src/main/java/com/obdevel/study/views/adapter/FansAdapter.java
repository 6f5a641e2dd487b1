/*
 * Lists the user's fans. Each row shows a round portrait, the fan's study name, nickname and area,
 * and an attention badge chosen from the fan's isMyFriend value. Portraits go through the
 * inherited image loader. Each ViewHolder keeps its last request, so the next bind of that row can
 * cancel it.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Fan;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.views.custom.CircularImageView;

import java.util.ArrayList;

/**
 * 我的粉丝界面成员适配器
 * 
 */
public class FansAdapter extends StudyBaseAdapter<Fan> {

	public FansAdapter(Context context, ArrayList<Fan> list, StudyImageLoader imageLoader) {
		super(context, list, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder created here is kept only when a new row is inflated; a recycled row replaces
		// it with the holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_fans, null);
			holder.portrait = (CircularImageView) convertView.findViewById(R.id.iv_study_portrait);
			holder.studyName = (TextView) convertView.findViewById(R.id.tv_study_name);
			holder.fanName = (TextView) convertView.findViewById(R.id.tv_fan_name);
			holder.fanArea = (TextView) convertView.findViewById(R.id.tv_fan_area);
			holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Fan fan = list.get(position);
		// A recycled row shows the placeholder until the new portrait arrives, and the request it
		// made for its previous fan is cancelled so that a late reply can't replace this one.
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.portrait,
				R.drawable.study_potrait, R.drawable.study_potrait);
		if (holder.portraitRequest != null) {
			holder.portraitRequest.cancelRequest();
		}
		holder.portraitRequest = imageLoader.get(fan.getPhoto(), imageListener, holder.portrait.getWidth(), holder.portrait.getHeight());
		// getStudy must not return null, because its study name is read directly.
		holder.studyName.setText(fan.getStudy().getStudyName());
		holder.fanName.setText(fan.getNickname());
		holder.fanArea.setText(fan.getArea());
		String isMyFriend = fan.getIsMyFriend();
		// The value "0" gives the pay-attention badge and "1" gives the mutual-attention badge.
		// Any other value, null included, sets no badge.
		if ("0".equals(isMyFriend)) {
			holder.attention.setBackgroundResource(R.drawable.study_pay_attention);
		} else if ("1".equals(isMyFriend)) {
			holder.attention.setBackgroundResource(R.drawable.state_attention_each_other);
		}
		return convertView;
	}

	static class ViewHolder{
		CircularImageView portrait;
		TextView studyName;
		TextView fanName;
		TextView fanArea;
		ImageView attention;
		/**
		 * Holds this row's latest portrait load, so that load can be cancelled before the row is
		 * bound to another fan.
		 */
		ImageLoader.ImageContainer portraitRequest;
	}
}
