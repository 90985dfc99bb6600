/*
 * Requests one page of a user's works from /workList and turns the reply into a list of works,
 * each with an upload time and the images inside it. The outer structure is walked by hand with
 * org.json, while each image object is mapped onto MeituWorkImage by Gson.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.MeituWork;
import com.cmcc.nqweather.model.MeituWorkImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeituWorkParser extends BasicParser<ResponseBody> {

	public MeituWorkParser(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public MeituWorkResponse parseData(String bodyData) {
		JSONObject data;
		MeituWorkResponse meituResponse = null;
		try {
			// Returns null when the reply has no data object; a missing or empty rows array leaves
			// meituWorks null while total is still read, giving 0 if absent.
			data = new JSONObject(bodyData).optJSONObject("data");
			if (data != null) {
				meituResponse = new MeituWorkResponse();
				meituResponse.total = data.optInt("total");
				JSONArray array = data.optJSONArray("rows");
				if (array != null && array.length() > 0) {
					ArrayList<MeituWork> meituWorks = new ArrayList<MeituWork>();
					for (int i = 0; i < array.length(); i++) {
						MeituWork mw = new MeituWork();
						JSONObject object = array.optJSONObject(i);
						mw.uptime = object.optString("uptime");
						JSONArray imgsObj = object.optJSONArray("imgs");
						if (imgsObj != null && imgsObj.length() > 0) {
							JSONObject obj;
							for (int j = 0; j < imgsObj.length(); j++) {
								obj = imgsObj.optJSONObject(j);
								// Non-object entries in imgs are skipped, so a work can end up
								// with fewer images than the array holds, or none.
								if (obj != null) {
									Gson gson = new Gson();
									MeituWorkImage img = gson.fromJson(obj.toString(),
											new TypeToken<MeituWorkImage>() {
											}.getType());
									mw.workImages.add(img);
								}
							}
						}
						// Works are added in the order of rows, including those with no images.
						meituWorks.add(mw);
					}
					meituResponse.meituWorks = meituWorks;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return meituResponse;
	}

	public static final class MeituWorkResponse extends ResponseBody {
		public ArrayList<MeituWork> meituWorks;
		public int total;
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String userId;
			public int page;
		}

		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/workList";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		public MyRequestBody setParameter(String uid, int page) {
			parameter.userId = uid;
			parameter.page = page;
			return this;
		}

	}

}
