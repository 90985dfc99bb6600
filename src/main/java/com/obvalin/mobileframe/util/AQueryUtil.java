/*
 * Wraps AQuery's ajax so each request has a timeout. This object is posted as a delayed Runnable
 * that reports a timeout to the caller's callback unless the real response arrives first, and
 * whichever event comes first suppresses the other. The stored callback and the two flags are
 * shared by run() and the wrapping callback, and each new ajax call on the same instance resets
 * them.
 */
package com.obvalin.mobileframe.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

public class AQueryUtil extends AQuery implements Runnable {

	@SuppressWarnings("rawtypes")
	private AjaxCallback mAjaxCallback;
	private Handler mHandler = new Handler();
	private boolean mIsTimeout;
	private boolean mIsRemoveTimeout;
	/**
	 * The default is 20 * 1000 = 20,000 ms. setTimeout only affects requests started after it is
	 * called.
	 */
	private long delayMillis = 20 * 1000;

	public AQueryUtil(Activity act) {
		super(act);
	}

	public AQueryUtil(Activity act, View root) {
		super(act, root);
	}

	public AQueryUtil(Context context) {
		super(context);
	}

	public AQueryUtil(View view) {
		super(view);
	}

	public void setTimeout(long timeout) {
		this.delayMillis = timeout;
	}

	@Override
	public void run() {
		mIsTimeout = true;
		if (!mIsRemoveTimeout && mAjaxCallback != null) {
			// The caller sees a null url and object, with status code 0 and the message "timeout".
			AjaxStatus status = new AjaxStatus(0, "timeout");
			mAjaxCallback.callback(null, null, status);
		}
	}

	@Override
	public <K> AQuery ajax(String url, Map<String, ?> params, Class<K> type,
			final AjaxCallback<K> callback) {
		mAjaxCallback = callback;
		mIsTimeout = false;
		mIsRemoveTimeout = false;
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, delayMillis);
		return super.ajax(url, params, type, new AjaxCallback<K>() {

			@Override
			public void callback(String url, K object, AjaxStatus status) {
				mHandler.removeCallbacks(AQueryUtil.this);
				// A response that arrives after the timeout is dropped, so the caller's callback
				// runs once per request.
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
