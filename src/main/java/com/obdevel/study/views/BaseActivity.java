/*
 * Base screen for the app, shared by every activity that extends it. In onCreate it registers the
 * activity in the application's shared activity list, locks portrait orientation and sets a common
 * layout with a title bar and a content area. It then calls initNetwork, and init looks up the
 * title bar views before handing control to the subclass's initViews. Subclasses add their own
 * layout with setContentResource and set the title, while the back view calls back(). onDestroy
 * unregisters the activity and dismisses any wait dialog, and onResume and onPause report to the
 * analytics agent.
 */
package com.obdevel.study.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.StudyApplication;
import com.obdevel.study.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * This is the same list object the application holds, not a copy. BaseNetworkActivity iterates
	 * it to finish every open screen.
	 */
	private ArrayList<Activity> activities;

	/**
	 * Holds the simple name of the runtime subclass; for example, a subclass FooActivity gets
	 * "FooActivity".
	 */
	protected String TAG = this.getClass().getSimpleName();
	protected RelativeLayout title;
	protected RelativeLayout content;
	protected TextView mTitleTextView;
	protected TextView backTextView;
	protected ImageView left2ImageView;
	protected LinearLayout right;
	protected ImageView right1ImageView;
	protected ImageView right2ImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activities = ((StudyApplication) getApplicationContext())
				.getActivities();
		activities.add(this);
		super.onCreate(savedInstanceState);
		// Order matters here. setContentView must run before init, or every findViewById there
		// returns null and backTextView.setOnClickListener throws. initNetwork runs before
		// initViews, so subclasses can use network fields while building their views.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_base);
		initNetwork();
		init();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		// Dismisses any wait dialog still showing when the screen goes away.
		Utils.disMissWaitDialog();
		super.onDestroy();
	}

	/**
	 * An empty hook; BaseNetworkActivity overrides it to set up its request queue and image
	 * loader.
	 */
	protected void initNetwork() {

	}

	private void init() {
		title = (RelativeLayout) findViewById(R.id.rl_title);
		content = (RelativeLayout) findViewById(R.id.rl_content);
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		backTextView = (TextView) findViewById(R.id.iv_title_back);
		backTextView.setOnClickListener(this);
		left2ImageView = (ImageView) findViewById(R.id.iv_left2);
		right = (LinearLayout) findViewById(R.id.right);
		right1ImageView = (ImageView) findViewById(R.id.iv_right1);
		right2ImageView = (ImageView) findViewById(R.id.iv_right2);

		// Runs last, so every title bar field is already set when the subclass builds its views.
		initViews();
	}

	/**
	 * Inflates with content as the root, so each call appends the new views to the content area.
	 */
	protected void setContentResource(int layoutResId) {
		View.inflate(getApplicationContext(), layoutResId, content);
	}

	protected void setTitleText(String title) {
		mTitleTextView.setText(title);
	}

	protected void setTitleTextResource(int title) {
		mTitleTextView.setText(getResources().getString(title));
	}

	protected abstract void initViews();

	@Override
	public void onClick(View v) {
		// Only the back view is handled here. A subclass that overrides onClick for its own views
		// must delegate to super to keep back working.
		switch (v.getId()) {
		case R.id.iv_title_back:
			back();
			break;
		default:
			break;
		}

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Subclasses can override this to change what the title bar's back view does.
	 */
	protected void back() {
		finish();
	}

}
