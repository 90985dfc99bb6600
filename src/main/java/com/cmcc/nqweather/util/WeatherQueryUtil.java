/*
 * Fetches a region's weather and its city-card links from the server, stores the weather in the
 * local database and reports the outcome to a listener. updateWeather sends two independent JSON
 * requests and then an ads query. The weather reply, if it holds a non-empty day list, starts
 * InsertDbAsyncTask, which calls the insert helpers off the main thread in a fixed order; each
 * helper clears that region's rows before writing. insertWeatherToDb fills publishDates and
 * insertIndex reads it by position, so that order matters. The listener hears false from the
 * callback or true from the task.
 */
package com.cmcc.nqweather.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.IndexObject;
import com.cmcc.nqweather.model.SunriseAnSunset;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.Weather24Hour;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.CityCardParse;
import com.cmcc.nqweather.parser.WeatherParser;
import com.cmcc.nqweather.task.CityCardAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeatherQueryUtil {
	private final String TAG = "WeatherQueryUtil";

	private Context mContext;
	/**
	 * Overwritten by each updateWeather call and read only when a reply or the task finishes, so a
	 * later call also receives the outcome of an earlier request still in flight.
	 */
	private OnUpdateWeatherListener mListener;
	/**
	 * Holds each day's forcastDate in list order; insertWeatherToDb rebuilds it and insertIndex
	 * pairs index lists with it by position.
	 */
	private List<String> publishDates = new ArrayList<String>();

	public WeatherQueryUtil(Context context) {
		mContext = context;
	}

	public void updateWeather(final String regionName,
			final OnUpdateWeatherListener listener) {
		LogUtil.e(TAG, "updateWeather() 获取【" + regionName + "】的天天气数据和城市名片。。。");
		mListener = listener;
		HttpRequest request = new HttpRequest();
		WeatherParser.MyRequestBody body = new WeatherParser.MyRequestBody();
		// Every "L" is removed for the request only; the unchanged regionName stays the key for
		// the database rows.
		String rname = regionName.replace("L", "");
		body.setParameter(rname);
		AQueryUtil mAq = new AQueryUtil(mContext);
		// Sent without waiting for a reply; the city-card request below is sent right after, so
		// the two callbacks can arrive in either order.
		request.excuteJson(AppConstants.SERVER_URL, body, mAq,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						
						if (response != null) {
							WeatherParser paser = new WeatherParser(response);
							if ("2000"
									.equals(paser.getResponse().mHeader.respCode)) {
								// A "2000" reply with a null body or an empty day list takes the
								// no-data branch and reports false.
								if (paser.getResponse().mBody != null
										&& paser.getResponse().mBody.weatherListData != null
										&& !paser.getResponse().mBody.weatherListData.isEmpty()) {
									// The listener gets onUpdateFinished(true) from onPostExecute
									// once the insert task has written the rows.
									InsertDbAsyncTask task = new InsertDbAsyncTask(
											paser, regionName);
									task.execute();
								} else {
									// 成功-但“天天气”为空
									ToastUtil.show(mContext, R.string.noWeatherData);
									if (mListener != null) {
										mListener.onUpdateFinished(false);
									}
									LogUtil.e(TAG, "updateWeather()--> 请求天气数据成功-但无数据");
								}
							} else {
								// The server's own description is shown when present, otherwise a
								// generic connection error; both report false.
								if (!TextUtils
										.isEmpty(paser.getResponse().mHeader.respDesc)) {
									ToastUtil.show(mContext,
											paser.getResponse().mHeader.respDesc);
									LogUtil.e(TAG, "updateWeather()-->paser.getResponse().mHeader.respDesc");
									if (mListener != null) {
										mListener.onUpdateFinished(false);
									}
								} else {
									ToastUtil.show(mContext,
											R.string.connectionError);
									if (mListener != null) {
										mListener.onUpdateFinished(false);
									}
								}
							}
						} else {
							// 服务器无数据返回
							ToastUtil.show(mContext, R.string.connectionError);
							if (mListener != null) {
								mListener.onUpdateFinished(false);
							}
							LogUtil.e(TAG, "updateWeather()-->无数据返回");
						}
					}
				});
		String r = regionName;
		// Any name that contains 台北市 is reduced to exactly that name for the city-card request.
		if (r.contains("台北市")) {
			r = "台北市";
		}

		final String _regionName = r.replace("L", "");

		AQueryUtil aQuery = new AQueryUtil(mContext);
		CityCardParse.MyRequestBody mBody = new CityCardParse.MyRequestBody();
		// Screen area in pixels, for example 1080 × 1920 = 2073600.
		mBody.setParameter(_regionName, AppUtil.deviceWidthPX(mContext)
				* AppUtil.deviceHeightPX(mContext));
		request.excuteJson(AppConstants.SERVER_URL, mBody, aQuery,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object != null) {
							CityCardParse paser = new CityCardParse(object);
							if ("2000"
									.equals(paser.getResponse().mHeader.respCode)
									&& paser.getResponse().mBody != null) {
								String[] link = paser.getResponse().mBody.link;
								// With no links nothing is deleted or fetched, so stored cards
								// stay as they were.
								if (link != null) {
									String _city = "";
									// Keeps only the text after the first "-", then ensures a
									// trailing 市: "广东-广州" becomes "广州", then "广州市".
									if (_regionName.contains("-")) {
										_city = _regionName.substring(
												_regionName.indexOf("-") + 1,
												_regionName.length());
									} else {
										_city = _regionName;
									}
									String s = "";
									if (_city.endsWith("市")) {
										s = _city;
									} else {
										s = _city.concat("市");
									}
									DBCityCardsManager manager = new DBCityCardsManager(mContext);
									// Old cards for that city are removed before the task
									// downloads new ones; the task is given the original
									// regionName, not s.
									manager.delete(s);
									CityCardAsyncTask mAsyncTask = new CityCardAsyncTask(mContext, regionName);
        							mAsyncTask.execute(link);
								}
							}
						}
					}
				});
		
		//广告
		AdsQueryUtil.queryAds(mContext, _regionName);
	}

	/**
	 * 1、专门处理插入列表数据<br>
	 * 2、主线程不会卡
	 */
	class InsertDbAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		private static final int PARSE_SUCCESS = 0;
		private String mRegionName = null;
		private WeatherParser mParser = null;
		
		public InsertDbAsyncTask(WeatherParser parser, String regionName) {
			mRegionName = regionName;
			mParser = parser;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// insertWeatherToDb must run before insertIndex, which reads publishDates, and
			// insertIndex must run before insertIndexToDb, because insertIndex deletes every
			// city_index row of the region. An exception skips every later step.
			try {
				
				insertWeatherToDb(mParser.getResponse().mBody.weatherListData,
						mRegionName);
				
			
				insertIndex(mParser.getResponse().mBody.sixDaysIndexData,
						mRegionName);
				insertIndexToDb(mParser.getResponse().mBody.indexListData,
						mRegionName);
				insert24HourDate2db(
						mParser.getResponse().mBody.weather24Hours,
						mRegionName);
				insertSunriseAnSunset(
						mParser.getResponse().mBody.sunriseAnSunset,
						mRegionName);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returned whether or not a step threw, so onPostExecute always reports true.
			return PARSE_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A cancelled task tells the listener nothing.
			if (isCancelled()) {
				return;
			}
			if (mListener != null) {
				mListener.onUpdateFinished(true);
			}
		}
	}

	/**
	 * Called once per weather request: false for a missing, failed or empty reply, true after the
	 * insert task ends.
	 */
	public interface OnUpdateWeatherListener {
		void onUpdateFinished(boolean success);
	};

	private void insertWeatherToDb(List<WeatherObject> weatherAry,
			String regionName) {
		if(publishDates!=null){
			publishDates.clear();
		}
		long updateTime = System.currentTimeMillis();
		DBHelper db = new DBHelper(mContext);
		// Old weather and warning rows for the region go first; every new row shares one
		// updateTime.
		db.delete("weather",
				"regionName=?",
				new String[] { regionName });
		db.delete("warning", "regionName=?",
				new String[] { regionName });
		for (int i = 0; i < weatherAry.size(); i++) {
			WeatherObject weatherObj = weatherAry.get(i);
			publishDates.add(weatherObj.forcastDate);
			
			ContentValues cv = new ContentValues();
			cv.put("airAqi", weatherObj.airAqi);
			cv.put("airQuality", weatherObj.airQuality);
			cv.put("publishDateTime", weatherObj.publishDateTime);
			cv.put("airQualityDesc", weatherObj.airQualityDesc);
			cv.put("currentTemp", weatherObj.currentTemp);
			cv.put("forcastDate", weatherObj.forcastDate);
			cv.put("highTemp", Integer.valueOf(weatherObj.highTemp));
			cv.put("humidity", weatherObj.humidity);
			cv.put("lowTemp", Integer.valueOf(weatherObj.lowTemp));
			cv.put("lunar", weatherObj.lunar);
			cv.put("pm", weatherObj.pm25);
			cv.put("publishTime", weatherObj.publishDate);
			cv.put("regionName", regionName);
			cv.put("relativeHumidity", weatherObj. relativeHumidity);
			cv.put("temperature", weatherObj.temperature);
			cv.put("weather", weatherObj.weather);
			cv.put("weatherSign", Integer.valueOf(weatherObj.weatherSign));
			cv.put("windDirection", weatherObj.windDirection);
			cv.put("windPower", weatherObj.windPower);
			cv.put("day", weatherObj.day);
			// Stored as a decimal string of milliseconds.
			cv.put("updateTime", updateTime + "");
			cv.put("rtweather", weatherObj.rtweather);
			cv.put("co", weatherObj.co);
			cv.put("no2", weatherObj.no2);
			cv.put("so2", weatherObj.so2);
			cv.put("o3", weatherObj.o3);
			cv.put("pm10", weatherObj.pm10);
			cv.put("rtWindDirection", weatherObj.rtWindDirection);
			cv.put("rtWindPower", weatherObj.rtWindPower);
			cv.put("rtRelativeHumidity", weatherObj.rtRelativeHumidity);

			// Each warning row points back to its day through the row id returned here.
			long weatherId = db.insert("weather",
					cv);
			for (int j = 0; j < weatherObj.warningList.size(); j++) {
				// The same ContentValues is reused, so it is cleared to keep weather columns out
				// of warning rows.
				cv.clear();
				WarningObject warningObj = weatherObj.warningList.get(j);
				cv.put("title", warningObj.title);
				cv.put("publicDate", warningObj.publicDate);
				cv.put("alertDetail", warningObj.alertDetail);
				cv.put("alertLevelType", warningObj.alertLevelType);
				cv.put("weather_id", weatherId);
				cv.put("regionName", regionName);
				db.insert("warning", cv);
			}
		}
		db.close();
	}

	private void insert24HourDate2db(ArrayList<Weather24Hour> weather24Hours,
			String regionName) {
		LogUtil.i(TAG, "24小时天气入库");
		DBHelper db = new DBHelper(mContext);
		// The delete runs even for a null or empty list, leaving the region with no hourly rows.
		db.delete("weather_24hour",
				"regionName = ?",
				new String[] { regionName });
		if (weather24Hours != null && weather24Hours.size() > 0) {
			int size = weather24Hours.size();
			for (int i = 0; i < size; i++) {
				Weather24Hour weather24Hour = weather24Hours.get(i);
				ContentValues cv = new ContentValues();
				cv.put("regionName", regionName);
				cv.put("forcastdate",
						weather24Hour.forcastdate);
				cv.put("humidity", weather24Hour.humidity);
				cv.put("temperature",
						weather24Hour.temperature);
				cv.put("weather", weather24Hour.weather);
				cv.put("weathersign",
						weather24Hour.weathersign);
				cv.put("winddirection",
						weather24Hour.winddirection);
				cv.put("windpower", weather24Hour.windpower);
				db.insert("weather_24hour", cv);
			}
		}
		db.close();
	}

	private void insertSunriseAnSunset(SunriseAnSunset sun, String regionName) {
		LogUtil.i(TAG, "24小时天气入库");
		DBHelper db = new DBHelper(mContext);
		db.delete("weather_sunrise_sunset",
				"regionName = ?",
				new String[] { regionName });
		if (sun != null) {
			ContentValues cv = new ContentValues();
			// The region name is written both as city and as regionName.
			cv.put("city", regionName);
			cv.put("province", sun.PROVINCE);
			cv.put("pub_date", sun.PUB_DATE);
			cv.put("regionName", regionName);
			cv.put("sundown", sun.SUNDOWN);
			cv.put("sunup", sun.SUNUP);
			db.insert("weather_sunrise_sunset", cv);
		}
		db.close();
	}

	private void insertIndexToDb(List<IndexObject> lifeAry, String regionName) {
		// A null list returns before opening the database; nothing is deleted here, since
		// insertIndex has already cleared the table.
		if (lifeAry == null) {
			return;
		}
		long updateTime = System.currentTimeMillis();
		DBHelper db = new DBHelper(mContext);
		int count = 0;
		for (IndexObject indexObj : lifeAry) {
			// Only the first entry of type 3 is written, then the loop stops; its date and weekday
			// come from the current time, not from a forecast date.
			if (indexObj.indextype == 3) {
				ContentValues cv = new ContentValues();
				cv.put("regionName", regionName);
				cv.put("indexType", indexObj.indextype);
				cv.put("indexName", indexObj.indexname);
				cv.put("summary", indexObj.summary);
				cv.put("content", indexObj.content);
				cv.put("praise", indexObj.praise);
				cv.put("setback", indexObj.setback);
				cv.put("updateTime", updateTime);
				cv.put("date", DateUtil.getcurrentTime());
				cv.put("weekday", DateUtil.getWeekDayByTime());
				db.insert("city_index", cv);
				break;
			} 
			count++;
		}

		db.close();
	}

	private void insertIndex(List<ArrayList<IndexObject>> lifeAry,
			String regionName) {
		long updateTime = System.currentTimeMillis();

		DBHelper db = new DBHelper(mContext);
		// Cleared even when lifeAry is null.
		db.delete("city_index", "regionName=?",
				new String[] { regionName });

		if (lifeAry != null) {
			int count = 0;
			String date = null;
			String weekDay = null;
			// An exception, such as more index lists than publishDates, ends the loop silently;
			// rows already written stay and the database is still closed.
			try {
				for (ArrayList<IndexObject> indexs : lifeAry) {
					// List i gets the i-th weather day's date: with six index lists and seven
					// days, dates 0 to 5 are used.
					date = publishDates.get(count);
					weekDay = DateUtil.getWeekDayByTime(date);
					for (IndexObject indexObj : indexs) {
						ContentValues cv = new ContentValues();
						cv.put("regionName", regionName);
						cv.put("indexType", indexObj.indextype);
						cv.put("indexName", indexObj.indexname);
						cv.put("summary", indexObj.summary);
						cv.put("content", indexObj.content);
						cv.put("praise", indexObj.praise);
						cv.put("setback", indexObj.setback);

						cv.put("updateTime", updateTime);
						cv.put("date", date);
						cv.put("weekday", weekDay);
						db.insert("city_index", cv);
					}
					count++;
				}
			} catch (Exception e) {
			}
		}
		db.close();
	}

}
