/*
 * Builds the weather/syncHtml5 request from a user ID and an MD5 string set through the chained
 * setParameter. parseData returns null for any body, so this parser yields no response object.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class LotteryTimesParser extends BasicParser<ResponseBody> {

	public LotteryTimesParser(JSONObject json) {
		super(json);
	}

	@Override
	public ResponseBody parseData(String body) {
		return null;
	}
	
	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "weather/syncHtml5";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag="false";

		}

		/**
		 * Returns this so construction and parameter setting can be chained.
		 */
		public MyRequestBody setParameter(String userid,String md5Str) {
			parameter.userId = userid;
			parameter.md5 = md5Str;
			return this;
		}

		public class Parameter {
			public String userId;
			public String md5;
			
		}
	}
	
}
