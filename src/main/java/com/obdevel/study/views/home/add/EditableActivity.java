/*
 * Lets the user edit one piece of text on a full screen and returns it to the caller. The title
 * and any starting text come from intent extras, and the input box is sized to half the screen
 * height. The confirm button in the title bar, back-icon clicks routed here and the back key all
 * go through saveAndFinish. Each of these returns RESULT_OK with the trimmed text under
 * CONTENT_RESULT.
 */
package com.obdevel.study.views.home.add;

import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

/**
 * 可编辑内容Activity
 * 
 */
public class EditableActivity extends BaseNetworkActivity {
	private Point screenResolution;
	private EditText etContent;
	private TextView btConfirm;
	/**
	 * Key for the screen title extra read in initViews.
	 */
	public static final String TITLE_STRING = "title_string";
	public static final String CONTENT_RESULT = "content";
	/**
	 * Key for optional starting text; when it is absent or empty the box starts blank.
	 */
	public static final String CURRENT_CONTENT = "current_content";

	@Override
	protected void initViews() {
		// 标题由上一步传入
		String titleString = getIntent().getStringExtra(TITLE_STRING);
		setTitleText(titleString);

		setContentResource(R.layout.content_editable);

		// 得到屏幕的分辨率
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Width and height in pixels; only the height is used below. For example, a 1080x1920
		// display gives an input box 960 pixels tall.
		screenResolution = new Point(display.getWidth(), display.getHeight());

		initTitle();
		etContent = (EditText) findViewById(R.id.et_content);
		// 设置输入框的高度为屏幕高度的一半
		etContent.setHeight(screenResolution.y / 2);
		// 使输入框获得焦点
		etContent.requestFocus();
		// 如果传入了当前内容，则自动填入
		String currentContent = getIntent().getStringExtra(CURRENT_CONTENT);
		if (!TextUtils.isEmpty(currentContent)) {
			etContent.setText(currentContent);
		}
	}

	private void initTitle() {
		// Clears whatever the title bar holds on the right before the confirm button is added.
		right.removeAllViews();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		View view = View.inflate(this, R.layout.content_category_title, null);
		btConfirm = (TextView) view.findViewById(R.id.bt_1);
		btConfirm.setVisibility(View.VISIBLE);
		btConfirm.setText("确定");
		right.addView(view, params);

		// This activity is the listener, so taps reach onClick below.
		btConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.bt_1:
			saveAndFinish();
			break;
		default:
			break;
		}
	}

	private void saveAndFinish() {
		Utils.forceCloseSoftInputKeyboard(this);
		// Trimmed, so "  notes " comes back as "notes"; an empty box returns an empty string
		// rather than no extra.
		String content = etContent.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra(CONTENT_RESULT, content);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * This screen sends no requests, so there is no result to handle.
	 */
	@Override
	public void onResultOk(String action, Result result) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Also closes the keyboard when the screen is left without saveAndFinish, such as when
		// another app comes to the front.
		Utils.forceCloseSoftInputKeyboard(this);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behavior, so pressing back never cancels the edit.
		saveAndFinish();
	}

}
