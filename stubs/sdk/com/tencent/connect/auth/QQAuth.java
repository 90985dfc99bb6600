/*
 * Stand-in for the QQ SDK's QQAuth: gives the app's QQToken to the share code.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final String mAppId;

	private QQAuth(String appId) {
		mAppId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return QQToken.forApp(mAppId);
	}
}
