/*
 * Shows one level of the area tree under the area passed in the area extra, and returns the chosen
 * area to its caller. onCreate builds the fetch, onStart queues it, and the answer becomes the
 * list, with a first entry that stands for the parent area itself. Tapping an area that has
 * children opens another instance of this screen for result. A chosen area is then passed back up
 * each level until the first caller gets it.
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

public class ChildAreaActivity extends BaseNetworkActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Request code for the nested screen, checked in onActivityResult.
	 */
	private static final int REQUEST = 10;
	private Area parentArea;
	private AreaAdapter adapter;
	private ListView lv;
	private GetRequest request;
	private ArrayList<Area> list = new ArrayList<Area>();

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		AreaResult res = (AreaResult) result;
		list = res.getAreas();

		// first entry selects the whole parent area
		Area all = new Area();
		// hasLeaf 0 makes a tap on this entry return the parent area rather than open it again.
		all.setHasLeaf(0);
		all.setId(parentArea.getId());
		all.setLevel(parentArea.getLevel());
		all.setName(parentArea.getName() + "全部");
		// Inserted at index 0 so the whole-area choice heads the list.
		list.add(0, all);

		adapter = new AreaAdapter(this, list, mImageLoader);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentArea = (Area) getIntent().getSerializableExtra("area");
		String token = Utils.getToken(this);
		params.put("token", token);
		params.put("areaId", parentArea.getId());
		params.put("level", parentArea.getLevel());
		request = new GetRequest("CITY_REQUEST", params, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Queued in onStart, so coming back from a child screen without a choice fetches this
		// level's list again.
		mRequestQueue.add(request).setTag(TAG);
		Utils.showWaitDialog(this);
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_choose_place);
		setContentResource(R.layout.content_area_modify);
		lv = (ListView) findViewById(R.id.lv_area);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Area area = (Area) adapter.getItem(position);
		// Only hasLeaf 1 means the area has children; any other value ends the choice at this
		// area.
		if (area.getHasLeaf() == 1) {
			Intent intent = new Intent(this, ChildAreaActivity.class);
			intent.putExtra("area", area);
			// An area chosen on the child screen is passed straight up in onActivityResult.
			startActivityForResult(intent, REQUEST);
		} else {
			Intent data = new Intent();
			data.putExtra("area", area);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a chosen area is passed up; when the child was backed out this level stays open.
		if (requestCode == REQUEST && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
