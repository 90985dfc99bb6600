/*
 * Checks the life-column screen against server data. CityWeather helpers set up the current city,
 * and LifeActivity loads its columns in the background. Tests wait on the list adapter or on a
 * toast before asserting. The first test also follows a column into LifeDetailActivity and reads
 * the rows stored in city_life.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.LifeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** "数字生活": the columns of the current city from the server, and one column's page. */
@RunWith(AppTestRunner.class)
public class LifeActivityTest {

	@Test
	public void columnsOfTheCityAreListedStoredAndOpened() throws Exception {
		CityWeather.fetched();
		LifeActivity life = Robolectric.buildActivity(LifeActivity.class).setup().get();
		ListView list = (ListView) life.findViewById(R.id.lv_lifefragment);
		// Columns load asynchronously, so the assertions wait until the adapter holds rows.
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);

		assertEquals(5, list.getAdapter().getCount());
		LifeObject first = (LifeObject) list.getAdapter().getItem(0);
		assertEquals("7", first.columnId);
		assertEquals("北京本周人气小吃与家常菜", first.summary);
		DBHelper db = new DBHelper(life);
		// The same five columns are also written to city_life under the city's regionName.
		Cursor rows = db.query("city_life", null, "regionName=?", new String[] { CityWeather.CITY }, null);
		assertEquals(5, rows.getCount());
		rows.close();
		db.close();

		// getView builds the row view the click needs. The started intent must carry that column's
		// url.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent started = shadowOf(life).getNextStartedActivity();
		assertEquals(LifeDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(first.url, started.getStringExtra("url"));
		LifeDetailActivity detail = Robolectric.buildActivity(LifeDetailActivity.class, started).setup().get();
		// The title is read from the top bar's third child.
		assertEquals("美食推荐", ((TextView) ((android.view.ViewGroup) detail.findViewById(R.id.top_bar_view))
				.getChildAt(2)).getText().toString());
	}

	@Test
	public void aCityTheServerDoesNotKnowGetsItsMessage() throws Exception {
		CityWeather.server();
		// A city the server has no data for leaves the list empty and raises a toast.
		CityWeather.pick("火星-太空", "火星", "0");
		LifeActivity life = Robolectric.buildActivity(LifeActivity.class).setup().get();
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无该地区的天气数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) life.findViewById(R.id.lv_lifefragment)).getAdapter().getCount());
	}

	@Test
	public void withoutACityTheRefreshButtonStopsAndCanBeTapped() throws Exception {
		// A city is picked, but Globals.sCurrentCity is then cleared. The screen therefore starts
		// without a current city, its refresh button must stay clickable, and a tap reports that
		// no city is selected.
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		Globals.sCurrentCity = "";
		LifeActivity life = Robolectric.buildActivity(LifeActivity.class).setup().get();
		assertTrue(life.findViewById(R.id.refresh_iv).isClickable());
		life.findViewById(R.id.refresh_iv).performClick();
		assertEquals(life.getString(R.string.no_selected_city), ShadowToast.getTextOfLatestToast());
	}
}
