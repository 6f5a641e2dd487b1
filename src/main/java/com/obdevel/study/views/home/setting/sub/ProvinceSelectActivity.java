/*
 * Province picker, the first step of changing the user's area. A GET request built in onCreate
 * with the token is queued on every onStart, and its reply fills the list through a new
 * AreaAdapter. Tapping a province opens CitySelectActivity with that area's id and level. The
 * latest instance is also published in a static field.
 */
package com.obdevel.study.views.home.setting.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Area;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.AreaResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.AreaAdapter;

import java.util.ArrayList;

public class ProvinceSelectActivity extends BaseNetworkActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "ProvinceSelectActivity";

	private GetRequest mProvinceRequest;

	private ListView mProvinceListView;
	private AreaAdapter mAdapter;

	/**
	 * Assigned in initViews to the current activity; this class never resets it.
	 */
	public static ProvinceSelectActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = Utils.getToken(this);
		params.put("token", token);
		mProvinceRequest = new GetRequest("PROVINCE_REQUEST", params, this);
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_area_manager);
		setContentResource(R.layout.content_area_modify);
		mProvinceListView = (ListView) findViewById(R.id.lv_area);
		mProvinceListView.setOnItemClickListener(this);
		instance=this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-queued on each start, so the list reloads whenever the screen returns to the
		// foreground.
		mRequestQueue.add(mProvinceRequest).setTag(TAG);
		Utils.showWaitDialog(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		AreaResult res = (AreaResult) result;
		ArrayList<Area> list = res.getAreas();
		// A new adapter over the returned areas replaces any earlier one.
		mAdapter = new AreaAdapter(this, list, mImageLoader);
		mProvinceListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Area province = (Area) mAdapter.getItem(position);
		String areaId = province.getId();
		String level = province.getLevel();
		// Only the id and level are passed on; the city screen receives them as the areaId and
		// level extras.
		startActivityWithParams(areaId, level);
	}

	private void startActivityWithParams(String areaId, String level) {
		Intent intent = new Intent(this, CitySelectActivity.class);
		Bundle b = new Bundle();
		b.putString("areaId", areaId);
		b.putString("level", level);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a province request still in flight, so its reply never reaches a destroyed
		// activity.
		mRequestQueue.cancelAll(TAG);
	}

}
