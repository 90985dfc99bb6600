/*
 * Builds the /user/modifyBaseinfo profile update request. setParameter copies six profile values
 * into the request's Parameter and returns the request for chaining. parseData returns null for
 * every body.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class EditUserInfoParser extends BasicParser<ResponseBody> {

	public EditUserInfoParser(JSONObject jsonObj) {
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
			servReqInfo.method = "/user/modifyBaseinfo";//修改用户信息
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * @param userId,nickName,gender,brithday,location,signature
		 */
		public MyRequestBody setParameter(String userId,String nickName,
				String gender,String brithday,String location,String signature) {
			parameter.userId = userId;
			parameter.nickName = nickName;
			parameter.gender = gender;
			// The brithday argument is stored in the field named birthday. The arguments run
			// userId, nickName, gender, brithday, location, signature, and because all six are
			// Strings, swapped arguments still compile.
			parameter.birthday = brithday;
			parameter.location = location;
			parameter.signature = signature;
			return this;
		}
		public class Parameter {
			public String userId;
			public String nickName;
			public String gender;
			public String birthday;
			public String location;
			public String signature;
		}
	}

}
