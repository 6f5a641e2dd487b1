/*
 * Shows an area ranking of studies ordered by fans, fetched with one "RANK_BY_FANS" GET request
 * built from the inherited params map. onActivityCreated fills the fixed parameters and sends the
 * first request. Each later onAreaChanged call stores the new area, cancels pending requests,
 * empties the list and sends the request again. Replies are appended to the list the adapter
 * reads, and tapping a row opens StudyActivity for that row's uid and studyId. Requests carry TAG,
 * so onDetach can cancel any still pending.
 */
package com.obdevel.study.views.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.AreaStudy;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.AreaSortResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.adapter.RangeFanAdapter;
import com.obdevel.study.views.home.fragment.RangeFragment.onAreaChangedListener;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;

public class AreaFanFragment extends BaseNetworkFragment implements onAreaChangedListener, OnItemClickListener {
	/**
	 * The adapter holds this same instance, so the list is only changed in place (clear, addAll)
	 * and never replaced.
	 */
	private final ArrayList<AreaStudy> list = new ArrayList<AreaStudy>();
	private ListView lv;
	private RangeFanAdapter adapter;
	private String areaId;
	private GetRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area_fan, container,
				false);
		lv = (ListView) view.findViewById(R.id.lv);
		// mImageLoader is non-null here because BaseNetworkFragment builds it in onAttach, which
		// runs before onCreateView.
		adapter = new RangeFanAdapter(getActivity(), list,mImageLoader);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// params must hold token, studyId and pageSize before sendRequest copies it into the
		// request.
		initParams();
		sendRequest();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mRequestQueue.cancelAll(TAG);
	}

	private void initParams() {
		params.put("token", Utils.getToken(getActivity()));
		params.put("studyId", Utils.getStudyId(getActivity()));
		// No pageNum is sent, so each request asks for a single page of up to 100 rows.
		params.put("pageSize", String.valueOf(100));
	}

	private void sendRequest() {
		// A null or empty area means no area filter, so the key is removed from the reused map.
		// For example, area "5" followed by "" sends the second request without any areaId.
		if(areaId == null || "".equals(areaId)){
			if(params.containsKey("areaId")){
				params.remove("areaId");
			}
		}else{
			params.put("areaId", areaId);
		}
		// Passing this as listener routes the reply to BaseNetworkFragment.onResponse, which calls
		// onResultOk only for status 1.
		request = new GetRequest("RANK_BY_FANS", params, this);
		mRequestQueue.add(request).setTag(TAG);
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("RANK_BY_FANS".equals(action)) {
			AreaSortResult areaSortResult = (AreaSortResult) result;
			ArrayList<AreaStudy> studyList = areaSortResult.getStudyList();
			areaSortResult.getTotal();
			// Rows are appended, not swapped in; onAreaChanged has already cleared the old area's
			// rows.
			list.addAll(studyList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAreaChanged(String areaId) {
		this.areaId = areaId;
		// Cancelling the previous area's request and clearing before the new one keeps its rows
		// out of the new result.
		mRequestQueue.cancelAll(TAG);
		list.clear();
		sendRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, because list is the adapter's data.
		AreaStudy areaStudy = list.get(position);
		String studyId = areaStudy.getStudyId();
		String uid = areaStudy.getUid();
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.uid = uid;
		keyInfo.studyId = studyId;
		Intent intent = new Intent(getActivity(), StudyActivity.class);
		// KeyInfo rides in the Intent under "KEY_INFO", which StudyActivity reads back.
		intent.putExtra("KEY_INFO", keyInfo);
		startActivity(intent);
	}
}
