/*
 * Entry screen that decides where the app starts. onCreate first sets up the Umeng online config
 * and update check, then isNewVersion compares the installed version code with the one saved in
 * "study_setting". If the version is unchanged, no layout is shown: the app jumps to HomeActivity
 * when token, studyId and uid are all stored, else to ChooseAccountActivity. If the version is
 * newer, a four-page image pager is shown and its last page leads to ChooseAccountActivity.
 * onResume and onPause report to MobclickAgent.
 */
package com.obdevel.study.views.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.home.HomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

/**
 * 闪屏和启动页面
 * 
 * @category 闪屏和启动页面
 * @file SplashActivity.java
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";

	private ViewPager mViewPager;

	private ArrayList<View> views;

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both Umeng calls run on every launch, before super.onCreate and before the branch is
		// chosen.
		callUmengUpdateUserData();
		callUmengCheckUpdate();
		super.onCreate(savedInstanceState);

		// Neither redirect branch calls setContentView; each finishes right after starting the
		// next screen.
		if (!isNewVersion()) { // 不是新版本
			String token = Utils.getToken(getApplicationContext());
			String studyId = Utils.getStudyId(getApplicationContext());
			String uid = Utils.getUid(getApplicationContext());

			// Any one missing value counts as logged out; for example a stored token without a uid
			// still goes to ChooseAccountActivity.
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(studyId)
					|| TextUtils.isEmpty(uid)) {
				// 未登录，跳转到选择进入方式界面
				LogUtil.log(TAG, "go to ChooseAccount");
				Intent intent = new Intent(this, ChooseAccountActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				// 已登录，跳转到主界面界面
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				KeyInfo mKeyInfo = new KeyInfo();
				mKeyInfo.studyId = studyId;
				mKeyInfo.type = "0";
				mKeyInfo.uid = uid;
				intent.putExtra("KEY_INFO", mKeyInfo);
				startActivity(intent);
				this.finish();
			}
		} else { // 是新版本
			setContentView(R.layout.activity_splash);
			LogUtil.log(TAG, "onCreate");
			initViews();
		}
	}

	private void callUmengUpdateUserData() {
		MobclickAgent.updateOnlineConfig(this);
	}

	private void callUmengCheckUpdate() {
		// 在启动时检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 在任意网络环境下都进行更新提醒
		UmengUpdateAgent.setDeltaUpdate(false); // 关闭增量更新
		// Only status 0 shows a dialog; the other listed statuses are only logged and any unlisted
		// status is ignored.
		UmengUpdateListener listener = new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SplashActivity.this, updateInfo);
					break;
				case 1: // has no update
					LogUtil.log(TAG, "no update");
					break;
				case 2: // none wifi
					LogUtil.log(TAG, "no wifi");
					break;
				case 3: // time out
					LogUtil.log(TAG, "time out");
					break;
				}
			}
		};
		// The listener is registered before update() so that this check's result is delivered to
		// it.
		UmengUpdateAgent.setUpdateListener(listener);

		UmengUpdateAgent.update(this);
	}

	private boolean isNewVersion() {
		// The -1 default makes the first run count as new for any non-negative version code. For
		// example, saved 3 and current 4 stores 4 and returns true; the next launch compares 4
		// with 4 and returns false. A lower installed code also returns false and leaves the saved
		// value alone.
		boolean result = true;

		int currentVersionCode = Utils.getVersionCode(this);
		LogUtil.log(TAG, "currentVersionCode=" + currentVersionCode);

		SharedPreferences sp = SplashActivity.this.getSharedPreferences(
				"study_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int savedVersionCode = sp.getInt("version_code", -1);
		LogUtil.log(TAG, "savedVersionCode=" + savedVersionCode);

		if (currentVersionCode > savedVersionCode) {
			LogUtil.log(TAG, "rewrite code version from" + savedVersionCode + " to "
					+ currentVersionCode);
			// The new code is saved before the guide is shown, so a user who leaves partway
			// through the guide does not see it again on the next launch.
			editor.putInt("version_code", currentVersionCode);
			editor.commit();
		} else {
			result = false;
		}

		return result;
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.vp);
		ImageView mImageView1 = new ImageView(getApplicationContext());
		ImageView mImageView2 = new ImageView(getApplicationContext());
		ImageView mImageView3 = new ImageView(getApplicationContext());
		ImageView mImageView4 = new ImageView(getApplicationContext());
		// Only the fourth page is clickable, and it always opens ChooseAccountActivity without
		// checking stored login data.
		mImageView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChooseAccountActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		});
		mImageView1.setBackgroundResource(R.drawable.splash1);
		mImageView2.setBackgroundResource(R.drawable.splash2);
		mImageView3.setBackgroundResource(R.drawable.splash3);
		mImageView4.setBackgroundResource(R.drawable.splash4);

		views = new ArrayList<View>();
		views.add(mImageView1);
		views.add(mImageView2);
		views.add(mImageView3);
		views.add(mImageView4);

		// The pages are the four prebuilt ImageViews in views. instantiateItem adds the view at
		// the given position and returns that view as its key, so isViewFromObject can compare by
		// identity, and destroyItem removes the same view.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		
		
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
