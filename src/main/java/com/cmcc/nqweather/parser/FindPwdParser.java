/*
 * Sends the password recovery request for a findObject and findType, then reads userId and
 * userPass from the reply's data.data object. parseData returns null when bodyData is empty, the
 * JSON is malformed, or either data level is missing or null.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class FindPwdParser extends BasicParser<FindPwdParser.MyResponseBody> {

	public FindPwdParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody=null;
		if (!TextUtils.isEmpty(bodyData)) {
				try {
					JSONObject jsonObject = new JSONObject(bodyData);
					if (jsonObject.has("data") && !jsonObject.isNull("data")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						if (jsonObject2.has("data") && !jsonObject2.isNull("data")) {
							// Created only once the inner data exists. A missing or null userId or
							// userPass then leaves that field null rather than failing.
							resultBody = new MyResponseBody();
							// getJSONObject throws if the inner data is not an object, for example
							// a string; the catch then returns the already created body with both
							// fields null.
							JSONObject jsonObj3 = jsonObject2.getJSONObject("data");
							if (jsonObj3.has("userId") && !jsonObj3.isNull("userId")) {
								resultBody.userId = jsonObj3.getString("userId");
							}
							if (jsonObj3.has("userPass") && !jsonObj3.isNull("userPass")) {
								resultBody.userPass = jsonObj3.getString("userPass");
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
			}
		}
		return resultBody;
	}

	public static final class MyRequestBody extends RequestBody {
		
		public Parameter parameter = new Parameter();
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/findPwd";//找回密码
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * @param findObject,findType
		 */
		public MyRequestBody setParameter(String findObject,String findType) {
			parameter.findObject = findObject;
			parameter.findType = findType;
			return this;
		}
		public class Parameter {
			public String findObject;
			public String findType;
		}
	}

	public static final class MyResponseBody extends ResponseBody {
		public String userId;
		public String userPass;
	}
}
