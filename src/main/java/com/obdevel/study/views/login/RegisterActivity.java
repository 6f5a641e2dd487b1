/*
 * Registration screen. onClick trims the three fields, verify checks them in a fixed order and
 * shows one toast for the first failure, and register posts a "REGISTER" request. onResultOk then
 * follows the same two-step pattern as login. The registration reply saves studyId, token, uid and
 * nickname and triggers an "IS_SHOP_OPENED" GET. That reply records the shop state and opens
 * RegisterResultActivity with a KeyInfo extra, and the study and member fields hold the first
 * reply for this second step.
 */
package com.obdevel.study.views.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.Member;
import com.obdevel.study.connect.beans.Study;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 注册页面
 * 
 * @category 注册页面
 * @file RegisterActivity.java
 */
public class RegisterActivity extends BaseNetworkActivity {
	private static final String TAG = "RegisterActivity";

	private TextView protocolTextView;

	private EditText usernameEditText;
	private EditText setPasswordEditText;
	private EditText confirmPasswordEditText;

	private Button registerButton;

	private Member member;
	private Study study;

	@Override
	protected void initViews() {
		setTitleText(getResources().getString(R.string.title_register));
		setContentResource(R.layout.content_register);

		usernameEditText = (EditText) findViewById(R.id.et_username);
		setPasswordEditText = (EditText) findViewById(R.id.et_set_password);
		confirmPasswordEditText = (EditText) findViewById(R.id.et_confirm_password);

		registerButton = (Button) findViewById(R.id.btn_register);
		protocolTextView = (TextView) findViewById(R.id.tv_protocol);
		registerButton.setOnClickListener(this);
		protocolTextView.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Any touch that reaches the activity closes the soft keyboard.
			Utils.forceCloseSoftInputKeyboard(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:

			Utils.forceCloseSoftInputKeyboard(this);

			// 验证信息有效后发起注册
			String username = usernameEditText.getText().toString().trim();
			String password = setPasswordEditText.getText().toString().trim();
			String confirmPassword = confirmPasswordEditText.getText()
					.toString().trim();

			if (verify(username, password, confirmPassword)) {
				register(username, password);
			}

			break;
		case R.id.tv_protocol:
			Intent intent = new Intent(getApplicationContext(),
					ProtocalActivity.class);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}

	private boolean verify(String username, String password,
			String confirmPassword) {
		boolean result = true;
		// Checks run in this order: username present, first character, allowed characters,
		// weighted length, password present, confirmation present, equality, and password length.
		// Only the first failure is reported.
		if (TextUtils.isEmpty(username)) {
			Utils.shortToast(
					getApplicationContext(),
					getResources().getString(
							R.string.toast_username_cannot_be_empty));
			result = false;
		} else if (!Pattern.compile("^([\u4e00-\u9fa5]|[a-zA-Z])").matcher(
				username).find()) {
			Utils.shortToast(getApplicationContext(), "用户名只能以汉字或者字母开头");
			result = false;
		} else if (!Pattern.compile("^([\u4e00-\u9fa5]|\\w|[_\\-@\\.])+$")
				.matcher(username).find()) {
			// Reached when some character falls outside that range, \w (ASCII letters, digits and
			// underscore in Java's default mode), hyphen, @ or dot. For example "li.wei@x" passes
			// and "li wei" fails on the space.
			Utils.shortToast(getApplicationContext(),
					"用户名只能包含汉字、字母以及\"_-@.字符\"");
			result = false;
		} else {
			// 汉字按2个字符计算长度
			int count = 0;
			for (char c : username.toCharArray()) {
				if (Pattern.compile("[\u4e00-\u9fa5]")
						.matcher(String.valueOf(c)).find()) {
					count = count + 2;
				} else {
					count = count + 1;
				}
			}

			if (count < 2 || count > 20) {
				Utils.shortToast(getApplicationContext(), "请输入2-20字符长度的用户名");
				result = false;
			} else if (TextUtils.isEmpty(password)) {
				Utils.shortToast(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_password_cannot_be_empty));
				result = false;
			} else if (TextUtils.isEmpty(confirmPassword)) {
				Utils.shortToast(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_please_confirm_password));
				result = false;
			} else if (!password.equals(confirmPassword)) {
				// Equality is checked before length, so mismatched passwords are reported even
				// when both are too short.
				Utils.shortToast(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_passwords_are_different));
				result = false;
			} else if (password.length() < 6 || password.length() > 20) {
				// Length is String.length() of the trimmed password, with 6 to 20 inclusive
				// accepted; "12345" fails and "123456" passes.
				Utils.shortToast(getApplicationContext(), "请输入长度为6-20位的密码");
				result = false;
			}
		}

		return result;
	}

	private void register(String username, String password) {
		// Uses the shared mRequestQueue. Requests here carry no tag, so cancelAll with a tag does
		// not reach them.
		RequestQueue requestQueue = mRequestQueue;

		// A local map, separate from the inherited params field that LoginActivity fills, so only
		// these four entries are sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("appId", "com.obdevel.study");
		params.put("appName", "study-android");
		// The logged copy drops the password key and keeps only the username and the two app
		// identifiers.
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		LogUtil.log(TAG, logParams.toString());
		PostRequest request = new PostRequest("REGISTER", params, this);
		requestQueue.add(request);
		Utils.showWaitDialog(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("REGISTER".equals(action)) {
			UserInfoResult res = (UserInfoResult) result;
			study = res.getStudy();
			member = res.getMember();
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
			mRequestQueue.add(isOpenRequest);
		} else if ("IS_SHOP_OPENED".equals(action)) {
			// Uses the study and member fields set by the REGISTER branch; the two actions are
			// handled in exclusive branches of this one method.
			ShopResult shopResult = (ShopResult) result;

			// As in login, a value matching neither constant leaves isOpen unwritten.
			if (shopResult.getIsOpen() == Constants.RESULT_SHOP_OPEN) { // 店铺被开通
				Utils.saveUserInfo(getApplicationContext(), "isOpen", "isOpen");
			} else if (shopResult.getIsOpen() == Constants.RESULT_SHOP_NOT_OPEN) { // 店铺未开通
				Utils.saveUserInfo(getApplicationContext(), "isOpen",
						"notOpen");
			}

			Intent intent = new Intent(getApplicationContext(),
					RegisterResultActivity.class);
			KeyInfo mKeyInfo = new KeyInfo();
			mKeyInfo.studyId = study.getStudyId();
			mKeyInfo.type = "0";
			mKeyInfo.uid = member.getUid();
			intent.putExtra("KEY_INFO", mKeyInfo);
			// Unlike login, there is no CLEAR_TOP flag and no finish(), so this screen stays on
			// the back stack beneath the result screen.
			startActivity(intent);
		}
	}
}
