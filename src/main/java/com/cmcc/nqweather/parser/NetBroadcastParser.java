/*
 * Queries weather-correction broadcasts for a region name and reduces the reply to a total count
 * plus a list of string maps, one per broadcast, keyed count, startTime, createTime, weather and
 * person. Missing parts of the reply fall back to the defaults held in ResultDataObject.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBroadcastParser extends
		BasicParser<NetBroadcastParser.ResultDataObject> {
	public NetBroadcastParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ResultDataObject parseData(String bodyData) {
		ResultDataObject dataObject = null;
		try {
			JSONObject json = new JSONObject(bodyData);
			if (json.has("data") && !json.isNull("data")) {
				// The result exists as soon as data is present, so a reply with data but no sum or
				// list gives totalBroadcast 0 and broadcastList null.
				dataObject = new ResultDataObject();
				JSONObject obj = json.getJSONObject("data");
				if (obj.has("sum") && !obj.isNull("sum")) {
					dataObject.setTotalBroadcast(obj.getInt("sum"));
				}
				if (obj.has("weatherlist") && !obj.isNull("weatherlist")) {
					JSONArray ary = obj.getJSONArray("weatherlist");
					// An empty weatherlist also leaves broadcastList null rather than an empty
					// list, so callers must treat null as no broadcasts.
					if(ary.length() > 0){
						List<Map<String, String>> list = new ArrayList<Map<String,String>>();
						for(int i = 0 ; i < ary.length(); i++){
							// Each of the five keys is read with getString, which throws when one
							// is absent; the JSONException then ends the loop and the partial list
							// is never attached, though a sum read earlier is kept.
							JSONObject o = ary.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("count", o.getString("count"));
							map.put("startTime", o.getString("startTime"));
							map.put("createTime", o.getString("createTime"));
							map.put("weather", o.getString("weather"));
							map.put("person", o.getString("person"));
							list.add(map);
						}
						dataObject.setBroadcastList(list);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dataObject;
	}

	public static final class ResultDataObject extends ResponseBody {
		public int totalBroadcast = 0;
		public List<Map<String ,String>> broadcastList = null;
		public int getTotalBroadcast() {
			return totalBroadcast;
		}
		public void setTotalBroadcast(int totalBroadcast) {
			this.totalBroadcast = totalBroadcast;
		}
		public List<Map<String, String>> getBroadcastList() {
			return broadcastList;
		}
		public void setBroadcastList(List<Map<String, String>> broadcastList) {
			this.broadcastList = broadcastList;
		}
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String regionName;
		}

		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/weather/queryCorrect";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		public MyRequestBody setParameter(String regionName) {
			parameter.regionName = regionName;
			return this;
		}

	}
}
