/*
 * Shows the user's friends as a grid of study covers and names, paged through "FRIENDS_LIST" POST
 * requests built on mFriendsParams rather than the inherited params. onPause cancels pending
 * requests and resets pageNum and friendsHasNext. onResume clears the grid and sends a request,
 * and a touch scroll near the end sends the next page while paging is on. A reply is appended only
 * while the server's total exceeds the friends already held, and a null list turns paging off.
 * Tapping a cell opens StudyActivity for that friend's study.
 */
package com.obdevel.study.views.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Friend;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.FriendsResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendFragment extends BaseNetworkFragment implements OnItemClickListener, OnScrollListener {

    private GridView mGridView;

    /**
     * The adapter reads this list directly, so it is changed in place.
     */
    protected ArrayList<Friend> mFriends = new ArrayList<Friend>();

    /**
     * This fragment's own request map, rebuilt by initParams each time the view is created.
     */
    private HashMap<String, String> mFriendsParams;

    private PostRequest mFriendsListRequest;

    /**
     * Turned off by a reply with a null list. Restored to true in onPause.
     */
    private boolean friendsHasNext = true;

    /**
     * The next page to request. sendRequest increments it after queueing, and onPause sets it back
     * to 1.
     */
    private int pageNum = 1;

    static class GridViewHolder {

        NetworkImageView coverImageView;

        TextView studyName;

        TextView userName;

    }

    /**
     * Created with the fragment, but getView runs only once the grid lays out. By then onAttach
     * has set mImageLoader.
     */
    private final BaseAdapter mGridViewAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Friend friend = mFriends.get(position);

            // For reused cells this holder is replaced by the one stored in the view's tag, so
            // findViewById runs only for new cells.
            GridViewHolder holder = new GridViewHolder();

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_grid_study, null);
                holder.coverImageView = (NetworkImageView) convertView.findViewById(R.id.item_cover);
                holder.studyName = (TextView) convertView.findViewById(R.id.tv_study_name);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);

                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // NetworkImageView loads the cover through the shared loader, with the default cover
            // as placeholder and on error.
            holder.coverImageView.setImageUrl(friend.getStudy().getCover(),
                    mImageLoader);
            holder.coverImageView.setDefaultImageResId(R.drawable.item_bookshelf_default_cover);
            holder.coverImageView.setErrorImageResId(R.drawable.item_bookshelf_default_cover);
            holder.studyName.setText(friend.getStudy().getStudyName());
            holder.userName.setText(friend.getNickname());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0 and getItem returns null; onItemClick looks friends up in mFriends by
            // position.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_friend, container, false);
        mGridView = (GridView) view.findViewById(R.id.gv_friend);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(this);
        // The scroll listener loads the later pages.
        mGridView.setOnScrollListener(this);
        // Runs after onAttach, so getActivity is available for the token and studyId lookups.
        initParams();
        return view;
    }

    @Override
    public void onResume() {
        // Resume asks for the page pageNum currently points to; onPause resets it to 1 and
        // re-enables paging, so the held friends are cleared for page 1 to fill afresh.
        mFriends.clear();
        mGridViewAdapter.notifyDataSetChanged();
        sendRequest();
        super.onResume();
    }

    
    @Override
    public void onPause() {
        super.onPause();
        // Cancelling, then resetting the page and flag, means the next onResume starts cleanly
        // from page 1.
        mRequestQueue.cancelAll(TAG);
        pageNum = 1;
        friendsHasNext = true;
    }
    
    @Override
    public void onResultOk(String action, Result result) {
        if ("FRIENDS_LIST".equals(action)) {
            Utils.disMissWaitDialog();
            FriendsResult friendsResult = (FriendsResult) result;
            ArrayList<Friend> friends = friendsResult.getFriendsList();
            String num = friendsResult.getNum();
            // num is the server's total friend count, sent as text and parsed here.
            int friendTotal = Integer.parseInt(num);
            // A reply is used only while the total exceeds the friends held. For example, a total
            // of 120 with 100 held appends page 2, while a reply arriving with 120 already held is
            // ignored.
            if(friendTotal > mFriends.size()){
                if (friends != null) {
                    mFriends.addAll(friends);
                } else {
                    friendsHasNext = false;
                }
                mGridViewAdapter.notifyDataSetChanged();
            }
        }
    }


    void initParams() {

        mFriendsParams = new HashMap<String, String>();

        mFriendsParams.put("studyId", Utils.getStudyId(getActivity()));
        mFriendsParams.put("token", Utils.getToken(getActivity()));
        mFriendsParams.put("pageSize", String.valueOf(100));
    }

    void sendRequest() {
        // Does nothing once paging is off. Otherwise it sends the current page and advances
        // pageNum, so pages go out in order 1, 2, 3.
        if(friendsHasNext){
            mFriendsParams.put("pageNum", String.valueOf(pageNum));
            mFriendsListRequest = new PostRequest("FRIENDS_LIST", mFriendsParams, this);
            mRequestQueue.add(mFriendsListRequest).setTag(TAG);
            pageNum ++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Friend friend = mFriends.get(position);
        String studyId = friend.getStudy().getStudyId();
        String uid = friend.getStudy().getUid();
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.uid = uid;
        keyInfo.studyId = studyId;
        Intent intent = new Intent(getActivity(), StudyActivity.class);
        intent.putExtra("KEY_INFO", keyInfo);
        startActivity(intent);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Loads earlier than FanFragment does. For example, with 100 cells, 100 - 6 = 94,
                // so a touch scroll starts a load once the last visible position is 95 or higher.
                if(view.getLastVisiblePosition() > view.getCount() - 6){
                    if(friendsHasNext){
                        sendRequest();
                        // The wait dialog is shown only for scroll loads; onResultOk or the base
                        // error handlers close it.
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
}
