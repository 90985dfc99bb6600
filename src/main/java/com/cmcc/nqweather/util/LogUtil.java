/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log at debug, info,
 * warning or error level.
 */
package com.cmcc.nqweather.util;

import android.util.Log;

/**
 * 日志工具类：按级别把日志交给 android.util.Log。
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
