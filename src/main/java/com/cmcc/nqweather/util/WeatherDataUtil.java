/*
 * Static read helpers over the local weather database: each opens its own DBHelper, queries one
 * table, copies what it needs, and closes the cursor and helper before returning. The list methods
 * return null rather than an empty list when the table has no rows. The two weather lookups read
 * the first row for today of a region, ordered by forcastDate, and fall back to 0 or null when
 * there is none.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.RegionObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据库天气数据的工具类
 * */
public class WeatherDataUtil {

	public static List<RegionObject> getSelectedCity(Context context) {
		List<RegionObject> resultList = null;
		DBHelper db = new DBHelper(context);
		Cursor c = db.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
		if (c.moveToFirst()) {
			resultList = new ArrayList<RegionObject>();
			do {
				RegionObject regionObject = new RegionObject();
				String id = c.getString(c.getColumnIndex("regionId"));
				String city = c.getString(c.getColumnIndex("regionName"));
				String showName = c.getString(c.getColumnIndex("showName"));
				regionObject.id = id;
				regionObject.name = city;
				regionObject.showName = showName;
				// The located city, if present, is moved to the front; for example, rows A, B, C
				// with located city B give B, A, C.
				if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(city)) {
					resultList.add(0, regionObject);
				} else {
					resultList.add(regionObject);
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return resultList;
	}
	
	public static List<String> getRecommendCityId(Context context) {
		List<String> resultList = null;
		DBHelper db = new DBHelper(context);
		db.createTable();
		Cursor c = db.query("recommend_city", DBHelper.RECOMMEND_CITY_PROJECTION, null, null, null);
		if (c.moveToFirst()) {
			resultList = new ArrayList<String>();
			do {
				String regionId = c.getString(c.getColumnIndex("_id"));
				resultList.add(regionId);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return resultList;
	}
	
	public static long getUpdateTime(Context context, String regionName) {
		long updateTime = 0;
		DBHelper db = new DBHelper(context);
		// Only the first row's updateTime is read, and 0 means the region has no row for today.
		Cursor cursor = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {regionName, "今天"}, "forcastDate");
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return updateTime;
	}
	
	public static String getPublishTime(Context context, String regionName) {
		String publishTime = null;
		DBHelper db = new DBHelper(context);
		Cursor cursor = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {regionName, "今天"}, "forcastDate");
		LogUtil.d("WeatherDataUtil.getPublishTime()", "cusor:" + (cursor==null?"null":cursor.getCount()));
		// Null is returned when the region has no row for today; VoiceBroadcastUtil treats that as
		// having no weather to broadcast.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
			LogUtil.d("WeatherDataUtil.getPublishTime()", publishTime + "");
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return publishTime;
	}
}
