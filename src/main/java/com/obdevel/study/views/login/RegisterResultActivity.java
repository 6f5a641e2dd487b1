/*
 * Post-registration screen that greets the user by the nickname saved during registration. It
 * offers three choices: start studying, bind a mobile number or bind an email. Each choice reuses
 * the incoming intent, so its "KEY_INFO" extra is passed on to HomeActivity or the chosen bind
 * screen.
 */
package com.obdevel.study.views.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseActivity;
import com.obdevel.study.views.home.HomeActivity;
import com.obdevel.study.views.home.setting.sub.EmailBindActivity;
import com.obdevel.study.views.home.setting.sub.MobileBindActivity;

public class RegisterResultActivity extends BaseActivity {
	private UserInfoResult registerResult;

	private Intent intent;

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_register_success);
		setContentResource(R.layout.content_register_success);

		// Hides the inherited title-bar back control on this screen.
		backTextView.setVisibility(View.GONE);

		TextView tvWelcome = (TextView) findViewById(R.id.tv_welcome);
		Button btnStartStudy = (Button) findViewById(R.id.btn_register_success_start_study);
		TextView tvBindMobile = (TextView) findViewById(R.id.tv_bind_mobile);
		TextView tvBindEmail = (TextView) findViewById(R.id.tv_bind_email);

		intent = getIntent();

		// The greeting reads the nickname from stored user info, which RegisterActivity writes
		// before opening this screen, not from the intent.
		tvWelcome.setText(new StringBuilder(String.valueOf(Utils.getNickName(getApplicationContext()))).append(",欢迎使用「我的书房」").toString());

		btnStartStudy.setOnClickListener(this);
		tvBindEmail.setOnClickListener(this);
		tvBindMobile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Unlike the other screens, the base click handling runs before the switch here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_register_success_start_study:
			// setClass retargets the same intent object, so the extras from the incoming start are
			// kept. CLEAR_TOP removes activities above an existing HomeActivity.
			intent.setClass(getApplicationContext(), HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.tv_bind_mobile:
			intent.setClass(getApplicationContext(), MobileBindActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_bind_email:
			intent.setClass(getApplicationContext(), EmailBindActivity.class);
			startActivity(intent);
			break;
		}
	}
}
