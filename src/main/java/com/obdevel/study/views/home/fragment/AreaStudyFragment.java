/*
 * Shows an area ranking of studies ordered by study, as a grid, from one "RANK_BY_STUDY" GET
 * request built on the inherited params map. onActivityCreated sets token, studyId and pageSize,
 * then sends the first request. onAreaChanged stores the new area, cancels pending tagged
 * requests, empties the grid's list and asks again. Replies are appended to the list the adapter
 * shares, and a tapped cell opens StudyActivity with that study's uid and studyId in a KeyInfo
 * extra. onDetach cancels whatever is still queued under TAG.
 */
package com.obdevel.study.views.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.AreaStudy;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.AreaSortResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.adapter.RangeStudyAdapter;
import com.obdevel.study.views.home.fragment.RangeFragment.onAreaChangedListener;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;

public class AreaStudyFragment extends BaseNetworkFragment implements onAreaChangedListener, OnItemClickListener {
	/**
	 * Shared with RangeStudyAdapter by reference, so it is changed in place and never reassigned.
	 */
	private final ArrayList<AreaStudy> list = new ArrayList<AreaStudy>();
	private GridView gv;
	private RangeStudyAdapter adapter;
	private String areaId;
	private GetRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area_study, container,
				false);
		gv = (GridView) view.findViewById(R.id.gv);
		// mImageLoader already exists, since onAttach runs before onCreateView.
		adapter = new RangeStudyAdapter(getActivity(), list,mImageLoader);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// A transparent selector hides the grid's default highlight on touched cells.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	private void initParams() {
		params.put("token", Utils.getToken(getActivity()));
		params.put("studyId", Utils.getStudyId(getActivity()));
		// Without a pageNum, one request returns a single page of at most 100 entries.
		params.put("pageSize", String.valueOf(100));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Parameters are filled first, since sendRequest reads params when it builds the request.
		initParams();
		sendRequest();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mRequestQueue.cancelAll(TAG);
	}

	private void sendRequest() {
		// An empty or null areaId drops the filter, removing any areaId left in the reused map
		// from a previous area.
		if(areaId == null || "".equals(areaId)){
			if(params.containsKey("areaId")){
				params.remove("areaId");
			}
		}else{
			params.put("areaId", areaId);
		}
		// The fragment is the listener, so parsed replies come back through
		// BaseNetworkFragment.onResponse.
		request = new GetRequest("RANK_BY_STUDY", params, this);
		mRequestQueue.add(request).setTag(TAG);
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("RANK_BY_STUDY".equals(action)) {
			AreaSortResult areaSortResult = (AreaSortResult) result;
			ArrayList<AreaStudy> studyList = areaSortResult.getStudyList();
			areaSortResult.getTotal();
			// Appending works because onAreaChanged empties the list before each new request.
			list.addAll(studyList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAreaChanged(String areaId) {
		this.areaId = areaId;
		// Cancel the previous area's request and clear before requesting, so the grid never shows
		// rows from the previous area.
		mRequestQueue.cancelAll(TAG);
		list.clear();
		sendRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid positions match list indexes, as the adapter is backed by list.
		AreaStudy areaStudy = list.get(position);
		String studyId = areaStudy.getStudyId();
		String uid = areaStudy.getUid();
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.uid = uid;
		keyInfo.studyId = studyId;
		Intent intent = new Intent(getActivity(), StudyActivity.class);
		intent.putExtra("KEY_INFO", keyInfo);
		startActivity(intent);
	}
}
