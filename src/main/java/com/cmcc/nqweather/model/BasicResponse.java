package com.cmcc.nqweather.model;

import com.cmcc.nqweather.http.ResponseBody;

/**
 * 响应报文：响应头与解析后的响应体
 */
public class BasicResponse<T extends ResponseBody> {

	public Header mHeader = new Header();

	public T mBody;

	public static class Header {
		/** 响应码 */
		public String respCode;
		/** 响应描述 */
		public String respDesc;
		/** 最新版本信息 */
		public LastVerInfo lastVerInfo;
	}
}
