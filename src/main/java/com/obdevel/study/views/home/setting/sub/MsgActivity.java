/*
 * Lists the user's message contacts and opens a chat with the tapped one. Each onStart posts
 * FETCH_CONTACTS with the token and uid and shows a wait dialog. The reply builds a new
 * ContactAdapter over the returned list, and a tap reads the contact from that adapter and hands
 * it to ChatActivity.
 */
package com.obdevel.study.views.home.setting.sub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Contact;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.ContactsResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.ContactAdapter;

import java.util.ArrayList;

public class MsgActivity extends BaseNetworkActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "MsgActivity";

	private PostRequest mFetchContactRequest;

	private ListView lvContact;

	private ContactAdapter mAdapter;

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_massage_manager);
		setContentResource(R.layout.content_message);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		lvContact.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		params.put("token", Utils.getToken(MsgActivity.this));
		params.put("uid", Utils.getUid(MsgActivity.this));
		// A new request is built on every start, so returning from a chat reloads the list.
		mFetchContactRequest = new PostRequest("FETCH_CONTACTS", params, this);
		Utils.showWaitDialog(this, "正在加载消息列表，请稍等...");
		mRequestQueue.add(mFetchContactRequest).setTag(TAG);
	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		ContactsResult res = (ContactsResult) result;
		ArrayList<Contact> contactList = res.getContactsList();
		// A fresh adapter replaces the old one on every reply rather than updating it.
		mAdapter = new ContactAdapter(this, contactList, mImageLoader);
		lvContact.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows exist only once an adapter is set, so mAdapter is non-null whenever a row is
		// tapped.
		Contact contact = (Contact) mAdapter.getItem(position);
		Intent intent = new Intent(this, ChatActivity.class);
		// The contact travels under the key CONTACT, which ChatActivity has to read back with the
		// same key.
		intent.putExtra("CONTACT", contact);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.cancelAll(TAG);
	}

}
