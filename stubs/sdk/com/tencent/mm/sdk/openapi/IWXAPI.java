/*
 * Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat (see WXAPIFactory for what
 * the stand-in does with each call).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
