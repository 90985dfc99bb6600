/*
 * Parses the life navigation list and builds the matching /life/navList request. parseData turns
 * the body's data.lifelist array into LifeObject entries, stored as ResponseData in
 * ResultDataObject, and copies only the keys each entry has. MyRequestBody carries the region name
 * set through its chained setParameter.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.LifeObject;
import com.cmcc.nqweather.model.ResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeParser extends BasicParser<LifeParser.ResultDataObject>{
	public LifeParser(JSONObject json) {
		super(json);
		
	}

	@Override
	public ResultDataObject parseData(String body) {
        // Stays null when the body has no data object, so a missing payload is returned as null
        // rather than as an empty result.
        ResultDataObject resultData = null;
        
        try {
            // Only JSONException is caught below, so any other exception thrown while parsing
            // propagates to the caller.
            JSONObject bodyJson = new JSONObject(body);
            if(bodyJson.has("data") && !bodyJson.isNull("data")) {
                bodyJson = bodyJson.getJSONObject("data") ;
                
                // 构建 ResultDataObject
                resultData = new ResultDataObject();
                
                // When data exists but has no lifelist, the returned object keeps listData as null
                // rather than an empty list.
                if(bodyJson.has("lifelist") && !bodyJson.isNull("lifelist")) {
                	JSONArray jsonAry = bodyJson.getJSONArray("lifelist");
                	resultData.listData = new ArrayList<ResponseData>();
					// A JSONException partway through the loop is caught below, and null is then
					// returned instead of a partial list.
					for(int i=0;i<jsonAry.length();i++){
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						LifeObject obj = new LifeObject();
						// Each field is copied only when its key is present, so absent keys leave
						// the LifeObject defaults in place.
						if(jsonObj.has("regionname"))
							obj.regionName = jsonObj.getString("regionname");
						if(jsonObj.has("summary"))
							obj.summary = jsonObj.getString("summary");
						if(jsonObj.has("url"))
							obj.url = jsonObj.getString("url");
						if(jsonObj.has("columnid"))
							obj.columnId = jsonObj.getString("columnid");
						if(jsonObj.has("praise"))
							obj.praise = jsonObj.getString("praise");
						if(jsonObj.has("setback"))
							obj.setback = jsonObj.getString("setback");
						if(jsonObj.has("columnname"))
							obj.columnName = jsonObj.getString("columnname");
						resultData.listData.add(obj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultData = null;
		}
		return resultData;
	}
	
	
	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/life/navList";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag="false";
		}

		/**
		 * Returns this so the request can be built and filled in one expression.
		 */
		public MyRequestBody setParameter(String regionName) {
			parameter.regionName = regionName;
			return this;
		}

		public class Parameter {
			public String regionName;
		}
	}

	public final static class ResultDataObject extends ResponseBody {
        // 生活数据列表
        public ArrayList<ResponseData> listData = null;
    }
}
