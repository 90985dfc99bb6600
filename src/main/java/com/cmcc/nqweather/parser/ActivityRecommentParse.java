/*
 * Parses the recommended-activity reply and supplies the matching request body. BasicParser's
 * constructor passes the mobileRespBody string to parseData, which keeps only the first entry of
 * data.list as a RecommentAcitvityModel.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.RecommentAcitvityModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐活动解析
 */
public class ActivityRecommentParse extends BasicParser<ActivityRecommentParse.ActivityRecommResultObject> {

	public ActivityRecommentParse(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Returns null when data is missing or null or the JSON is malformed, because every exception
	 * is swallowed. It returns an object with a null model when list is absent or empty, or when
	 * its first entry is not an object. Example: a list of three items yields only item 0's
	 * content, image, startTime and endTime.
	 */
	@Override
	public ActivityRecommResultObject parseData(String bodyData) {
		ActivityRecommResultObject result = null;
		try {
			JSONObject obj = new JSONObject(bodyData);
			if (obj.has("data") && !obj.isNull("data")) {
				JSONArray list = obj.getJSONObject("data").optJSONArray("list");
				result = new ActivityRecommResultObject();
				if (list != null && list.length() > 0) {
					JSONObject jsonObject = list.optJSONObject(0);
					String content = jsonObject.optString("content");
					String image = jsonObject.optString("image");
					String startTime = jsonObject.optString("startTime");
					String endTime = jsonObject.optString("endTime");

					result.recommentAcitvityModel = new RecommentAcitvityModel();
					result.recommentAcitvityModel.content = content;
					result.recommentAcitvityModel.image = image;
					result.recommentAcitvityModel.startTime = startTime;
					result.recommentAcitvityModel.endTime = endTime;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static final class ActivityRecommResultObject extends
			ResponseBody {
		public RecommentAcitvityModel recommentAcitvityModel;
	}

	/**
	 * Targets the /actpush/activity method at interface version v1.0.
	 */
	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/actpush/activity";
			servReqInfo.intVer = "v1.0";
		}
	}
}
