/*
 * Robolectric tests of the chosen-city grid, the area picker and the city-card download, each run
 * after resetting the StubServer the app talks to. Cities enter the database the way a user adds
 * them: addHotCity builds a fresh CityListActivity and clicks its hot-city grid. fetchWeather runs
 * WeatherQueryUtil.updateWeather and blocks until today's row is stored, and todayOf reads a
 * column of that row back for the assertions. Grids are measured and laid out by hand, because
 * their children exist only after layout. The list helpers click and count come from
 * CityListActivityTest.
 */
package com.cmcc.nqweather;

import static com.cmcc.nqweather.CityListActivityTest.click;
import static com.cmcc.nqweather.CityListActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.service.LoadCityCardService;
import com.cmcc.nqweather.util.WeatherQueryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

/**
 * Managing the chosen cities (CityEditActivity), the profile's area picker (AreaChooseActivity) and
 * the city cards (LoadCityCardService).
 */
@RunWith(AppTestRunner.class)
public class CityEditActivityTest {

	@Before
	public void setUp() throws Exception {
		// All these test classes use StubServer.shared(), so it is reset before each test.
		StubServer.shared().reset();
		// Globals are static and outlive a test, so the current and located city are cleared to
		// keep one test's picks from steering the next.
		Globals.sCurrentCity = "";
		Globals.sLocateCity = "";
	}

	@After
	public void tearDown() {
		// Only some tests set the location property; clearing it keeps later tests from getting a
		// fix.
		System.clearProperty("nqweather.location");
	}

	@Test
	public void listsTheCitiesWithTodaysWeatherAndMakesOneCurrent() throws Exception {
		addHotCity("北京");
		addHotCity("上海");
		// fetchWeather returns only once today's row exists, so the lowTemp compared below is data
		// the app really fetched.
		fetchWeather("北京");
		fetchWeather("上海");

		CityEditActivity edit = Robolectric.buildActivity(CityEditActivity.class).setup().get();
		GridView grid = (GridView) edit.findViewById(R.id.city_gridview);
		// getChildAt returns nothing until the grid has laid out its children.
		layout(grid);
		// The grid reports three items for the two chosen cities, and Shanghai sits at position 1.
		assertEquals(3, grid.getAdapter().getCount());
		View shanghai = grid.getChildAt(1);
		assertEquals("上海", ((TextView) shanghai.findViewById(R.id.tv_cityname)).getText().toString());
		// The cell shows the stored lowTemp with a degree sign appended, so a stored "5" shows as
		// "5°".
		assertEquals(todayOf("上海", "lowTemp") + "\u00b0",
				((TextView) shanghai.findViewById(R.id.low_temperature_tv)).getText().toString());

		// Clicking an item saves that city as "currentCity" in the "nqweather" preferences and
		// finishes the editor.
		grid.performItemClick(shanghai, 1, 1);
		assertEquals("上海", edit.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", null));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void deletingTheCurrentAndTheLocatedCityRepicksAndTheLastOpensTheCityList() {
		// The property is read as province, city and district followed by two numbers.
		System.setProperty("nqweather.location", "北京,北京,海淀,39.96,116.30");
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		cities.findViewById(R.id.tvUseLBS_city_list).performClick();
		// Idling the main looper lets the located district be saved before the hot city is added,
		// and adding Shanghai then makes it current.
		shadowOf(Looper.getMainLooper()).idle();
		addHotCity("上海");
		assertEquals("上海", Globals.sCurrentCity);

		CityEditActivity edit = Robolectric.buildActivity(CityEditActivity.class).setup().get();
		GridView grid = (GridView) edit.findViewById(R.id.city_gridview);
		edit.findViewById(R.id.iv_del_edit).performClick();
		layout(grid);
		// the located city comes first
		assertEquals("海淀", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_cityname)).getText().toString());

		// Child 1 is Shanghai, the current city; deleting it makes the located district current
		// under its stored name "海淀-北京L".
		grid.getChildAt(1).findViewById(R.id.city_item_del).performClick();
		assertEquals("海淀-北京L", Globals.sCurrentCity);

		layout(grid);
		// Deleting the last city clears locateCity and empties selected_city, and the editor then
		// starts CityListActivity for a result.
		grid.getChildAt(0).findViewById(R.id.city_item_del).performClick();
		assertEquals("", edit.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("locateCity", null));
		assertEquals(0, count("selected_city"));
		assertEquals(CityListActivity.class.getName(),
				shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void areaPickerReturnsCityAndDistrict() {
		AreaChooseActivity area = Robolectric.buildActivity(AreaChooseActivity.class).setup().get();
		click(area, R.id.location_lv, "北京");
		// "北京" is clicked twice, once as the province and once as the city; the result joins city
		// and district with three spaces.
		click(area, R.id.location_lv, "北京");
		click(area, R.id.location_lv, "海淀");
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
		assertEquals("北京   海淀", shadowOf(area).getResultIntent().getStringExtra("area"));

		area = Robolectric.buildActivity(AreaChooseActivity.class).setup().get();
		click(area, R.id.location_lv, "广东");
		click(area, R.id.location_lv, "深圳");
		// When the district has the city's own name, as with 深圳 under 深圳, only that one name is
		// returned.
		click(area, R.id.location_lv, "深圳");
		assertEquals("深圳", shadowOf(area).getResultIntent().getStringExtra("area"));
	}

	@Test
	public void cityCardOfAChosenCityIsDownloadedAndAnnounced() throws Exception {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		click(cities, R.id.lvLevel01_city_list, "广东");
		click(cities, R.id.lvLevel02_city_list, "深圳");
		click(cities, R.id.lvLevel03_city_list, "南山");

		// The card is named after the city, not the district, so choosing 南山 yields "深圳市.jpg" in
		// the cache directory.
		Robolectric.buildService(LoadCityCardService.class).create().startCommand(0, 1);
		Screens.waitFor(() -> count("city_card") == 1);
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nqweather/citycard/深圳市.jpg");
		assertTrue(card.length() > 0);
		// The announcing broadcast may come after the download, so it is polled for rather than
		// checked once.
		Screens.waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("action_city_card_notification".equals(i.getAction())) {
					return true;
				}
			}
			return false;
		});
	}

	// ---------------------------------------------------------------------------------------

	private static void addHotCity(String name) {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) cities.findViewById(R.id.gv_city_list_hot_city);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Hot grid items are compared with equals against the label, so they are plain
			// strings, not RegionObjects.
			if (name.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(name);
	}

	private static void fetchWeather(String regionName) throws Exception {
		// A one-element array lets the anonymous listener set a flag that the lambda can read; a
		// failed update leaves it false.
		final boolean[] done = new boolean[1];
		new WeatherQueryUtil(RuntimeEnvironment.getApplication()).updateWeather(regionName,
				new WeatherQueryUtil.OnUpdateWeatherListener() {
					@Override
					public void onUpdateFinished(boolean success) {
						done[0] = success;
					}
				});
		// Both conditions are needed: the listener reporting success and today's row actually
		// present in the table.
		Screens.waitFor(() -> done[0] && todayOf(regionName, "lowTemp") != null);
	}

	private static String todayOf(String regionName, String column) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor cur = db.query("weather", new String[] { column }, "regionName=? and day='今天'",
				new String[] { regionName }, null);
		try {
			// Returns null when the region has no row for day '今天'.
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			cur.close();
			db.close();
		}
	}

	private static void layout(View view) {
		// A fixed 480 × 800 exact size is enough room to create the children the tests touch.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}
}
