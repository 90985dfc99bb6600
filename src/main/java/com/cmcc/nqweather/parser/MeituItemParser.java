/*
 * Parses an image list into MeituItem objects and builds paged list requests whose API path the
 * caller sets. parseData accepts data either as an array or as an object holding a rows array. It
 * returns a MeituItemResponse, or null on any failure outside a single entry.
 */
package com.cmcc.nqweather.parser;

import android.util.Log;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.MeituItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeituItemParser extends BasicParser<ResponseBody> {

	public MeituItemParser(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public MeituItemResponse parseData(String bodyData) {
		MeituItemResponse response = new MeituItemResponse();
		
		try {

			JSONObject jo = new JSONObject(bodyData);
			ArrayList<MeituItem> list = new ArrayList<MeituItem>();
			// 兼容两种格式
			JSONArray dataArray;
			try {
				dataArray = jo.getJSONArray("data");
			} catch (JSONException e) {
				// Reached only when data is not an array. If data is also not an object with rows,
				// this throws to the outer catch and the call returns null.
				dataArray = jo.getJSONObject("data").getJSONArray("rows");
			}
			
			int len = dataArray.length();
			for(int i=0; i<len; i++) {
				MeituItem item = new MeituItem();
				JSONObject innerJo;
				try {
					innerJo = dataArray.getJSONObject(i);
					if(null == innerJo) {
						continue;
					}
				} catch (Exception e) {
					Log.e("MeituItemResponse parseData", e.toString());
					continue;
				}
					
				if(!innerJo.isNull("username"))
					item.username = innerJo.getString("username");
				if(!innerJo.isNull("address"))
					item.address = innerJo.getString("address");
				// A non-numeric id throws to the outer catch, so one such entry makes the whole
				// call return null.
				if(!innerJo.isNull("id"))
					item.id = innerJo.getLong("id");
				if(!innerJo.isNull("smallUrl"))
					item.thumbnailURL = innerJo.getString("smallUrl");
				if(!innerJo.isNull("turl"))
					item.turl = innerJo.getString("turl");
				
				
				list.add(item);
			}
			response.meituItems=list;
		} catch (Exception e) {
			Log.e("MeituItemParser::parseData()", e.toString());
			return null;
		} 
		
		return response;
	}

	public static final class MeituItemRequest extends RequestBody {
		
		public Parameter parameter;
		
		public MeituItemRequest() {
			servReqInfo = new ServReqInfo();
			servReqInfo.intVer = "v1.0";
		}

		public void setAPI(String api) {
			servReqInfo.method = api;
		}
		
		/**
		 * parameter is created on first use, so it stays null until this is called. pc always
		 * overwrites the default page size of 30.
		 */
		public MeituItemRequest setParameter(int p, int pc) {
			if(parameter == null) {
				parameter = new Parameter();
			}
			
			parameter.page= p;
			parameter.pageCount = pc;
			
			return this;
		}

		public class Parameter {
			public int page;
			public int pageCount = 30;
		}
	}
	
	public static final class MeituItemResponse extends ResponseBody {
        public ArrayList<MeituItem> meituItems;
    }

}
