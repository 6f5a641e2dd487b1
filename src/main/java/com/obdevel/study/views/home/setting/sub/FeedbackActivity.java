package com.obdevel.study.views.home.setting.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseNetworkActivity {

	private TextView btUpload; // 提交按钮：title-right中btn
	private EditText etAdviceContent;
	private PostRequest mFeedbackRequest;
	/**
	 * Kept only to size the input box in initViews.
	 */
	private Point screenResolution;

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_advices);
		setContentResource(R.layout.content_advices);
		initTitle();
		etAdviceContent = (EditText) findViewById(R.id.et_advices);
		WindowManager manager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenResolution = new Point(display.getWidth(), display.getHeight());
		// The input box is half the display height; for example, a display 1920 pixels tall gives
		// a box of 960 pixels.
		etAdviceContent.setHeight(screenResolution.y / 2);
	}

	private void initTitle() {
		// The right title area is cleared first so that the submit button is the only view in it.
		right.removeAllViews();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		View layout = View.inflate(this, R.layout.content_category_title, null);
		btUpload = (TextView) layout.findViewById(R.id.bt_1);
		btUpload.setVisibility(View.VISIBLE);
		btUpload.setText("提交");
		right.addView(layout, params);

		btUpload.setOnClickListener(this);

	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		// Status is not checked here, so any successful result for FEEDBACK shows the thank-you
		// dialog, and closing that dialog finishes the screen.
		if(action.equals("FEEDBACK")){
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("已收录，感谢您的反馈")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The button is matched by reference to the view taken from the inflated title layout.
		if (v == btUpload) { //执行提交操作

			// 收起输入法
			Utils.forceCloseSoftInputKeyboard(this);

			// Trimming means whitespace-only input counts as empty and leads to the toast instead
			// of a request.
			String feedback = etAdviceContent.getText().toString().trim();
			if (!TextUtils.isEmpty(feedback)) {
				//正常提交
				String token = Utils.getToken(this);
				String uid = Utils.getUid(this);
				// If the package lookup fails, version stays null and the request is still sent
				// with that null value.
				String version = null;
				try {
					version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				params.put("token", token);
				params.put("uid", uid);
				params.put("version", version);
				params.put("feedback", feedback);
				mFeedbackRequest = new PostRequest("FEEDBACK", params, this);
				mRequestQueue.add(mFeedbackRequest);

				// The wait dialog opens after the request is queued and is dismissed in
				// onResultOk.
				Utils.showWaitDialog(this, "正在提交，请稍等...");
			} else {
				//提交内容为空
				Utils.shortToast(this, "请输入反馈内容");
			}
		}
	}

}
