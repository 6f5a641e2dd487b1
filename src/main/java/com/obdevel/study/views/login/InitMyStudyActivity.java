/*
 * Setup screen for a third-party account that has no member record yet: it prefills nickname and
 * study name from the profile handed over by ChooseAccountActivity, validates the edits, and posts
 * THIRD_MEMBER_LOGIN with a random password. The login answer is saved and followed by an
 * IS_SHOP_OPENED query, whose answer records the shop state and opens HomeActivity. The study and
 * member fields bridge the two responses, so the second handler relies on the first having run.
 */
package com.obdevel.study.views.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.home.HomeActivity;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InitMyStudyActivity extends BaseNetworkActivity {

	private EditText etNickName;
	private EditText etStudyName;
	private Button btnSubmit;
	private String screenName;
	private String userFrom;
	private String studyName;
	private String tuid;
	private String profileImageUrl;
	/**
	 * Only Sina profiles change this default; QZone accounts keep "n".
	 */
	private String gender = "n";
	private Study study;
	private Member member;
	private static final String ACTION = "QUERY_USER_INFO";

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_init_my_study);
		setContentResource(R.layout.content_init_my_study);

		etNickName = (EditText) findViewById(R.id.et_nickname);
		etStudyName = (EditText) findViewById(R.id.et_study_name);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		btnSubmit.setOnClickListener(this);

		// Runs after the views are found because it writes into both edit fields.
		getUserInfo();
	}

	/***
	 * 获取用户信息
	 * */
	private void getUserInfo() {
		Intent intent = getIntent();
		// "1" means Sina and "2" means QZone, as set by ChooseAccountActivity; the two platforms
		// store the account id under different keys.
		userFrom = intent.getStringExtra("INTENT_USER_FROM");
		HashMap<String, String> platformInfo = (HashMap<String, String>) intent
				.getSerializableExtra("PLATFORM_INFO");

		if ("1".equals(userFrom)) { // 新浪用户的信息
			screenName = platformInfo.get("screen_name").trim();
			tuid = platformInfo.get("uid");
			profileImageUrl = platformInfo.get("profile_image_url");

			String genderString = platformInfo.get("gender");
			// Sina gender "1" maps to "m" and "0" to "f"; anything else, including the "null" text
			// produced for a missing value, maps to "n".
			if ("1".equals(genderString)) {
				gender = "m";
			} else if ("0".equals(genderString)) {
				gender = "f";
			} else {
				gender = "n";
			}

		} else if ("2".equals(userFrom)) { // qq用户的信息
			screenName = platformInfo.get("screen_name").trim();
			tuid = platformInfo.get("openid");
			profileImageUrl = platformInfo.get("profile_image_url");
		}

		// A screen name "Tom" gives the study name "Tom的书房".
		studyName = screenName + "的书房";
		etNickName.setText(screenName);
		etNickName.requestFocus();
		// For "Tom" the cursor goes to position 3, after the last character.
		etNickName.setSelection(screenName.length()); // 将焦点移动到最后
		etStudyName.setText(studyName);
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("THIRD_MEMBER_LOGIN".equals(action)) {
			UserInfoResult mUserInfoResult = (UserInfoResult) result;

			study = mUserInfoResult.getStudy();
			member = mUserInfoResult.getMember();

			Utils.saveUserInfo(this, "studyId", study.getStudyId());
			Utils.saveUserInfo(this, "token", member.getToken());
			Utils.saveUserInfo(this, "uid", member.getUid());
			Utils.saveUserInfo(this, "nickname", member.getNickname());

			// The shop query uses the token and study id just returned by the login.
			HashMap<String, String> isShopOpenParams = new HashMap<String, String>();
			isShopOpenParams.put("token", member.getToken());
			isShopOpenParams.put("studyId", study.getStudyId());

			GetRequest isOpenRequest = new GetRequest("IS_SHOP_OPENED",
					isShopOpenParams, this);
			mRequestQueue.add(isOpenRequest);
		} else if ("IS_SHOP_OPENED".equals(action)) {
			ShopResult shopResult = (ShopResult) result;

			// If the value matches neither constant, the stored isOpen entry is left unchanged.
			if (shopResult.getIsOpen() == Constants.RESULT_SHOP_OPEN) {
				Utils.saveUserInfo(getApplicationContext(), "isOpen", "isOpen");
			} else if (shopResult.getIsOpen() == Constants.RESULT_SHOP_NOT_OPEN) {
				Utils.saveUserInfo(getApplicationContext(), "isOpen", "notOpen");
			}

			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			KeyInfo mKeyInfo = new KeyInfo();
			mKeyInfo.studyId = study.getStudyId();
			mKeyInfo.type = "0";
			mKeyInfo.uid = member.getUid();
			intent.putExtra("KEY_INFO", mKeyInfo);
			// CLEAR_TOP removes any screens above an existing HomeActivity in the task, so Back
			// does not lead into the login flow.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			Utils.disMissWaitDialog();
			finish();
		}
	}

	@Override
	public void onResultNotOk(String action, Result result) {
		super.onResultNotOk(action, result);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_submit:
			String studyName = etStudyName.getText().toString().trim();
			String username = etNickName.getText().toString().trim();

			// Nothing is sent until verify passes; the wait dialog shown here is dismissed in the
			// IS_SHOP_OPENED branch.
			if (verify(username, studyName)) {
				params.put("username", username);
				// The user never sees this password; a later login from ChooseAccountActivity
				// sends tuid and userFrom with an empty password.
				params.put("password", generatePassword());
				params.put("studyName", studyName);
				params.put("userFrom", userFrom);
				params.put(Constants.TUID, tuid);
				params.put("nickname", username);
				params.put("image", profileImageUrl);
				params.put("gender", gender);

				PostRequest mThirdMemberLoginRequest = new PostRequest(
						"THIRD_MEMBER_LOGIN", params, this);
				mRequestQueue.add(mThirdMemberLoginRequest);

				Utils.showWaitDialog(this);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sixteen SecureRandom bytes, each written as two lowercase hex digits, give a 32-character
	 * string; masking with 0xff makes byte -1 print as "ff" rather than a sign-extended value.
	 */
	private String generatePassword() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Checks run in order and stop at the first failure with a toast; true is returned only when
	 * every check passes.
	 */
	private boolean verify(String username, String studyName) {
		boolean result = false;
		if (TextUtils.isEmpty(username)) {

			Utils.shortToast(getApplicationContext(), "请输入用户昵称");
			return result;
		}

		if (TextUtils.isEmpty(studyName)) {
			Utils.shortToast(getApplicationContext(), "请输入书房名称");
			return result;
		}

		// 以汉字或者字母开头
		String startRegEx = "^([一-龥]|[a-zA-Z])";
		// The first character must be a CJK ideograph in the range 一-龥 or an ASCII letter, so
		// "_abc" and "9abc" are rejected.
		Pattern startPattern = Pattern.compile(startRegEx);
		Matcher startMatcher = startPattern.matcher(username);
		if (!startMatcher.find()) {
			Utils.shortToast(getApplicationContext(), "用户名只能以汉字或者字母开头");
			return result;
		}

		// 只能包含汉字、字母以及"_-@."字符
		String containRegEx = "^([一-龥]|\\w|[_\\-@\\.])+$";
		// The whole name must match; \w also admits digits and underscore.
		Pattern containPattern = Pattern.compile(containRegEx);
		Matcher containMatcher = containPattern.matcher(username);
		if (!containMatcher.find()) {
			Utils.shortToast(getApplicationContext(), "用户名只能包含汉字、字母以及\"_-@.字符\"");
			return result;
		}

		// 汉字计2个字符，其他计1个，总长度限制为2-20
		Pattern pattern = Pattern.compile("[一-龥]");
		// Weighted length: "张三ab" counts 2+2+1+1 = 6. The allowed range is 2 to 20 inclusive, so
		// "a" (1) fails and ten ideographs (20) pass.
		int count = 0;
		for (char c : username.toCharArray()) {
			Matcher matcher = pattern.matcher(String.valueOf(c));
			if (matcher.find()) {
				count += 2;
			} else {
				count++;
			}
		}

		if(count >= 2 && count <=20){
			return true;
		}else{
			Utils.shortToast(getApplicationContext(), "请输入2-20字符长度的用户名");
		}
		
		return result;
	}
}
