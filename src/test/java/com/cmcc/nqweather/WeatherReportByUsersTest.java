/*
 * Tests the user weather report flow against the test server, which is reset before each test so
 * that no earlier correction remains. reports() opens the statistics screen for the city and waits
 * until loading ends either way. A report is made on WeatherChooseActivity, and the server's
 * corrections records and the screen's toasts are checked.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Users report the weather they see (WeatherChooseActivity) and see what others reported (WeatherFromInternetActivity). */
@RunWith(AppTestRunner.class)
public class WeatherReportByUsersTest {

	@Before
	public void cityWithWeather() throws Exception {
		CityWeather.server().reset();
		CityWeather.fetched();
	}

	private WeatherFromInternetActivity reports() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherFromInternetActivity.class);
		intent.putExtra("region", CityWeather.CITY);
		WeatherFromInternetActivity a = Robolectric.buildActivity(WeatherFromInternetActivity.class, intent).setup().get();
		TextView time = (TextView) a.findViewById(R.id.statistics_time_tv);
		View failed = a.findViewById(R.id.load_data_failed_layout);
		// The screen loads asynchronously; the wait ends when a statistics time appears or the
		// failure layout shows.
		Screens.waitFor(() -> time.getText().length() > 0 || failed.getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void aReportedWeatherShowsInTheStatistics() throws Exception {
		WeatherFromInternetActivity before = reports();
		// With no reports yet, the statistics fail to load.
		assertEquals(View.VISIBLE, before.findViewById(R.id.load_data_failed_layout).getVisibility());

		before.findViewById(R.id.broadcast_btn).performClick();
		Intent started = shadowOf(before).getNextStartedActivity();
		assertEquals(WeatherChooseActivity.class.getName(), started.getComponent().getClassName());
		WeatherChooseActivity choose = Robolectric.buildActivity(WeatherChooseActivity.class, started).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.weather_choose_gridView);
		// Grid position 1 is chosen, and the server record below shows it is 多云.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		choose.findViewById(R.id.weather_choose_submit).performClick();
		// Submitting sends the report and finishes the screen, so the wait covers the request.
		Screens.waitFor(choose::isFinishing);
		assertEquals("恭喜您播报成功,15分钟后查看统计结果吧!", ShadowToast.getTextOfLatestToast());
		assertEquals("多云", CityWeather.server().state().records("corrections").get(0).get("weather"));

		WeatherFromInternetActivity after = reports();
		// After the report the statistics load and the failure layout is gone.
		assertEquals(View.GONE, after.findViewById(R.id.load_data_failed_layout).getVisibility());
		assertTrue(((TextView) after.findViewById(R.id.statistics_time_tv)).getText().toString().startsWith("统计时间："));
		// The last report is less than 15 minutes old: reporting again is closed.
		assertFalse(after.findViewById(R.id.broadcast_btn).isEnabled());
		assertEquals(View.VISIBLE, after.findViewById(R.id.last_broadcast_info_tv).getVisibility());
	}

	@Test
	public void submittingWithoutAChoiceSendsNothing() throws Exception {
		WeatherChooseActivity choose = Robolectric.buildActivity(WeatherChooseActivity.class).setup().get();
		choose.findViewById(R.id.weather_choose_submit).performClick();
		assertEquals("请选择天气状况", ShadowToast.getTextOfLatestToast());
		// Without a choice the screen stays open and the server receives no correction.
		assertFalse(choose.isFinishing());
		assertTrue(CityWeather.server().state().records("corrections").isEmpty());
	}
}
