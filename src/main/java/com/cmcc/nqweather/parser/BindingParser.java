/*
 * Builds the /user/bindAccount request from a user id, a bind target, a bind type and a validation
 * code, and reads pleaseCode from the reply's data object.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingParser extends BasicParser<BindingParser.ResPDataObject> {

	public BindingParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Returns an object only when data.pleaseCode is present and not null. Otherwise, or on
	 * malformed JSON, it returns null, so mResponse.mBody needs a null check.
	 */
	@Override
	public ResPDataObject parseData(String jsonStr) {
		ResPDataObject result = null;
		try {
			JSONObject jSONObject = new JSONObject(jsonStr);
			if (jSONObject.has("data") && !jSONObject.isNull("data")) {
				JSONObject jsonObject2 = jSONObject.getJSONObject("data");
				if (jsonObject2.has("pleaseCode") && !jsonObject2.isNull("pleaseCode")) {
					result = new ResPDataObject();
					result.pleaseCode = jsonObject2.getString("pleaseCode");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static final class ResPDataObject extends ResponseBody {
		public String pleaseCode = null;
	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/bindAccount";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * Sets all four parameter fields and returns this for chaining.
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
