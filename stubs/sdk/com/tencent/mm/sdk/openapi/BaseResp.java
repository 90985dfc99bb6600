/*
 * Stand-in for the WeChat SDK's BaseResp: the common part of an answer WeChat hands back to the
 * app's IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	/** What became of the request: ErrCode.ERR_OK when it went through. */
	public int errCode;

	/** The transaction of the request this answers. */
	public String transaction;

	public interface ErrCode {

		int ERR_OK = 0;
	}
}
