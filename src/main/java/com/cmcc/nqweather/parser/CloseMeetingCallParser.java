/*
 * Builds the /user/closeMeeting request. setParameter fills uid, meetingId, phone and callTime on
 * the request's Parameter and returns the request for chaining. parseData returns null for every
 * body.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class CloseMeetingCallParser extends BasicParser<ResponseBody> {

	public CloseMeetingCallParser(JSONObject jsonObj) {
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
			servReqInfo.method = "/user/closeMeeting";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		public MyRequestBody setParameter(String uid,String meetingId,String phone,String callTime) {
			parameter.uid = uid;
			parameter.meetingId = meetingId;
			parameter.phone = phone;
			parameter.callTime = callTime;
			return this;
		}
		/**
		 * A non-static inner class, so each instance belongs to a MyRequestBody; the one used is
		 * created together with the request.
		 */
		public class Parameter {
			public String uid;
			public String meetingId;
			public String phone;
			public String callTime;
		}
	}
}
