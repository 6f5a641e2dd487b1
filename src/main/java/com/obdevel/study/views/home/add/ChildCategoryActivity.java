/*
 * Lists the subcategories of one category and lets the user drill down until a category without
 * children is chosen. The category id and level arrive as intent extras and are sent as a GET
 * request tagged so onDestroy can cancel it; the response fills the list. Choosing a category with
 * children opens another instance of this activity. A chosen leaf travels back up the chain of
 * instances as a "catName" result with code RESULT_CODE_CHILD_CATEGORY_NAME.
 */
package com.obdevel.study.views.home.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.ChildCategoryResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.ChildCategoryAdapter;

import java.util.ArrayList;

public class ChildCategoryActivity extends BaseNetworkActivity implements AdapterView.OnItemClickListener {
	private ListView lvChildCategory;
	private GetRequest mFetchChildCategoryRequest;
	private ChildCategoryAdapter mAdapter;
	private static final String TAG = "ChildCategoryActivity";

	/**
	 * Result code for a chosen leaf; TopCategoryActivity and nested instances of this activity
	 * both check for it.
	 */
	public static final int RESULT_CODE_CHILD_CATEGORY_NAME = 81;

	private String catId;
	private String level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		catId = getIntent().getStringExtra("catId");
		level = getIntent().getStringExtra("level");
		// 设置GET请求参数
		params.put("token", Utils.getToken(this));
		params.put("catId", catId);
		params.put("level", level);
		// The action string is matched again in onResultOk to pick out this response.
		mFetchChildCategoryRequest = new GetRequest("FETCH_CHILD_CATEGORY", params, this);
		mRequestQueue.add(mFetchChildCategoryRequest).setTag(TAG);
		// Dismissed in onResultOk once the response arrives.
		Utils.showWaitDialog(ChildCategoryActivity.this, "正在获取分类信息，请稍后...");
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_default_category);
		setContentResource(R.layout.content_default_category);

		lvChildCategory = (ListView) findViewById(R.id.lv_default_category);
		lvChildCategory.setOnItemClickListener(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		// Closed for any successful action, before the action is checked.
		Utils.disMissWaitDialog();
		if (action.equals("FETCH_CHILD_CATEGORY")) {
			ChildCategoryResult res = (ChildCategoryResult) result;
			ArrayList<ChildCategory> categoryList = res.getCategorys();
			mAdapter = new ChildCategoryAdapter(this, categoryList, mImageLoader);
			lvChildCategory.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChildCategory category = (ChildCategory) mAdapter.getItem(position);

		// A hasLeaf of 1 means the category has children; any other value is treated as a final
		// choice.
		if (category.getHasLeaf() == 1) {
			Intent intent = new Intent(this, ChildCategoryActivity.class);
			intent.putExtra("catId", category.getId());
			intent.putExtra("level", category.getLevel());
			// Reuses TopCategoryActivity's request code so onActivityResult below recognises the
			// nested result.
			startActivityForResult(intent, TopCategoryActivity.REQUEST_CODE_CATEGORY_NAME);

		} else {
			Intent intent = new Intent();
			intent.putExtra("catName", category);
			setResult(RESULT_CODE_CHILD_CATEGORY_NAME, intent);
			ChildCategoryActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes must match, so a child left with the back key, which does not set code 81,
		// leaves this screen open.
		if (resultCode == RESULT_CODE_CHILD_CATEGORY_NAME
				&& requestCode == TopCategoryActivity.REQUEST_CODE_CATEGORY_NAME) {
			Intent intent = new Intent();
			// Worked chain: Top opens child A, which opens child B. Picking a leaf in B returns it
			// to A, A repeats it here to Top, and Top passes it on, so the chosen leaf reaches the
			// screen that opened Top.
			intent.putExtra("catName", data.getSerializableExtra("catName"));
			setResult(RESULT_CODE_CHILD_CATEGORY_NAME, intent);
			ChildCategoryActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request by its tag if the screen closes before the response.
		mRequestQueue.cancelAll(TAG);
	}

}
