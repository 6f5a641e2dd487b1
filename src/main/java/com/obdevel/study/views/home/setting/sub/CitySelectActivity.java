/*
 * Lets the user pick an area under the one named by the areaId and level extras, and saves it as
 * the user's area. The list fetch is built in onCreate and queued in onStart. A tap on a row posts
 * the chosen id with the user's uid and token. When the save succeeds, onResultOk closes the
 * province screen through its static instance and then this one.
 */
package com.obdevel.study.views.home.setting.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Area;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.AreaResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.AreaAdapter;

import java.util.ArrayList;

public class CitySelectActivity extends BaseNetworkActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "CitySelectActivity";
	private GetRequest mCityRequest;
	private PostRequest mUpdateAreaRequest;
	private ListView mCityListView;
	private AreaAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Both extras are read as strings, and the intent must carry an extras Bundle.
		String areaId = b.getString("areaId");
		String level = b.getString("level");
		String token = Utils.getToken(this);
		params.put("token", token);
		params.put("areaId", areaId);
		params.put("level", level);
		mCityRequest = new GetRequest("CITY_REQUEST", params, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Queued on every onStart, so the list reloads whenever the screen is shown again.
		mRequestQueue.add(mCityRequest).setTag(TAG);
		Utils.showWaitDialog(this);
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_choose_place);
		setContentResource(R.layout.content_area_modify);
		mCityListView = (ListView) findViewById(R.id.lv_area);
		mCityListView.setOnItemClickListener(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		if (action.equals("CITY_REQUEST")) {
			final AreaResult res = (AreaResult) result;
			final ArrayList<Area> areaList = res.getAreas();
			// The adapter keeps this list, which onItemClick reads by position.
			mAdapter = new AreaAdapter(this, areaList, mImageLoader);
			mCityListView.setAdapter(mAdapter);
		} else if (action.equals("UPDATE_AREA_REQUEST")) {
			Utils.shortToast(this, "更改成功");
			// Closes the province picker as well, so both picker screens leave after a save. That
			// class's instance field must be set for this call.
			ProvinceSelectActivity.instance.finish();
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// onResultOk closes this wait dialog once the save answers.
		Utils.showWaitDialog(this, "正在保存，请稍后...");
		// The tapped row's id is the only area data sent with the save.
		String areaId = ((Area) mAdapter.getItem(position)).getId();
		String token = Utils.getToken(this);
		String uid = Utils.getUid(this);
		params.put("token",token);
		params.put("uid", uid);
		params.put("areaId", areaId);
		mUpdateAreaRequest = new PostRequest("UPDATE_AREA_REQUEST", params,
				this);
		mRequestQueue.add(mUpdateAreaRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.cancelAll(TAG);
	}
}
