/*
 * Shows the three attention tabs: studies the user follows (a paged grid), fans (a paged list) and
 * a "hung around" set (a grid that is refetched whole). The `type` string picks the tab. `setType`
 * resets the tab's data, cancels the other tabs' queued requests by tag, swaps which view is
 * visible and sends the first request. `sendRequest` builds a POST for the current tab and tags it
 * with `type`. `onResultOk` appends a page or replaces the set, then redraws. An idle scroll near
 * the end asks for more, and tapping an item opens `StudyActivity` with that item's study id and
 * uid.
 */
package com.obdevel.study.views.home.attention;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Fan;
import com.obdevel.study.connect.beans.Friend;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.UserInfo;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.FansResult;
import com.obdevel.study.connect.results.FriendsResult;
import com.obdevel.study.connect.results.HungAroundResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseTabActivity;
import com.obdevel.study.views.custom.CircularImageView;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AttentionActivity extends BaseTabActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Backs `FansBaseAdapter`. Fans pages are appended here, and the list is cleared each time the
	 * fans tab is entered.
	 */
	private final ArrayList<Fan> mFans = new ArrayList<Fan>();
	private final ArrayList<Friend> mFriends = new ArrayList<Friend>();
	private ListView mListView;
	private FansBaseAdapter mListViewAdapter;

	private ImageView ivRefresh;
	private TextView titleAttention;
	private TextView titleFans;
	private TextView titleHungAround;
	/**
	 * Set false when a fans reply has no list at all. Only `setType` sets it back to true.
	 */
	private boolean fansHasNext = true;
	/**
	 * Holds "TYPE_FANS", "TYPE_ATTATION" or "TYPE_HUNG_AROUND". Because `onResume` passes it to
	 * `setType`, the screen opens on the fans tab.
	 */
	private String type = "TYPE_FANS";
	private GridView mFriendsGridView;
	private BaseAdapter mFriendsAdapter;
	private PostRequest mFriendsListRequest;
	private PostRequest mFansListRequest;
	private HashMap<String, String> mFriendsParams;
	private boolean friendsHasNext = true;
	/**
	 * Shared by both paged tabs. `setType` resets it to 1 and each paged send increments it
	 * afterwards, so requests ask for page 1, then 2, then 3.
	 */
	private int pageNum;
	private GridView mHungAroundGridView;
	private BaseAdapter mHungAroundAdapter;
	private PostRequest mHungAroundRequest;
	private HashMap<String, String> mHungAroundParams;
	/**
	 * The hung-around reply replaces this reference, not its contents. The grid adapter reads the
	 * field on every call, so it picks up the new list.
	 */
	private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to true when the starting intent has no such extra.
		boolean isTab = getIntent().getBooleanExtra("INTENT_IS_TAB", true);
		setTab(isTab);
	}

	@Override
	protected void initViews() {
		// `title` is the inherited header container. It is emptied and refilled with the three tab
		// labels and the refresh icon.
		title.removeAllViews();
		View.inflate(getApplicationContext(), R.layout.title_attention, title);
		setContentResource(R.layout.content_attention);

		titleAttention = (TextView) findViewById(R.id.title_attention);
		titleFans = (TextView) findViewById(R.id.title_fans);
		titleHungAround = (TextView) findViewById(R.id.title_hung_around);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
		titleAttention.setOnClickListener(this);
		titleFans.setOnClickListener(this);
		titleHungAround.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_fans);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListViewAdapter = new FansBaseAdapter();
		mListView.setAdapter(mListViewAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mFriendsGridView = (GridView) findViewById(R.id.gv_friends);
		mFriendsGridView.setOnItemClickListener(this);
		mFriendsGridView.setOnScrollListener(this);
		// `getItem` returns null and `getItemId` returns 0, so `onItemClick` looks friends up in
		// `mFriends` by position.
		mFriendsAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Friend friend = mFriends.get(position);
				GridViewHolder holder = new GridViewHolder();
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_grid_study, null);
					holder.coverImageView = (NetworkImageView) convertView
							.findViewById(R.id.item_cover);
					holder.studyName = (TextView) convertView
							.findViewById(R.id.tv_study_name);
					holder.userName = (TextView) convertView
							.findViewById(R.id.tv_user_name);
					convertView.setTag(holder);
				} else {
					holder = (GridViewHolder) convertView.getTag();
				}
				// The cover comes from the friend's study through the inherited image loader.
				holder.coverImageView.setImageUrl(friend.getStudy().getCover(),
						mImageLoader);
				holder.coverImageView
						.setDefaultImageResId(R.drawable.item_bookshelf_default_cover);
				holder.coverImageView
						.setErrorImageResId(R.drawable.item_bookshelf_default_cover);

				holder.studyName.setText(friend.getStudy().getStudyName());
				holder.userName.setText(friend.getNickname());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return mFriends.size();
			}
		};
		mFriendsGridView.setAdapter(mFriendsAdapter);
		mFriendsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mHungAroundGridView = (GridView) findViewById(R.id.gv_hung_around);
		mHungAroundGridView.setOnItemClickListener(this);
		mHungAroundGridView.setOnScrollListener(this);
		mHungAroundAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				UserInfo user = userInfos.get(position);
				GridViewHolder holder = new GridViewHolder();
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_grid_study, null);
					holder.coverImageView = (NetworkImageView) convertView
							.findViewById(R.id.item_cover);
					holder.studyName = (TextView) convertView
							.findViewById(R.id.tv_study_name);
					holder.userName = (TextView) convertView
							.findViewById(R.id.tv_user_name);
					convertView.setTag(holder);
				} else {
					holder = (GridViewHolder) convertView.getTag();
				}
				holder.coverImageView.setImageUrl(user.getStudy().getCover(),
						mImageLoader);
				holder.studyName.setText(user.getStudy().getStudyName());
				holder.userName.setText(user.getMember().getNickname());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return userInfos.size();
			}
		};
		mHungAroundGridView.setAdapter(mHungAroundAdapter);
		mHungAroundGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// `params` is inherited and carries the fans request. Friends get their own map, and
		// hung-around sends `count` where the other two send `pageSize` and `pageNum`.
		String studyId = Utils.getStudyId(getApplicationContext());
		String token = Utils.getToken(getApplicationContext());
		params.put("studyId", studyId);
		params.put("token", token);
		params.put("pageSize", String.valueOf(Constants.DEFAULT_PAGE_SIZE));

		mFriendsParams = new HashMap<String, String>();
		mFriendsParams.put("studyId", studyId);
		mFriendsParams.put("token", token);
		mFriendsParams.put("pageSize", String.valueOf(Constants.DEFAULT_PAGE_SIZE));

		mHungAroundParams = new HashMap<String, String>();
		mHungAroundParams.put("token", token);
		mHungAroundParams.put("studyId", studyId);
		mHungAroundParams.put("count", Constants.DEFAULT_COUNT);
	}

	public String getType() {
		return type;
	}

	/**
	 * Entering a tab always restarts it. The page resets to 1, the other tabs' requests are
	 * cancelled through the tags `sendRequest` sets, and the paged tab's list and flag are cleared
	 * before the first request goes out.
	 */
	private void setType(String type) {
		this.type = type;
		pageNum = 1;
		if ("TYPE_ATTATION".equals(type)) {
			ivRefresh.setVisibility(View.GONE);
			// Tags equal the `type` strings because `sendRequest` tags every request with
			// `getType()`.
			mRequestQueue.cancelAll("TYPE_FANS");
			mRequestQueue.cancelAll("TYPE_HUNG_AROUND");
			mFriends.clear();
			mFriendsAdapter.notifyDataSetChanged();
			friendsHasNext = true;
			mListView.setVisibility(View.GONE);
			mHungAroundGridView.setVisibility(View.GONE);
			mFriendsGridView.setVisibility(View.VISIBLE);
			titleAttention.setBackgroundResource(R.drawable.title_1_selected);
			titleFans.setBackgroundResource(R.drawable.title_2);
			titleHungAround.setBackgroundResource(R.drawable.title_3);
			// Once a reply has come back empty, the flag stays false until this tab is loaded
			// again, and scrolling makes no more requests.
			if (friendsHasNext) {
				sendRequest();
				Utils.showWaitDialog(this);
			}
		} else if ("TYPE_FANS".equals(type)) {
			ivRefresh.setVisibility(View.GONE);
			mRequestQueue.cancelAll("TYPE_ATTATION");
			mRequestQueue.cancelAll("TYPE_HUNG_AROUND");
			mFans.clear();
			mListViewAdapter.notifyDataSetChanged();
			fansHasNext = true;
			mListView.setVisibility(View.VISIBLE);
			mFriendsGridView.setVisibility(View.GONE);
			mHungAroundGridView.setVisibility(View.GONE);
			titleAttention.setBackgroundResource(R.drawable.title_1);
			titleFans.setBackgroundResource(R.drawable.title_2_selected);
			titleHungAround.setBackgroundResource(R.drawable.title_3);
			// The flag was just set true, so this branch always sends the first fans page.
			if (fansHasNext) {
				sendRequest();
				Utils.showWaitDialog(this);
			}
		} else if ("TYPE_HUNG_AROUND".equals(type)) {
			// Only this tab shows the refresh icon. Its list is cleared inside `sendRequest`, not
			// here.
			ivRefresh.setVisibility(View.VISIBLE);
			mRequestQueue.cancelAll("TYPE_ATTATION");
			mRequestQueue.cancelAll("TYPE_FANS");
			mListView.setVisibility(View.GONE);
			mFriendsGridView.setVisibility(View.GONE);
			mHungAroundGridView.setVisibility(View.VISIBLE);
			titleAttention.setBackgroundResource(R.drawable.title_1);
			titleFans.setBackgroundResource(R.drawable.title_2);
			titleHungAround.setBackgroundResource(R.drawable.title_3_selected);
			sendRequest();
			Utils.showWaitDialog(this);
		}
	}

	@Override
	protected void onResume() {
		// Called before `super.onResume()`, so every return to the screen reloads the current tab
		// from page 1.
		setType(type);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Drops pending requests of all three tabs, so no reply arrives for a paused screen.
		mRequestQueue.cancelAll("TYPE_ATTATION");
		mRequestQueue.cancelAll("TYPE_FANS");
		mRequestQueue.cancelAll("TYPE_HUNG_AROUND");
		super.onPause();
	}

	/**
	 * Only the paged tabs advance `pageNum`, and only after the request is queued. The hung-around
	 * tab always fetches a fresh set of `count` entries.
	 */
	private void sendRequest() {
		if ("TYPE_FANS".equals(type)) {
			params.put("pageNum", String.valueOf(pageNum));
			mFansListRequest = new PostRequest("FANS_LIST",
					params, this);
			// `add` returns the queued request, so the tag is set on it in the same statement.
			mRequestQueue.add(mFansListRequest).setTag(getType());
			pageNum++;
		} else if ("TYPE_ATTATION".equals(type)) {
			mFriendsParams.put("pageNum", String.valueOf(pageNum));
			mFriendsListRequest = new PostRequest(
					"FRIENDS_LIST", mFriendsParams, this);
			mRequestQueue.add(mFriendsListRequest).setTag(getType());
			pageNum++;
		} else if ("TYPE_HUNG_AROUND".equals(type)) {
			// Empties the grid while the new set loads. The reply then installs the new list.
			userInfos.clear();
			mHungAroundAdapter.notifyDataSetChanged();
			mHungAroundRequest = new PostRequest(
					"HUNG_AROUND", mHungAroundParams, this);
			mRequestQueue.add(mHungAroundRequest).setTag(getType());
		}
	}

	@Override
	public void onResultOk(String action, Result result) {
		// Each reply branch closes the wait dialog that was opened when its request was sent.
		if ("FANS_LIST".equals(action)) {
			Utils.disMissWaitDialog();
			FansResult fansResult = (FansResult) result;
			ArrayList<Fan> fans = fansResult.getFriendsList();
			// A null list marks the last page. An empty, non-null list adds nothing and leaves
			// `fansHasNext` true.
			if (fans != null) {
				mFans.addAll(fans);
			} else {
				fansHasNext = false;
			}
			mListViewAdapter.notifyDataSetChanged();
		} else if ("FRIENDS_LIST".equals(action)) {
			Utils.disMissWaitDialog();
			FriendsResult friendsResult = (FriendsResult) result;
			ArrayList<Friend> friends = friendsResult.getFriendsList();
			String num = friendsResult.getNum();
			// `Integer.parseInt` throws `NumberFormatException` if the count is null or not
			// numeric.
			int friendTotal = Integer.parseInt(num);
			// Appends only while the server total exceeds what is held. With "25" and 20 held, the
			// page is added. With "25" and 25 held, the reply is ignored and the flag stays
			// unchanged.
			if (friendTotal > mFriends.size()) {
				if (friends != null) {
					mFriends.addAll(friends);
				} else {
					friendsHasNext = false;
				}
				mFriendsAdapter.notifyDataSetChanged();
			}
		} else if ("HUNG_AROUND".equals(action)) {
			Utils.disMissWaitDialog();
			HungAroundResult hungAroundResult = (HungAroundResult) result;
			// The grid adapter reads `userInfos` directly, so reassigning it and then notifying is
			// enough to show the new set.
			userInfos = hungAroundResult.getStudys();
			mHungAroundAdapter.notifyDataSetChanged();
			mHungAroundAdapter.notifyDataSetInvalidated();
		} else if ("STUDY_ADD_ATTENTION".equals(action)) {
			Utils.disMissWaitDialog();
			Utils.shortToast(getApplicationContext(), "关注成功");

			// Redraws the fans list so the tapped row shows the mutual icon. The row's flag was
			// already set to "1" when it was tapped.
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only the idle state matters, and the one listener serves all three views, so it branches
		// on `type` rather than on `view`.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Loads the next page when the list stops with the second-to-last or the last row as
			// the last one visible. For example, with 30 rows that is position 28 or 29. The
			// hung-around grid, whose request replaces its set, reacts to the second-to-last only.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) - 1
					|| (view.getLastVisiblePosition() == view.getCount() - 1
							&& !"TYPE_HUNG_AROUND".equals(type))) {
				// Each paged tab stops at its own end; the hung-around refetch still needs both
				// flags.
				if ((fansHasNext || "TYPE_ATTATION".equals(type))
						&& (friendsHasNext || "TYPE_FANS".equals(type))) {
					// For a paged tab this fetches `pageNum`, which `sendRequest` then advances.
					// For hung-around it clears and refetches the set.
					sendRequest();
					Utils.showWaitDialog(this);
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * `position` indexes the current tab's list. Hung-around takes the uid from the member, while
	 * friends and fans take it from the study.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("TYPE_ATTATION".equals(type)) {
			Friend myFriend = mFriends.get(position);
			String studyId = myFriend.getStudy().getStudyId();
			String uid = myFriend.getStudy().getUid();
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.uid = uid;
			keyInfo.studyId = studyId;
			Intent intent = new Intent(this, StudyActivity.class);
			intent.putExtra("KEY_INFO", keyInfo);
			startActivity(intent);
		} else if ("TYPE_FANS".equals(type)) {
			Fan fan = mFans.get(position);
			String studyId = fan.getStudy().getStudyId();
			String uid = fan.getStudy().getUid();
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.uid = uid;
			keyInfo.studyId = studyId;
			Intent intent = new Intent(this, StudyActivity.class);
			intent.putExtra("KEY_INFO", keyInfo);
			startActivity(intent);
		} else if ("TYPE_HUNG_AROUND".equals(type)) {
			UserInfo user = userInfos.get(position);
			String studyId = user.getStudy().getStudyId();
			String uid = user.getMember().getUid();
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.uid = uid;
			keyInfo.studyId = studyId;
			Intent intent = new Intent(this, StudyActivity.class);
			intent.putExtra("KEY_INFO", keyInfo);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The three tab labels store the new `type` before `setType` runs. The refresh icon is
		// shown only on the hung-around tab, so a tap on it there refetches the set without a wait
		// dialog.
		switch (v.getId()) {
		case R.id.title_attention:
			type = "TYPE_ATTATION";
			setType(type);
			break;
		case R.id.title_fans:
			type = "TYPE_FANS";
			setType(type);
			break;
		case R.id.title_hung_around:
			type = "TYPE_HUNG_AROUND";
			setType(type);
			break;
		case R.id.iv_refresh:
			Animation refreshAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(),
					R.anim.animation_attention_refresh);
			ivRefresh.startAnimation(refreshAnimation);
			sendRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * `holder` is a field shared by all calls, and `getView` reassigns it for each row it binds.
	 */
	class FansBaseAdapter extends BaseAdapter {

		private ViewHolder holder;

		public FansBaseAdapter() {
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mFans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Only this adapter uses the position as the id. The grid adapters return 0.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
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
				holder.attention = (ImageView) convertView
						.findViewById(R.id.iv_attention_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Fan fan = mFans.get(position);
			final String studyId = fan.getStudy().getStudyId();
			// The listener shows `study_potrait` while loading and on error.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holder.portrait, R.drawable.study_potrait,
					R.drawable.study_potrait);
			// A recycled row cancels the portrait request of its previous fan, whose late reply
			// would replace this one.
			if (holder.portraitRequest != null) {
				holder.portraitRequest.cancelRequest();
			}
			// The portrait's current size is passed as the decode bound, and the returned
			// container is kept so a later bind can cancel it.
			holder.portraitRequest = mImageLoader.get(fan.getPhoto(), imageListener,
					holder.portrait.getWidth(), holder.portrait.getHeight());
			holder.studyName.setText(fan.getStudy().getStudyName());
			holder.fanName.setText(fan.getNickname());
			holder.fanArea.setText(fan.getArea());
			// Only "0" and "1" set an icon. Any other value leaves whatever icon the recycled row
			// last showed.
			String isMyFriend = fan.getIsMyFriend();
			if ("0".equals(isMyFriend)) {
				holder.attention
						.setImageResource(R.drawable.study_pay_attention);
			} else if ("1".equals(isMyFriend)) {
				holder.attention
						.setImageResource(R.drawable.state_attention_each_other);
			}
			// The listener is replaced on every bind, so it captures this row's `position` and
			// `studyId`.
			holder.attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read at tap time rather than bind time, so a second tap after
					// following finds "1".
					Fan fan = mFans.get(position);
					String isMyFriend = fan.getIsMyFriend();
					if ("1".equals(isMyFriend)) {
						// 等于1不能点击
					} else {
						HashMap<String, String> attentionParams = new HashMap<String, String>();
						// `studyId` is the fan's study and `followStudyId` is the user's own study
						// from `Utils`.
						attentionParams.put("studyId", studyId);
						attentionParams.put("token",
								Utils.getToken(getApplicationContext()));
						attentionParams.put("followStudyId",
								Utils.getStudyId(getApplicationContext()));
						PostRequest addAttentionRequest = new PostRequest(
								"STUDY_ADD_ATTENTION",
								attentionParams, AttentionActivity.this);
						// Tagged with the current type, so leaving the fans tab or pausing cancels
						// it.
						mRequestQueue.add(addAttentionRequest).setTag(
								getType());
						// The flag is set locally before any reply arrives, so the row turns
						// mutual even if the request later fails.
						mFans.get(position).setIsMyFriend("1");
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Keeps the row's pending portrait request so a recycled row can cancel it.
	 */
	static class ViewHolder {
		CircularImageView portrait;
		TextView studyName;
		TextView fanName;
		TextView fanArea;
		ImageView attention;
		ImageLoader.ImageContainer portraitRequest;
	}

	/**
	 * Both grids inflate `item_grid_study` and share this holder.
	 */
	static class GridViewHolder {
		NetworkImageView coverImageView;
		TextView studyName;
		TextView userName;
	}
}
