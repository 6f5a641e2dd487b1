/*
 * Shows the top-level areas loaded by a PROVINCE_REQUEST, with a synthetic "all" entry placed
 * first in the list. Picking that entry hands it straight back to the caller. Picking any other
 * area opens ChildAreaActivity for result and passes its choice back up the same way. The adapter
 * exists only after the response arrives, so the list starts empty.
 */
package com.obdevel.study.views.home.setting.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class TopAreaActivity extends BaseNetworkActivity implements OnItemClickListener {

	/**
	 * Request code for ChildAreaActivity; onActivityResult relays the result only when this code
	 * matches.
	 */
	private static final int REQUEST = 0xA;
	/**
	 * onItemClick tells the synthetic entry apart by this name alone, so any area with the same
	 * name takes the direct-return path.
	 */
	private static final String ALL_AREA = "全部";
	private ListView lv;
	private ArrayList<Area> list = new ArrayList<Area>();
	private AreaAdapter adapter;
	private GetRequest request;

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		AreaResult res = (AreaResult) result;
		// The server's list replaces the field, and the synthetic entry is inserted at index 0, so
		// it is always the first row.
		list = res.getAreas();
		Area all = new Area();
		// The entry has no leaf, an empty id and level "0", and it carries this name, which is
		// what onItemClick checks.
		all.setHasLeaf(0);
		all.setId("");
		all.setLevel("0");
		all.setName(ALL_AREA);
		list.add(0, all);
		// A new adapter is built for each response, and clicks resolve positions through it.
		adapter = new AreaAdapter(this, list, mImageLoader);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = Utils.getToken(this);
		params.put("token", token);
		// The area request is sent during creation with the stored token, and a wait dialog covers
		// the screen until onResultOk dismisses it.
		request = new GetRequest("PROVINCE_REQUEST", params, this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps directly to the list, so position 0 is always the synthetic entry.
		Area area = (Area) adapter.getItem(position);
		if (ALL_AREA.equals(area.getName())) {
			// if clicked "全部", return with area info
			Intent data = new Intent();
			data.putExtra("area", area);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// go to the second level activity
			Intent intent = new Intent(this, ChildAreaActivity.class);
			intent.putExtra("area", area);
			// The child screen is started for result, so its chosen area comes back through
			// onActivityResult under REQUEST.
			startActivityForResult(intent, REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An area chosen on the child screen is passed straight back to this screen's caller and
		// this screen closes; when the child was backed out this screen stays open.
		if(requestCode==REQUEST && resultCode==RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
