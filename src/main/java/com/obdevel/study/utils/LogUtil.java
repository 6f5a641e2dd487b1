package com.obdevel.study.utils;

import android.util.Log;

/**
 * 日志工具：Constants.DEBUG 打开时才输出；tag、msg 可以为 null
 */
public class LogUtil {

	private static String safe(String s) {
		return s == null ? "null" : s;
	}

	public static void log(String tag, String msg) {
		if (Constants.DEBUG)
			Log.i(safe(tag), safe(msg));
	}

	public static void d(String tag, String msg) {
		if (Constants.DEBUG)
			Log.d(safe(tag), safe(msg));
	}

	public static void w(String tag, String msg) {
		if (Constants.DEBUG)
			Log.w(safe(tag), safe(msg));
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG)
			Log.e(safe(tag), safe(msg));
	}
}
