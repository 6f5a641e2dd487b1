/*
 * Base for screens that page network results into a list or grid. initViews runs three hooks in a
 * fixed order: getKeyInfo, then initParams, then initRequest. Each hook is empty here, and so is
 * onResultOk. When a scroll comes to rest near the end, the listener calls the abstract
 * sendRequest to fetch more.
 */
package com.obdevel.study.views.home.study.sub;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obdevel.study.connect.results.Result;
import com.obdevel.study.views.BaseNetworkActivity;

public abstract class BaseGridViewActivity extends BaseNetworkActivity implements AbsListView.OnScrollListener {
	private static final int ITEM_LEFT_NUM = 6;
	private boolean loadImage;
	private AdapterView.OnItemClickListener onItemClickListener;
	private BaseAdapter adapter;
	
	@Override
	protected void initViews() {
		getKeyInfo();
		initParams();
		initRequest();
	}
	
	protected void initRequest(){
		
	};
	
	protected void getKeyInfo() {
		
	}
	
	protected void initParams() {
	}
	
	@Override
	public void onResultOk(String action, Result result) {
				
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// With ITEM_LEFT_NUM 6 and 40 rows, this fires once the last visible position passes
			// 34, that is, at 35 to 39.
			if(view.getLastVisiblePosition() > view.getCount() - ITEM_LEFT_NUM) {
				sendRequest();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			loadImage = false;
			break;
		default:
			break;
		}
	}
	
	
	abstract void setOnItemClickListener();
	
	abstract void setNewKeyInfo();
	
	abstract void setAdapter();
	
	abstract void sendRequest() ;
	
	abstract void cancelRequest();
}
