/*
 * Describes the request that saves a new email for a user, sending the user id, the receiving
 * address and a validation code to /user/modifyEmailSave. parseData ignores the reply body and
 * always returns null, so a caller gets no parsed result from this parser.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class ModifyUserEmailParser extends BasicParser<ResponseBody> {

	public ModifyUserEmailParser(JSONObject jsonObj) {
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
			public String receivObject;
			public String validCode;
		}

		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/modifyEmailSave";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		public MyRequestBody setParameter(String userId, String receivObject, String validCode) {
			parameter.userId = userId;
			parameter.receivObject = receivObject;
			parameter.validCode = validCode;
			return this;
		}

	}

}
