/*
 * Describes the head-image upload call to /user/uploadHeadImage and reads the updated profile from
 * its reply. parseData expects an outer object whose "data" object itself holds "data", and it
 * deserializes that innermost value into UserInfo with Gson. It returns null for empty input,
 * malformed JSON, or either level missing or null.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UploadHeadParser extends BasicParser<UploadHeadParser.MyResponseBody> {

	public UploadHeadParser(JSONObject resultJSON) {
		super(resultJSON);
	}

	@Override
	public MyResponseBody parseData(String decryptData) {
		MyResponseBody body = null;
		if(!TextUtils.isEmpty(decryptData)) {
			try {
				JSONObject data = new JSONObject(decryptData);
				if(data.has("data") && !data.isNull("data")) {
					JSONObject dataArr = data.getJSONObject("data");
					if(dataArr.has("data") && !dataArr.isNull("data")) {
						Gson gson = new Gson();
						body = new MyResponseBody();
						// body already exists when Gson runs, so if deserialization throws, the
						// caller gets a body whose userInfo is null rather than null itself.
						body.userInfo = gson.fromJson(dataArr.getString("data"), new TypeToken<UserInfo>(){}.getType());
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return body;
	}
	
	public final static class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public class Parameter {
			public String userId;
		}
		
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/user/uploadHeadImage";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		public MyRequestBody setParameter(String userid) {
			parameter.userId = userid;
			return this;
		}
	}
	
	public final static class MyResponseBody extends ResponseBody {
		public UserInfo userInfo;
	}
	
}
