/*
 * Static helpers that show a short toast in the given context, from either a literal string or a
 * string resource id.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示。
 */
public class MyToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
