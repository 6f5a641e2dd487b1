/*
 * Shows a chat conversation from a MessageResult, with received messages on left rows and sent
 * ones on right rows. The constructor reverses the result's message list in place, then flags each
 * message by comparing its sender with the logged-in uid from Utils. getView chooses the layout
 * from that flag, while getItemViewType repeats the comparison, so a recycled row only returns to
 * messages on the same side. Received rows show the other party's photo and sent rows show the
 * result's own photo.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Message;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.connect.results.MessageResult;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 聊天消息列表适配器
 * 
 */
public class MsgAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * This is the result's own list, not a copy. The reversal and the flags set in the constructor
	 * change the same list that getMessageList returns.
	 */
	private final ArrayList<Message> msgList;
	private final ImageLoader mImageLoader;
	private final MessageResult mResult;
	private final String photo;

	public MsgAdapter(Context context, MessageResult result, StudyImageLoader imageLoader) {
		mContext = context;
		msgList = result.getMsgList();
		mImageLoader = imageLoader;
		mResult = result;
		photo = result.getPhoto();
		// Collections.reverse works in place, so the MessageResult sees its list reversed too. A
		// second adapter built from the same result would reverse it back.
		Collections.reverse(msgList);
		setMsgType();
	}

	/**
	 * 根据发送消息用户是否是登录用户来设置正在显示的消息类型
	 */
	private void setMsgType() {
		if (msgList != null && msgList.size() != 0) {
			for (int i = 0; i < msgList.size(); i++) {
				Message message = msgList.get(i);
				// getSender must not return null, since equals is called on it. The flag false
				// marks a sent message and true marks a received one.
				if (message.getSender().equals(Utils.getUid(mContext))) {
					message.setMsgType(false);
				} else {
					message.setMsgType(true);
				}
			}

		}
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Message message = msgList.get(position);
		if (message.getSender().equals(Utils.getUid(mContext))) {
			return IMessageViewType.IMVT_TO_MSG;
		}
		return IMessageViewType.IMVT_COM_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// There are two layouts, left and right, matching the two values of IMessageViewType.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (msgList.size() == 0) {
			return null;
		}

		Message message = msgList.get(position);

		// The flag was stored by setMsgType, so it agrees with getItemViewType as long as the
		// logged-in uid has not changed since construction.
		boolean isComMsg = message.getMsgType();

		if (convertView == null) {
			holder = new ViewHolder();
			if (isComMsg) {
				convertView = View.inflate(mContext, R.layout.item_msg_content_left, null);
			} else {
				convertView = View.inflate(mContext, R.layout.item_msg_content_right, null);
			}
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_msg_send_time);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.ivPortrait = (CircularImageView) convertView.findViewById(R.id.iv_msg_portrait);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (message != null) {

			holder.tvSendTime.setText(message.getSendTime());
			if (isComMsg) {
				mImageLoader.get(mResult.getTalkToPhoto(), ImageLoader.getImageListener(holder.ivPortrait,
						R.drawable.study_potrait, R.drawable.study_potrait), holder.ivPortrait.getWidth(),
						holder.ivPortrait.getHeight());
				
			} else {
				mImageLoader.get(photo, ImageLoader.getImageListener(holder.ivPortrait,
						R.drawable.study_potrait, R.drawable.study_potrait), holder.ivPortrait.getWidth(),
						holder.ivPortrait.getHeight());
			}
			// The message text is parsed as HTML, so tags in it render as formatting rather than
			// appearing literally.
			holder.tvMsgContent.setText(Html.fromHtml(message.getMsgContent()));
		}

		return convertView;
	}
	
	/**
	 * 获取聊天消息
	 */
	public ArrayList<Message> getMessageList() {
		return msgList;
	}

	private static class ViewHolder {
		private TextView tvSendTime;
		private TextView tvMsgContent;
		private CircularImageView ivPortrait;

	}

	private interface IMessageViewType {
		int IMVT_COM_MSG = 0;// 接收到的消息
		int IMVT_TO_MSG = 1;// 发送的消息
	}
}
