/*
 * Shows short messages as toasts centred on the screen, using either a custom inflated layout or
 * the platform's default toast view. getInstance creates one shared instance lazily and keeps the
 * Context from its first call. Later calls return that instance and ignore the Context they pass.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.main.R;

/**
 * 自定义Toast
 */
public class CenterToast {
	private Context context;
	private static CenterToast instance;

	private CenterToast(Context c) {
		context = c;
	};

	public static CenterToast getInstance(Context c) {
		if (instance == null) {
			instance = new CenterToast(c);
		}

		return instance;
	}

	/**
	 * 自定义Toast,如无特殊需求,请使用 showSystemToast
	 * 
	 * @param str
	 */
	public void showToast(String str) {
		// A new layout is inflated on every call, so each toast owns its own view; the message is
		// written into its tv_toast_content TextView.
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.asp_custom_toast, null);
		TextView tv_toast_content = (TextView) toastRoot
				.findViewById(R.id.tv_toast_content);
		tv_toast_content.setText(str);
		Toast toastStart = new Toast(context);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/**
	 * 系统toast
	 */
	public void showSystemToast(String str) {
		Toast toastStart = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.show();
	}
}
