/*
 * Stand-in for the WeChat SDK's SendMessageToWX: the request that shares a message to a chat or
 * to the timeline.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** To one chat. */
		public static final int WXSceneSession = 0;
		/** To the user's timeline. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
