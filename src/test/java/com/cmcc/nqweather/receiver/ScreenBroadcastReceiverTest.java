/*
 * Robolectric tests that call ScreenBroadcastReceiver.onReceive directly with boot, unlock and
 * location-alarm intents. They inspect the alarms recorded by ShadowAlarmManager, the services
 * queued on the application shadow, the weather notification, "nqweather" preferences and the
 * selected_city table. Robolectric only records started services, so the location tests build and
 * run the queued StartWarningService themselves and then idle the main looper to let its follow-up
 * work finish.
 */
package com.cmcc.nqweather.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.alarmclock.AlarmClockService;
import com.cmcc.nqweather.service.StartWarningService;
import com.cmcc.nqweather.widget.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's scheduler: what boot and unlock set up, and what the location alarm does. */
@RunWith(AppTestRunner.class)
public class ScreenBroadcastReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Repeat interval of each scheduled alarm, by the action it sends back to the receiver. */
	private Map<String, Long> alarmsByAction() {
		// Keyed by the action of each alarm's saved intent; if two alarms share an action, the
		// later one in the list overwrites the earlier.
		Map<String, Long> out = new HashMap<String, Long>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			out.put(shadowOf(a.operation).getSavedIntent().getAction(), a.interval);
		}
		return out;
	}

	private List<String> startedServices() {
		List<String> out = new ArrayList<String>();
		Intent i;
		// Drains the queue; each call removes one recorded start, so a second call returns an
		// empty list.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			out.add(i.getComponent().getClassName());
		}
		return out;
	}

	@Test
	public void bootSchedulesTheAlarmsStartsTheServicesAndShowsTheWeather() throws Exception {
		CityWeather.fetched();
		new ScreenBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Map<String, Long> scheduled = alarmsByAction();
		// Intervals are in milliseconds: 3,600,000 is one hour and 1,800,000 is thirty minutes.
		assertEquals(Long.valueOf(3600000L), scheduled.get("action_notification_getdata"));
		assertEquals(Long.valueOf(1800000L), scheduled.get("action_notification_location"));
		assertEquals(Long.valueOf(3600000L), scheduled.get("action_update_weather"));
		List<String> services = startedServices();
		assertTrue(services.contains(AlarmClockService.class.getName()));
		assertTrue(services.contains(WidgetService.class.getName()));

		// Notification id 5 holds the weather; applying its RemoteViews inflates real views whose
		// texts can be read.
		Notification weather = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
		View shown = weather.contentView.apply(app, null);
		assertEquals(CityWeather.SHOW_NAME, ((TextView) shown.findViewById(R.id.tvCityName_weather_notification)).getText().toString());
		assertEquals(CityWeather.today(CityWeather.CITY, "currentTemp") + "℃",
				((TextView) shown.findViewById(R.id.tvCurTemp_weather_notification)).getText().toString());
	}

	@Test
	public void withLocatingSwitchedOffUnlockSchedulesNoLocationAlarm() throws Exception {
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		// A location frequency of 0 means unlock schedules the data alarm but no location alarm.
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putLong("location_frequency_value", 0).commit();
		new ScreenBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		Map<String, Long> scheduled = alarmsByAction();
		assertTrue(scheduled.containsKey("action_notification_getdata"));
		assertFalse(scheduled.containsKey("action_notification_location"));
	}

	@Test
	public void theLocationAlarmNotesTheTimeAndAsksForALocate() throws Exception {
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		long before = System.currentTimeMillis();
		new ScreenBroadcastReceiver().onReceive(app, new Intent("action_notification_location"));
		// The stored lastLocateTime must be no earlier than the time taken before the call.
		assertTrue(app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getLong("lastLocateTime", 0) >= before);

		Intent worker = shadowOf(app).getNextStartedService();
		assertEquals(StartWarningService.class.getName(), worker.getComponent().getClassName());
		assertTrue(worker.getBooleanExtra("isLocation", false));
		// The queued StartWarningService is created and started by hand; it then broadcasts the
		// locate request.
		Robolectric.buildService(StartWarningService.class, worker).create().startCommand(0, 1);
		Intent locate = null;
		// The last matching broadcast is kept; if none exists, locate stays null and the next line
		// throws.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("action_start_locate".equals(sent.getAction())) {
				locate = sent;
			}
		}
		assertTrue(locate.getBooleanExtra("isReflashWeather", false));
	}

	/** The located city, current, and a location alarm whose fix is given; the located city it leaves. */
	private String locateAt(String fix) throws Exception {
		// The located city 西湖-杭州L is also the only chosen city, so the method can report where the
		// located city ends up.
		CityWeather.pick("西湖-杭州L", "西湖", "330106");
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putString("locateCity", "西湖-杭州L")
				.putString("locateCityShowName", "西湖").putBoolean("isFirst2.5", false).commit();
		System.setProperty("nqweather.location", fix);
		try {
			new ScreenBroadcastReceiver().onReceive(app, new Intent("action_notification_location"));
			Robolectric.buildService(StartWarningService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			// Work posted by the locate is run before locateCity is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("nqweather.location");
		}
		return app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("locateCity", "");
	}

	@Test
	public void theLocationAlarmMovesTheLocatedCityAndRefreshesItsWeather() throws Exception {
		assertEquals("锦江-成都L", locateAt("四川,成都,锦江,30.66,104.08"));
		assertEquals("锦江-成都L", app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", ""));
		// the city's weather is fetched and the widgets' values follow it
		com.cmcc.nqweather.Screens.waitFor(() -> !app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("widget_curTemp", "").isEmpty());
		assertEquals(CityWeather.today("锦江-成都L", "currentTemp"),
				app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("widget_curTemp", null));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "action_update_weatherui_afterlocate".equals(i.getAction())));
		// Exactly one selected_city row must remain, the new located city, so the old located city
		// was replaced rather than added to.
		android.database.Cursor row = new com.cmcc.nqweather.db.DBHelper(app).query("selected_city", null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("锦江-成都L", row.getString(row.getColumnIndex("regionName")));
		assertEquals(1, row.getCount());
		row.close();
	}

	@Test
	public void aFixInTheSamePlaceChangesNothing() throws Exception {
		assertEquals("西湖-杭州L", locateAt("浙江,杭州,西湖,30.27,120.15"));
		assertEquals("西湖-杭州L", app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", ""));
		assertEquals(1, new com.cmcc.nqweather.db.DBHelper(app).query("selected_city", null, "regionName=?",
				new String[] { "西湖-杭州L" }, null).getCount());
		// A fix in the same district leaves one row for 西湖-杭州L and sends no after-locate
		// broadcast.
		assertFalse(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "action_update_weatherui_afterlocate".equals(i.getAction())));
	}
}
