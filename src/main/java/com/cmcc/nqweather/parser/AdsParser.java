/*
 * Builds the /app/ad request for a region name and turns the reply's data.adList into AdModel
 * entries holding title, image and url.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.AdModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsParser extends BasicParser<AdsParser.ResultDataObject> {

	public AdsParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Returns null if data is missing or null or the JSON is malformed. It returns an object whose
	 * adModels stays null when adList is absent, null or empty. Example: an adList of two objects
	 * yields a list of two AdModel entries in the same order.
	 */
	@Override
	public ResultDataObject parseData(String jsonStr) {
		ResultDataObject resultData = null;		
		try {
			JSONObject jSONObject = new JSONObject(jsonStr);
			if (jSONObject.has("data") && !jSONObject.isNull("data")) {
				JSONObject jsonObject2 = jSONObject.getJSONObject("data");
				resultData = new  ResultDataObject();
				if (jsonObject2.has("adList") && !jsonObject2.isNull("adList")) {
					JSONArray jsonAry = jsonObject2.optJSONArray("adList");
					ArrayList<AdModel> models = new ArrayList<AdModel>();
					if (jsonAry.length() > 0) {
						for (int i = 0; i < jsonAry.length(); i++) {
							// A non-object element makes getJSONObject throw. The catch then
							// returns the object with adModels still null and drops the entries
							// already built.
							JSONObject jsonObj = jsonAry.getJSONObject(i);
							AdModel ad = new AdModel();
							// optString turns a missing key into an empty string, so an ad never
							// has null title, image or url.
							ad.title = jsonObj.optString("title");
							ad.image = jsonObj.optString("image");
							ad.url = jsonObj.optString("url");
							models.add(ad);
						}
						resultData.adModels = models;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}

	public static final class ResultDataObject extends ResponseBody {
		public ArrayList<AdModel> adModels = null;
	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/app/ad";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * Sets regionName and returns this for chaining.
		 */
		public MyRequestBody setParameter(String regionName) {
			parameter.regionName = regionName;
			return this;
		}

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String regionName;
		}
	}
}
