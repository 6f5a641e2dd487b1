package com.obdevel.study.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obdevel.study.R;
import com.obdevel.study.connect.results.Result;
import com.umeng.socialize.controller.UMSocialService;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 公共工具：等待框、提示、用户信息存储、格式校验
 */
public class Utils {

	// 用户信息保存在 user_info 中
	private static final String USER_INFO = "user_info";
	private static final String[] USER_KEYS = { "token", "uid", "studyId", "nickname", Constants.IS_OPEN };
	// 品相名称与品相值
	private static final String[] QUALITY_NAMES = { "十品", "九五品", "九品", "八五品", "八品", "七五品", "七品", "六五品", "六品", "五五品",
			"五品", "四五品", "四品", "三五品", "三品", "二五品", "二品", "一五品", "一品", "零五品", "零品" };
	private static final String[] QUALITY_NUMBERS = { "100", "95", "90", "85", "80", "75", "70", "65", "60", "55", "50", "45",
			"40", "35", "30", "25", "20", "15", "10", "05", "0" };

	// 全局唯一的等待框
	private static ProgressDialog waitDialog;

	public static void showWaitDialog(Activity activity) {
		showWaitDialog(activity, activity.getString(R.string.wait));
	}

	public static void showWaitDialog(Activity activity, String message) {
		showWaitDialog(activity, message, true);
	}

	// 不可取消，在 onResultOk 或 onResultNotOk 中关闭
	public static void showUnCancelableWaitDialog(Activity activity) {
		showWaitDialog(activity, activity.getString(R.string.wait), false);
	}

	private static void showWaitDialog(Activity activity, String message, boolean cancelable) {
		if (activity.isFinishing())
			return;
		if (waitDialog != null && waitDialog.getOwnerActivity() == activity && waitDialog.isShowing()) {
			waitDialog.setMessage(message);
			waitDialog.setCancelable(cancelable);
			return;
		}
		disMissWaitDialog();
		waitDialog = new ProgressDialog(activity);
		waitDialog.setOwnerActivity(activity);
		waitDialog.setMessage(message);
		waitDialog.setCancelable(cancelable);
		waitDialog.show();
	}

	public static void disMissWaitDialog() {
		if (waitDialog != null) {
			try {
				if (waitDialog.isShowing())
					waitDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已经不在了
			}
			waitDialog = null;
		}
	}

	public static void shortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	// 显示服务器返回的提示信息
	public static void toastResultInfo(Context context, Result result) {
		if (result != null && !TextUtils.isEmpty(result.getInfo()))
			shortToast(context, result.getInfo());
	}

	private static SharedPreferences userInfo(Context context) {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}

	public static void saveUserInfo(Context context, String key, String value) {
		userInfo(context).edit().putString(key, value).commit();
	}

	public static String get(Context context, String key) {
		return userInfo(context).getString(key, "");
	}

	public static void clearUserInfo(Context context) {
		SharedPreferences.Editor editor = userInfo(context).edit();
		for (String key : USER_KEYS)
			editor.remove(key);
		editor.commit();
	}

	public static String getToken(Context context) {
		return get(context, "token");
	}

	public static String getUid(Context context) {
		return get(context, "uid");
	}

	public static String getStudyId(Context context) {
		return get(context, "studyId");
	}

	public static String getNickName(Context context) {
		return get(context, "nickname");
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static String safeString(String s) {
		return s == null ? "" : s;
	}

	public static String safeString(String s, String defaultValue) {
		return TextUtils.isEmpty(s) ? defaultValue : s;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float px2sp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f;
	}

	public static void forceCloseSoftInputKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// 每个字符写成 前缀 + 十六进制编码，用于书城搜索地址
	public static String toUnicode(String s, String prefix) {
		StringBuilder sb = new StringBuilder();
		if (s != null)
			for (int i = 0; i < s.length(); i++)
				sb.append(prefix).append(Integer.toHexString(s.charAt(i)));
		return sb.toString();
	}

	// 出版日期：yyyy-MM-dd 或 yyyy/MM/dd
	public static boolean verifyPubDate(String s) {
		if (s == null || !s.matches("\\d{4}([-/])\\d{1,2}\\1\\d{1,2}"))
			return false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			format.parse(s.replace('/', '-'));
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isMobileNum(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	// 品相名称转为品相值，未知名称原样返回
	public static String getQualityNumber(String name) {
		for (int i = 0; i < QUALITY_NAMES.length; i++)
			if (QUALITY_NAMES[i].equals(name))
				return QUALITY_NUMBERS[i];
		return name;
	}

	// 品相值转为品相名称，未知值返回空串
	public static String getQualityName(String number) {
		for (int i = 0; i < QUALITY_NUMBERS.length; i++)
			if (QUALITY_NUMBERS[i].equals(number))
				return QUALITY_NAMES[i];
		return "";
	}

	// 读取选中的图片，缩小到边长不超过 1024 像素
	public static Bitmap getBitmap(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	// 打开分享面板
	public static void share(Activity activity, UMSocialService controller, String content, String url) {
		controller.setShareContent(content);
		controller.setAppWebSite(url);
		controller.openShare(activity, false);
	}
}
