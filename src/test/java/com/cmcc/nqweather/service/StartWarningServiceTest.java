package com.cmcc.nqweather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.WarningActivity;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.receiver.ScreenBroadcastReceiver;
import com.cmcc.nqweather.util.WeatherNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import stubserver.StubServer;

/**
 * The background worker the push alarm starts (ScreenBroadcastReceiver, action_notification_getdata):
 * the current city's warnings and notices as notifications, a tap on a notice counted by the server,
 * the care regions' warnings, and the start picture.
 */
@RunWith(AppTestRunner.class)
public class StartWarningServiceTest {

	private static final String HOT = CityWeather.HOT;

	private final Application app = RuntimeEnvironment.getApplication();

	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

	private StubServer server;

	@Before
	public void hotRegionOnTheServer() throws Exception {
		CityWeather.lateMorning();
		server = CityWeather.serverWithHotRegion();
	}

	/** An activity push clears the notifications of ids 0 to 3 and 6 when it comes; these tests run without one. */
	private void noActivityPushes() {
		server.state().table("pushes.txt").clear();
	}

	/** The push alarm as the receiver gets it; the worker it starts is run as the system would. */
	private void pushAlarm() {
		new ScreenBroadcastReceiver().onReceive(app, new Intent("action_notification_getdata"));
		Intent worker = shadowOf(app).getNextStartedService();
		assertEquals(StartWarningService.class.getName(), worker.getComponent().getClassName());
		Robolectric.buildService(StartWarningService.class, worker).create().startCommand(0, 1);
	}

	@Test
	public void theCitysWarningsAreStoredAndTheirNotificationOpensThem() throws Exception {
		noActivityPushes();
		CityWeather.pick(HOT, "高昌", "650402");
		pushAlarm();
		Screens.waitFor(() -> notifications.getNotification(0) != null);

		Notification warning = notifications.getNotification(0);
		assertTrue(warning.tickerText.toString().startsWith("和天气预警 "));
		Intent opens = shadowOf(warning.contentIntent).getSavedIntent();
		assertEquals(WarningActivity.class.getName(), opens.getComponent().getClassName());
		DBHelper db = new DBHelper(app);
		Cursor rows = db.query("warning", null, "regionName=?", new String[] { HOT }, null);
		int stored = rows.getCount();
		rows.close();
		db.close();
		assertTrue(stored > 0);
		// Tapped later, when the app's process is new: the list is the notified region's.
		Globals.sCurrentCity = "";
		WarningActivity list = Robolectric.buildActivity(WarningActivity.class, opens).setup().get();
		assertEquals(stored, ((ListView) list.findViewById(R.id.warning2_listview)).getAdapter().getCount());
	}

	/** On Wi-Fi and a 480x800 screen (one of the sizes start pictures come in). */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void onWifiItUploadsTheTrafficAndFetchesTheStartPictureAndTheActivityPushes() throws Exception {
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		pushAlarm();
		Screens.waitFor(() -> !server.state().records("flow").isEmpty());

		// The activity push (data/pushes.txt) opens its page through the receiver.
		Screens.waitFor(() -> notifications.getAllNotifications().stream()
				.anyMatch(n -> "天气实拍活动开始啦".equals(String.valueOf(n.tickerText))));
		Notification push = notifications.getAllNotifications().stream()
				.filter(n -> "天气实拍活动开始啦".equals(String.valueOf(n.tickerText))).findFirst().get();
		Intent tap = shadowOf(push.contentIntent).getSavedIntent();
		assertEquals("action_click_notification", tap.getAction());
		Intent page = tap.getParcelableExtra("realIntent");
		assertEquals(ActivityActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/pages/activities/weather-photo.html"));

		Screens.waitFor(() -> app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("loadingId", "").length() > 0);
		assertEquals("101", app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("loadingId", ""));
	}

	@Test
	public void aTappedNoticeOpensTheAppAndIsCounted() throws Exception {
		// The notices come in the two hours from the chosen reminder hour (late morning here; 0 means "off").
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		noActivityPushes();
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putString("todayWeatherChange", hour + ":00")
				.putBoolean("isWarningNotification", false).commit();
		pushAlarm();
		Screens.waitFor(() -> notifications.getNotification(1) != null);

		// The tap goes through the receiver, which opens the app and tells the server.
		notifications.getNotification(1).contentIntent.send();
		Screens.waitFor(() -> !server.state().counts("messageClicks").isEmpty());
		assertEquals(1L, server.state().counts("messageClicks").values().iterator().next().longValue());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull(opened);
	}

	@Test
	public void aCareRegionsWarningDoesNotReplaceTheWeatherNotification() throws Exception {
		CityWeather.fetched();
		new WeatherNotification(app).notifyNotification();
		Notification weather = notifications.getNotification(5);
		assertEquals(R.layout.weather_notification, weather.contentView.getLayoutId());
		ContentValues care = new ContentValues();
		care.put("displayName", "妈妈");
		care.put("phoneNumber", "13800000000");
		care.put("region", HOT);
		DBHelper db = new DBHelper(app);
		db.insert("weather_care", care);
		db.close();
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putBoolean("isWarningNotification", false)
				.putString("todayWeatherChange", "不提示").putString("tomorrowWeatherChange", "不提示").commit();

		pushAlarm();
		Screens.waitFor(() -> notifications.getNotification(7) != null);
		assertEquals("关怀提醒", notifications.getNotification(7).tickerText.toString());
		assertEquals(R.layout.weather_notification, notifications.getNotification(5).contentView.getLayoutId());
	}
}
