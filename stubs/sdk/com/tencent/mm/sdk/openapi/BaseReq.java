/*
 * Stand-in for the WeChat SDK's BaseReq: the common part of a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** The caller's own id for the request; the answer carries it back. */
	public String transaction;
}
