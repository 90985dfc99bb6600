/*
 * Builds the /user/modifyPwd request from a user id, the old password and the new password.
 * setParameter stores the three values on the request's Parameter and returns the request for
 * chaining. parseData returns null for every body.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class EditPasswordParser extends BasicParser<ResponseBody> {

	public EditPasswordParser(JSONObject jsonObj) {
		super(jsonObj);
	}
	@Override
	public ResponseBody parseData(String bodyData) {
		return null;
	}

	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/modifyPwd";//修改密码
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * @param userId,oldPassword,newPassword
		 */
		public MyRequestBody setParameter(String userId,String oldPassword,
				String newPassword) {
			// Values are stored as given, with no check for null or empty strings.
			parameter.userId = userId;
			parameter.oldPassword = oldPassword;
			parameter.newPassword = newPassword;
			return this;
		}
		public class Parameter {
			public String userId;
			public String oldPassword;
			public String newPassword;
		}
	}

}
