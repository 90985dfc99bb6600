package com.cmcc.nqweather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.SplashActivity;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.receiver.ScreenBroadcastReceiver;
import com.cmcc.nqweather.service.GotoTopActivityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-screen widgets: drawn from the skin's layout with the current city's weather, their tap
 * cells, and the prompt when there is no city. The skin is the default s4 (assets/widget/s4.zip); on a
 * mdpi screen its weather icon sits around (158, 39) of the 4x1 canvas. Placing a widget redraws it on
 * two threads at once (onEnabled and onUpdate), so a tap waits for both: one that landed while a redraw
 * gives every cell its inert click, before the cell's own, would do nothing.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private Bitmap drawn(int id, int viewId) {
		Drawable d = ((ImageView) widgets.getViewFor(id).findViewById(viewId)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The colour of the s4 skin's icon for the weather of today's row. */
	private static int iconColour(String sign) {
		return Color.parseColor("#" + new String[] { "FFC83D", "B8C7D6", "8A96A3", "4A7FC1", "C9CED3", "F2F7FC", "C9A25E", "9A8F7A" }[
				java.util.Arrays.asList("sunny", "cloudy", "overcast", "rainy", "fog", "snow", "sand", "mai")
						.indexOf(WidgetUtil.getWeatherImageQZ(sign))]);
	}

	@Test
	public void theUpdateAlarmDrawsTheCitysWeatherOnTheWidget() throws Exception {
		CityWeather.server();
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		int id = widgets.createWidget(WeatherAppWidgetProvider4x1.class, R.layout.widget4x1);
		Screens.waitFor(() -> drawn(id, R.id.iv_widget4x1) != null);
		// No weather yet: the city and the clock, but no weather icon.
		assertNotEquals(Color.parseColor("#FFC83D"), drawn(id, R.id.iv_widget4x1).getPixel(158, 39));

		app.sendBroadcast(new Intent("action_update_weather").setClass(app, ScreenBroadcastReceiver.class));
		Screens.waitFor(() -> CityWeather.today(CityWeather.CITY, "weatherSign") != null
				&& app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("widget_weather", "").length() > 0);
		int expected = iconColour(CityWeather.today(CityWeather.CITY, "weatherSign"));
		Screens.waitFor(() -> drawn(id, R.id.iv_widget4x1).getPixel(158, 39) == expected);
		assertEquals(CityWeather.today(CityWeather.CITY, "rtweather"),
				app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("widget_weather", ""));
	}

	@Test
	public void tapCellsOpenTheAppAndCycleTheCities() throws Exception {
		CityWeather.server();
		CityWeather.pick("朝阳-北京", "朝阳", "110105");
		CityWeather.fetched();
		int id = widgets.createWidget(WeatherAppWidgetProvider4x1.class, R.layout.widget4x1);
		Screens.waitFor(() -> drawn(id, R.id.iv_widget4x1) != null && WidgetServiceTest.noRedrawUnderWay());
		View widget = widgets.getViewFor(id);

		widget.findViewById(R.id.iv05_widget4x1).performClick();
		Screens.waitFor(() -> true);
		assertEquals(GotoTopActivityService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The change-city cells move to the next chosen city, wrapping round.
		widget.findViewById(R.id.iv08_widget4x1).performClick();
		Screens.waitFor(() -> !CityWeather.CITY.equals(app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", "")));
		assertEquals("朝阳-北京", app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", ""));
		assertEquals("朝阳", app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCityShowName", ""));

		// The refresh cells update the current city's weather.
		widget.findViewById(R.id.iv28_widget4x1).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.widget_wait)));
		Screens.waitFor(() -> CityWeather.today("朝阳-北京", "weatherSign") != null);
	}

	@Test
	public void withOneCityChangingCityOnlySaysSo() throws Exception {
		CityWeather.fetched();
		int id = widgets.createWidget(WeatherAppWidgetProvider4x2.class, R.layout.widget4x2);
		Screens.waitFor(() -> drawn(id, R.id.iv_widget4x2) != null && WidgetServiceTest.noRedrawUnderWay());
		widgets.getViewFor(id).findViewById(cell("iv07_widget4x2")).performClick();
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.only_one_city), ShadowToast.getTextOfLatestToast());
		assertEquals(CityWeather.CITY, app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", ""));
	}

	private int cell(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	@Test
	public void withoutACityTheWidgetAsksForOneAndOpensTheApp() throws Exception {
		CityWeather.newProcess();
		new DBHelper(app).createTable();
		int id = widgets.createWidget(WeatherAppWidgetProvider4x1.class, R.layout.widget4x1);
		Screens.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.tvNoCity_widget4x1).getVisibility() == View.VISIBLE
				&& WidgetServiceTest.noRedrawUnderWay());
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_widget4x1).getVisibility());
		widgets.getViewFor(id).findViewById(R.id.tvNoCity_widget4x1).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFiveByTwoWidgetDrawsTheClock() throws Exception {
		CityWeather.fetched();
		int id = widgets.createWidget(WeatherAppWidgetProvider5x2.class, R.layout.widget5x2);
		Screens.waitFor(() -> drawn(id, R.id.iv_widget5x2) != null);
		Bitmap b = drawn(id, R.id.iv_widget5x2);
		// The hour is drawn right-aligned at (84, 68) of the 300x192 canvas in white.
		int white = 0;
		for (int x = 20; x < 84; x++) {
			for (int y = 25; y < 68; y++) {
				if (b.getPixel(x, y) == Color.WHITE) {
					white++;
				}
			}
		}
		assertTrue(white > 50);
	}
}
