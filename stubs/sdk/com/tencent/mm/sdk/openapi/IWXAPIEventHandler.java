/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler: what IWXAPI.handleIntent calls with a
 * request from WeChat or with WeChat's answer to the app's request.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
