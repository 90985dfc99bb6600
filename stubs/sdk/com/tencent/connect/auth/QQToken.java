/*
 * Stand-in for the QQ SDK's QQToken: the QQ session of one app id (open id and access token,
 * both null while signed out). forApp() is the stand-in's store: one token per app id for the
 * life of the process, shared by Tencent, QQAuth, QQShare and UserInfo.
 */
package com.tencent.connect.auth;

import java.util.HashMap;
import java.util.Map;

public class QQToken {

	private static final Map<String, QQToken> sTokens = new HashMap<String, QQToken>();

	private String mOpenId;
	private String mAccessToken;

	private QQToken() {
	}

	public static synchronized QQToken forApp(String appId) {
		QQToken token = sTokens.get(appId);
		if (token == null) {
			token = new QQToken();
			sTokens.put(appId, token);
		}
		return token;
	}

	public synchronized String getOpenId() {
		return mOpenId;
	}

	public synchronized String getAccessToken() {
		return mAccessToken;
	}

	public synchronized void setSession(String openId, String accessToken) {
		mOpenId = openId;
		mAccessToken = accessToken;
	}
}
