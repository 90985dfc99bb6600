/*
 * Requests a user's phone-meeting details from /user/userPhoneInfo and parses the remaining call
 * and SMS counts plus a flag. parseData always returns a non-null ResultDataObject and swallows
 * every exception, so on bad input callers see the defaults.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * 用户返回会议拨打次数及短信发送次数
 *
 */
public class UserMeetingCallParser extends BasicParser<UserMeetingCallParser.ResultDataObject>{

	public UserMeetingCallParser(JSONObject resultJSON) {
		super(resultJSON);
	}

	@Override
	public UserMeetingCallParser.ResultDataObject parseData(
			String decryptData) {
		UserMeetingCallParser.ResultDataObject body  = new UserMeetingCallParser.ResultDataObject();
		try {
			JSONObject data = new JSONObject(decryptData);
			// If the outer "data" is absent or null, userFlag becomes 2. If it exists but holds no
			// inner "data", every field keeps its default, so userFlag stays 0.
			if(data.has("data") && !data.isNull("data")) {
				JSONObject dataArr = data.getJSONObject("data");
				if(dataArr.has("data") && !dataArr.isNull("data")) {
					JSONObject model = dataArr.getJSONObject("data");
					// Assignments run in order and any exception silently stops the rest. A
					// non-numeric userCall, for example, leaves userId and userPhone set but both
					// counts at 0. Counts arrive as strings, so "5" becomes 5.
					body.userId = model.getString("userId");
					body.userPhone = model.getString("userPhone");
					body.remainingCall = Integer.valueOf(model.getString("userCall"));
					body.remainingSms = Integer.valueOf(model.getString("userSms"));
					body.userFlag = Integer.valueOf(model.getString("userFlag"));
				}
			} else {
				body.userFlag = 2;
			}
			
		} catch (Exception e) {
		}
		return body;
	}
	
	public final static class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public class Parameter {
			public String uid;
		}
		
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/userPhoneInfo";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		public MyRequestBody setParameter(String uid) {
			parameter.uid = uid;
			return this;
		}
	}
	
	/**
	 * These 0 and null defaults are what callers read for any field the reply did not supply.
	 */
	public final static class ResultDataObject extends ResponseBody {
		public String userId = null;
		public int remainingSms = 0;
		public int remainingCall = 0;
		public int userFlag = 0;
		public String userPhone = null;
	}
}
