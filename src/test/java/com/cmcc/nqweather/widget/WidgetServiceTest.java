package com.cmcc.nqweather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.receiver.ScreenBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** WidgetService: started by the receiver, it redraws the widgets each minute and when the screen comes on. */
@RunWith(AppTestRunner.class)
public class WidgetServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private Drawable shown(int id) {
		return ((ImageView) widgets.getViewFor(id).findViewById(R.id.iv_widget4x1)).getDrawable();
	}

	/** Whether no widget redraw (WidgetUtil's own threads) is running. */
	static boolean noRedrawUnderWay() {
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(WidgetUtil.class.getName() + "$"));
	}

	@Test
	public void itRedrawsEachMinuteAndOnlyWhileTheScreenIsOn() throws Exception {
		CityWeather.fetched();
		int id = widgets.createWidget(WeatherAppWidgetProvider4x1.class, R.layout.widget4x1);
		Screens.waitFor(() -> shown(id) != null);

		new ScreenBroadcastReceiver().onReceive(app, new Intent("action_start_widget_service"));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
		Drawable before = shown(id);
		WidgetService service = Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1).get();
		Screens.waitFor(() -> shown(id) != before);

		// The next start comes from a repeating alarm on the next whole minute.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(60000L, alarm.interval);
		assertEquals(0, alarm.triggerAtTime % 60000);
		assertEquals(WidgetService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Screen off: the minute's start draws nothing; screen on: drawn at once.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Screens.waitFor(() -> !WidgetService.sIsScreenOn);
		// Redraws already under way (each runs on its own thread) are let finish first.
		Screens.waitFor(WidgetServiceTest::noRedrawUnderWay);
		Drawable off = shown(id);
		service.onStartCommand(new Intent(app, WidgetService.class), 0, 2);
		Screens.waitFor(WidgetServiceTest::noRedrawUnderWay);
		assertSame(off, shown(id));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Screens.waitFor(() -> shown(id) != off);
		assertNotSame(off, shown(id));
	}
}
