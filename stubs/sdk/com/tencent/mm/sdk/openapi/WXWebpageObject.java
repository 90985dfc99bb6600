/*
 * Stand-in for the WeChat SDK's WXWebpageObject: a web page to share, by its address.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
