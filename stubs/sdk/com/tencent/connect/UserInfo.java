/*
 * Stand-in for the QQ SDK's UserInfo: the signed-in QQ user's profile. getUserInfo answers the
 * listener (posted to the main looper) with ret 0, a nickname of the stand-in's own making and an
 * empty picture address while the token has a session, and with ret 1 when it has none.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		String openId = mToken.getOpenId();
		final JSONObject answer = new JSONObject();
		try {
			if (openId != null && mToken.getAccessToken() != null) {
				answer.put("ret", 0);
				answer.put("nickname", "用户" + openId.substring(openId.length() - 4));
				answer.put("figureurl", "");
			} else {
				answer.put("ret", 1);
				answer.put("msg", "未登录");
			}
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
}
