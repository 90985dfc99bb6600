/*
 * Parses the banner list response into MeituBannerItem objects and provides a request whose API
 * path the caller sets. parseData expects data to be a JSON array and returns a
 * MeituBannerResponse. Because that type is a ResponseBody subtype, it is allowed as the
 * override's return type.
 */
package com.cmcc.nqweather.parser;

import android.util.Log;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.MeituBannerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeituBannerParser extends BasicParser<ResponseBody> {
	
	public MeituBannerParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public MeituBannerResponse parseData(String bodyData) {
		MeituBannerResponse response = new MeituBannerResponse();
		
		try {

			// A null or malformed body, or a data value that is not an array, lands in the outer
			// catch and returns null instead of a partly filled response.
			JSONObject jo = new JSONObject(bodyData);
			ArrayList<MeituBannerItem> list = new ArrayList<MeituBannerItem>();
			JSONArray dataArray = jo.getJSONArray("data");
			int len = dataArray.length();
			for(int i=0; i<len; i++) {
				MeituBannerItem item = new MeituBannerItem();
				JSONObject innerJo;
				// An entry that is not a JSON object is logged and skipped, so one bad entry does
				// not drop the rest of the list.
				try {
					innerJo = dataArray.getJSONObject(i);
					if(null == innerJo) {
						continue;
					}
				} catch (Exception e) {
					Log.e("MeituBannerResponse parseData", e.toString());
					continue;
				}
					
				// isNull is true both for missing keys and for JSON null, so absent fields keep
				// their defaults. A non-numeric id throws to the outer catch, and the whole call
				// returns null.
				if(!innerJo.isNull("id")) 
					item.id = innerJo.getInt("id");
				if(!innerJo.isNull("name"))
					item.name = innerJo.getString("name");
				if(!innerJo.isNull("starttime"))
					item.starttime = innerJo.getString("starttime");
				if(!innerJo.isNull("endtime"))
					item.endtime = innerJo.getString("endtime");
				if(!innerJo.isNull("status"))
					item.status = innerJo.getString("status");
				if(!innerJo.isNull("createtime"))
					item.createtime = innerJo.getString("createtime");
				if(!innerJo.isNull("introll"))
					item.introll = innerJo.getString("introll");
				if(!innerJo.isNull("url1"))
					item.url1 = innerJo.getString("url1");
				if(!innerJo.isNull("url2"))
					item.url2 = innerJo.getString("url2");
				if(!innerJo.isNull("ruge1"))
					item.ruge1 = innerJo.getString("ruge1");
				if(!innerJo.isNull("ruge2"))
					item.ruge2 = innerJo.getString("ruge2");
				list.add(item);
			}
			response.meituBanners=list;
		} catch (Exception e) {
			Log.e("MeituBannerParser::parseData()", e.toString());
			return null;
		} 
		
		return response;
	}

	public static final class MeituBannerRequest extends RequestBody {
		
		public MeituBannerRequest() {
			servReqInfo = new ServReqInfo();
			servReqInfo.intVer = "v1.0";
		}

		public void setAPI(String api) {
			servReqInfo.method = api;
		}

	}
	
	public static final class MeituBannerResponse extends ResponseBody {
        public ArrayList<MeituBannerItem> meituBanners;
    }
}
