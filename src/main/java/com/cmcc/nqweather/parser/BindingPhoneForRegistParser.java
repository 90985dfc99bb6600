/*
 * Sends the same /user/bindAccount request as BindingParser but ignores the reply body, so only
 * the header parsed by BasicParser carries the outcome.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class BindingPhoneForRegistParser extends BasicParser<ResponseBody> {

	public BindingPhoneForRegistParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Returns null, so mResponse.mBody is null and the result can only be read from mHeader's
	 * respCode and respDesc.
	 */
	@Override
	public ResponseBody parseData(String jsonStr) {
		return null;
	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/bindAccount";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * Takes the same four fields as BindingParser's request and returns this for chaining.
		 */
		public MyRequestBody setParameter(String userId, String bindObject,
				String bindType, String validCode) {
			parameter.userId = userId;
			parameter.bindObject = bindObject;
			parameter.bindType = bindType;
			parameter.validCode = validCode;
			return this;
		}

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String userId;
			public String bindObject;
			public String bindType;
			public String validCode;
		}
	}
}
