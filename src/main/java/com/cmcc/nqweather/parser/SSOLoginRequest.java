package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

/**
 * Request with a caller-chosen service method and a Parameter of machine code and user name.
 */
public class SSOLoginRequest extends RequestBody {
	public SSOLoginRequest() {
		this.servReqInfo = new ServReqInfo();
		this.servReqInfo.intVer = "v1.0";
	}

	/**
	 * The constructor leaves method unset, so only this call fills it.
	 */
	public void setApi(String method) {
		this.servReqInfo.method = method;
	}

	public void setParameter(Parameter params) {
		this.parameter = params;
	}

	/**
	 * Stays null until setParameter runs.
	 */
	public Parameter parameter;

	public class Parameter {
		public String machineCode;
		public String userName;
	}
}
