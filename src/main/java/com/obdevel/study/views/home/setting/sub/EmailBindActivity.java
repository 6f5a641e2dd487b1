/*
 * Lets the user bind an email address, or shows the one already bound. If the launching intent
 * carries a non-empty "email" extra, the field is made read-only and the commit button is hidden.
 * Otherwise a click on the commit button reads the field and validates it, then posts a
 * SEND_BINDING_EMAIL request with token, uid, email and nickname. onResultOk closes the screen
 * once that action comes back with status 1, and onDestroy cancels requests tagged with TAG.
 */
package com.obdevel.study.views.home.setting.sub;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

/**
 * 绑定邮箱
 *
 */
public class EmailBindActivity extends BaseNetworkActivity {
	/**
	 * Used both as the tag on the send request and as the key for cancelAll in onDestroy, so the
	 * two must stay the same.
	 */
	private static final String TAG = "EmailBindActivity";
	// 邮箱地址
	private EditText etEmail;
	private String email;
	private TextView tvHint;
	private Button btCommit;
	private String uid;
	private String token;
	private String nickname;

	private PostRequest sendEmailRequest;

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_email_manager);
		setContentResource(R.layout.content_bind_email);
		etEmail = (EditText) findViewById(R.id.et_email);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		btCommit = (Button) findViewById(R.id.bt_email_commit);
		btCommit.setOnClickListener(this);

		// A null extra and an empty string are both treated as not bound, and either leaves the
		// field editable.
		String boundEmail = getIntent().getStringExtra("email");
		nickname = Utils.getNickName(EmailBindActivity.this);

		if(boundEmail!=null && !"".equals(boundEmail)){ //已绑定邮箱
			etEmail.setText(boundEmail);
			etEmail.setTextColor(Color.GRAY);
			etEmail.setEnabled(false);
			tvHint.setText("您已经绑定邮箱");
			btCommit.setVisibility(View.GONE);
		} else {
			tvHint.setText("请正确填写邮箱，以保证您能及时找回密码");
			btCommit.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		// Both a status of 1 and the matching action are needed before the screen closes; any other
		// result only dismisses the wait dialog.
		if (result.getStatus() == 1 && action.equals("SEND_BINDING_EMAIL")) {
			Utils.shortToast(this, "邮件已经出，请查收邮件并完成验证");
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
		if (v.getId() == R.id.bt_email_commit) {
			// validateEmail reads this field rather than a parameter, so it must be set here
			// before the call.
			email = etEmail.getText().toString();
			if (validateEmail()) {
				Utils.showWaitDialog(this, "正在向您指定的邮箱发送邮件，请稍等...");
				token = Utils.getToken(this);
				uid = Utils.getUid(this);

				// These keys go into the inherited params map, so a repeated click overwrites the
				// same four entries instead of adding new ones.
				params.put("token", token);
				params.put("uid", uid);
				params.put("email", email);
				params.put("nickname", nickname);

				sendEmailRequest = new PostRequest("SEND_BINDING_EMAIL", params, this);
				// The tag lets onDestroy drop this request if the screen closes before a reply
				// arrives.
				mRequestQueue.add(sendEmailRequest).setTag(TAG);
			}
		}
	}

	/**
	 * Empty input is checked before the format, so a blank field shows only the enter-email toast;
	 * in either failing case the toast is shown and false is returned.
	 */
	public boolean validateEmail() {
		boolean validate = true;
		if (TextUtils.isEmpty(email)) {
			validate = false;
			Utils.shortToast(this, "请输入邮箱");
		} else if (!Utils.isEmail(email)) {
			validate = false;
			Utils.shortToast(this, "邮箱格式不正确，请重新输入");
		}

		return validate;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.cancelAll(TAG);
	}
}
