/*
 * Turns the body of a "/weather/queryTrend" reply into a ResultDataObject, and MyRequestBody
 * builds that request for one region name. parseData reads the top-level "data" object in a fixed
 * order: index lists, per-day index groups, hourly forecasts, sunrise and sunset, then one
 * WeatherObject per daily entry. Warnings from "warnList" go only onto the first daily entry. Each
 * section that is absent leaves its field null. Any exception stops the walk and returns what was
 * built so far, which is null if "data" is missing or the body is not JSON.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.IndexObject;
import com.cmcc.nqweather.model.SunriseAnSunset;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.Weather24Hour;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type argument makes parseData return ResultDataObject rather than a plain ResponseBody.
 */
public class WeatherParser extends BasicParser<WeatherParser.ResultDataObject> {

	public static final class MyRequestBody extends RequestBody{

		public class Parameter{
			public String regionName;
		}
		public Parameter parameter = new Parameter();
		/**
		 * Fixes the service path, interface version "v1.0" and testFlag "false" for every request;
		 * only the region name varies.
		 */
		public MyRequestBody(){
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/weather/queryTrend";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		/**
		 * Returns this so construction and parameter setting can be chained in one expression.
		 */
		public MyRequestBody setParameter(String regionName){
			parameter.regionName= regionName;
			return this;
		}
	}
	
	/**
	 * Every field starts null and stays null when its JSON section is missing, so callers must
	 * null-check each one separately.
	 */
	public static final class ResultDataObject extends ResponseBody {
		/** 天气预报数据集合***/
		public List<WeatherObject> weatherListData = null;
		/** 指数集合***/
		public List<IndexObject> indexListData = null;
		/** 其他指数集合***/
		public List<ArrayList<IndexObject>> sixDaysIndexData= null;
		/** 24小时预报**/
		public ArrayList<Weather24Hour> weather24Hours = null;
		/** 日出日落**/
		public SunriseAnSunset sunriseAnSunset = null;
	}
	
	public WeatherParser(JSONObject jsonObj){
		super(jsonObj);
	}

