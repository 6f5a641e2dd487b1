/*
 * Sets up process-wide state at startup: one Volley request queue shared through getRequestQueue,
 * an activity list with a getter and setter, and the analytics library's logging turned off. On
 * low memory it asks the shared image cache to recycle, and on termination it notifies the
 * analytics agent.
 */
package com.obdevel.study;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdevel.study.connect.request.StudyImageCache;
import com.obdevel.study.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.ArrayList;

public class StudyApplication extends Application {
	
	private static final String TAG = "StudyApplication";
	
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private RequestQueue requestQueue;
	

	public void onCreate() {
		super.onCreate();
		
		// The queue is built from the application context so it is not tied to any one activity;
		// getRequestQueue returns null until onCreate has run.
		setRequestQueue(Volley.newRequestQueue(getApplicationContext()));
		
		switchUmengLog(false);
		
		getDeviceInformation();
	}
	
	private void getDeviceInformation() {
		
	}
	
	private void switchUmengLog(boolean open) {
		Log.LOG = open;
	}
	
	/**
	 * 系统内存不足时调用,做些内存释放的工作
	 */
	@Override
	public void onLowMemory() {
		LogUtil.w(TAG, "onLowMemory");
		// A failure while recycling is only printed, so the method still reaches
		// super.onLowMemory.
		try {
			StudyImageCache.getInstance().recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLowMemory();
	}
	
	public void onTerminate() {
	    MobclickAgent.onKillProcess(this);
		super.onTerminate();
	}
	
	/******************************* getter/setter *******************************/
	
	public ArrayList<Activity> getActivities() {
		return activities;
	}

	public void setActivities(ArrayList<Activity> activities) {
		this.activities = activities;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}
	
}
