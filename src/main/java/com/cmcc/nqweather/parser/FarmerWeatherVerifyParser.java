/*
 * Builds the /user/checkVcode request from a uid, a serialNum and a vcode; setParameter stores all
 * three and returns the request for chaining. parseData returns null for every body, so this class
 * leaves ResultDataObject's intVer, method and testFlag unset.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class FarmerWeatherVerifyParser extends  BasicParser<FarmerWeatherVerifyParser.ResultDataObject> {

	public FarmerWeatherVerifyParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ResultDataObject parseData(String bodyData) {
		return null;
	}


	public static final class ResultDataObject extends ResponseBody{

		public String intVer=null;
		public String method=null;
		public String testFlag=null;
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/checkVcode";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * Each call replaces all three values, with null when null is passed.
		 */
		public MyRequestBody setParameter(String uid,String serialNum,String vcode) {
			parameter.uid = uid;
			parameter.serialNum = serialNum;
			parameter.vcode = vcode;
			return this;
		}
		public class Parameter {
			public String uid;
			public String serialNum;
			public String vcode;
		}
	}
}
