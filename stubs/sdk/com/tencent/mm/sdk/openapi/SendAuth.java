/*
 * Stand-in for the WeChat SDK's SendAuth: the sign-in request and its answer, which carries a
 * token for the app's server.
 */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {

		public String token;
	}
}
