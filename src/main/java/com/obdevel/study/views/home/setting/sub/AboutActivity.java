/*
 * Shows the about screen, filling the version field with "V" followed by the version name that
 * Utils reads from the application context.
 */
package com.obdevel.study.views.home.setting.sub;

import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseActivity;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_about);
		setContentResource(R.layout.content_about);

		TextView tvVersionCode = (TextView) findViewById(R.id.tv_version_code);
		tvVersionCode.setText("V" + Utils.getVersionName(getApplicationContext()));
	}

}
