/*
 * Requests a component list for a type and platform and parses the reply into DownloadInfo
 * records. parseData reads the nested data.data array, copies up to six string fields of each
 * element into a new DownloadInfo, and collects them in ResultDataObject.listData.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.DownloadInfo;
import com.cmcc.nqweather.model.ResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadParser extends BasicParser<DownloadParser.ResultDataObject> {

	public DownloadParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ResultDataObject parseData(String bodyData) {
		// Stays null when the top-level data is missing or null. When data exists but has no inner
		// data array, the method returns a body whose listData is null.
		ResultDataObject resultData = null;
		try {
			JSONObject jSONObject = new JSONObject(bodyData);
			if (jSONObject.has("data") && !jSONObject.isNull("data")) {
				JSONObject jsonObject2 = jSONObject.getJSONObject("data");
				resultData = new ResultDataObject();
				if (jsonObject2.has("data")  && !jsonObject2.isNull("data")) {
					JSONArray jsonAry = jsonObject2.getJSONArray("data");
					resultData.listData = new ArrayList<ResponseData>();
					// A missing field leaves that DownloadInfo field at its default. A non-object
					// element throws JSONException, which ends the loop and returns the items
					// added so far.
					for (int i = 0; i < jsonAry.length(); i++) {
						{
							JSONObject jsonObj = jsonAry.getJSONObject(i);
							DownloadInfo obj = new DownloadInfo();
							if (jsonObj.has("configId"))
								obj.configId = jsonObj.getString("configId");
							if (jsonObj.has("loadName"))
								obj.loadName = jsonObj.getString("loadName");
							if (jsonObj.has("loadCode"))
								obj.loadCode = jsonObj.getString("loadCode");
							if (jsonObj.has("loadImage"))
								obj.loadImage = jsonObj.getString("loadImage");
							if (jsonObj.has("downLink"))
								obj.downLink = jsonObj.getString("downLink");
							if (jsonObj.has("fileSize"))
								obj.fileSize = jsonObj.getString("fileSize");

							resultData.listData.add(obj);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultData;
	}

	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/component/findList";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * @param type
		 *            ,platform
		 */
		public MyRequestBody setParameter(String type, String platform) {
			parameter.type = type;
			parameter.platform = platform;
			return this;
		}

		public class Parameter {
			public String type;
			public String platform;
		}
	}

	public static final class ResultDataObject extends ResponseBody {
		public ArrayList<ResponseData> listData = null;
	}

}
