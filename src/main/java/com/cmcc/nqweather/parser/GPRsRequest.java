/*
 * A request whose method path comes from setApi and whose region name and imei come from a
 * caller-built Parameter. Only intVer is set up front, and parameter stays null until setParameter
 * is called.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

public class GPRsRequest extends RequestBody {

	public GPRsRequest() {
		servReqInfo = new ServReqInfo();
		servReqInfo.intVer = "v1.0";
	}

	public void setApi(String api) {
		this.servReqInfo.method = api;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}

	public class Parameter {
		public String regionName;
		public String imei;
	}

	public Parameter parameter;

}
