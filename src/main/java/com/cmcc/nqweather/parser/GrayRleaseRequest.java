/*
 * Request body for the release call. The constructor fixes the method and interface version, and
 * the caller attaches username, phone, channel and imei through setParameter.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

public class GrayRleaseRequest extends RequestBody {
	
	public Parameter parameter;

	public GrayRleaseRequest(){
		servReqInfo = new ServReqInfo();
		servReqInfo.intVer = "v1.0";
		servReqInfo.method="/app/release";
	}
	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}
	
	
	public class Parameter{
		public String username;
		public String phone;
		public String channel;
		public String imei;
	}

}
