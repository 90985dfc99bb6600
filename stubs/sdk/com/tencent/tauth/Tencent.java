/*
 * Stand-in for the QQ SDK's Tencent: sign-in with QQ, without QQ and without network. login()
 * answers through the listener (posted to the main looper) with ret 0, an open id of the
 * stand-in's own making that stays the same for the install and a new access token; the session
 * lives in the app's QQToken (see QQToken.forApp) until logout().
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private static final String PREFS = "qq_standin";
	private static final String KEY_OPENID = "openid";

	private final String mAppId;
	private final Context mContext;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return getQQToken().getAccessToken() != null;
	}

	public QQToken getQQToken() {
		return QQToken.forApp(mAppId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String openId = prefs.getString(KEY_OPENID, null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString(KEY_OPENID, openId).commit();
		}
		String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		getQQToken().setSession(openId, accessToken);

		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", openId);
			answer.put("access_token", accessToken);
			answer.put("expires_in", "7776000");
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

	public void logout(Context context) {
		getQQToken().setSession(null, null);
	}

	/** The answer to login() is posted when login() runs: nothing waits for an activity result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
