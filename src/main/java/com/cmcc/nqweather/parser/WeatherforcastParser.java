/*
 * Builds the "/report/list" request for an IMEI and parses its reply into a MyResponseBody. That
 * body holds the header code and description and, when the code is "2000", a Weatherforcast read
 * from the first element of mobileRespBody.data.data. parseData keeps its result in
 * mMyResponseBody, which getmMyResponseBody returns afterwards; before the first parse it returns
 * null. Exceptions are printed and the partly filled body is still returned.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.Weatherforcast;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherforcastParser extends BasicParser<ResponseBody> {

	/**
	 * Replaced on every parseData call, so the getter reflects only the most recent parse.
	 */
	private MyResponseBody mMyResponseBody = null;
	
	public static final class MyRequestBody extends RequestBody{

		public class Parameter{
			/** 当前使用的imei号***/
			public String imei;
		}
		public Parameter parameter = new Parameter();
		public MyRequestBody(){
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/report/list";
			servReqInfo.intVer = "v1.0";
		}
		public MyRequestBody setParameter(String imei){
			parameter.imei = imei;
			return this;
		}
	}
	
	public static final class MyResponseBody extends ResponseBody{
		
		public Weatherforcast respBody;
		public String respCode;
		public String respDesc;	
	}
	
	
	public MyResponseBody getmMyResponseBody() {
		return mMyResponseBody;
	}

	public WeatherforcastParser(JSONObject jsonObj) {
		super(jsonObj);
	}
	
	@Override
	public MyResponseBody parseData(String bodyData) {
		// Created before the try, so parseData never returns null even when the body is not JSON.
		mMyResponseBody = new MyResponseBody();
		try {
			JSONObject jsonObj = new JSONObject(bodyData);
			// Without a header, respCode and respDesc stay null and no payload is read.
			if (jsonObj.has("mobileRespHeader") && !jsonObj.isNull("mobileRespHeader")) {
				JSONObject jsonHeader = jsonObj.getJSONObject("mobileRespHeader");
				mMyResponseBody.respCode = jsonHeader.getString("respCode");
				mMyResponseBody.respDesc = jsonHeader.getString("respDesc");
				// Only code "2000" leads to reading the payload; any other code leaves respBody
				// null.
				if("2000".equals(mMyResponseBody.respCode)){
					if(jsonObj.has("mobileRespBody") && !jsonObj.isNull("mobileRespBody")){
						Weatherforcast weatherforcast = null;
						JSONObject jsonMobileRespBody = jsonObj.getJSONObject("mobileRespBody");
						JSONObject jsonData = jsonMobileRespBody.getJSONObject("data");
						JSONArray jsonArray = jsonData.getJSONArray("data");
						// Only the first report is used. An empty array throws here, and the catch
						// leaves respBody null.
						JSONObject jsonWeatherforcast =  jsonArray.getJSONObject(0);
						
						weatherforcast = new Weatherforcast();
						// id
						weatherforcast.id = jsonWeatherforcast.getInt("id");
						// 名称
						weatherforcast.name = jsonWeatherforcast.getString("name");
						// 简介
						weatherforcast.introduce = jsonWeatherforcast.getString("introduce");
						// 创建时间
						weatherforcast.createtime = jsonWeatherforcast.getString("createtime");
						// 数量
						weatherforcast.count= jsonWeatherforcast.getInt("count");
						// url
						weatherforcast.url = jsonWeatherforcast.getString("url");
						
						// respBody is set only after every required key has been read, so one
						// missing key leaves it null rather than partly filled.
						mMyResponseBody.respBody = weatherforcast;
					}
				}else{
					mMyResponseBody.respBody = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMyResponseBody;
	}

}
