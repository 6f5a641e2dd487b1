/*
 * Shows the signed-in study's fans as a paged list and lets the user follow a fan back. Each
 * onResume clears the list and requests page 1, using the study id and token from Utils. Touch
 * scrolling near the end requests the next page while hasNext holds. FANS_LIST replies append to
 * mFans, which the inner adapter reads directly, and tapping a row opens that fan's study. The
 * follow icon sends STUDY_ADD_ATTENTION and marks the fan as mutual at once. Every request carries
 * TAG, so onStop cancels any still pending.
 */
package com.obdevel.study.views.home.study.sub;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Fan;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.FansResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.custom.CircularImageView;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FansActivity extends BaseNetworkActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "FansActivity";
	private  ListView mListView;
	private BaseAdapter adapter;
	/**
	 * Shared with FansBaseAdapter and onItemClick; a list position is an index into this list.
	 */
	private final ArrayList<Fan> mFans = new ArrayList<Fan>();
	private PostRequest mFansListRequest;
	/**
	 * Paging stays open until a FANS_LIST reply carries no list; onResume opens it again.
	 */
	private boolean hasNext = true;
	/**
	 * Holds the page the next sendRequest will ask for, not the last page received.
	 */
	private int pageNum = 1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Fan fan = mFans.get(position);
		
		String studyId = fan.getStudy().getStudyId();
		String uid = fan.getStudy().getUid();
		
		// The fan's own uid and studyId go to StudyActivity, so the opened page is the fan's
		// study, not the user's.
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.uid = uid;
		keyInfo.studyId = studyId;
		Intent intent = new Intent(this, StudyActivity.class);
		intent.putExtra("KEY_INFO", keyInfo);
		startActivity(intent);
	}

	@Override
	public void onResultOk(String action, Result result) {
		if("FANS_LIST".equals(action)) {
			Utils.disMissWaitDialog();
			FansResult mFansResult = (FansResult) result;
			ArrayList<Fan> fans = mFansResult.getFriendsList();
			// Only a null list closes paging. A non-null empty list adds nothing and leaves
			// hasNext true.
			if(fans != null) {
				mFans.addAll(fans);
			} else {
				// 没有更多粉丝
				hasNext = false;
			}
			adapter.notifyDataSetChanged();
		} else if("STUDY_ADD_ATTENTION".equals(action)) {
			Utils.disMissWaitDialog();
			Utils.shortToast(getApplicationContext(), "关注成功");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_my_fans);
		setContentResource(R.layout.content_my_fans);
		mListView = (ListView) findViewById(R.id.lv_fans);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		adapter = new FansBaseAdapter();
		mListView.setAdapter(adapter);
		
		String studyId = Utils.getStudyId(getApplicationContext());
		String token = Utils.getToken(getApplicationContext());
		
		// params is the map from the base class; sendRequest later adds pageNum to this same map,
		// so these keys ride along on every page.
		params.put("studyId", studyId);
		params.put("token", token);
//		控制每一页总是30个，最后一页除外
		params.put("pageSize", String.valueOf(Constants.DEFAULT_PAGE_SIZE));
	}
	
	/**
	 * With pageNum 1, the request asks for page 1 and pageNum becomes 2. The counter moves when
	 * the request is queued, not when the reply arrives.
	 */
	private void sendRequest() {
		params.put("pageNum", String.valueOf(pageNum));
		mFansListRequest = new PostRequest("FANS_LIST", params, this);
		// The TAG lets onStop cancel every queued FANS_LIST and follow request in one call.
		mRequestQueue.add(mFansListRequest).setTag(TAG);
		pageNum ++;
	}
	
	@Override
	protected void onResume() {
		// Resetting here, rather than in initViews, means returning from a fan's study page shows
		// fresh follow states; the list is rebuilt from page 1, with paging open again.
		pageNum = 1;
		hasNext = true;
		mFans.clear();
		adapter.notifyDataSetChanged();
		sendRequest();
		Utils.showWaitDialog(this);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(TAG);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// With 30 rows, this fires when the last visible position passes 24. It only acts on
			// touch scrolling, and only while hasNext is true.
			if(view.getLastVisiblePosition() > view.getCount() - 6 && hasNext) {
				sendRequest();
				Utils.showWaitDialog(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	class FansBaseAdapter extends BaseAdapter {
		/**
		 * One holder field is reused by every getView call and reassigned each time, so it only
		 * means something inside the current call.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return mFans.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null, so rows are read from mFans by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_my_fans, null);
				holder.portrait = (CircularImageView) convertView
						.findViewById(R.id.iv_study_portrait);
				holder.studyName = (TextView) convertView
						.findViewById(R.id.tv_study_name);
				holder.fanName = (TextView) convertView
						.findViewById(R.id.tv_fan_name);
				holder.fanArea = (TextView) convertView
						.findViewById(R.id.tv_fan_area);
				holder.attation = (ImageView) convertView.findViewById(R.id.iv_attention_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Fan fan = mFans.get(position);
			
			final String studyId = fan.getStudy().getStudyId();
			
			// The same drawable serves while loading and on failure.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holder.portrait, R.drawable.study_potrait,
					R.drawable.study_potrait);
			mImageLoader.get(fan.getPhoto(), imageListener, 
					holder.portrait.getWidth(), holder.portrait.getHeight());
			holder.studyName.setText(fan.getStudy().getStudyName());
			holder.fanName.setText(fan.getNickname());
			holder.fanArea.setText(fan.getArea());
			
			String isMyFriend = fan.getIsMyFriend();
			// "0" shows the follow button and "1" the mutual icon. Any other value leaves whatever
			// image the recycled row last showed.
			if("0".equals(isMyFriend)) {
				holder.attation.setImageResource(R.drawable.study_pay_attention);
			} else if ("1".equals(isMyFriend)) {
				holder.attation.setImageResource(R.drawable.state_attention_each_other);
			}
			
			// The listener is set again on every bind, so a recycled row's button acts on its
			// current position.
			holder.attation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is read again at click time, so a fan already marked "1",
					// including by an earlier click, sends nothing.
					String isMyFriend = mFans.get(position).getIsMyFriend();
					if("1".equals(isMyFriend)) {
						return;
					}
					HashMap<String, String> mAttationParams = new HashMap<String, String>();
					mAttationParams.put("studyId", studyId);
					mAttationParams.put("token", Utils.getToken(getApplicationContext()));
					// studyId here is the fan's study, and followStudyId is the signed-in user's
					// own study.
					mAttationParams.put("followStudyId", Utils.getStudyId(getApplicationContext()));
					
					PostRequest mAddAttationRequest = new PostRequest("STUDY_ADD_ATTENTION", mAttationParams, FansActivity.this);
					mRequestQueue.add(mAddAttationRequest).setTag(TAG);
					// The fan is marked mutual as soon as the request is queued. The
					// STUDY_ADD_ATTENTION reply then calls notifyDataSetChanged, which redraws the
					// icon.
					mFans.get(position).setIsMyFriend("1");
				}
			
			});
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		CircularImageView portrait;
		TextView studyName;
		TextView fanName;
		TextView fanArea;
		ImageView attation;
	}
}
