package com.cmcc.nqweather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.util.WeatherQueryUtil;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test state: a user past the guide who has picked one city (as CityListActivity stores it) and whose
 * weather the app has fetched from the stand-in server (WeatherQueryUtil, as the home screen does).
 */
final class CityWeather {

	static final String CITY = "海淀-北京";

	static final String SHOW_NAME = "海淀";

	private CityWeather() {
	}

	static StubServer server() throws Exception {
		return StubServer.shared();
	}

	/**
	 * Each test is a fresh install in the same JVM: static state the app keeps for the life of its
	 * process is reset as a new process would have it (LunarDBHelper unzips its database once per process).
	 */
	static void newProcess() throws Exception {
		java.lang.reflect.Field unzipped = com.cmcc.nqweather.db.LunarDBHelper.class.getDeclaredField("mIsUnzip");
		unzipped.setAccessible(true);
		unzipped.setBoolean(null, false);
	}

	/** Picks the city (and makes it current) without fetching its weather. */
	static Context pick(String city, String showName, String regionId) throws Exception {
		newProcess();
		Context ctx = RuntimeEnvironment.getApplication();
		DBHelper db = new DBHelper(ctx);
		db.createTable();
		ContentValues values = new ContentValues();
		values.put("regionName", city);
		values.put("showName", showName);
		values.put("regionId", regionId);
		db.insert("selected_city", values);
		db.close();
		ctx.getSharedPreferences("nqweather", 0).edit().putBoolean("is_first_guide", false)
				.putString("currentCity", city).putString("currentCityShowName", showName).commit();
		Globals.sCurrentCity = city;
		Globals.sCurrentCityShowName = showName;
		Globals.sSelectedCityIndex = 0;
		return ctx;
	}

	/** Picks the city and fetches its weather through the app. */
	static Context fetched(String city, String showName, String regionId) throws Exception {
		server();
		Context ctx = pick(city, showName, regionId);
		final int[] calls = { 0 };
		new WeatherQueryUtil(ctx).updateWeather(city, new WeatherQueryUtil.OnUpdateWeatherListener() {
			@Override
			public void onUpdateFinished(boolean ok) {
				calls[0]++;
			}
		});
		// The listener runs once when the reply arrives and once more when the rows are written.
		Screens.waitFor(() -> calls[0] >= 2);
		return ctx;
	}

	static Context fetched() throws Exception {
		return fetched(CITY, SHOW_NAME, "110108");
	}

	/** A column of today's weather row of the city. */
	static String today(String city, String column) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor c = db.query("weather", null, "regionName=? and day=?", new String[] { city, "今天" }, null);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		} finally {
			c.close();
			db.close();
		}
	}
}
