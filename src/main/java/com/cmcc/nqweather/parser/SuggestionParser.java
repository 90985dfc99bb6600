/*
 * Builds the request that posts a user suggestion to /app/sendProposal. parseData ignores the
 * reply and returns null, so callers get no parsed body.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class SuggestionParser extends BasicParser<ResponseBody> {

	public SuggestionParser(JSONObject resultJSON) {
		super(resultJSON);
	}

	@Override
	public ResponseBody parseData(String decryptData) {
		return null;
	}

	public final static class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public class Parameter {
			public String userId;
			public String tel;
			public String content;
			public String version;
		}
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/app/sendProposal";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		/**
		 * Fills all four parameter fields and returns this so construction and setup chain in one
		 * expression. The user id comes last here, unlike the field order.
		 */
		public MyRequestBody setParameter(String tel, String content,String version,String userid) {
			parameter.tel = tel;
			parameter.content = content;
			parameter.version = version;
			parameter.userId = userid;
			return this;
		}
	}
}
