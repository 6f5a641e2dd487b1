/*
 * Hosts the main screen as four tabs, each running its own activity: study, add, search and
 * attention. The activity registers itself in the application's shared activity list on creation
 * and removes itself on destroy. A tab-change listener coordinates with CaptureActivity through
 * its static instance and static input type. It clears that page's data on every switch and resets
 * the type whenever the add tab is left.
 */
package com.obdevel.study.views.home;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.obdevel.study.R;
import com.obdevel.study.StudyApplication;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.views.home.add.CaptureActivity;
import com.obdevel.study.views.home.attention.CopyOfAttentionActivity;
import com.obdevel.study.views.home.search.SearchActivity;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;

/**
 * 主界面多标签窗口
 * 
 */
@SuppressWarnings("deprecation")
public class HomeActivity extends TabActivity {
	private UserInfoResult result;
	private ArrayList<Activity> activities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_home);

		// The list is owned by the application; the matching remove is in onDestroy.
		activities = ((StudyApplication) getApplication()).getActivities();
		activities.add(this);
		
		Bundle bundle = getIntent().getExtras();
		 final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// 学习标签
		Intent study = new Intent().setClass(this, StudyActivity.class);
		// Only the study tab receives the extras this activity was launched with.
		study.putExtras(bundle);
		TabHost.TabSpec studyTab = tabHost.newTabSpec("study").setIndicator(View.inflate(getApplicationContext(), R.layout.tab_study, null))
				.setContent(study);

		// 加课
		Intent add = new Intent(this,CaptureActivity.class);
		TabHost.TabSpec addTab = tabHost.newTabSpec("add").setIndicator(View.inflate(getApplicationContext(), R.layout.tab_add, null)).setContent(add);

		// 搜索
		Intent search = new Intent(this,SearchActivity.class);
		TabHost.TabSpec searchTab = tabHost.newTabSpec("search").setIndicator(View.inflate(getApplicationContext(), R.layout.tab_search, null))
				.setContent(search);

		// 关注
		Intent attention = new Intent(this,CopyOfAttentionActivity.class);
		// The tag is spelled as it stands; any lookup of this tab by tag must use the same string.
		TabHost.TabSpec attentionTab = tabHost.newTabSpec("attation").setIndicator(View.inflate(getApplicationContext(), R.layout.tab_attention, null))
				.setContent(attention);

		// Tabs appear in the order they are added.
		tabHost.addTab(studyTab);
		tabHost.addTab(addTab);
		tabHost.addTab(searchTab);
		tabHost.addTab(attentionTab);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				String curTabTag = tabHost.getCurrentTabTag();
				if(CaptureActivity.instance != null){
					// Runs on every switch and uses the input type from before the reset below, so
					// the page clears data for the type it was last in.
					CaptureActivity.instance.clearPrePageData(CaptureActivity.CURRENT_INPUT_TYPE);
				}
				// Example: moving from add to search leaves the add tab, so the type goes back to
				// scan. Switching into add keeps whatever type is set.
				if(!("add".equals(curTabTag))){
					//离开了加课radio,将加课类型恢复为默认值
					CaptureActivity.CURRENT_INPUT_TYPE = CaptureActivity.TYPE_INPUT_SCAN;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}


}
