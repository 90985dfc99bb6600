/*
 * Builds the request for /user/sendSms with a user id, phone and message text. parseData returns
 * null, so nothing is read from the reply.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class UsersmsParer extends BasicParser<ResponseBody> {

	public UsersmsParer(JSONObject resultJSON) {
		super(resultJSON);
	}

	@Override
	public ResponseBody parseData(String decryptData) {
		return null;
	}
	
	public final static class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public class Parameter {
			public String uid;
			public String phone;
			public String smsContent;
		}
		
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/sendSms";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * Returns this so construction and parameter setup fit in one expression.
		 */
		public MyRequestBody setParameter(String uid, String phone, String smsContent) {
			parameter.uid = uid;
			parameter.phone = phone;
			parameter.smsContent = smsContent;
			return this;
		}
	}
}
