/*
 * Binds a mobile number to the account in three server steps. Requesting a code validates the
 * number, posts FETCH_CHECK_CODE and greys out the code button for 60 seconds, and the returned
 * checkCodeId is kept. Commit posts IDENTIFY_CHECK_CODE with the typed code, and only its success
 * triggers BINDING_REQUEST, whose success closes the screen. If the launching intent already
 * carries a number, the screen is shown read-only instead.
 */
package com.obdevel.study.views.home.setting.sub;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.VerifyResult;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MobileBindActivity extends BaseNetworkActivity {

	private static final String TAG = "MobileBindActivity";

	// 定义验证码按钮延时60秒常量
	private static final int DELAY = 60 * 1000;
	// 定义验证码按钮延时handler识别码常量
	protected static final int MSG_ENABLE_CHECK_CODE_BUTTON = 0;

	private PostRequest mFetchCheckCodeRequest;
	private PostRequest mIdentifyCheckCodeRequest;
	private PostRequest mBindMobileRequest;

	// 定义验证机制码id初始值为0
	private String checkCodeId = "0";

	private EditText etMobile;
	private EditText etCheckCode;
	private Button btCheckCode;
	private Button btCommit;
	private TextView tvHint;

	/**
	 * token and uid are set in requestForCheckCode and mobile in fetchVerifyCode; the identify and
	 * bind requests reuse these values from the latest code request.
	 */
	private String token;
	private String mobile;
	private String uid;

	/**
	 * One Timer serves every send; each click schedules its own task, and the timer with its
	 * tasks is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	/**
	 * Timer tasks run on the timer's background thread, so they post a message here to re-enable
	 * the button on the main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ENABLE_CHECK_CODE_BUTTON) {
				setCheckCodeButtonState(true);
			}
		}
	};

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_phone_manager);
		setContentResource(R.layout.content_bind_mobile);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etCheckCode = (EditText) findViewById(R.id.et_verify_code);
		btCheckCode = (Button) findViewById(R.id.bt_verify_code);
		btCommit = (Button) findViewById(R.id.bt_mobile_commit);
		tvHint = (TextView) findViewById(R.id.tv_bind_mobile_hint);
		btCheckCode.setOnClickListener(this);
		btCommit.setOnClickListener(this);
		// 拿到传递过来的手机号码
		String mobile = getIntent().getStringExtra("mobile");
		// 根据手机是否有号码来判断是否已经是绑定后的状态
		if (mobile == null || "".equals(mobile)) { // 未绑定状态
			tvHint.setText("用于保证您能及时找回密码");
			btCommit.setVisibility(View.VISIBLE);
		} else { // 已绑定状态
			// In the bound state the number comes only from the intent extra; the local variable
			// hides the field, which stays null here.
			etMobile.setText(mobile);
			etMobile.setEnabled(false);
			etMobile.setTextColor(Color.GRAY);
			etCheckCode.setEnabled(false);
			// The code button is disabled as well, and no timer re-enables it, because only a send
			// schedules one.
			setCheckCodeButtonState(false);
			tvHint.setText("您已经绑定手机");
			btCommit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		if (action.equals("FETCH_CHECK_CODE")) {
			VerifyResult res = (VerifyResult) result;
			// The server's id replaces the initial "0" and is sent with the next code request and
			// with the identify request.
			checkCodeId = res.getResult().getCheckCodeId();
			Utils.shortToast(MobileBindActivity.this, "已成功向您的手机发送验证码");
		} else if (action.equals("IDENTIFY_CHECK_CODE")) {
			// Binding starts only after the code is accepted; a rejected code goes to
			// onResultNotOk and the chain stops there.
			requestBindMobile();
		} else if (action.equals("BINDING_REQUEST")) {
			Utils.shortToast(MobileBindActivity.this, "绑定成功");
			finish();
		}
	}

	@Override
	public void onResultNotOk(String action, Result result) {
		// Failures of all three steps go to the base class handling.
		super.onResultNotOk(action, result);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_verify_code:
			fetchVerifyCode();
			break;
		case R.id.bt_mobile_commit:
			identifyVerifyCode();
			break;
		}
	}

	// 获取验证码点击事件
	private void fetchVerifyCode() {
		// The input is trimmed first, so surrounding spaces are neither validated nor sent.
		mobile = etMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Utils.shortToast(MobileBindActivity.this, "请输入手机号");
		} else if (validateMobile(mobile)) {
			Utils.showWaitDialog(MobileBindActivity.this, "正在向您的手机发送验证码...");
			requestForCheckCode();
			setCheckCodeButtonState(false); // 发送验证码之后设置其在一定时间内不可用
			// Each send schedules its own one-shot task that fires after DELAY ms (60 000), after
			// which the handler re-enables the button. An empty or invalid number schedules
			// nothing.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_ENABLE_CHECK_CODE_BUTTON);
				}
			}, DELAY);
		} else {
			Utils.shortToast(MobileBindActivity.this, "请输入正确的手机号码");
		}
	}

	// 请求获取验证码
	private void requestForCheckCode() {
		token = Utils.getToken(this);
		uid = Utils.getUid(this);
		params.put("token", token);
		params.put("uid", uid);
		params.put("checkCodeId", checkCodeId);
		params.put("phone", mobile);
		mFetchCheckCodeRequest = new PostRequest("FETCH_CHECK_CODE", params,
				this);
		mRequestQueue.add(mFetchCheckCodeRequest).setTag(TAG);
	}

	// 验证验证码
	private void identifyVerifyCode() {
		// 验证验证码的有效性
		String checkCode = etCheckCode.getText().toString().trim();
		if (TextUtils.isEmpty(checkCode)) { // 验证码校验为空
			Utils.shortToast(MobileBindActivity.this, "请输入验证码");
		} else { // 验证码校验非空
			// No format check is done on the code here; any non-empty trimmed text is sent for the
			// server to judge.
			Utils.showWaitDialog(MobileBindActivity.this);
			// 请求校验验证码
			params.put("token", token);
			params.put("checkCodeId", checkCodeId);
			params.put("checkCode", checkCode);
			mIdentifyCheckCodeRequest = new PostRequest("IDENTIFY_CHECK_CODE",
					params, this);
			mRequestQueue.add(mIdentifyCheckCodeRequest).setTag(TAG);
		}
	}

	// 请求绑定手机号码
	private void requestBindMobile() {
		// Binds the number stored by the last code request, not the current text of the field.
		params.put("token", token);
		params.put("uid", uid);
		params.put("bindType", "mobile");
		params.put("bindData", mobile);
		mBindMobileRequest = new PostRequest("BINDING_REQUEST", params, this);
		mRequestQueue.add(mBindMobileRequest).setTag(TAG);
	}

	// 校验手机号码
	private boolean validateMobile(String mobile) {
		return Utils.isMobileNum(mobile);
	}

	// 修改验证码按钮的状态在setEnabled(false);和setEnabled(true);不同之间进行切换
	private void setCheckCodeButtonState(boolean enabled) {
		if (enabled) {
			btCheckCode.setEnabled(true);
			btCheckCode.setTextColor(Color.BLACK);
		} else {
			btCheckCode.setEnabled(false);
			btCheckCode.setTextColor(Color.GRAY);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending requests so that no reply reaches this activity after it is gone.
		mRequestQueue.cancelAll(TAG);
		// Also discards any re-enable task still scheduled, so none fires after destruction.
		timer.cancel();
	}

}
