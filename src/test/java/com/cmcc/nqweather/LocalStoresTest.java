/*
 * Exercises the app's three SQLite helpers directly on the application context, with no screens
 * involved. DBHelper is checked for its schema version, its table names and an insert, update,
 * query and delete round trip on weather. DBCityCardsManager is checked for cards keyed by region
 * and day type, and for ads keyed by region. FlowDBHelper is checked for its grouped traffic
 * totals. The static card, ad and traffic methods build rows from each helper's column-name
 * constants.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cmcc.nqweather.db.CityCardsHelper;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.FlowDBHelper;
import com.cmcc.nqweather.model.AdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The app's local stores: nqweather.db, cmweather.db and flow.db. */
@RunWith(AppTestRunner.class)
public class LocalStoresTest {

	/**
	 * Every helper opens its database through this Robolectric application context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void weatherDatabaseCreatesItsTablesAndKeepsRows() {
		DBHelper db = new DBHelper(context);
		// Tables are created before the schema is read, so those listed below exist.
		db.createTable();
		// The opened database must report user version 18.
		assertEquals(18, db.getSQLiteDatabase().getVersion());
		// sqlite_master lists every table in the file; containsAll tolerates extra tables.
		Cursor tables = db.getSQLiteDatabase().rawQuery(
				"select name from sqlite_master where type='table'", null);
		ArrayList<String> names = new ArrayList<String>();
		while (tables.moveToNext()) {
			names.add(tables.getString(0));
		}
		tables.close();
		assertTrue(names.containsAll(Arrays.asList("weather", "selected_city", "city_life", "city_index",
				"lunar", "warning", "recommend_city", "broadcast_weather", "weather_care", "city_card",
				"message", "private_message", "weather_24hour", "weather_sunrise_sunset")));

		ContentValues row = new ContentValues();
		row.put("regionName", "海淀-北京");
		row.put("day", "今天");
		row.put("highTemp", "20");
		db.insert("weather", row);
		ContentValues change = new ContentValues();
		change.put("highTemp", "22");
		// The update matches on regionName only. The query by region and day then sees highTemp
		// 22, not the inserted 20.
		db.update("weather", change, "regionName=?", new String[] { "海淀-北京" });
		Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
				new String[] { "海淀-北京", "今天" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("22", c.getString(c.getColumnIndex("highTemp")));
		c.close();

		db.delete("weather", "regionName=?", new String[] { "海淀-北京" });
		// An unfiltered query finds nothing, so the delete by region must have removed the only
		// weather row.
		c = db.query("weather", null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void cityCardsAreKeptPerRegionAndDayType() {
		DBCityCardsManager cards = new DBCityCardsManager(context);
		// Both regions are cleared first, so the lists below hold only this test's rows.
		cards.delete("海淀-北京");
		cards.delete("天河-广州");
		cards.insert(card("海淀-北京", "sunny.png", 0), CityCardsHelper.CITY_CARD_TABLE);
		cards.insert(card("海淀-北京", "night.png", 1), CityCardsHelper.CITY_CARD_TABLE);
		cards.insert(card("天河-广州", "tower.png", 0), CityCardsHelper.CITY_CARD_TABLE);
		// query takes a region and a day type, so day types 0 and 1 of one region come back
		// separately.
		assertEquals(Arrays.asList("sunny.png"), cards.query("海淀-北京", 0));
		assertEquals(Arrays.asList("night.png"), cards.query("海淀-北京", 1));

		// Deleting by region drops every day type of that region and leaves other regions alone.
		cards.delete("海淀-北京");
		assertTrue(cards.query("海淀-北京", 0).isEmpty());
		assertEquals(Arrays.asList("tower.png"), cards.query("天河-广州", 0));
	}

	@Test
	public void adsAreReadBackPerCityAndDeletedPerCity() {
		DBCityCardsManager cards = new DBCityCardsManager(context);
		// Empties the whole ads table before inserting.
		cards.deleteAds();
		cards.insert(ad("海淀-北京", "秋游", "http://h/a.png", "http://h/a"), CityCardsHelper.ADS_TABLE);
		cards.insert(ad("天河-广州", "早茶", "http://h/b.png", "http://h/b"), CityCardsHelper.ADS_TABLE);

		// queryAds maps each row of the region to an AdModel, with image taken from the cover URL
		// column.
		ArrayList<AdModel> ads = cards.queryAds("海淀-北京");
		assertEquals(1, ads.size());
		assertEquals("秋游", ads.get(0).title);
		assertEquals("http://h/a.png", ads.get(0).image);
		assertEquals("http://h/a", ads.get(0).url);

		// deleteAds4City removes only the named region's ads.
		cards.deleteAds4City("海淀-北京");
		assertTrue(cards.queryAds("海淀-北京").isEmpty());
		assertEquals(1, cards.queryAds("天河-广州").size());
	}

	@Test
	public void trafficIsSummedPerDayAndTypeLeavingOutUntyped() {
		FlowDBHelper flow = new FlowDBHelper(context);
		flow.createTable();
		// Three rows fall on the first day and two on the second; the last row has an empty type.
		flow.insert("flow", traffic("2026-12-14 08:00:00", "wifi", 10));
		flow.insert("flow", traffic("2026-12-14 20:00:00", "wifi", 30));
		flow.insert("flow", traffic("2026-12-14 21:00:00", "mobile", 5));
		flow.insert("flow", traffic("2026-12-15 09:00:00", "wifi", 7));
		flow.insert("flow", traffic("2026-12-15 10:00:00", "", 100));

		// Rows are summed per day and type. Worked: first-day wifi 10 + 30 = 40, mobile 5,
		// second-day wifi 7. The empty-typed 100 lands in no group, so three sums come back.
		Cursor c = flow.findFlowGroupByDateAndType();
		ArrayList<String> sums = new ArrayList<String>();
		while (c.moveToNext()) {
			sums.add(c.getString(c.getColumnIndex("tempDate")) + " "
					+ c.getString(c.getColumnIndex("tempType")) + " "
					+ c.getLong(c.getColumnIndex("tempTotalFlow")));
		}
		c.close();
		assertEquals(3, sums.size());
		assertTrue(sums.contains("2026-12-14 wifi 40"));
		assertTrue(sums.contains("2026-12-14 mobile 5"));
		assertTrue(sums.contains("2026-12-15 wifi 7"));
	}

	/**
	 * Keys come from the helper's constants, so these rows follow any rename of a column.
	 */
	private static ContentValues card(String region, String name, int dayType) {
		ContentValues v = new ContentValues();
		v.put(CityCardsHelper.CITY_CARD_REGION, region);
		v.put(CityCardsHelper.CITY_CARD_NAME, name);
		v.put(CityCardsHelper.CITY_CARD_DAY_TYPE, dayType);
		return v;
	}

	private static ContentValues ad(String region, String title, String cover, String url) {
		ContentValues v = new ContentValues();
		v.put(CityCardsHelper.ADS_REGION_NAME, region);
		v.put(CityCardsHelper.ADS_TITLE, title);
		v.put(CityCardsHelper.ADS_COVER_URL, cover);
		v.put(CityCardsHelper.ADS_URL, url);
		return v;
	}

	private static ContentValues traffic(String date, String type, long amount) {
		ContentValues v = new ContentValues();
		v.put(FlowDBHelper.FLOW_COL_DATE, date);
		v.put(FlowDBHelper.FLOW_COL_TEMPTYPE, type);
		v.put(FlowDBHelper.FLOW_COL_TEMPFLOW, amount);
		return v;
	}
}
