/*
 * Stand-in for the Weibo SDK's UsersAPI: without network. show(uid) answers the listener (posted
 * to the main looper) with the user's JSON (id, a screen name of the stand-in's own making, an
 * empty avatar address) while the token is valid, and with a WeiboException when it is not.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	private final Oauth2AccessToken mToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		mToken = token;
	}

	public void show(long uid, final RequestListener listener) {
		final boolean valid = mToken != null && mToken.isSessionValid();
		final JSONObject user = new JSONObject();
		try {
			user.put("id", uid);
			user.put("screen_name", "微博用户" + uid);
			user.put("avatar_hd", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					listener.onComplete(user.toString());
				} else {
					listener.onWeiboException(new WeiboException("access token invalid"));
				}
			}
		});
	}
}
