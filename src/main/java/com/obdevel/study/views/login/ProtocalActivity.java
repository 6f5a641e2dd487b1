/*
 * Shows the bundled protocal.html asset in a WebView under the service-protocol title.
 */
package com.obdevel.study.views.login;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.views.BaseActivity;

/**
 * 用户协议使用的张贴Html的页面
 * 
 * @category 用户协议使用的张贴Html的页面
 * @file ProtocalActivity.java
 */
public class ProtocalActivity extends BaseActivity {
	private WebView webView;
	private TextView textView;

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_obdevel_service_protocol);
		setContentResource(R.layout.content_protocal);

		webView = (WebView) findViewById(R.id.wv_splash);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// JavaScript is enabled for the page, and SINGLE_COLUMN lays the content out in one column
		// as wide as the view.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl("file:///android_asset/protocal.html");
	}
}
