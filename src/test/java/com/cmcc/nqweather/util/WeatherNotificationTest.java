/*
 * Checks the ongoing weather notification that WeatherNotification posts under id 5. Each test
 * first sets up the stored city and weather through CityWeather, then calls notifyNotification and
 * reads the posted notification from the notification manager's shadow. The notification's
 * RemoteViews are inflated with apply so that the text fields can be compared with the stored
 * weather. The tests cover the notification shown with full data, its removal when the setting is
 * off, a city with no weather rows, and blank temperatures.
 */
package com.cmcc.nqweather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.service.GotoTopActivityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The ongoing weather notification: shown while its setting is on, taken away when it is off. */
@RunWith(AppTestRunner.class)
public class WeatherNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * This is the shadow of the application's NotificationManager, so notifications posted by the
	 * code under test can be looked up by id.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Fails with a ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theSettingShowsAndRemovesTheCitysWeather() throws Exception {
		CityWeather.fetched();
		new WeatherNotification(app).notifyNotification();
		Notification shown = notifications.getNotification(5);
		// assertEquals compares the whole flags value, so any flag besides FLAG_ONGOING_EVENT
		// makes this fail.
		assertEquals(Notification.FLAG_ONGOING_EVENT, shown.flags);
		assertEquals(GotoTopActivityService.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// A null parent inflates the RemoteViews on its own, giving a real view tree to read.
		View v = shown.contentView.apply(app, null);
		assertEquals(CityWeather.today(CityWeather.CITY, "rtweather"), text(v, R.id.tvWeather_weather_notification));
		// The range is built as low, "℃~", high, "℃"; for example a stored lowTemp of 3 and
		// highTemp of 12 must show as "3℃~12℃".
		assertEquals(CityWeather.today(CityWeather.CITY, "lowTemp") + "℃~" + CityWeather.today(CityWeather.CITY, "highTemp") + "℃",
				text(v, R.id.tvLowAndHigh_weather_notification));

		// commit writes the setting synchronously, so the next notifyNotification already sees it
		// off and id 5 is cancelled.
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putBoolean("isWeatherNotification", false).commit();
		new WeatherNotification(app).notifyNotification();
		assertNull(notifications.getNotification(5));
	}

	@Test
	public void withoutTheCitysWeatherOnlyItsNameIsShown() throws Exception {
		// The city is only picked, never fetched, so it has no weather rows.
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		new WeatherNotification(app).notifyNotification();
		View v = notifications.getNotification(5).contentView.apply(app, null);
		assertEquals(CityWeather.SHOW_NAME, text(v, R.id.tvCityName_weather_notification));
		// With no weather the current temperature shows as empty and the weather icon is hidden.
		assertEquals("", text(v, R.id.tvCurTemp_weather_notification));
		assertEquals(View.GONE, v.findViewById(R.id.ivSign_weather_notification).getVisibility());
	}

	@Test
	public void withoutACurrentOrLowTemperatureTheWeatherIsStillShown() throws Exception {
		CityWeather.fetched();
		ContentValues noTemps = new ContentValues();
		// The temperatures are set to empty strings, not nulls.
		noTemps.put("currentTemp", "");
		noTemps.put("lowTemp", "");
		DBHelper db = new DBHelper(app);
		// Only today's row for the city is changed.
		db.update("weather", noTemps, "regionName=? and day=?", new String[] { CityWeather.CITY, "今天" });
		db.close();
		new WeatherNotification(app).notifyNotification();
		View v = notifications.getNotification(5).contentView.apply(app, null);
		assertEquals(CityWeather.today(CityWeather.CITY, "rtweather"), text(v, R.id.tvWeather_weather_notification));
	}
}
