/*
 * Builds the /weather/correctAdd request carrying a region name and a receivObject value.
 * setParameter writes both into the Parameter created with the request and returns the request,
 * and parseData always returns null.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class CorrectAddParser extends BasicParser<ResponseBody> {

	public CorrectAddParser(JSONObject jsonObj) {
		super(jsonObj);
	}
	@SuppressWarnings("unchecked")
	@Override
	public ResponseBody parseData(String bodyData) {
		return null;
	}
	
	public static final class MyRequestBody extends RequestBody {
		
		public Parameter parameter = new Parameter();
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/weather/correctAdd";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * @param regionName,receivObject
		 */
		public MyRequestBody setParameter(String regionName,String receivObject) {
		    // Overwrites any earlier values, so a second setParameter call replaces them rather
		    // than adding to them.
		    parameter.regionName = regionName;
		    parameter.receivObject = receivObject;
			return this;
		}
		public class Parameter {
			public String regionName;
			public String receivObject;
		}
	}
}
