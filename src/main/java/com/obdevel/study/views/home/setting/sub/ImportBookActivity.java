/*
 * Shows whether the user's purchased bookstore books have been imported and lets the user start an
 * import. Each onStart posts an IMPORT_STATE query with the stored token and studyId, and a click
 * on the import button posts IMPORT_BOOKS. Replies arrive in onResultOk or onResultNotOk, which
 * write a status of 0, 1 or 2 into the shared importResult and pass it to switchViewState to show
 * the matching layout. Both requests carry TAG so onDestroy can cancel them together.
 */
package com.obdevel.study.views.home.setting.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obdevel.study.R;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.ImportResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

public class ImportBookActivity extends BaseNetworkActivity {

	// 定义当前导入状态常量
	private static final int IMPORT_STATE_UNIMPORT = 0;
	private static final int IMPORT_STATE_IMPORTING = 1;
	private static final int IMPORT_STATE_DONE = 2;

	private static final String TAG = "ImportBookActivity";

	private PostRequest mImportRequest;
	private PostRequest mFetchImportStateRequest;

	private String token;
	private String studyId;
	/**
	 * Status shown on screen. Only a DONE reply replaces the whole object; other outcomes change
	 * just its task status, so the book count and finish time come from the server only once an
	 * import is done.
	 */
	private ImportResult importResult;

	private LinearLayout llStateImporting;
	private LinearLayout llStateImport;
	private TextView tvImportHint;
	private TextView tvImportTime;
	private ImageView ivCorrect;
	private Button btImport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = Utils.getToken(this);
		studyId = Utils.getStudyId(this);
		importResult = new ImportResult(); // 初始化当前导入结果状态
		params.put("token", token);
		params.put("studyId", studyId);
		// Built once here and re-queued on every onStart, so the state is refreshed each time the
		// screen comes back to the foreground.
		mFetchImportStateRequest = new PostRequest("IMPORT_STATE", params, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mRequestQueue.add(mFetchImportStateRequest).setTag(TAG);
		Utils.showWaitDialog(this, "请稍后...");
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_import_books);
		setContentResource(R.layout.content_import_books);
		llStateImporting = (LinearLayout) findViewById(R.id.ll_layout_importing);
		llStateImport = (LinearLayout) findViewById(R.id.ll_layout_import_hint);
		tvImportHint = (TextView) findViewById(R.id.tv_import_hint);
		tvImportTime = (TextView) findViewById(R.id.tv_import_time);
		ivCorrect = (ImageView) findViewById(R.id.iv_correct);
		btImport = (Button) findViewById(R.id.bt_import_book);
		btImport.setOnClickListener(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		// Each reply first closes the wait dialog opened by onStart or onClick, before the action
		// is checked.
		Utils.disMissWaitDialog();
		if (action.equals("IMPORT_STATE")) {
			ImportResult res = (ImportResult) result;
			if (res.getTaskStatus() == IMPORT_STATE_DONE) { // 表示此前已经导入过
				importResult = res; // 将此数据赋予导入结果
			} else if (res.getTaskStatus() == IMPORT_STATE_UNIMPORT || res.getTaskStatus() == IMPORT_STATE_IMPORTING) { // 表示恰好在此时点击过导入并在没有上次导入的状态下获取到了说明正在导入
				// A successful status query that reports 0 (queued) or 1 is shown as importing; a
				// never-imported account arrives instead through code 10005 in onResultNotOk.
				importResult.setTaskStatus(IMPORT_STATE_IMPORTING);
			}
			// For a DONE reply with loadNum 3, switchViewState shows the hint with 3 books, the
			// last finish time and the check mark.
			switchViewState(importResult);
		} else if (action.equals("IMPORT_BOOKS")) { // 导入请求已提交
			importResult.setTaskStatus(IMPORT_STATE_IMPORTING);
			switchViewState(importResult);
		}
	}

	@Override
	public void onResultNotOk(String action, Result result) {
		// Only code 10005 on a state query and 10009 on an import request change the view; any
		// other failure code just closes the dialog and leaves the layout as it was.
		Utils.disMissWaitDialog();
		if (action.equals("IMPORT_STATE") && result.getCode() == 10005) { // 表示还未进行过导入
			importResult.setTaskStatus(IMPORT_STATE_UNIMPORT);
			switchViewState(importResult);
		}

		if (action.equals("IMPORT_BOOKS") && result.getCode() == 10009) { // 表示正在导入中
			importResult.setTaskStatus(IMPORT_STATE_IMPORTING);
			switchViewState(importResult);
		}
	}

	// 导入状态：0--未导入； 1--正在导入； 2--已导入
	private void switchViewState(ImportResult result) {
		// A status outside 0 to 2 matches no case and leaves the views unchanged. The importing
		// case only swaps layouts and keeps the hint texts set earlier.
		switch (result.getTaskStatus()) {
		case IMPORT_STATE_UNIMPORT:
			llStateImport.setVisibility(View.VISIBLE);
			llStateImporting.setVisibility(View.GONE);
			tvImportHint.setText("您还没有导入书店已购图书");
			tvImportTime.setVisibility(View.GONE);
			ivCorrect.setVisibility(View.GONE);
			break;
		case IMPORT_STATE_IMPORTING:
			llStateImport.setVisibility(View.GONE);
			llStateImporting.setVisibility(View.VISIBLE);
			break;
		case IMPORT_STATE_DONE:
			llStateImport.setVisibility(View.VISIBLE);
			llStateImporting.setVisibility(View.GONE);
			tvImportHint.setText("导入书店已购图书：" + result.getLoadNum() + "本");
			tvImportTime.setVisibility(View.VISIBLE);
			tvImportTime.setText("上次导入时间：" + result.getFinishTime());
			ivCorrect.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_import_book:
			// A fresh request is created on each click, reusing the token and studyId read in
			// onCreate.
			params.put("token", token);
			params.put("studyId", studyId);
			mImportRequest = new PostRequest("IMPORT_BOOKS", params, this);
			mRequestQueue.add(mImportRequest).setTag(TAG);
			Utils.showWaitDialog(this, "正在导入，请稍后...");
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Network errors only show a toast; the view keeps its last state.
		Utils.toast(this, "请求失败，请查看网络连接是否正常",
				Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any IMPORT_STATE or IMPORT_BOOKS request still in flight, so Volley delivers no
		// response to this activity once it is destroyed.
		mRequestQueue.cancelAll(TAG);
	}

}
