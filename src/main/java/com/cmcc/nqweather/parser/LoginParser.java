/*
 * Handles the two-step login call. MyRequestBody collects user name, password, code, machine code
 * and verify type for /user/logintwo, and parseData maps the response's data.data object onto a
 * UserInfo through Gson.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class LoginParser extends BasicParser<LoginParser.MyResponseBody> {
	public LoginParser(JSONObject json) {
		super(json);
	}

	@Override
	public MyResponseBody parseData(String body) {
		// An empty or null body returns null without parsing.
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		MyResponseBody result = null;
		try {
			JSONObject bodyJson = new JSONObject(body);
			if (bodyJson.has("data") && !bodyJson.isNull("data")) {
				bodyJson = bodyJson.getJSONObject("data");
				// The user record sits one level deeper, under a second data key inside the outer
				// data object. If either level is missing or JSON null, the method returns null.
				if (bodyJson.has("data") && !bodyJson.isNull("data")) {
					Gson gson = new Gson();
					result = new MyResponseBody();
					// If Gson throws, the exception is caught and the MyResponseBody created just
					// above is returned with data left null.
					result.data = gson.fromJson(bodyJson.getString("data"), 
							new TypeToken<UserInfo>(){}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/logintwo";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag="false";

		}

		public MyRequestBody setParameter(String username,String userpass, String code, String machineCode,String verificatype) {
			parameter.userName = username;
			parameter.password = userpass;
			parameter.code = code;
			parameter.machineCode = machineCode;
			parameter.verifyType = verificatype;
			return this;
		}

		public class Parameter {
			public String userName;
			public String password;
			public String code;
			public String machineCode;
			public String verifyType;
		}
	}

	public static final class MyResponseBody extends ResponseBody {
		public UserInfo data;
	}
}
