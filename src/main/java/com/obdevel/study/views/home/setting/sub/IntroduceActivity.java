/*
 * Static screen that shows the function introduction layout under its title; it sends no request,
 * so onResultOk has nothing to handle.
 */
package com.obdevel.study.views.home.setting.sub;

import com.obdevel.study.R;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.views.BaseNetworkActivity;

public class IntroduceActivity extends BaseNetworkActivity {

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_introduce);
		setContentResource(R.layout.content_function_introduce);
	}

	@Override
	public void onResultOk(String action, Result result) {
	}

}
