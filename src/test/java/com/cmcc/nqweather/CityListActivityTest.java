/*
 * Robolectric tests of choosing cities in CityListActivity, each starting from a reset StubServer
 * and clearing the location property afterwards. Tests drive the screen through the helpers below:
 * click and clickGrid find an item by its label and perform an item click, and type sets the
 * search text and advances the main looper. search additionally collects the visible results.
 * Results are checked in the app's own storage: regionIdOf and count query the selected_city table
 * through DBHelper. The checks also cover the "nqweather" preferences, the activities the screen
 * starts, its toasts, its dialog and its broadcasts. click, count and regionIdOf are
 * package-visible and shared with CityEditActivityTest.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.RegionObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Choosing the cities (CityListActivity): the first start from the splash, the province → city →
 * district drill-down, the hot grids, the keyword search, locating, and leaving with no city.
 */
@RunWith(AppTestRunner.class)
public class CityListActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a reset shared server, so records left by an earlier test, such
		// as pushRegistrations, are not seen.
		StubServer.shared().reset();
	}

	@After
	public void tearDown() {
		// Clears the location property set by some tests, so that a later test with no fix really
		// gets none.
		System.clearProperty("nqweather.location");
	}

	@Test
	public void firstStartPicksADistrictAndGoesHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first splash run only provides the preferences; marking the guide as seen lets the
		// second splash go straight on to the city list.
		splash.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putBoolean("is_first_guide", false).commit();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of main-looper time lets the splash post its next activity, which must
		// carry fromSplashActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromSplashActivity", false));

		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, next).setup().get();
		click(cities, R.id.lvLevel01_city_list, "北京");
		click(cities, R.id.lvLevel02_city_list, "北京");
		// Picking a district stores it as "district-city" with its region id and makes it current.
		// The start from the splash then goes home and broadcasts action_update_weather.
		click(cities, R.id.lvLevel03_city_list, "海淀");

		assertEquals("110108", regionIdOf("海淀-北京"));
		assertEquals("海淀-北京", cities.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", null));
		assertEquals(Main2Activity.class.getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
		assertTrue(broadcastSent("action_update_weather"));
	}

	@Test
	public void tappingTheHotHeaderKeepsTheProvinceList() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView provinces = (ListView) cities.findViewById(R.id.lvLevel01_city_list);
		// Position 0 of the province list is the header the test's name calls hot; clicking it
		// must not drill down, so the list stays visible.
		provinces.performItemClick(null, 0, provinces.getAdapter().getItemId(0));
		assertEquals(View.VISIBLE, provinces.getVisibility());
	}

	@Test
	public void searchMatchesNamePinyinShortPinyinAndCode() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// One search box matches full pinyin, pinyin initials, Chinese characters and a dialling
		// code.
		assertEquals("海淀", search(cities, "haidian").get(0).showName);
		assertTrue(names(search(cities, "hd")).contains("海淀"));
		assertEquals("番禺", search(cities, "番").get(0).showName);
		// a city comes before its districts
		List<RegionObject> shenzhen = search(cities, "0755");
		assertEquals("深圳", shenzhen.get(0).showName);
		assertEquals(10, shenzhen.size());

		ListView results = (ListView) cities.findViewById(R.id.lvSearchResult_city_list);
		// Clicking result 1, the first district, stores it under "<district>-深圳" with that
		// district's own region id.
		results.performItemClick(null, 1, 1);
		assertEquals("440303", regionIdOf(shenzhen.get(1).name + "-深圳"));
	}

	@Test
	public void ignoredKeywordsFindNothing() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// A keyword with an apostrophe shows the no-result view instead of results.
		type(cities, "北京'");
		assertEquals(View.VISIBLE, cities.findViewById(R.id.llNoResult_city_list).getVisibility());
		// two digits search nothing: the list shown before the search stays
		type(cities, "");
		type(cities, "01");
		assertEquals(View.VISIBLE, cities.findViewById(R.id.lvLevel01_city_list).getVisibility());
		assertEquals(View.GONE, cities.findViewById(R.id.lvSearchResult_city_list).getVisibility());
	}

	@Test
	public void hotGridsStoreTheirRegionAndACityIsAddedOnce() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		clickGrid(cities, R.id.gv_city_list_hot_city, "北京");
		// A hot city is stored under its bare name, while a hot world city gets the "-世界城市"
		// suffix.
		assertEquals("1101", regionIdOf("北京"));

		cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		clickGrid(cities, R.id.gv_city_list_hot_world, "东京");
		assertEquals("9201", regionIdOf("东京-世界城市"));

		cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		clickGrid(cities, R.id.gv_city_list_hot_city, "北京");
		// Adding 北京 a second time only toasts city_yet_added, so the table keeps two rows.
		assertEquals(cities.getString(R.string.city_yet_added), ShadowToast.getTextOfLatestToast());
		assertEquals(2, count("selected_city"));
	}

	@Test
	public void locatingStoresTheLocatedDistrict() {
		System.setProperty("nqweather.location", "北京,北京,海淀,39.96,116.30");
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		cities.findViewById(R.id.tvUseLBS_city_list).performClick();
		// Locating finishes on the main looper, so it is idled before the stored district and the
		// locateCity preference are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("110108", regionIdOf("海淀-北京L"));
		assertEquals("海淀-北京L", cities.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("locateCity", null));
	}

	@Test
	public void locatingFromTheFirstStartRegistersThePushTags() throws Exception {
		System.setProperty("nqweather.location", "广东,深圳,南山,22.53,113.93");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class);
		intent.putExtra("fromSplashActivity", true);
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		// The hot grid's "定位" item locates like the LBS button; the city is saved asynchronously,
		// so the test waits for the row.
		clickGrid(cities, R.id.gv_city_list_hot_city, "定位");
		Screens.waitFor(() -> count("selected_city") == 1);

		assertEquals("440305", regionIdOf("南山-深圳L"));
		List<String> tags = BaseApplication.getInstance().getPushAgent().getTagManager().getTags();
		// The tags are the stored region id "440305" and its two leading prefixes, "44" and
		// "4403".
		assertTrue(tags.containsAll(java.util.Arrays.asList("44", "4403", "440305")));
		// The registration is posted from a background thread, so it may land after the city is saved.
		List<Map<String, Object>> registrations = StubServer.shared().state().records("pushRegistrations");
		// The same list object is polled, so the test relies on the server's records list filling
		// in as registrations arrive.
		Screens.waitFor(() -> !registrations.isEmpty());
		Map<String, Object> registration = registrations.get(0);
		// The record keys, including "regonid", are read as the server stores them.
		assertEquals("440305", registration.get("regonid"));
		assertEquals("南山", registration.get("county"));
		assertEquals("深圳", registration.get("city"));
	}

	@Test
	public void noFixToastsTheLocationError() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// With no location property there is no fix: the location_error toast appears and nothing
		// is stored.
		cities.findViewById(R.id.tvUseLBS_city_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cities.getString(R.string.location_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("selected_city"));
	}

	@Test
	public void leavingWithNoCityAsksAndQuitEndsTheApp() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// Going back with no city asks through a dialog, and its negative button finishes the
		// activity.
		cities.findViewById(R.id.ivBack_city_list).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(cities.getString(R.string.no_selected_city), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cities.isFinishing());
	}

	// ---------------------------------------------------------------------------------------

	static void click(android.app.Activity activity, int listId, String showName) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only RegionObject items are matched by showName, so header rows and other items in
			// the list are skipped.
			if (item instanceof RegionObject && showName.equals(((RegionObject) item).showName)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// A missing label fails the test at once instead of clicking the wrong row.
		throw new AssertionError(showName + " not in the list");
	}

	private static void clickGrid(CityListActivity activity, int gridId, String name) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(name + " not in the grid");
	}

	private static void type(CityListActivity activity, String text) {
		((EditText) activity.findViewById(R.id.etSearch_city_list)).setText(text);
		// Advancing the main looper 600 ms lets the work that follows the text change run before
		// the lists are inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static List<RegionObject> search(CityListActivity activity, String text) {
		type(activity, text);
		ListView results = (ListView) activity.findViewById(R.id.lvSearchResult_city_list);
		// Fails unless the results list is showing, so a keyword that searches nothing cannot pass
		// as an empty result.
		assertEquals(View.VISIBLE, results.getVisibility());
		List<RegionObject> list = new ArrayList<RegionObject>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			list.add((RegionObject) results.getAdapter().getItem(i));
		}
		return list;
	}

	private static List<String> names(List<RegionObject> regions) {
		List<String> names = new ArrayList<String>();
		for (RegionObject r : regions) {
			names.add(r.showName);
		}
		return names;
	}

	static String regionIdOf(String regionName) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor cur = db.query("selected_city", new String[] { "regionId" }, "regionName=?",
				new String[] { regionName }, null);
		try {
			// Returns null when no row has that regionName.
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			cur.close();
			db.close();
		}
	}

	static int count(String table) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// createTable runs first so the queried table exists even when no city was ever stored,
		// letting such a count be 0.
		db.createTable();
		Cursor cur = db.query(table, null, null, null, null);
		try {
			return cur.getCount();
		} finally {
			cur.close();
			db.close();
		}
	}

	private static boolean broadcastSent(String action) {
		// Scans every broadcast the application has recorded, in any test step, for the given
		// action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
