/*
 * Request body carrying a user ID. Its method path is not set by the constructor and stays unset
 * until setApi assigns it.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

public class LoginAuthCodeRequest extends RequestBody {
	public Parameter parameter;
	public LoginAuthCodeRequest() {
		servReqInfo = new ServReqInfo();
		servReqInfo.intVer = "v1.0";
	}

	public void setApi(String api){
		servReqInfo.method = api;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}


	public class Parameter{
		public String userId;

	}
}
