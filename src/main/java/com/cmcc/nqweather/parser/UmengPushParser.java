/*
 * Builds the request that stores a push device token together with the user's region at
 * /user/saveUmengMsg. MyResponseBody declares errorMsg and resultcode, but parseData returns null,
 * so those fields are never filled here.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class UmengPushParser extends BasicParser<UmengPushParser.MyResponseBody> {

	public UmengPushParser(JSONObject resultJSON) {
		super(resultJSON);
	}

	@Override
	public MyResponseBody parseData(String decryptData) {
		return null;
	}

	public final static class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public class Parameter {
			public String regonid;
			public String userid;
			public String province;
			public String city;
			public String county;
			public String device_token;
		}
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/saveUmengMsg";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * The argument order (region id, user id, token, province, county, city) differs from the
		 * field order, so callers must pass county before city.
		 */
		public MyRequestBody setParameter(String rigionid, String userid, String device_token, String province, String county, String city) {
			parameter.regonid = rigionid;
			parameter.userid = userid;
			parameter.province = province;
			parameter.device_token = device_token;
			parameter.county = county;
			parameter.city = city;
			return this;
		}
	}
	
	public final static class MyResponseBody extends ResponseBody {
		public String errorMsg;
		public String resultcode;
	}
}
