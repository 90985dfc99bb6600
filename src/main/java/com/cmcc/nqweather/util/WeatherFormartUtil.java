/*
 * Reads cached weather rows for a city from the local "weather" table into WeatherObject instances
 * and turns their raw text into display values. getSelectedCityWeather returns every row for the
 * city, while getSelectedCityCurrWeather returns only the row whose day is "今天".
 * convertWeatherList runs convertWeather on each item, reformats its date and relabels its day.
 * convertWeather splits "转" descriptions into two halves and maps them to icon codes through
 * covertToWeatherSign. It also reduces the wind power and direction strings to numeric codes,
 * overwriting windPower and windDirection in place; the class keeps no state between calls.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.WeatherObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherFormartUtil {

	/**
	 * 获取数据库查询选中城市的天气
	 * @param selectedCity 传入已选中的城市
	 */
	public static List<WeatherObject> getSelectedCityWeather(String selectedCity,
			Context mContext) {
		// Opens a new helper on every call and closes it before returning, so no connection
		// outlives the method.
		DBHelper db = new DBHelper(mContext);
		Cursor cursor = db.query("weather", DBHelper.WEATHER_PROJECTION,
				"regionName=?", new String[] { selectedCity }, "forcastDate");
		// Stays null when no row matches, so callers get null rather than an empty list and must
		// check for it before passing the result to convertWeatherList, which calls size() on it.
		List<WeatherObject> temp = null;
		if (cursor.moveToFirst()) {
			temp = new ArrayList<WeatherObject>();
			// Builds one WeatherObject per row, using the row count as the bound and advancing
			// with moveToNext at the end of each pass.
			for (int j = 0; j < cursor.getCount(); j++) {
				WeatherObject info = new WeatherObject();
				info.regionName = cursor.getString(cursor.getColumnIndex("regionName"));
				info.forcastDate = cursor.getString(cursor.getColumnIndex("forcastDate"));
				info.currentTemp = cursor.getString(cursor.getColumnIndex("currentTemp"));
				info.relativeHumidity = cursor.getString(cursor.getColumnIndex("relativeHumidity"));
				info.airQuality = cursor.getString(cursor.getColumnIndex("airQuality"));
				info.weather = cursor.getString(cursor.getColumnIndex("weather"));
				info.weatherSign = cursor.getInt(cursor.getColumnIndex("weatherSign"));
				info.temperature = cursor.getString(cursor.getColumnIndex("temperature"));
				info.highTemp = cursor.getInt(cursor.getColumnIndex("highTemp"));
				info.lowTemp = cursor.getInt(cursor.getColumnIndex("lowTemp"));
				info.humidity = cursor.getString(cursor.getColumnIndex("humidity"));
				info.windDirection = cursor.getString(cursor.getColumnIndex("windDirection"));
				info.windPower = cursor.getString(cursor.getColumnIndex("windPower"));
				// The publishDate field is filled from the column named publishTime.
				info.publishDate = cursor.getString(cursor.getColumnIndex("publishTime"));
				info.day = cursor.getString(cursor.getColumnIndex("day"));
				info.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
				info.rtweather = cursor.getString(cursor.getColumnIndex("rtweather"));
				info.lunar = cursor.getString(cursor.getColumnIndex("lunar"));
				info.co = cursor.getString(cursor.getColumnIndex("co"));
				info.no2 = cursor.getString(cursor.getColumnIndex("no2"));
				info.so2 = cursor.getString(cursor.getColumnIndex("so2"));
				// pm25 is read from the column named "pm".
				info.pm25 = cursor.getString(cursor.getColumnIndex("pm"));
				info.airQualityDesc = cursor.getString(cursor.getColumnIndex("airQualityDesc"));
				info.airAqi = cursor.getString(cursor.getColumnIndex("airAqi"));
				info.o3 = cursor.getString(cursor.getColumnIndex("o3"));
				info.pm10 = cursor.getString(cursor.getColumnIndex("pm10"));

				//设置原始的风向和风力信息
				info.windDirectionOrg = cursor.getString(cursor.getColumnIndex("windDirection"));
				info.windPowerOrg = cursor.getString(cursor.getColumnIndex("windPower"));

				//设置实时风况信息
				info.rtWindDirection = cursor.getString(cursor.getColumnIndex("rtWindDirection"));
				info.rtWindPower = cursor.getString(cursor.getColumnIndex("rtWindPower"));
				info.rtRelativeHumidity = cursor.getString(cursor.getColumnIndex("rtRelativeHumidity"));

				temp.add(info);

				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return temp;
	}

	/**
	 * 获取已选城市当前的天气信息
	 * @param selectedCity 已选中的城市
	 */
	public static WeatherObject getSelectedCityCurrWeather(String selectedCity,
			Context mContext) {
		DBHelper db = new DBHelper(mContext);
		// Adding day=今天 to the filter narrows the result to today's row; if several match, only
		// the first is used.
		Cursor cursor = db.query("weather", DBHelper.WEATHER_PROJECTION,
				"regionName=? and day=?", new String[] { selectedCity, "今天" },
				"forcastDate");
		WeatherObject info = null;
		if (cursor != null && cursor.moveToFirst()) {
			info = new WeatherObject();
			info.regionName = cursor.getString(cursor.getColumnIndex("regionName"));
			info.forcastDate = cursor.getString(cursor.getColumnIndex("forcastDate"));
			info.currentTemp = cursor.getString(cursor.getColumnIndex("currentTemp"));
			info.relativeHumidity = cursor.getString(cursor.getColumnIndex("relativeHumidity"));
			info.airQuality = cursor.getString(cursor.getColumnIndex("airQuality"));
			info.weather = cursor.getString(cursor.getColumnIndex("weather"));
			info.weatherSign = cursor.getInt(cursor.getColumnIndex("weatherSign"));
			info.temperature = cursor.getString(cursor.getColumnIndex("temperature"));
			info.highTemp = cursor.getInt(cursor.getColumnIndex("highTemp"));
			info.lowTemp = cursor.getInt(cursor.getColumnIndex("lowTemp"));
			info.humidity = cursor.getString(cursor.getColumnIndex("humidity"));
			info.windDirection = cursor.getString(cursor.getColumnIndex("windDirection"));
			info.windPower = cursor.getString(cursor.getColumnIndex("windPower"));
			info.publishDate = cursor.getString(cursor.getColumnIndex("publishTime"));
			info.day = cursor.getString(cursor.getColumnIndex("day"));
			info.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
			info.rtweather = cursor.getString(cursor.getColumnIndex("rtweather"));
			info.lunar = cursor.getString(cursor.getColumnIndex("lunar"));
			info.co = cursor.getString(cursor.getColumnIndex("co"));
			info.no2 = cursor.getString(cursor.getColumnIndex("no2"));
			info.so2 = cursor.getString(cursor.getColumnIndex("so2"));
			info.pm25 = cursor.getString(cursor.getColumnIndex("pm"));
			info.airQualityDesc = cursor.getString(cursor.getColumnIndex("airQualityDesc"));
			info.airAqi = cursor.getString(cursor.getColumnIndex("airAqi"));
			info.o3 = cursor.getString(cursor.getColumnIndex("o3"));
			info.pm10 = cursor.getString(cursor.getColumnIndex("pm10"));

			//设置原始的风向和风力信息
			info.windDirectionOrg = cursor.getString(cursor.getColumnIndex("windDirection"));
			info.windPowerOrg = cursor.getString(cursor.getColumnIndex("windPower"));

			//设置实时风况信息
			info.rtWindDirection = cursor.getString(cursor.getColumnIndex("rtWindDirection"));
			info.rtWindPower = cursor.getString(cursor.getColumnIndex("rtWindPower"));
			info.rtRelativeHumidity = cursor.getString(cursor.getColumnIndex("rtRelativeHumidity"));

		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		// Null when the city has no row for today.
		return info;
	}
	/**
	 * 将天气信息列表转化成UI显示所需的数据
	 */
	public static List<WeatherObject> convertWeatherList(List<WeatherObject> list) {
		// Changes each element in place and returns the same list object it was given.
		for (int i = 0; i < list.size(); i++) {
			WeatherObject weatherObject = convertWeather(list.get(i));
			Date dateTime = DateUtil.StrToDate(weatherObject.forcastDate);
			weatherObject.forcastDate = DateUtil.formatTime(dateTime, "yyyy/MM/dd");

			//如果是是昨天、今天、前天，则无需修改
			if ( !"前天".equals(weatherObject.day) &&
				!"昨天".equals(weatherObject.day) &&
				!"今天".equals(weatherObject.day)){
				// Only rows not labelled 前天, 昨天 or 今天 get a weekday name, computed from the parsed
				// forecast date.
				weatherObject.day = DateUtil.getWeekDayByTime(dateTime.getTime());
			}
		}
		return list;
	}

	/**
	 * 根据天气描述，分析出天气图标及风力、风向
	 * @param weatherInfo 天气信息
	 * @return 转换后的天气信息
	 */
	public static WeatherObject convertWeather(WeatherObject weatherInfo) {
		// Example: "小雨转晴" gives top "晴" and bottom "小雨", so the top slot holds the later weather.
		// "小雨转" splits to just ["小雨"], because split drops trailing empty strings, so top becomes
		// "".
		if (weatherInfo.weather.contains("转")) {
			String[] temp = weatherInfo.weather.split("转");
			if (temp.length == 1) {
				weatherInfo.weatherTopText = "";
				weatherInfo.weatherButtomText = temp[0];
			} else {
				weatherInfo.weatherTopText = temp[1];
				weatherInfo.weatherButtomText = temp[0];
			}
		} else {
			weatherInfo.weatherTopText = weatherInfo.weather;
			weatherInfo.weatherButtomText = weatherInfo.weather;
		}

		weatherInfo.weatherSignTop = covertToWeatherSign(weatherInfo.weatherTopText);
		weatherInfo.weatherSignButtom = covertToWeatherSign(weatherInfo.weatherButtomText);

		//风力


			if (weatherInfo.windPower.contains("转")) {
				String[] temp = weatherInfo.windPower.split("转", -1);
				int a = 0, b = 0;
				if (temp[0].contains("~")) {
					if ((getFirstNumFromStr(temp[0]) - 2) > 0) {
						a = getFirstNumFromStr(temp[0]) - 2;
					}
				} else {
					if ((getFirstNumFromStr(temp[0]) - 2) > 0) {
						a = getFirstNumFromStr(temp[0]) - 2;
					}
				}
				if (temp[1].contains("~")) {
					if ((getFirstNumFromStr(temp[1]) - 2) > 0) {
						b = getFirstNumFromStr(temp[1]) - 2;
					}
				} else {
					if ((getFirstNumFromStr(temp[1]) - 2) > 0) {
						b = getFirstNumFromStr(temp[1]) - 2;
					}
				}

				if (a > b) {
					weatherInfo.windPowerTopText = temp[0];
					weatherInfo.windPowerButtomText = temp[1];
					weatherInfo.windPower = a + "";
				} else {
					weatherInfo.windPowerTopText = temp[1];
					weatherInfo.windPowerButtomText = temp[0];
					weatherInfo.windPower = b + "";
				}

				weatherInfo.windViewText = weatherInfo.windPowerTopText;
			} else {
				weatherInfo.windPowerTopText = weatherInfo.windPower.trim();
				weatherInfo.windPowerButtomText = weatherInfo.windPower.trim();
				// An empty value or "微风" becomes code "0", is shown as 微风, and gets the view text
				// "<3".
				if (weatherInfo.windPowerTopText.equals("微风") ||
						TextUtils.isEmpty(weatherInfo.windPowerTopText)) {
					weatherInfo.windPower = "0";
					weatherInfo.windPowerTopText = "微风";
					weatherInfo.windPowerButtomText = "微风";
					weatherInfo.windViewText = "<3";
				} else {
					int temp = 0;

					if (weatherInfo.windPowerTopText.contains("~")) {
						// Example: "4~5级" gives 4-2=2, so windPower becomes "2". "2级" or any text
						// not starting with a digit gives "0".
						if ((getFirstNumFromStr(weatherInfo.windPowerTopText) - 2) > 0) {
							temp = getFirstNumFromStr(weatherInfo.windPowerTopText) - 2;
						}
					} else {
						if ((getFirstNumFromStr(weatherInfo.windPowerTopText) - 2) > 0) {
							temp = getFirstNumFromStr(weatherInfo.windPowerTopText) - 2;
						}
					}

					weatherInfo.windPower = temp + "";
					weatherInfo.windViewText = weatherInfo.windPowerTopText;
				}
			}

			//风向
			if(!TextUtils.isEmpty(weatherInfo.rtWindDirection)){
				// A real-time direction, when present, replaces the forecast direction before it
				// is parsed.
				weatherInfo.windDirection = weatherInfo.rtWindDirection;
			}
			// For a change of direction only the later part is kept: "东风转南风" becomes "南风".
			if (weatherInfo.windDirection.contains("转")) {
				String[] temp = weatherInfo.windDirection.split("转", -1);
				weatherInfo.windDirection = temp[1];
				weatherInfo.windDirectionButtomText = temp[1];
			} else {
				weatherInfo.windDirectionButtomText = weatherInfo.windDirection;
				weatherInfo.windDirection = weatherInfo.windDirection;
			}

			// At this point windDirection and windDirectionButtomText hold the same string, so
			// either can be compared. The eight named directions map to "1" through "8"; anything
			// else becomes "0" and is labelled 无持续风向.
			if (weatherInfo.windDirectionButtomText.equals("东风")) {
				weatherInfo.windDirection = "3";
			} else if (weatherInfo.windDirection.equals("南风")) {
				weatherInfo.windDirection = "4";
			} else if (weatherInfo.windDirection.equals("西风")) {
				weatherInfo.windDirection = "1";
			} else if (weatherInfo.windDirection.equals("北风")) {
				weatherInfo.windDirection = "2";
			} else if (weatherInfo.windDirection.equals("东南风")) {
				weatherInfo.windDirection = "8";
			} else if (weatherInfo.windDirection.equals("东北风")) {
				weatherInfo.windDirection = "7";
			} else if (weatherInfo.windDirection.equals("西南风")) {
				weatherInfo.windDirection = "6";
			} else if (weatherInfo.windDirection.equals("西北风")) {
				weatherInfo.windDirection = "5";
			} else {
				weatherInfo.windDirection = "0";
				weatherInfo.windDirectionButtomText = "无持续风向";
			}

		return weatherInfo;
	}

	/**
	 * The first keyword found, in the order below, wins. For example, "雨夹雪" yields 4, because 雨 is
	 * tested before 雪. Text with no listed keyword yields 2, and the initial 4 is always
	 * overwritten.
	 */
	public static int covertToWeatherSign(String weather) {
		int sign = 4;
		if (weather.contains("雨")) {
			sign = 4;
		} else if (weather.contains("雪")) {
			sign = 6;
		} else if (weather.contains("沙")) {
			sign = 7;
		} else if (weather.contains("晴")) {
			sign = 1;
		} else if (weather.contains("阴")) {
			sign = 3;
		} else if (weather.contains("雾")) {
			sign = 5;
		} else if (weather.contains("云")) {
			sign = 2;
		} else if (weather.contains("霾")) {
			sign = 8;
		} else if (weather.contains("飑")) {
			sign = 3;
		} else if (weather.contains("龙卷风")) {
			sign = 7;
		} else if (weather.contains("浮尘")) {
			sign = 7;
		} else if (weather.contains("冰雹")) {
			sign = 4;
		} else {
			sign = 2;
		}
		return sign;
	}
	/**
	 * 返回字符串中全部数字拼接成的数字
	 */
	private static int getNumFromStr(String str) {
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		String num = p.matcher(str).replaceAll("").trim();
		return TextUtils.isDigitsOnly(num) ? Integer.parseInt(num) : 0;
	}

	/**
	 * 返回字符串开头的数字，没有则返回0
	 */
	private static int getFirstNumFromStr(String str) {
		// "\d*" can match the empty string, so the first match always starts at index 0. Only
		// digits at the very start count: "12级" gives 12, while "级12" or " 3级" gives 0.
		String regex = "\\d*";
		int a = 0;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		if (m.find()) {
			if (!"".equals(m.group())) {
				a = Integer.parseInt(m.group());
			}
		}
		return a;
	}

	//如果是转天气，只取前面的一种天气描述
	public static String getShortWeather(String weather){
		if(!TextUtils.isEmpty(weather)){
			// Only descriptions longer than 7 characters are cut, so "多云转晴" stays whole. Null or
			// empty input is returned as is.
			if(weather.length() > 7 && weather.contains("转")){
				weather = weather.split("转")[0];
			}
		}

		return weather;
	}

	//处理风力有些非正规的情况。。。
	public static String convertWindPower(String windPower){
		String power = "";

		if (windPower.contains("转")) {
			String[] temp = windPower.split("转", -1);
			int a = 0, b = 0;
			if (temp[0].contains("~")) {
				if ((getFirstNumFromStr(temp[0]) - 2) > 0) {
					a = getFirstNumFromStr(temp[0]) - 2;
				}
			} else {
				if ((getFirstNumFromStr(temp[0]) - 2) > 0) {
					a = getFirstNumFromStr(temp[0]) - 2;
				}
			}

			if (temp[1].contains("~")) {
				if ((getFirstNumFromStr(temp[1]) - 2) > 0) {
					b = getFirstNumFromStr(temp[1]) - 2;
				}
			} else {
				if ((getFirstNumFromStr(temp[1]) - 2) > 0) {
					b = getFirstNumFromStr(temp[1]) - 2;
				}
			}

			if (a > b) {
				power =  temp[0];
			} else {
				power = temp[1];
			}}else
		{
			power = windPower;
		}

		return power;
	}
}
