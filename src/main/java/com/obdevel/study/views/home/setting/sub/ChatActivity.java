/*
 * Shows the conversation with the contact passed in the CONTACT extra and sends new messages to
 * them. Each onStart posts a fetch of recent messages. Its answer builds the adapter, scrolls to
 * the newest message and, when the contact had unread messages, posts their ids to mark them read.
 * Sending appends the message to the adapter's list at once and then posts it. All requests share
 * the inherited params map and are cancelled by TAG in onDestroy.
 */
package com.obdevel.study.views.home.setting.sub;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Contact;
import com.obdevel.study.connect.beans.Message;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.MessageResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.UpdateMessageResult;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.MsgAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatActivity extends BaseNetworkActivity {

	private static final String TAG = "ChatActivity";
	private ListView lvMsg;
	private EditText etMsgContent;
	private String title;
	private PostRequest mSendMsgRequest;
	private PostRequest mFetchRecentMsgRequest;
	private PostRequest mUpdateMessageToReadRequest;
	private MsgAdapter mAdapter;
	private Contact contact;
	private Button btCommit;
	/**
	 * Trimmed text of the message being sent. onClick sets it before addMessage2List and
	 * sendMessageRequest read it.
	 */
	private String msgContent;

	@Override
	protected void initViews() {
		// The contact must be in the intent. Its nickname becomes the title, and its user id is
		// the other party of every request.
		contact = (Contact) getIntent().getSerializableExtra("CONTACT");
		title = contact.getNickname();
		mTitleTextView.setText(title);
		setContentResource(R.layout.content_chat);
		lvMsg = (ListView) findViewById(R.id.lv_msg_content);
		etMsgContent = (EditText) findViewById(R.id.et_msg_content);
		btCommit = (Button) findViewById(R.id.bt_send_msg_commit);
		btCommit.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen refetches and rebuilds the list.
		Utils.showWaitDialog(this, "正在获取最近消息记录，请稍等...");
		params.put("token", Utils.getToken(this));
		params.put("uid", Utils.getUid(this));
		params.put("talkToId", contact.getUserId());
		mFetchRecentMsgRequest = new PostRequest("FETCH_RECENT_MSGS", params,
				this);
		mRequestQueue.add(mFetchRecentMsgRequest).setTag(TAG);
	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		if (action.equals("FETCH_RECENT_MSGS")) {
			MessageResult res = (MessageResult) result;
			// A fresh adapter replaces any earlier one, so the server's list takes the place of
			// messages that were added locally.
			mAdapter = new MsgAdapter(this, res, mImageLoader);
			lvMsg.setAdapter(mAdapter);
			// Selecting the last row scrolls the list to the newest message.
			lvMsg.setSelection(lvMsg.getCount() - 1);
			// mark the fetched messages as read if there were unread ones
			if (contact.getMsgNum() != null
					&& Integer.parseInt(contact.getMsgNum()) > 0) {
				sendUpdateMessage2ReadRequest(res.getMsgList());
			}
		} else if (action.equals("UPDATE_MESSAGE_TO_READ")) {
			UpdateMessageResult res = (UpdateMessageResult) result;
			// The answer is only logged; nothing on screen changes.
			String messageIds = res.getMessageId();
			LogUtil.d(TAG, messageIds);
		}
	}

	@Override
	public void onResultNotOk(String action, Result result) {
		// This toast is shown whichever action failed.
		Utils.shortToast(this, "发送失败，请重试");
	}

	private void sendUpdateMessage2ReadRequest(ArrayList<Message> msgList) {
		String token = Utils.getToken(this);
		// Sends the ids of every fetched message in one comma-separated value.
		String messageIds = getMessageIds(msgList);
		params.put("token", token);
		params.put("messageId", messageIds);
		mUpdateMessageToReadRequest = new PostRequest(
				"UPDATE_MESSAGE_TO_READ", params, this);
		mRequestQueue.add(mUpdateMessageToReadRequest).setTag(TAG);
	}

	private String getMessageIds(ArrayList<Message> msgList) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgList.size(); i++) {
			// Adds a comma after each id except the last, so ids 3, 7 and 9 give "3,7,9".
			if (i != msgList.size() - 1) {
				sb.append(msgList.get(i).getMessageId()).append(",");
			} else {
				sb.append(msgList.get(i).getMessageId());
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_send_msg_commit) {
			// Whitespace-only input trims to empty and is rejected with a toast.
			msgContent = etMsgContent.getText().toString().trim();
			if (TextUtils.isEmpty(msgContent)) {
				Utils.shortToast(this, "请输入消息内容");
			} else {
				addMessage2List();
				sendMessageRequest();
				// Clearing the box runs after both calls, and msgContent still holds the text they
				// used.
				etMsgContent.setText(null);
			}
		}
	}

	private void addMessage2List() {
		Message message = new Message();
		message.setMsgContent(msgContent);
		message.setSender(Utils.getUid(this));
		message.setMsgType(false);
		// Stamped with the device's current time as year-month-day hour:minute:second on a 24-hour
		// clock.
		message.setSendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA).format(new Date()));
		// Until the fetch has finished there is no list to show it in; the message is still sent.
		if (mAdapter == null)
			return;
		// Inserting at index size appends, so the new message goes last, below the fetched ones,
		// before the view scrolls to it.
		mAdapter.getMessageList().add(mAdapter.getMessageList().size(), message);
		mAdapter.notifyDataSetChanged();
		lvMsg.setSelection(lvMsg.getCount() - 1);
	}

	private void sendMessageRequest() {
		params.put("token", Utils.getToken(this));
		params.put("sender", Utils.getUid(this));
		params.put("senderNickname", Utils.getNickName(this));
		params.put("receiver", contact.getUserId());
		params.put("receiverNickname", contact.getNickname());
		params.put("content", msgContent);
		mSendMsgRequest = new PostRequest("SEND_MSG", params, this);
		mRequestQueue.add(mSendMsgRequest).setTag(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued requests under TAG so their answers don't reach a destroyed screen.
		mRequestQueue.cancelAll(TAG);
	}
}
