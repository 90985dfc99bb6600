/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken: a Weibo sign-in's token, user id, refresh
 * token and expiry time (milliseconds since the epoch). It is valid while it has a token and has
 * not expired.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mToken;
	private String mUid;
	private String mRefreshToken;
	private long mExpiresTime;

	private Oauth2AccessToken() {
	}

	/** A token the app kept: expiresTime is what getExpiresTime() gave, as text. */
	public Oauth2AccessToken(String token, String expiresTime) {
		mToken = token;
		try {
			mExpiresTime = Long.parseLong(expiresTime);
		} catch (NumberFormatException e) {
			mExpiresTime = 0;
		}
	}

	/** Reads the values of a sign-in answer: uid, access_token, refresh_token, expires_in (s). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mUid = values.getString("uid");
		token.mToken = values.getString("access_token");
		token.mRefreshToken = values.getString("refresh_token");
		try {
			token.mExpiresTime = System.currentTimeMillis()
					+ Long.parseLong(values.getString("expires_in")) * 1000L;
		} catch (NumberFormatException e) {
			token.mExpiresTime = 0;
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
