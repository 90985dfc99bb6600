package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

/**
 * Request body at interface version v2.0 whose method is chosen by the caller through setApi,
 * carrying one user id.
 */
public final class AtMeRequest extends RequestBody {  
	public AtMeRequest() {
		servReqInfo = new ServReqInfo();
		servReqInfo.intVer = "v2.0";
	}

	public void setApi(String method) {
		servReqInfo.method = method;
	}
	
	/**
	 * Creates the parameter object on first use, so it stays null until this is called; later
	 * calls reuse it and overwrite userid.
	 */
	public AtMeRequest setParameter(String userid) {
		
		if (parameter == null) {
			parameter = new Parameter();
		}
		
		parameter.userid = userid;
		
		return this;
	}

	public Parameter parameter;
	public class Parameter {
		public String userid;
	}
}
