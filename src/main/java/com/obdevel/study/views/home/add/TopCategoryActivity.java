/*
 * Lists the top-level categories and returns the one the user picks to the caller. On creation it
 * publishes itself in the static instance field and sends a GET request tagged so onDestroy can
 * cancel it; the response fills the list. A category with children opens ChildCategoryActivity,
 * whose chosen leaf is passed straight back up, while a category without children is returned at
 * once. The caller gets the category under "catName" in both cases, but with a different result
 * code for each path.
 */
package com.obdevel.study.views.home.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.TopCategoryResult;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.TopCategoryAdapter;

import java.util.ArrayList;

public class TopCategoryActivity extends BaseNetworkActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for ChildCategoryActivity; nested ChildCategoryActivity instances reuse it.
	 */
	public static final int REQUEST_CODE_CATEGORY_NAME = 21;
	/**
	 * Result code used only when the picked category is top-level and has no children.
	 */
	public static final int RESULT_CODE_TOP_CATEGORY_NAME = 65;

	/**
	 * Points at the most recently created instance until it is destroyed.
	 */
	public static TopCategoryActivity instance;
	private ListView lvDefaultTopCategory;
	private GetRequest mFetchTopCategory;
	private TopCategoryAdapter mAdapter;
	private static final String TAG = "TopCategoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		sendCategoryRequest();
		Utils.showWaitDialog(TopCategoryActivity.this, "正在获取分类信息，请稍后...");
	}

	private void sendCategoryRequest() {
		// Only the token is sent; the top list needs no category id or level.
		params.put("token", Utils.getToken(this));
		mFetchTopCategory = new GetRequest("FETCH_TOP_CATEGORY", params, this);
		mRequestQueue.add(mFetchTopCategory).setTag(TAG);
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_default_category);
		setContentResource(R.layout.content_default_category);

		lvDefaultTopCategory = (ListView) findViewById(R.id.lv_default_category);
		lvDefaultTopCategory.setOnItemClickListener(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		// Closed for any successful action, before the action is checked.
		Utils.disMissWaitDialog();
		if (action.equals("FETCH_TOP_CATEGORY")) {
			TopCategoryResult res = (TopCategoryResult) result;
			ArrayList<TopCategory> categoryList = res.getCategorys();
			mAdapter = new TopCategoryAdapter(this, categoryList, mImageLoader);
			lvDefaultTopCategory.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopCategory category = (TopCategory) mAdapter.getItem(position);
		// A hasLeaf of 1 marks a category with children; any other value is returned as the
		// choice.
		if (category.getHasLeaf() == 1) {
			String catId = category.getCatId();
			String level = category.getLevel();
			startActivityWithParams(catId, level);
		} else {
			Intent intent = new Intent();
			intent.putExtra("catName", category);
			setResult(RESULT_CODE_TOP_CATEGORY_NAME, intent);
			TopCategoryActivity.this.finish();
		}
	}

	private void startActivityWithParams(String catId, String level) {
		Intent intent = new Intent(this, ChildCategoryActivity.class);
		intent.putExtra("catId", catId);
		intent.putExtra("level", level);

		// The choice comes back through onActivityResult below.
		startActivityForResult(intent, REQUEST_CODE_CATEGORY_NAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Example: the user picks a top category with children, then a leaf in the child list. The
		// child sets 81 with request code 21, this check matches, and the leaf is forwarded with
		// 81. Picking a childless top category instead returns 65 directly.
		if (resultCode == ChildCategoryActivity.RESULT_CODE_CHILD_CATEGORY_NAME && requestCode == REQUEST_CODE_CATEGORY_NAME) {
			Intent intent = new Intent();
			intent.putExtra("catName", data.getSerializableExtra("catName"));
			setResult(ChildCategoryActivity.RESULT_CODE_CHILD_CATEGORY_NAME, intent);
			TopCategoryActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending request by tag if the screen closes before it answers.
		mRequestQueue.cancelAll(TAG);
		// Leaves the field alone when a newer instance has already replaced this one.
		if (instance == this) {
			instance = null;
		}
	}
	
}
