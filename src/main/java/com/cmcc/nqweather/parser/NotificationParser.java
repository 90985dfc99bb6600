/*
 * Queries weather notices for a region, user, publish date, type and day flag, and maps each
 * notice entry onto a WeatherObject with its alerts and notices. Every entry in noticelist is
 * parsed in turn into a fresh WeatherObject assigned to resultData.data, so after the loop only
 * the last entry remains visible to the caller. Fields absent from an entry keep the defaults of
 * WeatherObject, and any exception ends parsing but still returns whatever resultData holds.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.WeatherObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationParser extends
		BasicParser<NotificationParser.ResultDataObject> {

	public NotificationParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ResultDataObject parseData(String bodyData) {
		// Null only when the body lacks a data object or is not valid JSON.
		ResultDataObject resultData = null;
		try {
			JSONObject jsonObject = new JSONObject(bodyData);
			if (jsonObject.has("data") && !jsonObject.isNull("data")) {
				JSONObject jSONObject = jsonObject.getJSONObject("data");
				resultData = new ResultDataObject();
				if (jSONObject.has("noticelist")
						&& !jSONObject.isNull("noticelist")) {
					JSONArray jsonAry = jSONObject.getJSONArray("noticelist");
					// A missing or empty noticelist leaves resultData.data null.
					for (int i = 0; i < jsonAry.length(); i++) {
						// getJSONObject throws for a non-object entry, and the outer catch then
						// ends the whole loop, so later entries are not read.
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						// Each entry gets its own object, and it is put into resultData.data
						// before its fields are filled, so an exception partway through leaves a
						// partly filled object in the result.
						WeatherObject weather = new WeatherObject();
						// 当前数据
						resultData.data = weather;
						if (jsonObj.has("regionname")) {
							String regionName = jsonObj.getString("regionname");
							weather.regionName = regionName;
						}
						if (jsonObj.has("actualtemperature")) {
							String currentTemp = jsonObj
									.getString("actualtemperature");
							weather.currentTemp = currentTemp;
						}
						if (jsonObj.has("airquality")) {
							String airQuality = jsonObj.getString("airquality");
							weather.airQuality = airQuality;
						}
						if (jsonObj.has("airaqi")) {
							String airAqi = jsonObj.getString("airaqi");
							weather.airAqi = airAqi;
						}
						if (jsonObj.has("pmtwentyfour")) {
							String pm25 = jsonObj.getString("pmtwentyfour");
							weather.pm25 = pm25;
						}
						if (jsonObj.has("airqulitydesc")) {
							String airQualityDesc = jsonObj
									.getString("airqulitydesc");
							weather.airQualityDesc = airQualityDesc;
						}
						if (jsonObj.has("lunarcalendar")) {
							String lunar = jsonObj.getString("lunarcalendar");
							weather.lunar = lunar;
						}
						if (jsonObj.has("winddirection")) {
							String windDirection = jsonObj
									.getString("winddirection");
							weather.windDirection = windDirection;
							// A raw direction of N is replaced by a fixed descriptive label; any
							// other value is stored unchanged.
							if ("N".equals(weather.windDirection)) {
								weather.windDirection = "无持续风向";
							}
						}
						// 天气标识
						if (jsonObj.has("weathersign")) {
							// Numeric fields pass three checks, present, not JSON null and not
							// empty, before Integer.parseInt. A value such as 23 becomes 23, while
							// 23.5 or text throws NumberFormatException, which is caught here, so
							// only weatherSign keeps its default and parsing goes on.
							if (!jsonObj.isNull("weathersign")) {
								String weatherSign = jsonObj
										.getString("weathersign");
								if (!TextUtils.isEmpty(weatherSign)) {
									try {
										weather.weatherSign = Integer.parseInt(weatherSign);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}
						}
						if (jsonObj.has("temperature")) {
							String temperature = jsonObj
									.getString("temperature");
							weather.temperature = temperature;
						}
						// 最高温度
						if (jsonObj.has("hitemperature")) {
							// Same guarded conversion as weathersign; a failed parse leaves only
							// highTemp at its default.
							if (!jsonObj.isNull("hitemperature")) {
								String highTemp = jsonObj.getString("hitemperature");
								if (!TextUtils.isEmpty(highTemp)) {
									try {
										weather.highTemp = Integer
												.parseInt(highTemp);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// 最低温度
						if (jsonObj.has("lotemperature")) {
							// lowTemp follows the same steps on its own, so one bad temperature
							// does not affect the other.
							if (!jsonObj.isNull("lotemperature")) {
								String lowTemp = jsonObj
										.getString("lotemperature");
								if (!TextUtils.isEmpty(lowTemp)) {
									try {
										weather.lowTemp = Integer
												.parseInt(lowTemp);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}
						}
						if (jsonObj.has("relativehumidity")) {
							String relativeHumidity = jsonObj
									.getString("relativehumidity");
							weather.relativeHumidity = relativeHumidity;
						}
						// 风力
						if (jsonObj.has("windpower")) {
							String windPower = jsonObj.getString("windpower");
							weather.windPower = windPower;
						}
						// 发布日期
						if (jsonObj.has("publishdate")) {
							String publishDate = jsonObj
									.getString("publishdate");
							weather.publishDate = publishDate;
						}
						// 湿度
						if (jsonObj.has("humidity")) {
							String humidity = jsonObj.getString("humidity");
							weather.humidity = humidity;
						}
						// 预测日期
						if (jsonObj.has("forcastdate")) {
							String forcastDate = jsonObj
									.getString("forcastdate");
							weather.forcastDate = forcastDate;
						}
						if (jsonObj.has("day")) {
							String day = jsonObj.getString("day");
							weather.day = day;
						}
						if (jsonObj.has("rtweather")) {
							String rtweather = jsonObj.getString("rtweather");
							weather.rtweather = rtweather;
						}
						if (jsonObj.has("weather")) {
							String weatherS = jsonObj.getString("weather");
							weather.weather = weatherS;
						}
						if (jsonObj.has("weatheralert")) {
							// Alerts are appended to weather.warningList in array order; each
							// copies title, publicDate, alertDetail and alertLevelType, and stores
							// the type key as alertType.
							JSONArray jsonAryWeather = jsonObj.getJSONArray("weatheralert");
							for (int j = 0; j < jsonAryWeather.length(); j++) {
								JSONObject jsonObjWeather = jsonAryWeather.getJSONObject(j);
								WarningObject wo = new WarningObject();
								if (jsonObjWeather.has("title")) {
									wo.title = jsonObjWeather.getString("title");
								}
								if (jsonObjWeather.has("publicDate")) {
									wo.publicDate = jsonObjWeather.getString("publicDate");
								}
								if (jsonObjWeather.has("alertDetail")) {
									wo.alertDetail = jsonObjWeather.getString("alertDetail");
								}
								if (jsonObjWeather.has("alertLevelType")) {
									wo.alertLevelType = jsonObjWeather.getString("alertLevelType");
								}
								if (jsonObjWeather.has("type")) {
									wo.alertType = jsonObjWeather.getString("type");
								}
								weather.warningList.add(wo);
							}
						}
						if (jsonObj.has("weathernotice")) {
							// Notices use the same WarningObject as alerts but also read url and
							// data, and go into notificationList instead of warningList.
							JSONArray jsonAryNotice = jsonObj.getJSONArray("weathernotice");
							for (int j = 0; j < jsonAryNotice.length(); j++) {
								JSONObject jsonObjNotice = jsonAryNotice.getJSONObject(j);
								WarningObject wo = new WarningObject();
								if (jsonObjNotice.has("title")) {
									wo.title = jsonObjNotice.getString("title");
								}
								if (jsonObjNotice.has("publicDate")) {
									wo.publicDate = jsonObjNotice.getString("publicDate");
								}
								if (jsonObjNotice.has("alertDetail")) {
									wo.alertDetail = jsonObjNotice.getString("alertDetail");
								}
								if (jsonObjNotice.has("alertLevelType")) {
									wo.alertLevelType = jsonObjNotice.getString("alertLevelType");
								}
								if (jsonObjNotice.has("type")) {
									wo.alertType = jsonObjNotice.getString("type");
								}
								if (jsonObjNotice.has("url")) {
									wo.url = jsonObjNotice.getString("url");
								}
								if (jsonObjNotice.has("data")) {
									wo.data = jsonObjNotice.getString("data");
								}
								weather.notificationList.add(wo);
							}
						}
						// The pollutant values co, no2, so2, o3 and pm10 are kept as the raw
						// strings from the reply, with no numeric conversion.
						if (jsonObj.has("co")) {
							String co = jsonObj.getString("co");
							weather.co = co;
						}
						if (jsonObj.has("no2")) {
							String no2 = jsonObj.getString("no2");
							weather.no2 = no2;
						}
						if (jsonObj.has("so2")) {
							String so2 = jsonObj.getString("so2");
							weather.so2 = so2;
						}
						if (jsonObj.has("o3")) {
							String o3 = jsonObj.getString("o3");
							weather.o3 = o3;
						}
						if (jsonObj.has("pm10")) {
							String pm10 = jsonObj.getString("pm10");
							weather.pm10 = pm10;
						}
						// The rt-prefixed keys fill fields separate from winddirection, windpower
						// and relativehumidity, so both sets can coexist on one object.
						if (jsonObj.has("rtwinddirection")) {
							String rtwinddirection = jsonObj.getString("rtwinddirection");
							weather.rtWindDirection = rtwinddirection;
						}
						if (jsonObj.has("rtwindpower")) {
							String rtwindpower = jsonObj.getString("rtwindpower");
							weather.rtWindPower = rtwindpower;
						}
						if (jsonObj.has("rtrelativehumidity")) {
							String rtrelativehumidity = jsonObj.getString("rtrelativehumidity");
							weather.rtRelativeHumidity = rtrelativehumidity;
						}
					}
				}
			}
		} catch (Exception e) {
			// Catches every exception, including runtime ones from the inner loops, so the method
			// never throws; the returned result may hold a partly parsed entry.
			e.printStackTrace();
		}
		return resultData;
	}

	public static final class ResultDataObject extends ResponseBody {
		/**
		 * Holds the last noticelist entry parsed, or null when none was.
		 */
		public WeatherObject data = null;
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String regionName;
			public String uid;
			public String publishDate;
			public String type;
			public String dayFlag;
		}

		/**
		 * The method path and version are fixed here; this body has no setApi to change them.
		 */
		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/push/queryWeatherNotice";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		/**
		 * Argument names differ from the fields they fill: regionname goes to regionName and
		 * publicdate to publishDate; returns this for chaining.
		 */
		public MyRequestBody setParameter(String regionname, String uid,
				String publicdate, String type, String dayFlag) {
			parameter.regionName = regionname;
			parameter.uid = uid;
			parameter.publishDate = publicdate;
			parameter.type = type;
			parameter.dayFlag = dayFlag;
			return this;
		}

	}

}
