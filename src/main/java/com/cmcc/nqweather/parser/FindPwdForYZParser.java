/*
 * Builds the /user/findPwdTips request from findObject, findType and validCode. setParameter
 * copies the three strings into the Parameter made with the request and returns the request for
 * chaining. parseData returns null for every body.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class FindPwdForYZParser extends BasicParser<ResponseBody> {

	public FindPwdForYZParser(JSONObject jsonObj) {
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
			servReqInfo.method = "/user/findPwdTips";//身份验证
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * @param findObject,findType,validCode
		 */
		public MyRequestBody setParameter(String findObject,String findType,
				String validCode) {
			// Argument order matters: all three are Strings, so swapped arguments still compile
			// and are stored as given.
			parameter.findObject = findObject;
			parameter.findType = findType;
			parameter.validCode = validCode;
			return this;
		}
		public class Parameter {
			public String findObject;
			public String findType;
			public String validCode;
		}
	}
}
