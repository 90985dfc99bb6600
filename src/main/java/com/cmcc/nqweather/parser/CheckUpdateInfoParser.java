/*
 * Builds the version-check request and declares the reply's fields; MyRequestBody fixes the method
 * path, interface version and test flag, while parseData produces no parsed body.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class CheckUpdateInfoParser extends BasicParser<CheckUpdateInfoParser.MyResponseBody> {

	public CheckUpdateInfoParser(JSONObject jsonObj) {
		super(jsonObj, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public MyResponseBody parseData(String bodyData) {
		// Returns null whatever bodyData holds, empty or not, so callers never get a
		// MyResponseBody from this method.
		MyResponseBody resultBody=null;
		boolean isEmpty = TextUtils.isEmpty(bodyData);
       return resultBody;
	}

	public static final class MyRequestBody extends RequestBody {

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/app/versionCheck";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
	}


	public static final class MyResponseBody extends ResponseBody {
		/**
		 * 状态码
		 */
		public String resultcode;
       /**
		 * 错误消息
		 */
		public String errorMsg;
		public Data data;
		public static final class Data {
			/**
			 * 总服务消息
			 */
			public String msg;



		}
	}
}