	@Override
	public ResultDataObject parseData(String bodyData) {
		// Left null until "data" is found, so a reply without it, or one that fails to parse
		// before the object is created, yields null.
		ResultDataObject resultData = null;
		try {
			JSONObject jsonData = new JSONObject(bodyData);
			if (!jsonData.has("data") || jsonData.isNull("data")) return resultData;
			JSONObject dataJson = jsonData.getJSONObject("data");
			resultData = new ResultDataObject();
			if (dataJson.has("indexlist") && !dataJson.isNull("indexlist")) {
				resultData.indexListData = new ArrayList<IndexObject>();
				JSONArray indexAry = dataJson.getJSONArray("indexlist");
				for (int i = 0; i < indexAry.length(); i++) {
					Gson gson = new Gson();
					// Each array element is handed to Gson as JSON text and mapped to one
					// IndexObject, keeping the array order.
					IndexObject tmp = gson.fromJson(indexAry.getString(i),	new TypeToken<IndexObject>() {}.getType());
					resultData.indexListData.add(tmp);
				}
			}
			
			if (dataJson.has("otherIndexList") && !dataJson.isNull("otherIndexList")) {
				// "otherIndexList" is an array of arrays; each inner array becomes one list, so
				// inner arrays of 3 and 4 entries give two lists of those sizes.
				resultData.sixDaysIndexData = new ArrayList<ArrayList<IndexObject>>();
				JSONArray indexAry = dataJson.getJSONArray("otherIndexList");
				for(int i = 0; i<indexAry.length();i++){
					JSONArray indexHoursAry = indexAry.getJSONArray(i);
					ArrayList<IndexObject> items = new ArrayList<IndexObject>();
					for(int j = 0; j < indexHoursAry.length();j++){
						Gson gson = new Gson();
						IndexObject tmp = gson.fromJson(indexHoursAry.getString(j),	new TypeToken<IndexObject>() {}.getType());
						items.add(tmp);
					}
					resultData.sixDaysIndexData.add(items);
				}
			
			}
			// optJSONArray gives null when the key is absent or not an array; an empty array also
			// leaves weather24Hours null rather than empty.
			JSONArray weather24hours = dataJson.optJSONArray("hourWeathers");
			if(weather24hours != null && weather24hours.length() > 0){
				resultData.weather24Hours = new ArrayList<Weather24Hour>();
				for(int i = 0; i < weather24hours.length(); i++){
					JSONObject jsonObject = weather24hours.optJSONObject(i);
					Weather24Hour weather24Hour = new Weather24Hour();
					// optString yields an empty string for a missing key, so every hourly field is
					// non-null.
					weather24Hour.forcastdate = jsonObject.optString("forcastdate");
					weather24Hour.humidity = jsonObject.optString("humidity");
					weather24Hour.temperature = jsonObject.optString("temperature");
					weather24Hour.weather = jsonObject.optString("weather");
					weather24Hour.weathersign = jsonObject.optString("weathersign");
					weather24Hour.winddirection = jsonObject.optString("winddirection");
					weather24Hour.windpower = jsonObject.optString("windpower");
					resultData.weather24Hours.add(weather24Hour);
				}
			}

			// 日出日落
            if (dataJson.has("sunupanddown") && !dataJson.isNull("sunupanddown")) {
                // The inner try keeps a bad sunrise block from aborting the whole parse. The
                // object is assigned before the reads, so a missing required key leaves it only
                // partly filled.
                try {
                    JSONObject jsonObject = dataJson.getJSONObject("sunupanddown");
                    if (jsonObject != null && !"".equals(jsonObject)) {
                        resultData.sunriseAnSunset = new SunriseAnSunset();
                        resultData.sunriseAnSunset.SUNDOWN = jsonObject.getString("SUNDOWN");
                        resultData.sunriseAnSunset.SUNUP = jsonObject.getString("SUNUP");
                        resultData.sunriseAnSunset.AREA_ID = jsonObject.getString("AREA_ID");
                        resultData.sunriseAnSunset.CITY = jsonObject.getString("CITY");
                        resultData.sunriseAnSunset.COUNTY = jsonObject.getString("COUNTY");
                        resultData.sunriseAnSunset.CREATE_DATE = jsonObject.getString("CREATE_DATE");
                        resultData.sunriseAnSunset.ID = jsonObject.getString("ID");
                        resultData.sunriseAnSunset.IDS = jsonObject.getString("IDS");
                        resultData.sunriseAnSunset.PROVINCE = jsonObject.getString("PROVINCE");
                        // Only PUB_DATE is optional here; every other key uses getString and must
                        // be present.
                        resultData.sunriseAnSunset.PUB_DATE = jsonObject.optString("PUB_DATE");
                    }
                } catch (Exception e) {
                    LogUtil.i("WQP", "日出日落为空");
                }
            }
			
			// Without "weatherAfterList" the earlier sections are still returned and
			// weatherListData stays null.
			if (!dataJson.has("weatherAfterList") || dataJson.isNull("weatherAfterList")) return resultData;
			resultData.weatherListData = new ArrayList<WeatherObject>();
			JSONArray weatherAry = dataJson.getJSONArray("weatherAfterList");
			String weatherSign;
			// Each entry yields one WeatherObject, added in array order, so index 0 is the first
			// entry of the reply.
			for (int i = 0; i < weatherAry.length(); i++) {
				JSONObject jsonObj = weatherAry.getJSONObject(i);
				WeatherObject tempObj = new WeatherObject();

				// 地区名称
				if (jsonObj.has("regionname")) tempObj.regionName = jsonObj.getString("regionname");
				// 当前温度，为空时显示为N
				if (jsonObj.has("actualtemperature")) {
					tempObj.currentTemp = jsonObj.getString("actualtemperature");
					// An empty current temperature is stored as "N" so the display has a
					// placeholder.
					if (TextUtils.isEmpty(tempObj.currentTemp)) {
						tempObj.currentTemp = "N";
					}
				}
				// 空气质量
				if (jsonObj.has("airquality")) tempObj.airQuality = jsonObj.getString("airquality");
				// 发布时间
				if (jsonObj.has("publishDateTime")) {
					tempObj.publishDateTime = jsonObj.getString("publishDateTime");
					LogUtil.e("", "========= publishDateTime=" + tempObj.publishDateTime);
				}
				// 空气AQI
				if (jsonObj.has("airaqi")) tempObj.airAqi = jsonObj.getString("airaqi");
				// 24小时PM2.5数值
				if (jsonObj.has("pmtwentyfour")) tempObj.pm25 = jsonObj.getString("pmtwentyfour");
				// 空气质量描述
				if (jsonObj.has("airqulitydesc")) tempObj.airQualityDesc = jsonObj.getString("airqulitydesc");
				// 农历
				if (jsonObj.has("lunarcalendar")) tempObj.lunar = jsonObj.getString("lunarcalendar");
				// 风向
				if (jsonObj.has("winddirection")) {
					tempObj.windDirection = jsonObj.getString("winddirection");
					// A wind direction of "N" is replaced with display text meaning there is no
					// steady wind direction.
					if ("N".equals(tempObj.windDirection)) tempObj.windDirection = "无持续风向";
				}
				// 天气标识
				if (jsonObj.has("weathersign") && !jsonObj.isNull("weathersign")) {
					weatherSign = jsonObj.getString("weathersign");
					if (!TextUtils.isEmpty(weatherSign)) {
						try {
							// A non-numeric sign, for example "abc", is logged and leaves
							// weatherSign at its default value.
							tempObj.weatherSign = Integer.parseInt(weatherSign);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				// 温度
				if (jsonObj.has("temperature")) tempObj.temperature = jsonObj.getString("temperature");

				// 日最高温
				if (jsonObj.has("hitemperature") && !jsonObj.isNull("hitemperature")) {
					String tmp = jsonObj.getString("hitemperature");
					if (!TextUtils.isEmpty(tmp)) {
						try {
							// For example "28" becomes 28, while "--" fails to parse and leaves
							// highTemp at its default.
							tempObj.highTemp = Integer.parseInt(tmp);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				// 日最低温

				if (!jsonObj.has("lotemperature") || jsonObj.isNull("lotemperature")) ;
				else {
					String tmp = jsonObj.getString("lotemperature");
					if (!TextUtils.isEmpty(tmp)) {
						try {
							tempObj.lowTemp = Integer.parseInt(tmp);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				// 相对湿度
				if (jsonObj.has("relativehumidity")) tempObj.relativeHumidity = jsonObj.getString("relativehumidity");
				// 风力
				if (jsonObj.has("windpower")) tempObj.windPower = jsonObj.getString("windpower");
				// 发布日期
				if (jsonObj.has("publishdate")) tempObj.publishDate = jsonObj.getString("publishdate");
				// 空气相对湿度
				if (jsonObj.has("humidity")) tempObj.humidity = jsonObj.getString("humidity");
				// 预报日期
				if (jsonObj.has("forcastdate")) tempObj.forcastDate = jsonObj.getString("forcastdate");
				if (jsonObj.has("day")) tempObj.day = jsonObj.getString("day");
				// 实时天气
				if (jsonObj.has("rtweather")) tempObj.rtweather = jsonObj.getString("rtweather");
				// 天气
				if (jsonObj.has("weather")) tempObj.weather	= jsonObj.getString("weather");
				// The top-level "warnList" is attached only to the first daily entry, so later
				// entries carry no warnings from it.
				if (i == 0) {// 告警 气象预警
					if (dataJson.has("warnList") && !dataJson.isNull("warnList")) {
						JSONArray warnArr = dataJson.getJSONArray("warnList");
						for (int j = 0; j < warnArr.length(); j++) {
							JSONObject rowObj = warnArr.getJSONObject(j);
							WarningObject wObj = new WarningObject();
							// 标题
							if (rowObj.has("title")) wObj.title = rowObj.getString("title");
							// 发布时间
							if (rowObj.has("publicDate")) wObj.publicDate = rowObj.getString("publicDate");
							// 告警描述
							if (rowObj.has("alertDetail")) wObj.alertDetail = rowObj.getString("alertDetail");
							// 告警级别
							if (rowObj.has("alertLevelType")) wObj.alertLevelType = rowObj.getString("alertLevelType");
							
							// 告警类型
							if (rowObj.has("type")) wObj.alertType = rowObj.getString("type");

							LogUtil.i("WeatherParser", "【Warning Data】" + j + "："+ wObj.toString());
							tempObj.warningList.add(wObj);
						}
					}
				}
				
				// Notices are read per entry. Besides the warning fields, each notice also takes
				// an optional "url" and "data".
				if (jsonObj.has("weathernotice")) {
					//天气通知
					JSONArray warnArr = jsonObj.getJSONArray("weathernotice");
					for (int j = 0; j < warnArr.length(); j++) {
						JSONObject rowObj = warnArr.getJSONObject(j);
						WarningObject wObj = new WarningObject();
						// 标题
						if (rowObj.has("title")) wObj.title = rowObj.getString("title");
						// 发布时间
						if (rowObj.has("publicDate")) wObj.publicDate = rowObj.getString("publicDate");
						// 告警描述
						if (rowObj.has("alertDetail")) wObj.alertDetail = rowObj.getString("alertDetail");
						// 告警级别
						if (rowObj.has("alertLevelType")) wObj.alertLevelType = rowObj.getString("alertLevelType");
						
						// 类型
						if (rowObj.has("type")) wObj.alertType = rowObj.getString("type");
						if (rowObj.has("url")) {
							wObj.url = rowObj.getString("url");
						}
						if (rowObj.has("data")) {
							wObj.data = rowObj.getString("data");
						}
						tempObj.notificationList.add(wObj);
					}
				}
				
				// 空气 一氧化碳
				if (jsonObj.has("co")) tempObj.co = jsonObj.getString("co");
				// 空气二氧化氮
				if (jsonObj.has("no2")) tempObj.no2 = jsonObj.getString("no2");
				// 空气 二氧化硫
				if (jsonObj.has("so2")) tempObj.so2 = jsonObj.getString("so2");
				// 空气 臭氧
				if (jsonObj.has("o3")) tempObj.o3 = jsonObj.getString("o3");
				// 空气 可吸入颗粒物
				if (jsonObj.has("pm10")) tempObj.pm10 = jsonObj.getString("pm10");

				// 实时风向
				if (jsonObj.has("rtwinddirection")) tempObj.rtWindDirection = jsonObj.getString("rtwinddirection");
				// 实时风力
				if (jsonObj.has("rtwindpower")) tempObj.rtWindPower = jsonObj.getString("rtwindpower");
				// 实时相对湿度
				if (jsonObj.has("rtrelativehumidity")) tempObj.rtRelativeHumidity = jsonObj.getString("rtrelativehumidity");
				resultData.weatherListData.add(tempObj);
			}

			// A full walk returns the filled object; the return after the catch returns whatever
			// was built before the failure.
			return resultData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}

}
