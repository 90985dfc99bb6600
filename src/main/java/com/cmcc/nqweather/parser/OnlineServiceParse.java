/*
 * Requests "/online/queryHt5" for a user id and extracts two independent parts of the response: an
 * integer VALUE under data.ht5, and a token string with a status under data.token. parseData
 * creates the result lazily when either part is present, so one part can be filled while the other
 * keeps its defaults. A body without data, or with neither part, yields null.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func: 在线客服接口
 * 
 */
public class OnlineServiceParse extends
		BasicParser<OnlineServiceParse.ResultDataObject> {
	public OnlineServiceParse(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/online/queryHt5";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口

		}

		// 设置输入参数
		public MyRequestBody setParameter(String userId) {
			this.parameter.userId = userId;
			return this; // API参数输入
		}

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String userId;
		}
	}

	public static final class ResultDataObject extends ResponseBody {
		public ResultDataObject() {

		}

		public int value;

		public String token;
		public int status;

	}

	@Override
	public ResultDataObject parseData(String bodyData) {
		ResultDataObject responseData = null;
		try {

			JSONObject jSONObject = new JSONObject(bodyData);
			if (jSONObject.has("data") && !jSONObject.isNull("data")) {// data
				JSONObject object = jSONObject.getJSONObject("data");
				if (object.has("ht5") && !object.isNull("ht5")) {// ht5
					JSONObject ht5 = object.getJSONObject("ht5");
					// Created as soon as ht5 exists, even if VALUE is absent, in which case value
					// stays 0.
					responseData = new ResultDataObject();
					if (ht5.has("VALUE") && !ht5.isNull("VALUE")) {// value
						responseData.value = ht5.getInt("VALUE"); // VALUE	
					}

				}
				if (object.has("token") && !object.isNull("token")) {// token
					JSONObject token = object.getJSONObject("token");
					// Reuses the object from the ht5 branch, so both parts end up in one result.
					if (responseData == null) {
						responseData = new ResultDataObject();
					}
					if (token.has("token") && !token.isNull("token")) {// token
						responseData.token = token.getString("token");
					}
					if (token.has("status") && !token.isNull("status")) {// status
						responseData.status = token.getInt("status");
					}
				}
			}

		} catch (JSONException e) {
			// If ht5 or token is not a JSON object, getJSONObject throws, and the method returns
			// whatever was built so far, which may be null.
			e.printStackTrace();
		}
		return responseData;
	}

}
