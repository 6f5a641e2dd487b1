package com.obdevel.study.views;

import android.view.View;

/**
 * 可作为首页标签页显示的界面。作为HomeActivity的标签页时隐藏标题栏的“返回”，单独打开时显示。
 */
public abstract class BaseTabActivity extends BaseNetworkActivity {

	protected void setTab(boolean isTab) {
		backTextView.setVisibility(isTab ? View.GONE : View.VISIBLE);
	}

}
