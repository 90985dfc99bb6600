/*
 * Builds the /push/addMessageCount request for a message id and a user id and parses the reply.
 * parseData takes data.mobileBean as JSON text and lets Gson map it onto MyResponseBody, whose
 * data.code, errorMsg and resultcode match that nested object.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class AddMessageCountParser extends BasicParser<AddMessageCountParser.MyResponseBody> {

	public AddMessageCountParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Returns null when the body is empty, when data or mobileBean is absent or null, or when
	 * parsing fails; exceptions are printed and swallowed.
	 */
	@Override
	public MyResponseBody parseData(String bodyData) {

		MyResponseBody resultBody = null;
		if (!TextUtils.isEmpty(bodyData)) {
			try {
				JSONObject jsonObject = new JSONObject(bodyData);
				if (jsonObject.has("data") && !jsonObject.isNull("data")) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					if (jsonObject2.has("mobileBean") && !jsonObject2.isNull("mobileBean")) {
						Gson gson = new Gson();
						// getString gives mobileBean's JSON text, which Gson decodes into a new
						// MyResponseBody; fields absent from that text stay null.
						resultBody = gson.fromJson(jsonObject2.getString("mobileBean"),new TypeToken<MyResponseBody>(){}.getType());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultBody;
	}

	public static final class MyResponseBody extends ResponseBody {
		public static final class Data {
			public String code;
		}
		
		public Data data;
		public String errorMsg;
		public String resultcode;

	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/push/addMessageCount";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		/**
		 * Fills both parameter fields and returns this, so it can be chained right after the
		 * constructor.
		 */
		public MyRequestBody setParameter(String msgId, String uid) {
			parameter.msgId = msgId;
			parameter.uid = uid;
			return this;
		}
		public Parameter parameter = new Parameter();
		public class Parameter {
			public String msgId;
			public String uid;
		}
	}	
}
