/*
 * Builds the request that starts a meeting via /user/startMeeting, carrying uid, phone and
 * gophone. The reply is not parsed, because parseData returns null.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * 开通会议
 *
 */
public class UserOpenCallParser extends BasicParser<ResponseBody>{

	public UserOpenCallParser(JSONObject resultJSON) {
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
			public String gophone;
		}
		
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/startMeeting";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * Sets all three parameters in argument order and returns this so setup chains onto the
		 * constructor.
		 */
		public MyRequestBody setParameter(String uid, String phone, String gophone) {
			parameter.uid = uid;
			parameter.phone = phone;
			parameter.gophone = gophone;
			return this;
		}
	}
}
