/*
 * Parses the recommended-city response and builds its request. parseData reads the body as JSON,
 * steps into the data object and passes the regionlist text to Gson, which fills a list of
 * RecommendCityObject inside MyResponseBody. MyRequestBody presets the service method, version and
 * test flag in its constructor.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.RecommendCityObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetRecommendCityParser extends BasicParser<GetRecommendCityParser.MyResponseBody> {

	public GetRecommendCityParser(JSONObject json) {
		super(json);
	}

	@Override
	public MyResponseBody parseData(String body) {
		// An empty or null body returns null before any JSON work is done.
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		MyResponseBody result = null;
		try {
			JSONObject bodyJson = new JSONObject(body);
			if (bodyJson.has("data") && !bodyJson.isNull("data")) {
				bodyJson = bodyJson.getJSONObject("data");
				if (bodyJson.has("regionlist") && !bodyJson.isNull("regionlist")) {
					Gson gson = new Gson();
					result = new MyResponseBody();
					// The anonymous TypeToken subclass keeps the ArrayList element type so Gson
					// builds RecommendCityObject items. If Gson throws here, result already exists
					// and is returned with a null list.
					result.recommendCityList = gson.fromJson(bodyJson.getString("regionlist"), 
							new TypeToken<ArrayList<RecommendCityObject>>(){}.getType());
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
			servReqInfo.method = "/app/recommmend ";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag="false";

		}

		public MyRequestBody setParameter(String username,String userpass,String verificatype) {
			return this;
		}

		public class Parameter {

		}
	}

	public static final class MyResponseBody extends ResponseBody {
		public ArrayList<RecommendCityObject> recommendCityList;
	}
}
