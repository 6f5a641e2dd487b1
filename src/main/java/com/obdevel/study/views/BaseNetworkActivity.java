/*
 * Adds Volley request handling on top of BaseActivity. initNetwork takes the application's shared
 * RequestQueue and the image cache singleton, builds an image loader and an empty params map, all
 * before initViews runs. Each response arrives as a map with "action" and "response" entries.
 * onResponse looks up the result class for the action, parses through onParseResponse, then
 * dispatches on the status. Status 1 goes to the subclass's onResultOk, while status 0 either
 * handles an invalid token or calls onResultNotOk. Errors dismiss the wait dialog, show a toast
 * when there is no connection, and are logged.
 */
package com.obdevel.study.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obdevel.study.StudyApplication;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.parser.StudyParser;
import com.obdevel.study.connect.request.StudyActionListener;
import com.obdevel.study.connect.request.StudyImageCache;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.login.ChooseAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 带网络请求处理的基础界面
 */
public abstract class BaseNetworkActivity extends BaseActivity implements
		StudyActionListener<Map<String, String>> {

	protected RequestQueue mRequestQueue;
	/**
	 * One map per activity, created empty in initNetwork.
	 */
	protected HashMap<String, String> params;
	/**
	 * Per-instance flag that makes the token-invalid redirect run at most once for this activity.
	 */
	private boolean reload;

	// 缓存图片、内存　ｃａｃｈｅ
	protected StudyImageCache mImageCache;
	// 异步下载图片
	protected StudyImageLoader mImageLoader;

	@Override
	protected void initNetwork() {
		mRequestQueue = ((StudyApplication) getApplication()).getRequestQueue();

		mImageCache = StudyImageCache.getInstance();
		// Builds a new loader over the shared queue and the singleton cache, so images fetched
		// from any screen land in the same cache.
		mImageLoader = new StudyImageLoader(mRequestQueue, mImageCache);
		params = new HashMap<String, String>();
		super.initNetwork();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Utils.disMissWaitDialog();
		String TAG = getPackageManager().getClass().getSimpleName();
		// Only NoConnectionError shows a toast; every other error is just logged after the dialog
		// is dismissed.
		if (error instanceof NoConnectionError)
			Utils.shortToast(getApplicationContext(), "网络连接失败，请检查网络状态");

		LogUtil.e(TAG, error.getMessage());
	}

	@Override
	public void onResponse(Map<String, String> responseMap) {
		String action = responseMap.get("action");
		String response = responseMap.get("response");
		LogUtil.log(action, response);
		Class<? extends Result> resultType = StudyAction.getInstance()
				.getResultType(action);
		// Returns null when parsing fails. onParseResponse has already shown a toast and dismissed
		// the dialog by then, so nothing more happens below.
		Result result = onParseResponse(response, resultType);

		if (result != null)
			switch (result.getStatus()) {
			case 1:
				onResultOk(action, result);
				break;
			case 0:
				// 令牌失效：账号在别处登录，回到登录页并清除用户信息
				if (Constants.CODE_TOKEN_INVALID == result.getCode()) {
					// Once reload is true, later invalid-token responses to this activity are
					// ignored.
					if (!reload) {
						reload = true;
						Utils.shortToast(getApplicationContext(), "账号在别处登录，请您重新登录！");
						Intent intent = new Intent(getApplicationContext(),
								ChooseAccountActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						ArrayList<Activity> activities = ((StudyApplication) getApplicationContext())
								.getActivities();
						// Finishes every registered activity, including this one.
						for (Activity activity : activities)
							activity.finish();
						Utils.clearUserInfo(getApplicationContext());
					}
				} else
					onResultNotOk(action, result);
				break;
			// Statuses other than 1 and 0 are ignored, and the wait dialog stays up.
			default:
				break;
			}
	}

	@Override
	public Result onParseResponse(String response,
			Class<? extends Result> resultClass) {
		// Any exception from the parser is caught, so malformed server data yields null instead of
		// crashing the screen.
		Result parseResponse = null;
		try {
			parseResponse = StudyParser.parseResponse(response, resultClass);
		} catch (Exception e) {
			LogUtil.e("ParseError", "服务器返回的数据为：" + response);
			Utils.toast(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT);
			Utils.disMissWaitDialog();
			e.printStackTrace();
		}
		return parseResponse;
	}

	@Override
	public void onResultNotOk(String action, Result result) {
		// Hides the wait dialog, then shows the result's message to the user.
		Utils.disMissWaitDialog();
		Utils.toastResultInfo(getApplicationContext(), result);
	}

	@Override
	public abstract void onResultOk(String action, Result result);

}
