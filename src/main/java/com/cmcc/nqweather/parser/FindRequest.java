/*
 * A request whose method path is set later through setApi and whose values come from a
 * caller-built Parameter. Only intVer is fixed in the constructor, and parameter stays null until
 * setParameter is called.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

public class FindRequest extends RequestBody {

	public FindRequest() {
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
		public String by;
		public String shownum;
		public String index;
	}

	public Parameter parameter;

}
