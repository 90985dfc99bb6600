/*
 * Static toast helpers. Every overload ends in one of the two makeText calls, using the short
 * duration unless a duration or the long flag is passed.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具类。不带时长的提示为短时提示。
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/**
	 * @param isLong true 为长时提示，false 为短时提示
	 */
	public static void show(Context context, String text, boolean isLong) {
		// Maps the flag onto the Toast constants, so show(ctx, text, true) behaves the same as
		// passing Toast.LENGTH_LONG.
		show(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
