/*
 * Describes the password-change request sent to /user/modifyPwdTwo with user id, old and new
 * password, username and token. parseData ignores the reply body and always returns null, so
 * nothing is parsed from the reply here.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class ModifyUserPassParser extends BasicParser<ResponseBody> {

	public ModifyUserPassParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ResponseBody parseData(String bodyData) {
		return null;
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String userId;
			public String oldPassword;
			public String newPassword;
			public String username;
			public String token;
		}

		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/modifyPwdTwo";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * Fills every parameter at once and returns this, so construction and setup can be
		 * chained.
		 */
		public MyRequestBody setParameter(String userId, String oldPassword,
				String newPassword, String username, String token) {
			parameter.userId = userId;
			parameter.oldPassword = oldPassword;
			parameter.newPassword = newPassword;
			parameter.username = username;
			parameter.token = token;
			return this;
		}

	}

}
