/*
 * Stand-in for the Weibo SDK's LogoutAPI: without network. logout() keeps the token it signs out
 * (see getLoggedOutTokens()) and answers the listener (posted to the main looper) with
 * {"result":"true"} while the token is valid, and with a WeiboException when it is not.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class LogoutAPI {

	private static final List<String> sLoggedOutTokens = new ArrayList<String>();

	private final Oauth2AccessToken mToken;

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken token) {
		mToken = token;
	}

	public void logout(final RequestListener listener) {
		final boolean valid = mToken != null && mToken.isSessionValid();
		if (valid) {
			synchronized (sLoggedOutTokens) {
				sLoggedOutTokens.add(mToken.getToken());
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					listener.onComplete("{\"result\":\"true\"}");
				} else {
					listener.onWeiboException(new WeiboException("access token invalid"));
				}
			}
		});
	}

	/** The tokens signed out so far, oldest first (a copy). */
	public static List<String> getLoggedOutTokens() {
		synchronized (sLoggedOutTokens) {
			return new ArrayList<String>(sLoggedOutTokens);
		}
	}
}
