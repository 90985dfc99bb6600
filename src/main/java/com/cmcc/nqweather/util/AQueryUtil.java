/*
 * Extends AQuery with a client-side timeout for the four-argument ajax call. A Handler posts this
 * object as a delayed Runnable, and whichever comes first, timer or real response, reaches the
 * caller's callback while the other is dropped. The handler uses the given Looper, otherwise the
 * Looper of the thread creating this object.
 */
package com.cmcc.nqweather.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

public class AQueryUtil extends AQuery implements Runnable {
	
	private Handler mHandler;
	private AjaxCallback mAjaxCallback;
	/**
	 * Defaults to 20 seconds; setTimeout changes it for the next ajax call.
	 */
	private long delayMillis = 20*1000; // 缺省超时时间
	private boolean mIsTimeout;
	private boolean mIsRemoveTimeout;

	public AQueryUtil(Activity act, Looper looper) {
		super(act);
		mHandler = new Handler(looper);
	}

	public AQueryUtil(Activity act, View root) {
		super(act, root);
		mHandler = new Handler();
	}

	public AQueryUtil(Activity act) {
		super(act);
		mHandler = new Handler();
	}

	public AQueryUtil(Context context) {
		super(context);
		mHandler = new Handler();
	}

	public AQueryUtil(View view) {
		super(view);
		mHandler = new Handler();
	}
	
	public void setTimeout(long timeout) {
		delayMillis = timeout;
	}

	@Override
	public void run() {
		mIsTimeout = true;
		if (!mIsRemoveTimeout && mAjaxCallback != null) {
			// On timeout the caller gets a null url and null result, with status code 0 and
			// message "timeout".
			AjaxStatus ajaxStatus = new AjaxStatus(0, "timeout");
			mAjaxCallback.callback(null, null, ajaxStatus);
		}
	}

	@Override
	public <K> AQuery ajax(String url, Map<String, ?> params,
			Class<K> type, AjaxCallback<K> callback) {
		mAjaxCallback = callback;
		mIsTimeout = false;
		mIsRemoveTimeout = false;
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, delayMillis);
		return super.ajax(url, params, type, new AjaxCallback<K>() {

			@Override
			public void callback(String url, K object, AjaxStatus status) {
				// A response cancels the pending timer. If the timer has already fired, the late
				// response is not forwarded.
				mHandler.removeCallbacks(AQueryUtil.this);
				if (!mIsTimeout) {
					mIsRemoveTimeout = true;
					if (mAjaxCallback != null) {
						mAjaxCallback.callback(url, object, status);
					}
				}
			}
		});
	}


}
