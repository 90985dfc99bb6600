/*
 * Asks whether a tip activity exists and reduces the reply to one flag, read from data.value in
 * the mobileRespBody that BasicParser passes to parseData.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否需要Tip活动
 */
public class ActivityTipParser extends BasicParser<ActivityTipParser.ActivityTipResultBody> {

	public ActivityTipParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Sets hadAcitivity to true only when data.value is a non-empty array; a missing data object,
	 * a missing value or an empty array all give false. Malformed JSON leaves the result null.
	 */
	@Override
	public ActivityTipResultBody parseData(String bodyData) {
		ActivityTipResultBody resultBody = null;
		try {
			JSONObject List = new JSONObject(bodyData);
			JSONObject data = List.optJSONObject("data");
			JSONArray array = data != null ? data.optJSONArray("value") : null;
			resultBody = new ActivityTipResultBody();
			if(array != null && array.length() >0){
				resultBody.hadAcitivity = true;
			}else{
				resultBody.hadAcitivity = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultBody;
	}

	public static final class ActivityTipResultBody extends ResponseBody {
		public boolean hadAcitivity;
	}

	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/online/findRecord";
			servReqInfo.intVer = "v1.0";
		}

		/**
		 * Declares no fields, so there is nothing to set on this parameter object.
		 */
		public class Parameter {
		}

	}
}
