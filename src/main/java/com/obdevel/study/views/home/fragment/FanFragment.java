/*
 * Shows the user's fans in a paged list. onResume restarts at page 1, empties the list and posts
 * "FANS_LIST". Each send uses pageNum and then advances it, and a touch scroll near the end posts
 * the next page while hasNext holds. Replies are appended to mFans, which FansBaseAdapter reads.
 * Each row shows portrait, study name, nickname, area and a follow icon. Tapping the icon on a
 * non-friend posts "STUDY_ADD_ATTENTION" and marks that fan as a friend at once. onStop cancels
 * all requests tagged with TAG.
 */
package com.obdevel.study.views.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Fan;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.FansResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.CircularImageView;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FanFragment extends BaseNetworkFragment implements OnItemClickListener,OnScrollListener {

	private PostRequest mFansListRequest;
	private final ArrayList<Fan> mFans = new ArrayList<Fan>();
	private ListView mListView;
	private BaseAdapter adapter;
	/**
	 * Stays true until a "FANS_LIST" reply carries a null list. Once false, scrolling sends no
	 * more pages.
	 */
	private boolean hasNext = true;
	/**
	 * The next page to request. sendRequest reads it and then increments it.
	 */
	private int pageNum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_my_fans, container, false);

		mListView = (ListView) view.findViewById(R.id.lv_fans);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		adapter = new FansBaseAdapter();
		mListView.setAdapter(adapter);
		
		// 粉丝列表请求参数
		String studyId = Utils.getStudyId(getActivity());
		String token = Utils.getToken(getActivity());
		params.put("studyId",studyId);
		params.put("token", token);
		// These keys persist in params; sendRequest adds only pageNum to each request.
		params.put("pageSize", String.valueOf(100));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mFans, the adapter's data; getItem is not used here.
		Fan fan = mFans.get(position);
		String  studyId = fan.getStudy().getStudyId();
		String  uid = fan.getStudy().getUid();
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.uid = uid;
		keyInfo.studyId = studyId;
		Intent intent = new Intent(getActivity(), StudyActivity.class);
		intent.putExtra("KEY_INFO", keyInfo);
		startActivity(intent);
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("FANS_LIST".equals(action)) {
			Utils.disMissWaitDialog();
			FansResult fansResult = (FansResult) result;
			ArrayList<Fan> fans = fansResult.getFriendsList();
			// Only a null list ends paging. An empty but non-null list is appended as nothing and
			// leaves hasNext true.
			if(fans != null){
				mFans.addAll(fans);
			}else{
				hasNext = false;
			}
			adapter.notifyDataSetChanged();
		}else if("STUDY_ADD_ATTENTION".equals(action)){
			Utils.disMissWaitDialog();
			Utils.shortToast(getActivity(), "关注成功");
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The page is sent before pageNum advances. For example, onResume sets 1, page 1 goes out and
	 * pageNum becomes 2, so the next scroll load asks for page 2.
	 */
	private void sendRequest(){
		params.put("pageNum",String.valueOf(pageNum));
		mFansListRequest = new PostRequest("FANS_LIST",params,this);
		mRequestQueue.add(mFansListRequest).setTag(TAG);
		pageNum++;
	}
	
	@Override
	public void onResume() {
		// Resetting the page and clearing rows before sendRequest keeps the reloaded page 1 from
		// landing after stale rows.
		pageNum = 1;
		mFans.clear();
		adapter.notifyDataSetChanged();
		sendRequest();
		// The dialog is closed by onResultOk, by onResultNotOk or by onErrorResponse in the base
		// class.
		Utils.showWaitDialog(getActivity());
		super.onResume();
	}
	
	/**
	 * Caches a row's views together with its in-flight portrait request, so the request can be
	 * cancelled when the row is reused.
	 */
	static class ViewHolder{
		CircularImageView portrait;
		TextView studyName;
		TextView fanName;
		TextView fanArea;
		ImageView attention;
		ImageLoader.ImageContainer portraitRequest;
	}

	class FansBaseAdapter extends BaseAdapter{

		public FansBaseAdapter() {
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Reassigned at the start of every getView call. The click listener captures position and
		 * studyId, not the holder.
		 */
		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_my_fans, null);

				holder.portrait = (CircularImageView) convertView.findViewById(R.id.iv_study_portrait);
				holder.studyName = (TextView) convertView.findViewById(R.id.tv_study_name);
				holder.fanName = (TextView) convertView.findViewById(R.id.tv_fan_name);
				holder.fanArea = (TextView) convertView.findViewById(R.id.tv_fan_area);
				holder.attention = (ImageView) convertView.findViewById(R.id.iv_attention_status);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			Fan fan = mFans.get(position);
			final String studyId = fan.getStudy().getStudyId();
			
			// The same placeholder drawable serves as both the loading image and the error image.
			ImageListener imageListener = ImageLoader.getImageListener(holder.portrait, R.drawable.study_potrait, R.drawable.study_potrait);
			// A recycled row cancels the portrait request of its previous fan, whose late reply would
			// replace this one.
			if(holder.portraitRequest != null)
				holder.portraitRequest.cancelRequest();
			// Size limits come from the view's current width and height; Volley's ImageLoader
			// treats 0, as before layout, as no limit.
			holder.portraitRequest = mImageLoader.get(fan.getPhoto(), imageListener, holder.portrait.getWidth(), holder.portrait.getHeight());

			holder.studyName.setText(fan.getStudy().getStudyName());
			holder.fanName.setText(fan.getNickname());
			holder.fanArea.setText(fan.getArea());
			String isMyFriend = fan.getIsMyFriend();
			// "0" shows the follow icon and "1" the mutual icon; any other value leaves the icon
			// the reused row already had.
			if("0".equals(isMyFriend))
				holder.attention.setImageResource(R.drawable.study_pay_attention);
			else if("1".equals(isMyFriend))
				holder.attention.setImageResource(R.drawable.state_attention_each_other);

			// A new listener is set on every bind, so a reused row acts for its current position
			// and not a previous fan.
			holder.attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!"1".equals(mFans.get(position).getIsMyFriend())){
						HashMap<String, String> attentionParams = new HashMap<String, String>();
						attentionParams.put("studyId", studyId);
						attentionParams.put("token", Utils.getToken(getActivity()));
						// studyId is the tapped fan's study and followStudyId the user's own
						// study.
						attentionParams.put("followStudyId", Utils.getStudyId(getActivity()));
						PostRequest addAttentionRequest = new PostRequest("STUDY_ADD_ATTENTION", attentionParams, FanFragment.this);
						mRequestQueue.add(addAttentionRequest).setTag(TAG);
						// Set before the server replies, which also blocks repeat requests from
						// further taps.
						mFans.get(position).setIsMyFriend("1");
					}
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return mFans.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; onItemClick and getView read mFans by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending page and attention requests; onResume reloads from page 1 anyway.
		mRequestQueue.cancelAll(TAG);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Fires only when a touch scroll starts, not during a fling. For example, with 100
			// rows, 100 - 2 = 98, so a load starts once the last visible position is 99, the final
			// row.
			if(view.getLastVisiblePosition() > view.getCount() - 2){
				if(hasNext){
					sendRequest();
					Utils.showWaitDialog(getActivity());
				}
			}
			
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;

		default:
			break;
		}
	}
	
	/**
	 * Required by OnScrollListener; paging is handled in onScrollStateChanged instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
