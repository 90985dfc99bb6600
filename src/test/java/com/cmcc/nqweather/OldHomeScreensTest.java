/*
 * Checks that two older home activities, each built with no intent after CityWeather.fetched has
 * run, show the chosen city's name and its real-time weather. showsTheCity holds the shared steps,
 * and each test passes one class.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The older home screens, built and registered without a route: started, each shows the chosen city's weather. */
@RunWith(AppTestRunner.class)
public class OldHomeScreensTest {

	private static void showsTheCity(Class<? extends Activity> type) throws Exception {
		CityWeather.fetched();
		Activity home = Robolectric.buildActivity(type).setup().get();
		// The texts are read only once the real-time weather view is present.
		Screens.waitFor(() -> home.findViewById(R.id.real_time_weather_tv) != null);
		assertEquals(CityWeather.SHOW_NAME, ((TextView) home.findViewById(R.id.tvCityName_main_title)).getText().toString());
		assertEquals(CityWeather.today(CityWeather.CITY, "rtweather"),
				((TextView) home.findViewById(R.id.real_time_weather_tv)).getText().toString());
	}

	@Test
	public void main23333ShowsTheCitysWeather() throws Exception {
		showsTheCity(Main23333Activity.class);
	}

	@Test
	public void mainActivityShowsTheCitysWeather() throws Exception {
		showsTheCity(MainActivity.class);
	}
}
