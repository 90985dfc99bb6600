/*
 * Checks the detail screens reached from the weather home page; before each test the city's
 * weather is stored and the home screen is built. Each test clicks an entry, then next takes the
 * intent the screen started, checks its target class and builds that activity from it. The values
 * shown are compared with the stored weather, with today's row in the almanac database and with
 * DateUtil's week day.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.db.LunarDBHelper;
import com.cmcc.nqweather.model.LunarObject;
import com.cmcc.nqweather.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The detail screens the home page opens: air quality, a life index, the almanac, the days' details. */
@RunWith(AppTestRunner.class)
public class WeatherDetailScreensTest {

	/**
	 * The home screen, built fresh for every test.
	 */
	private Activity main;

	@Before
	public void homeWithWeather() throws Exception {
		CityWeather.fetched();
		main = CityWeather.home();
	}

	@Test
	public void airQualityShowsTodaysAqi() throws Exception {
		main.findViewById(R.id.air_quality_layout).performClick();
		AirIndexActivity air = next(main, AirIndexActivity.class);
		assertEquals(CityWeather.today(CityWeather.CITY, "airAqi"), text(air, R.id.tvAqi_air_index));
		assertEquals(CityWeather.today(CityWeather.CITY, "airQuality"), text(air, R.id.tvQuality_air_index));
	}

	@Test
	public void lifeIndexOpensOnTodayAndCountsEachPageShown() throws Exception {
		// The life index entry is found by view tag 1 inside its layout.
		main.findViewById(R.id.life_index_layout).findViewWithTag(1).performClick();
		IndexActivity index = next(main, IndexActivity.class);
		ViewPager pager = (ViewPager) index.findViewById(R.id.vp_life_index);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) index.findViewById(R.id.tabstrip_life_index)).getChildAt(0);
		// There is one tab per pager page.
		assertEquals(pager.getAdapter().getCount(), tabs.getChildCount());
		// DateUtil gives 星期X while the tabs read 周X (星期三 becomes 周三), and the pager must open on
		// today's tab.
		String today = DateUtil.getWeekDayByTime().replace("星期", "周");
		assertEquals(today, ((TextView) tabs.getChildAt(pager.getCurrentItem())).getText().toString());

		// Events recorded while the screen opened are dropped, so only the event from the tab tap
		// is checked.
		MobclickAgent.clearEvents();
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Showing page 0 records index_sware_pv_0, with the page number as the suffix.
		assertTrue(MobclickAgent.getEvents().contains("index_sware_pv_0"));
	}

	@Test
	public void almanacShowsTheDaysEntryAndItsExplanations() throws Exception {
		main.findViewById(R.id.life_service_layout).findViewWithTag(1).performClick();
		LunarActivity lunar = next(main, LunarActivity.class);
		// Today's row from the almanac database, keyed by yyyy-MM-dd, gives the expected content.
		LunarObject today = LunarDBHelper.queryLunarData(lunar, DateUtil.formatTime(new Date(), "yyyy-MM-dd"));
		assertEquals(today.yi, text(lunar, R.id.tvYi_lunaractivity));
		assertEquals(today.chong, text(lunar, R.id.tvChong_lunaractivity));
		// Spaces in pengzubaiji are shown as line breaks.
		assertEquals(today.pengzubaiji.replace(" ", "\n"), text(lunar, R.id.tvPengzu_lunaractivity));

		lunar.findViewById(R.id.tvYi_lunaractivity).performClick();
		YijiActivity yi = next(lunar, YijiActivity.class);
		ListView list = (ListView) yi.findViewById(R.id.yiji_listview);
		// The 宜 list has one row for each space-separated entry.
		assertEquals(today.yi.split(" ").length, list.getAdapter().getCount());
		assertEquals("宜", text(yi, R.id.tv_type_yiji));
	}

	@Test
	public void forecastOpensTodaysDetailsWithAlmanacAndIndexes() throws Exception {
		View forecast = main.findViewById(R.id.weather_forecast_layout);
		long t = SystemClock.uptimeMillis();
		// The forecast area is tapped with a down and an up event 50 ms apart at the same point,
		// not with performClick.
		forecast.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		forecast.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		WeatherDetailActivity detail = next(main, WeatherDetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_weather_detail);
		// The detail pager holds six day pages.
		assertEquals(6, pager.getAdapter().getCount());
		View page = todaysPage(pager);
		LunarObject today = LunarDBHelper.queryLunarData(detail, DateUtil.formatTime(new Date(), "yyyy-MM-dd"));
		assertEquals(today.yi, ((TextView) page.findViewById(R.id.tvYi_weather_detail_item)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.tvDateAndTime_weather_detail_item)).getText().toString()
				.startsWith(DateUtil.formatTime(new Date(), "yyyy年MM月dd日")));
		assertTrue(((TextView) page.findViewById(R.id.tvDressIndex_weather_detail_item)).getText().length() > 0);
	}

	/** The page the pager holds for today (it keeps the current page and its neighbours). */
	private static View todaysPage(ViewPager pager) {
		// Only the pages the pager keeps as children are searched; if none of them is today's, the
		// test fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			TextView date = (TextView) child.findViewById(R.id.tvDateAndTime_weather_detail_item);
			// A page is today's when its date line starts with today's date in yyyy年MM月dd日 form.
			if (date != null && date.getText().toString().startsWith(DateUtil.formatTime(new Date(), "yyyy年MM月dd日"))) {
				return child;
			}
		}
		throw new AssertionError("no page for today");
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// If nothing was started, started is null and this line fails; otherwise the target class
		// must match.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
