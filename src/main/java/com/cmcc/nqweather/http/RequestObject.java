package com.cmcc.nqweather.http;

/**
 * 请求报文：请求头与请求体
 */
public class RequestObject {

	public RequestHeader mobileReqHeader;

	public RequestBody mobileReqBody;
}
