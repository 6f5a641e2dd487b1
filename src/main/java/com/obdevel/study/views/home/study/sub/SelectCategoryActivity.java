/*
 * Lets the user pick a book category from two sources and returns the choice to the caller. Each
 * onStart sends two requests, one for root categories and one for the study's custom ones.
 * Whichever reply comes second completes mCategories in root-then-custom order and only then
 * installs the adapter. The rows are a header, the root names, a second header, the custom names
 * and an "add" row, so the count is mCategories.size() + 3. onItemClick maps a row back to a list
 * index by subtracting the headers above it. Picking a category returns it with
 * RESULT_CODE_CATEGORY; the add row opens CategorySetActivity instead.
 */
package com.obdevel.study.views.home.study.sub;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.CustomCategoryResult;
import com.obdevel.study.connect.results.QueryCategoryResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.home.setting.sub.CategorySetActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SelectCategoryActivity extends BaseNetworkActivity implements
		AdapterView.OnItemClickListener {
	public static final int RESULT_CODE_CATEGORY = 1;
	/**
	 * Root categories come first, then custom ones. Both getView and onItemClick rely on this
	 * order when they convert a row to an index.
	 */
	private final LinkedList<Category> mCategories = new LinkedList<Category>();
	private ArrayList<Category> rootCategories;
	private ArrayList<Category> customCategories;
	private ListView listview;
	private BaseAdapter adapter;
	private GetRequest queryCategoryRequest;
	private GetRequest queryCustomCategoryRequest;
	/**
	 * Each flag is set by its own reply and cleared in onStop, so each start waits for both
	 * replies again.
	 */
	private boolean rootCategoriesLoaded;
	private boolean customCategoriesLoaded;
	private String token;


	private static final String TAG = "SelectCategoryActivity";

	@Override
	public void onResultOk(String action, Result result) {
		if ("QUERY_ROOT_CATEGORY".equals(action)) {
			rootCategoriesLoaded = true;
			QueryCategoryResult mQueryCategoryResult = (QueryCategoryResult) result;
			rootCategories = mQueryCategoryResult.getCategorys();

			mCategories.addAll(rootCategories);
			// If the custom reply came first, its categories are appended now, after the roots,
			// which keeps the order.
			if (customCategoriesLoaded) {
				mCategories.addAll(customCategories);
			}
		} 
		if ("QUERY_CUSTOM_CATEGORY".equals(action)) {
			customCategoriesLoaded = true;
			CustomCategoryResult customCategoryResult = (CustomCategoryResult) result;
			customCategories = customCategoryResult.getCustom();
			// If the root reply has not come yet, the custom list is held and appended when it
			// does.
			if (rootCategoriesLoaded) {
				mCategories.addAll(customCategories);
			}
		}
		// Until both replies arrive, the list shows no adapter, because onStart set it to null.
		if (customCategoriesLoaded && rootCategoriesLoaded) {
			adapter = new SelectCategoryAdapter();
			listview.setAdapter(adapter);
		}
	}

	@Override
	protected void onStart() {
		// The list is rebuilt on each start so categories added on the setup screen show up after
		// returning; the old adapter goes with the rows it showed.
		mCategories.clear();
		listview.setAdapter(null);
		// Both requests are built once in initViews and queued again on each start.
		mRequestQueue.add(queryCategoryRequest).setTag(TAG);
		mRequestQueue.add(queryCustomCategoryRequest).setTag(TAG);
		super.onStart();
	}

	@Override
	protected void onStop() {
		mRequestQueue.cancelAll(TAG);
		// 请求未返回时列表仍为空
		if (rootCategories != null) {
			rootCategories.clear();
		}
		if (customCategories != null) {
			customCategories.clear();
		}
		// The flags are cleared here so the next onStart waits for both replies again.
		customCategoriesLoaded = false;
		rootCategoriesLoaded = false;
		super.onStop();
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_select_category);
		setContentResource(R.layout.content_layout_category);
		listview = (ListView) findViewById(R.id.lv_select_category);
		listview.setOnItemClickListener(this);

		token = Utils.getToken(getApplicationContext());
		params.put("token", token);
		queryCategoryRequest = new GetRequest("QUERY_ROOT_CATEGORY", params, this);

		HashMap<String, String> queryCustomParams = new HashMap<String, String>();
		queryCustomParams.put("studyId", Utils.getStudyId(getApplicationContext()));
		queryCustomParams.put("token", token);
		queryCustomCategoryRequest = new GetRequest("QUERY_CUSTOM_CATEGORY", queryCustomParams, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// 0表示"默认分组"， position == rootCategories.size() + 1表示"书房自定义分组"，
		// 这两项不需要处理
		if (position == 0 || position == 1 + rootCategories.size()) {
			return;
		} else if (position < 1 + rootCategories.size()) {
			position -= 1;
		} else if (position < 2 + mCategories.size()) {
			position -= 2;
		} else if (position == 2 + mCategories.size()) {
			// 点击最后一项"添加自定义分类"，进入自定义分类界面
			Intent intent = new Intent(this, CategorySetActivity.class);
			startActivity(intent);
			return;
		}
		data.putExtra("RESULT_CATEGORY", mCategories.get(position));
		// The picked category goes back to the caller under RESULT_CATEGORY, with
		// RESULT_CODE_CATEGORY as the result code.
		setResult(RESULT_CODE_CATEGORY, data);
		finish();
	}

	class SelectCategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The three extra rows are the two headers and the final "add" row.
			return mCategories.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but it is replaced by the recycled view's tag
			// when one exists.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_choose_category, null);
				holder.categoryName = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 默认分组
			if (position == 0) {
				holder.categoryName.setTextColor(Color.BLACK);
				holder.categoryName.setTextSize(Utils.px2sp(
						getApplicationContext(), getResources().getDimension(
								R.dimen.font_large)));
				holder.categoryName.setText("默认分类");
			}
			// rootCategories
			else if (position <= rootCategories.size()) {
				holder.categoryName.setTextColor(Color.GRAY);
				holder.categoryName.setTextSize(Utils.px2sp(
						getApplicationContext(), getResources().getDimension(
								R.dimen.font_normal)));
				holder.categoryName.setText(mCategories.get(position - 1).getCatName());
			}
			// 书房自定义分组
			else if (position == rootCategories.size() + 1) {
				holder.categoryName.setTextColor(Color.BLACK);
				holder.categoryName.setTextSize(Utils.px2sp(
						getApplicationContext(), getResources().getDimension(
								R.dimen.font_large)));
				holder.categoryName.setText("书房自定义分类");
			}
			// customCategories
			else if (position <= mCategories.size() + 1) {
				holder.categoryName.setTextColor(Color.GRAY);
				holder.categoryName.setTextSize(Utils.px2sp(
						getApplicationContext(), getResources().getDimension(
								R.dimen.font_normal)));
				holder.categoryName.setText(mCategories.get(position - 2)
						.getCatName());
			}
			// 添加自定义分组
			else if (position == mCategories.size() + 2) {
				holder.categoryName.setTextColor(Color.BLACK);
				holder.categoryName.setTextSize(Utils.px2sp(
						getApplicationContext(), getResources().getDimension(
								R.dimen.font_large)));
				holder.categoryName.setText("添加自定义分类");
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView categoryName;
	}

}
