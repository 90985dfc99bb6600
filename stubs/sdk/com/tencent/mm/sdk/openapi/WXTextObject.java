/*
 * Stand-in for the WeChat SDK's WXTextObject: plain text to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
