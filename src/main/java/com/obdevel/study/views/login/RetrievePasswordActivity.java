/*
 * Shows the password recovery web page inside the app. initViews sets the title and the
 * one-WebView layout, enables JavaScript, sets single-column layout and loads the address held in
 * Constants.
 */
package com.obdevel.study.views.login;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdevel.study.R;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.views.BaseActivity;

/**
 * 忘记密码：在网页中打开网站的找回密码页面
 */
public class RetrievePasswordActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_retrieve_password);
		// Same page layout as ProtocalActivity: one WebView.
		setContentResource(R.layout.content_protocal);

		webView = (WebView) findViewById(R.id.wv_splash);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(Constants.URL_RETRIEVE_PASSWORD);
	}
}
