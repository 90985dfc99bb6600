/*
 * Tests the weather report list and the share action of a report's detail page. The first test
 * resets the test server, stores the city's weather and gives the device a fixed IMEI. It then
 * goes from the home screen's discovery tab to the reports list, waiting for the tab and then for
 * the list to load. The second test builds a detail screen at a given position and follows its
 * share dialog.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.model.Weatherforcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The weather reports ("天气报告") from the discovery tab, one report's page, and the report detail's share page. */
@RunWith(AppTestRunner.class)
public class WeatherforcastTest {

	private static void deviceImei(String imei) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id that TelephonyManager returns is set on its shadow.
		shadowOf(tm).setDeviceId(imei);
	}

	@Test
	public void publishedReportsAreListedNewestFirstAndOpenTheirPage() throws Exception {
		CityWeather.server().reset();
		CityWeather.fetched();
		deviceImei("860000000000001");
		Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_discovery_tv).performClick();
		// The discovery tab's views appear only after the tab loads, so the test waits for the
		// report entry to exist.
		Screens.waitFor(() -> main.findViewById(R.id.rl_weather_report) != null);
		main.findViewById(R.id.rl_weather_report).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		WeatherforcastMainActivity reports = Robolectric.buildActivity(WeatherforcastMainActivity.class, started).setup().get();
		ListView list = (ListView) reports.findViewById(R.id.lv_weatherforcast);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);

		// data/reports.txt has four; the one created in 2027 is not out yet.
		assertEquals(3, list.getAdapter().getCount());
		Weatherforcast newest = (Weatherforcast) list.getAdapter().getItem(0);
		assertEquals("2026年冬季天气展望", newest.name);
		assertEquals(1, newest.count);
		assertEquals(newest.name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());

		// Tapping a row opens CommonH5Activity with that report's own url and a fixed title.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent page = shadowOf(reports).getNextStartedActivity();
		assertEquals(CommonH5Activity.class.getName(), page.getComponent().getClassName());
		assertEquals(newest.url, page.getStringExtra("url"));
		assertEquals("和天气-天气报告", page.getStringExtra("title"));
	}

	@Test
	public void theDetailsShareLinkOpensTheSharePage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherforcastDetailActivity.class);
		// Position 2 must reach the share screen unchanged.
		intent.putExtra("position", 2);
		WeatherforcastDetailActivity detail = Robolectric.buildActivity(WeatherforcastDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.iv_weatherforcast_detail_header_share).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Choosing the share option starts the share screen and closes the detail screen.
		dialog.findViewById(R.id.ll_weatherforcast_detail_sharedialog).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeatherforcastShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("position", -1));
		assertTrue(detail.isFinishing());
	}
}
