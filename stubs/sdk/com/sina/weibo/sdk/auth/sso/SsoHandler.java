/*
 * Stand-in for the Weibo SDK's SsoHandler: sign-in with Weibo, without Weibo and without
 * network. authorizeClientSso answers through the listener (posted to the main looper) with a
 * numeric user id of the stand-in's own making that stays the same for the install, and a new
 * access token and refresh token valid for 30 days.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

	private static final String PREFS = "weibo_standin";
	private static final String KEY_UID = "uid";

	private final Activity mActivity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
	}

	public void authorizeClientSso(final WeiboAuthListener listener) {
		SharedPreferences prefs = mActivity.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(KEY_UID, null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(900000000));
			prefs.edit().putString(KEY_UID, uid).commit();
		}
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The answer is posted when the sign-in starts: nothing waits for an activity result. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
