/*
 * Two Robolectric tests of WarningActivity: the home screen's warning banner opens the list of the
 * current city's warnings, built from the CityWeather helpers for a hot region and city 650402,
 * and a city whose server data has no warnings gets an empty list.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.model.WarningObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


/** The warnings of the current city, opened from the home page's warning banner. */
@RunWith(AppTestRunner.class)
public class WarningActivityTest {

	@Test
	public void theBannerOpensTheCitysWarnings() throws Exception {
		CityWeather.lateMorning();
		CityWeather.serverWithHotRegion();
		CityWeather.fetched(CityWeather.HOT, "高昌", "650402");
		Activity main = CityWeather.home();
		main.findViewById(R.id.air_warning_layout).performClick();
		// Building from the exact intent the home screen started carries its extras over, just as
		// a real launch would.
		Intent started = shadowOf(main).getNextStartedActivity();
		WarningActivity warnings = Robolectric.buildActivity(WarningActivity.class, started).setup().get();

		ListView list = (ListView) warnings.findViewById(R.id.warning2_listview);
		assertTrue(list.getAdapter().getCount() > 0);
		WarningObject first = (WarningObject) list.getAdapter().getItem(0);
		// The first entry is the heat warning of the hot region; the rendered row must show the
		// same title as the model.
		assertTrue(first.title.contains("高温"));
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.warning_item_title);
		assertEquals(first.title, title.getText().toString());
	}

	@Test
	public void aCityWithoutWarningsListsNone() throws Exception {
		// With a reset server and a freshly picked city there are no warnings to list.
		CityWeather.server().reset();
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		WarningActivity warnings = Robolectric.buildActivity(WarningActivity.class).setup().get();
		assertEquals(0, ((ListView) warnings.findViewById(R.id.warning2_listview)).getAdapter().getCount());
	}
}
