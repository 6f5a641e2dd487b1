/*
 * Login screen offering three routes: a local account screen, or Sina or QZone sign-in through the
 * Umeng social SDK. After the SDK authorizes and returns the account's profile, the account id and
 * a source code are sent in a THIRD_MEMBER_EXIST query. onResultOk then either forwards the raw
 * profile to InitMyStudyActivity for setup or posts THIRD_MEMBER_LOGIN, and on that answer stores
 * session values and opens HomeActivity. The fields map, tuid and userFrom carry state from the
 * asynchronous SDK callback to these later network results.
 */
package com.obdevel.study.views.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.Member;
import com.obdevel.study.connect.beans.Study;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ThirdMemberExistResult;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.home.HomeActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChooseAccountActivity extends BaseNetworkActivity {

	private static final String TAG = "ChooseAccountActivity";
	private Button sinaButton;
	/**
	 * Platform account id, the QZone openid or the Sina uid, set in the profile callback and
	 * reused by the THIRD_MEMBER_LOGIN request.
	 */
	private String tuid;
	/**
	 * Source code, "1" for Sina and "2" for QZone, sent with both requests and handed to
	 * InitMyStudyActivity.
	 */
	private String userFrom;
	/**
	 * Raw profile from the last successful lookup, copied into the intent when the account has no
	 * member record yet.
	 */
	private Map<String, Object> map;

	/**
	 * SDK service shared by oAuth and onActivityResult; onActivityResult looks up the SSO handler
	 * that oAuth registers on this service's config.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_login);
		setContentResource(R.layout.content_choose_account);

		backTextView.setVisibility(View.GONE);
		Button kongButton = (Button) findViewById(R.id.btn_login_kong);
		sinaButton = (Button) findViewById(R.id.btn_login_sina);
		Button qqButton = (Button) findViewById(R.id.btn_login_qq);

		kongButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		String versionName = Utils.getVersionName(getApplicationContext());
		// Prefixes the package version, so versionName "1.2" is shown as "V1.2".
		tvVersion.setText("V" + versionName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login_kong:
			LogUtil.log(TAG, "btn_login_kong clicked");
			intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login_sina:
			oAuth(SHARE_MEDIA.SINA);
			break;
		case R.id.btn_login_qq:
			oAuth(SHARE_MEDIA.QZONE);
			break;
		}
	}

	/**
	 * Registers a QZone SSO handler whichever platform is chosen, then runs authorization. Only a
	 * completed authorization goes on to fetch the profile and send the existence query; errors
	 * and cancellation are just logged, and the screen stays as it is.
	 */
	public void oAuth(SHARE_MEDIA chosenPlatform) {
		/** QQ授权 */
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		/** 需要授权 */
		mController.doOauthVerify(this, chosenPlatform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Log.d(TAG, "oAuth onStart " + platform.toString());
					}

					@Override
					public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
						Log.d(TAG, "oAuth onComplete " + platform.toString());

						// Second step: read the profile of the platform that was just authorized.
						mController.getPlatformInfo(
								ChooseAccountActivity.this, chosenPlatform,
								new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
										Log.d(TAG, "PlatformInfo onStart");
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Only a successful lookup (200) carries the account's info.
										if (status != 200) {
											return;
										}
										// Keeps the whole profile so onResultOk can forward it to
										// the setup screen.
										map = info;

										Log.d(TAG, "PlatformInfo onComplete");

										// onClick only passes SINA or QZONE, and each platform
										// names its id key differently.
										switch (chosenPlatform) {
										case QZONE:
											userFrom = "2";
											tuid = String.valueOf(info
													.get("openid"));
											break;

										case SINA:
											userFrom = "1";
											tuid = String.valueOf(info
													.get("uid"));
											break;
										}

										// The existence query is keyed by account id plus source
										// code; its answer comes back to onResultOk under the
										// action THIRD_MEMBER_EXIST.
										params.put(Constants.TUID, tuid);
										params.put("userFrom", userFrom);

										GetRequest mThirdMemberRequest = new GetRequest(
												"THIRD_MEMBER_EXIST",
												params, ChooseAccountActivity.this);
										mRequestQueue.add(mThirdMemberRequest);

									}
								});
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Log.d(TAG, "oAuth onError " + e.getMessage()
								+ platform.toString());
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Log.d(TAG, "oAuth onCancle " + platform.toString());
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO sign-in returns through an activity result; handing it to the handler registered for
		// this requestCode lets the SDK finish authorization.
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Dispatches on the action name of each finished request; the two branches run on separate
	 * responses.
	 */
	@Override
	public void onResultOk(String action, Result result) {

		if ("THIRD_MEMBER_EXIST".equals(action)) {
			ThirdMemberExistResult mThirdMemberExistResult = (ThirdMemberExistResult) result;

			String isThirdMember = Utils.safeString(mThirdMemberExistResult
					.getIsThirdMember());

			if ("0".equals(isThirdMember)) {// 第三方账号第一次登录
				// Values are turned into strings so the map can travel as a serializable extra; a
				// numeric 1 becomes "1" and a null value becomes "null".
				HashMap<String, String> platformInfo = new HashMap<String, String>();

				Set<String> keySet = map.keySet();
				for (String key : keySet) {
					String value = String.valueOf(map.get(key));

					platformInfo.put(key, value);
				}

				// 跳转到完善书架页面
				Intent intent = new Intent(getApplicationContext(),
						InitMyStudyActivity.class);
				intent.putExtra("PLATFORM_INFO", platformInfo);
				intent.putExtra("INTENT_USER_FROM", userFrom);
				startActivity(intent);
				// Finishing removes this screen so Back from the setup screen does not return
				// here.
				finish();

			} else if ("1".equals(isThirdMember)) { // 第三方账号曾经登录过
				// A known account logs in with only id and source; the profile fields go as empty
				// strings, unlike the filled set InitMyStudyActivity sends with the same action.
				HashMap<String, String> mThirdMemberParams = new HashMap<String, String>();
				mThirdMemberParams.put(Constants.TUID, tuid);
				mThirdMemberParams.put("userFrom", userFrom);
				mThirdMemberParams.put("username", "");
				mThirdMemberParams.put("password", "");
				mThirdMemberParams.put("studyName", "");
				mThirdMemberParams.put("nickname", "");
				mThirdMemberParams.put("image", "");
				mThirdMemberParams.put("gender", "");

				PostRequest mThirdMemberRequest = new PostRequest(
						"THIRD_MEMBER_LOGIN", mThirdMemberParams, this);
				mRequestQueue.add(mThirdMemberRequest);
			}
		}

		if ("THIRD_MEMBER_LOGIN".equals(action)) { // 登录，注册成功的返回结果
			UserInfoResult mUserInfoResult = (UserInfoResult) result;

			Study study = mUserInfoResult.getStudy();
			Member member = mUserInfoResult.getMember();

			// Session values are persisted so later screens can read the study, token, uid and
			// nickname.
			Utils.saveUserInfo(ChooseAccountActivity.this, "studyId",
					study.getStudyId());
			Utils.saveUserInfo(ChooseAccountActivity.this, "token",
					member.getToken());
			Utils.saveUserInfo(ChooseAccountActivity.this, "uid",
					member.getUid());
			Utils.saveUserInfo(ChooseAccountActivity.this,
					"nickname", member.getNickname());

			// 跳转到首页
			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			// HomeActivity receives the study id, member uid and type "0" bundled in one KeyInfo
			// extra.
			KeyInfo mKeyInfo = new KeyInfo();
			mKeyInfo.studyId = study.getStudyId();
			mKeyInfo.type = "0";
			mKeyInfo.uid = member.getUid();
			intent.putExtra("KEY_INFO", mKeyInfo);
			startActivity(intent);

			Utils.disMissWaitDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
