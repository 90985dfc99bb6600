package com.cmcc.nqweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.FlowDBHelper;
import com.cmcc.nqweather.util.WeatherQueryUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Test state: a user past the guide who has picked one city (as CityListActivity stores it) and whose
 * weather the app has fetched from the stand-in server (WeatherQueryUtil, as the home screen does).
 */
public final class CityWeather {

	public static final String CITY = "海淀-北京";

	public static final String SHOW_NAME = "海淀";

	private CityWeather() {
	}

	public static StubServer server() throws Exception {
		return StubServer.shared();
	}

	/**
	 * Each test is a fresh install in the same JVM: static state the app keeps for the life of its
	 * process is reset as a new process would have it (LunarDBHelper unzips its database once per process;
	 * WidgetUtil keeps the window manager and view of its prompt; UserStatisticsUtils keeps
	 * the context it was first made with).
	 */
	public static void newProcess() throws Exception {
		setStatic(com.cmcc.nqweather.db.LunarDBHelper.class, "mIsUnzip", false);
		setStatic(com.cmcc.nqweather.widget.WidgetUtil.class, "view", null);
		setStatic(com.cmcc.nqweather.widget.WidgetUtil.class, "winManager", null);
		setStatic(com.cmcc.nqweather.util.UserStatisticsUtils.class, "sInstance", null);
		Globals.sWidget_weatherSign = null;
		Globals.sWidget_weather = null;
		Globals.sWidget_highTemp = null;
		Globals.sWidget_lowTemp = null;
		Globals.sWidget_curTemp = null;
		Globals.sCurrentSkin = "";
		Globals.sCurrentCity = "";
		Globals.sCurrentCityShowName = null;
		Globals.sLocateCity = null;
		Globals.sLocateCityShowName = null;
		Globals.sCalendarPackage = null;
		Globals.sClockPackage = null;
		Globals.sInApp = false;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Puts the device, and with it the stand-in server (both keep the JVM's zone), in a zone where it is
	 * now late morning: the day's warnings (published between 06:00 and 09:00) and the gallery's pictures
	 * of the day are out, as a test of them needs whatever the hour of its run.
	 */
	public static void lateMorning() {
		hour(11);
	}

	/** Puts the device and the stand-in server in a zone where it is now this hour of the day. */
	public static void hour(int hour) {
		int utcHour = java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(Math.floorMod(hour - utcHour + 12, 24) - 12)));
	}

	/** A region of the stand-in server hot enough for a heat warning every day. */
	public static final String HOT = "高昌-吐鲁番";

	/**
	 * Resets the stand-in server and adds HOT to its regions. A request of an earlier test may still
	 * arrive after the reset and load the regions before the line is added; then it is done again.
	 */
	public static StubServer serverWithHotRegion() throws Exception {
		StubServer server = server();
		for (int i = 0; i < 5; i++) {
			server.reset();
			server.state().table("regions.txt").add(new String[] { HOT, "新疆", "吐鲁番", "高昌", "650402", "42.95", "89.18",
					"46 46 46 46 46 46 46 46 46 46 46 46", "30 30 30 30 30 30 30 30 30 30 30 30",
					"20 20 20 20 20 20 20 20 20 20 20 20", "0 0 0 0 0 0 0 0 0 0 0 0", "60 60 60 60 60 60 60 60 60 60 60 60" });
			if (stubserver.Regions.of(server.state()).find(HOT) != null) {
				return server;
			}
		}
		throw new AssertionError("the server would not take the hot region");
	}

	/** Picks the city (and makes it current) without fetching its weather. */
	public static Context pick(String city, String showName, String regionId) throws Exception {
		newProcess();
		Context ctx = RuntimeEnvironment.getApplication();
		// The tables the home page creates on its first start.
		DBHelper db = new DBHelper(ctx);
		db.createTable();
		FlowDBHelper flow = new FlowDBHelper(ctx);
		flow.createTable();
		flow.close();
		ContentValues values = new ContentValues();
		values.put("regionName", city);
		values.put("showName", showName);
		values.put("regionId", regionId);
		db.insert("selected_city", values);
		db.close();
		ctx.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putBoolean("is_first_guide", false)
				.putString("currentCity", city).putString("currentCityShowName", showName).commit();
		Globals.sCurrentCity = city;
		Globals.sCurrentCityShowName = showName;
		Globals.sSelectedCityIndex = 0;
		return ctx;
	}

	/** Picks the city and fetches its weather through the app. */
	public static Context fetched(String city, String showName, String regionId) throws Exception {
		server();
		Context ctx = pick(city, showName, regionId);
		final int[] calls = { 0 };
		new WeatherQueryUtil(ctx).updateWeather(city, new WeatherQueryUtil.OnUpdateWeatherListener() {
			@Override
			public void onUpdateFinished(boolean ok) {
				calls[0]++;
			}
		});
		// The listener runs once the rows are written.
		Screens.waitFor(() -> calls[0] >= 1);
		return ctx;
	}

	public static Context fetched() throws Exception {
		return fetched(CITY, SHOW_NAME, "110108");
	}

	/** The app's start for a user with a city: SplashActivity goes on to the home page, which is returned. */
	public static Main2Activity home() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null || !Main2Activity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("the start did not open the home page: " + next);
		}
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
		Screens.waitFor(() -> main.findViewById(R.id.air_quality_layout) != null);
		return main;
	}

	/** A column of today's weather row of the city. */
	public static String today(String city, String column) {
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
