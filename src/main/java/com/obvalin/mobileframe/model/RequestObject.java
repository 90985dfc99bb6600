/*
 * Message envelope pairing one request header with one request body, both public and set directly.
 */
package com.obvalin.mobileframe.model;

import com.cmcc.nqweather.http.RequestBody;

/**
 * 请求报文：请求头与请求体
 */
public class RequestObject {

	public RequestHeader mobileReqHeader;

	public RequestBody mobileReqBody;
}
