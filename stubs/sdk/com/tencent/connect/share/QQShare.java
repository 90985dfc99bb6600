/*
 * Stand-in for the QQ SDK's QQShare: share to QQ without QQ and without network. shareToQQ keeps
 * a copy of the share's parameters (see getSharedParams()) and answers the listener (posted to
 * the main looper) with a JSONObject holding ret 0. The keys and values below are the
 * stand-in's own.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QQShare {

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	/** The kind of share (an int). SHARE_TO_QQ_KEY_TYPE names the same parameter. */
	public static final String SHARE_TO_QQ_REQ_TYPE = "req_type";
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_EXT_INT = "cflag";
	/** A page with title, summary, image and target address. */
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	private static final List<Bundle> sSharedParams = new ArrayList<Bundle>();

	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		synchronized (sSharedParams) {
			sSharedParams.add(new Bundle(params));
		}
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
	}

	/** The parameters of every share so far, oldest first (a copy). */
	public static List<Bundle> getSharedParams() {
		synchronized (sSharedParams) {
			return new ArrayList<Bundle>(sSharedParams);
		}
	}
}
