/*
 * Login screen. initViews binds the two input fields and three clickable views. onClick checks the
 * trimmed username and password and posts a "LOGIN" request, and onResultOk handles the reply in
 * two steps. A successful login saves studyId, token, uid and nickname, then sends an
 * "IS_SHOP_OPENED" GET with the new token. That second reply records the shop state, opens
 * HomeActivity with a KeyInfo extra and finishes this screen. The member and study fields carry
 * the login result into the second step, so that branch depends on the first one having run.
 */
package com.obdevel.study.views.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.Member;
import com.obdevel.study.connect.beans.Study;
import com.obdevel.study.connect.request.BaseRequest;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.home.HomeActivity;

import java.util.HashMap;

/**
 * 登录界面
 * 
 * @category 登录界面
 * @file LoginActivity.java
 */
public class LoginActivity extends BaseNetworkActivity {
	private static final String TAG = "LoginActivity";

	/**
	 * Assigned only in initViews, so onTouchEvent relies on initViews having run before any touch
	 * arrives.
	 */
	private InputMethodManager manager;

	private TextView registerTextView;
	private TextView forgetPasswordTextView;
	private Button loginButton;

	private EditText usernameEditText;
	private EditText passwordEditText;

	private BaseRequest request;
	private Member member;
	private Study study;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that reaches the activity hides the soft keyboard. Both the focused view and its
		// window token are checked because either can be null when nothing holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void initViews() {
		setTitleText(getResources().getString(R.string.title_login));
		setContentResource(R.layout.content_login);

		usernameEditText = (EditText) findViewById(R.id.et_username);
		passwordEditText = (EditText) findViewById(R.id.et_password);

		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		registerTextView = (TextView) findViewById(R.id.tv_register);
		registerTextView.setOnClickListener(this);
		forgetPasswordTextView = (TextView) findViewById(R.id.tv_forget_password);
		forgetPasswordTextView.setOnClickListener(this);

		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		if (getCurrentFocus() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

		Intent intent = new Intent();

		switch (v.getId()) {
		// cancelAll drops any earlier login still pending under the tag that login() sets, so a
		// repeated tap replaces the earlier request instead of adding a second one.
		case R.id.btn_login:
			// 登录后开启HomeActivity
			mRequestQueue.cancelAll("LoginActivity");

			// Both values are trimmed, so input made only of spaces counts as empty in verify.
			String username = usernameEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();

			// Login starts only when the input passes.
			if (verify(username, password)) {
				login(username, password);
			}
			break;
		case R.id.tv_register:
			// 跳转到注册页面
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forget_password:
			// 跳转到忘记密码页面
			intent.setClass(getApplicationContext(),
					RetrievePasswordActivity.class);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}

	/**
	 * 验证用户名和密码
	 */
	private boolean verify(String username, String password) {
		// Checks stop at the first problem and show a single toast. An empty username is reported
		// before an empty password, so when both are empty only the username message appears.
		boolean result = true;

		if (TextUtils.isEmpty(username)) {
			Utils.shortToast(
					getApplicationContext(),
					getResources().getString(
							R.string.toast_username_cannot_be_empty));
			result = false;
		} else if (TextUtils.isEmpty(password)) {
			Utils.shortToast(
					getApplicationContext(),
					getResources().getString(
							R.string.toast_password_cannot_be_empty));
			result = false;
		}

		return result;
	}

	private void login(String username, String password) {
		// Fills the inherited params map and sends it as a POST under action "LOGIN", the string
		// onResultOk matches on. The wait dialog opened here is closed only in the IS_SHOP_OPENED
		// branch.
		params.put("username", username);
		params.put("password", password);
		request = new PostRequest("LOGIN", params, this);
		mRequestQueue.add(request).setTag("LoginActivity");
		Utils.showWaitDialog(this, "登录中...");
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("LOGIN".equals(action)) {
			UserInfoResult mUserInfoResult = (UserInfoResult) result;

			study = mUserInfoResult.getStudy();
			member = mUserInfoResult.getMember();

			// The token and ids are stored as soon as the login reply arrives, before the shop
			// check is sent.
			Utils.saveUserInfo(this, "studyId", study.getStudyId());
			Utils.saveUserInfo(this, "token", member.getToken());
			Utils.saveUserInfo(this, "uid", member.getUid());
			Utils.saveUserInfo(this, "nickname", member.getNickname());

			// 获得个人信息后判断店铺信息，接着跳转
			HashMap<String, String> isShopOpenParams = new HashMap<String, String>();
			isShopOpenParams.put("token", member.getToken());
			isShopOpenParams.put("studyId", study.getStudyId());
			GetRequest isOpenRequest = new GetRequest("IS_SHOP_OPENED",
					isShopOpenParams, this);
			// This follow-up request carries no tag, so the cancelAll in onClick does not remove
			// it.
			mRequestQueue.add(isOpenRequest);
		}

		if ("IS_SHOP_OPENED".equals(action)) {
			ShopResult shopResult = (ShopResult) result;

			// If getIsOpen matches neither constant, no isOpen value is written and any earlier
			// one stays, but navigation still goes ahead.
			if (shopResult.getIsOpen() == Constants.RESULT_SHOP_OPEN) { // 店铺被开通
				Utils.saveUserInfo(getApplicationContext(), "isOpen", "isOpen");
			} else if (shopResult.getIsOpen() == Constants.RESULT_SHOP_NOT_OPEN) { // 店铺未开通
				Utils.saveUserInfo(getApplicationContext(), "isOpen",
						"notOpen");
			}

			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			KeyInfo mKeyInfo = new KeyInfo();
			mKeyInfo.studyId = study.getStudyId();
			mKeyInfo.type = "0";
			mKeyInfo.uid = member.getUid();
			// The KeyInfo is built from the login reply and passed as the "KEY_INFO" extra; its
			// type is fixed at "0".
			intent.putExtra("KEY_INFO", mKeyInfo);
			// CLEAR_TOP removes activities above an existing HomeActivity, and finish() below
			// removes this screen, so Back from home does not return to login.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Utils.disMissWaitDialog();
			this.finish();
		}
	}
}
