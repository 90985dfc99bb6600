/*
 * Checks the discovery screens by driving real activities against the shared stub server. The
 * tiles screen is built once per test in setUp, after a logged-in user and the current city are
 * placed in the static Globals. Each test opens a tile through open(), which follows the intent
 * the click started. The ranking lists are reached through rows(), and their expected sizes are
 * counted from the stub server's region table by regions(). Share dialogs are searched with
 * findGrid, and what was sent is read back from the WeChat request or the stub server's records.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.DiscoveryListItem;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Discovery: the tiles (Discovery0Activity), the rankings (DiscoveryActivity), the guessing game. */
@RunWith(AppTestRunner.class)
public class DiscoveryTest {

	/**
	 * The tiles screen built fresh in setUp; every test starts from it.
	 */
	private Discovery0Activity tiles;

	@Before
	public void setUp() throws Exception {
		UserCenterActivityTest.loggedIn();
		// the city the home screen shows
		Globals.sCurrentCity = "海淀-北京";
		Globals.sCurrentCityShowName = "海淀";
		// Shown later as "08:00更新" in the ranking header.
		Globals.sWeatherPublicTime = "08:00";
		// The app's folder on external storage is created before the tiles screen is built.
		new File(Environment.getExternalStorageDirectory(), "nqweather").mkdirs();
		tiles = Robolectric.buildActivity(Discovery0Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Clears the static city fields so the next test class does not inherit this city.
		Globals.sCurrentCity = "";
		Globals.sCurrentCityShowName = null;
	}

	/**
	 * Clicks a tile and builds the screen it started, passing the same intent so its extras reach
	 * the new activity; the assert fails the test if the click led to a different screen.
	 */
	private <T extends Activity> T open(int tile, Class<T> screen) {
		tiles.findViewById(tile).performClick();
		// Robolectric hands out each started intent once, so each click's intent can be taken only
		// once.
		Intent next = shadowOf(tiles).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Takes page 'page' of the ranking pager; the tests use page 0 for the province list and page
	 * 2 for the country list, with the pull-to-refresh list as each page's first child.
	 */
	private static ListAdapter rows(DiscoveryActivity a, int page) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.discovery_sort_pager);
		return ((PullToRefreshListView) ((android.view.ViewGroup) pager.getChildAt(page)).getChildAt(0))
				.getRefreshableView().getAdapter();
	}

	private static DiscoveryListItem row(ListAdapter adapter, int i) {
		return (DiscoveryListItem) adapter.getItem(i);
	}

	private static int value(DiscoveryListItem item) {
		// Values look like "31℃"; dropping the sign leaves "31". Any other text makes parseInt
		// throw.
		return Integer.parseInt(item.value.replace("℃", ""));
	}

	@Test
	public void ranksTheProvinceByTemperatureAndTogglesTheOrder() throws Exception {
		DiscoveryActivity rank = open(R.id.rl_weather_sort, DiscoveryActivity.class);
		ListAdapter province = rows(rank, 0);
		int districts = regions("北京");
		// The list is filled asynchronously, so the test waits until it holds one row per Beijing
		// region on the server.
		Screens.waitFor(() -> province.getCount() == districts);
		for (int i = 0; i < districts; i++) {
			// Ranks are strings counting from "1" in row order.
			assertEquals(String.valueOf(i + 1), row(province, i).sort);
			assertEquals("北京", row(province, i).level1);
		}
		// Highest first: the first row is at least as warm as the last.
		assertTrue(value(row(province, 0)) >= value(row(province, districts - 1)));
		// The header date is in UTC+8 as year年month月day日 with no zero padding; Calendar.MONTH
		// counts from 0, hence the +1.
		Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		assertEquals(china.get(Calendar.YEAR) + "年" + (china.get(Calendar.MONTH) + 1) + "月"
				+ china.get(Calendar.DAY_OF_MONTH) + "日", ((TextView) rank.findViewById(R.id.txt_refresh_date)).getText());
		assertEquals("08:00更新", ((TextView) rank.findViewById(R.id.txt_refresh_time)).getText());

		String warmest = row(province, 0).regionname;
		// Switching the order reloads the list; the wait ends once the first row is colder than
		// the last, that is ascending.
		rank.findViewById(R.id.discovery_switch_sort).performClick();
		Screens.waitFor(() -> value(row(province, 0)) < value(row(province, districts - 1)));
		assertEquals(districts, province.getCount());
		// After the switch the ranks start again at "1" with the same number of rows.
		assertEquals("1", row(province, 0).sort);
	}

	/** A finger pulled over the list (positive dy pulls down). */
	private static void pull(View list, float dy) {
		// All events share one down time t, as MotionEvent.obtain expects for a single gesture.
		long t = SystemClock.uptimeMillis();
		// A pull down starts high (y 100) and a pull up starts low (y 900) so the finger stays on
		// the list: for dy -600 the moves go 840, 780 … 300.
		float y0 = dy > 0 ? 100 : 900;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of dy/10 each, 10 ms apart, then the finger lifts at t + 120.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y0 + dy, 0));
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp")
	public void pagesThroughTheCountryRanking() throws Exception {
		DiscoveryActivity rank = open(R.id.rl_weather_sort, DiscoveryActivity.class);
		Screens.waitFor(() -> rows(rank, 0).getCount() > 0);
		// The title's right button switches to the country ranking, which lives on pager page 2.
		rank.findViewById(R.id.txt_discovery_title_right).performClick();
		ListAdapter country = rows(rank, 2);
		Screens.waitFor(() -> country.getCount() > 0);
		int total = regions(null);
		int first = Integer.parseInt(row(country, 0).sort);
		int shown = country.getCount();
		// The list shows one page; e.g. with 45 regions, first rank 41 and 5 rows, 41 + 5 - 1 =
		// 45, so this is the last page.
		boolean lastPage = first + shown - 1 == total;
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) rank.findViewById(R.id.discovery_sort_pager);
		View list = ((android.view.ViewGroup) pager.getChildAt(2)).getChildAt(0);
		// pull up for the page after, or down for the page before when this is the last one
		pull(list, lastPage ? 600 : -600);
		// Either direction adds rows, so the wait is for more rows than before.
		Screens.waitFor(() -> country.getCount() > shown);
		// A page loaded before is put in front and moves the first rank back by 20, e.g. 41 to 21;
		// a page loaded after is added at the end and leaves the first rank as it was.
		assertEquals(lastPage ? first - 20 : first, Integer.parseInt(row(country, 0).sort));
		for (int i = 1; i < country.getCount(); i++) {
			// Ranks must run on without gaps from the first row.
			assertEquals(Integer.parseInt(row(country, 0).sort) + i, Integer.parseInt(row(country, i).sort));
		}
	}

	/** The number of regions the server has weather for (in a province, or all). */
	private static int regions(String province) throws Exception {
		// A null province counts every region.
		int n = 0;
		for (stubserver.Regions.Region r : stubserver.Regions.of(StubServer.shared().state()).all()) {
			if (province == null || province.equals(r.province)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void airRankingMarksTheCurrentCityAndTheShowOffSharesItsPage() throws Exception {
		DiscoveryActivity rank = open(R.id.rl_weather_sort, DiscoveryActivity.class);
		Screens.waitFor(() -> rows(rank, 0).getCount() > 0);
		// The air tab shows its own list (air_list), outside the pager.
		rank.findViewById(R.id.discovery_txt_air).performClick();
		assertEquals(View.VISIBLE, rank.findViewById(R.id.discovery_air_content).getVisibility());
		PullToRefreshListView air = (PullToRefreshListView) rank.findViewById(R.id.air_list);
		Screens.waitFor(() -> air.getRefreshableView().getAdapter().getCount() > 0);
		int mine = -1;
		for (int i = 0; i < air.getRefreshableView().getAdapter().getCount(); i++) {
			// If several rows carry this id, the last one is kept.
			if ("110108".equals(row(air.getRefreshableView().getAdapter(), i).regionid)) {
				mine = i;
			}
		}
		assertTrue(mine >= 0);
		// drawing the row of the current city gives the show-off its rank
		air.getRefreshableView().getAdapter().getView(mine, null, air.getRefreshableView());

		rank.findViewById(R.id.discovery_txt_show_off).performClick();
		GridView grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Grid item 1 sends to WeChat, which the test reads back as the last request built by
		// WXAPIFactory.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// The shared page is aqi.html with the current city as its region.
		assertEquals(ShowoffH5Activity.H5ADDR + "aqi.html?region=海淀-北京",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The title carries the rank of the row drawn above.
		assertEquals("海淀空质排名第" + row(air.getRefreshableView().getAdapter(), mine).sort + "位，不服来比一比",
				req.message.title);
	}

	@Test
	public void theShowOffGoesToWeiboThroughAShortLink() throws Exception {
		DiscoveryActivity rank = open(R.id.rl_weather_sort, DiscoveryActivity.class);
		Screens.waitFor(() -> rows(rank, 0).getCount() > 0);
		rank.findViewById(R.id.discovery_txt_show_off).performClick();
		GridView grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Cleared so the wait below ends only on a toast from this share.
		ShadowToast.reset();
		// Grid item 4 is the Weibo share.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		// no Weibo app on this phone: the share says so after the link was made
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("新浪微博客户端未安装", ShadowToast.getTextOfLatestToast());
		// The link handed to the short-link service is province.html for the current city, read
		// from the stub server's records.
		assertEquals(ShowoffH5Activity.H5ADDR + "province.html?region=海淀-北京",
				StubServer.shared().state().records("shortLinks").get(0).get("url"));
	}

	/**
	 * Depth-first search in child order; returns the first GridView under root, or null if there
	 * is none.
	 */
	static GridView findGrid(View root) {
		if (root instanceof GridView) {
			return (GridView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				GridView g = findGrid(((android.view.ViewGroup) root).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	@Test
	public void guessingGameShowsItsShareButtonWhenThePageAsks() throws Exception {
		// The IMEI the guessing page URL must carry.
		TelephonyManagerHelper.imei("860000000000001");
		GuessH5Activity guess = open(R.id.rl_guess, GuessH5Activity.class);
		WebView web = (WebView) guess.findViewById(R.id.my_webview);
		// The page URL gets the IMEI and the logged-in user's id as query parameters.
		assertEquals(AppConstants.GUESS_H5 + "?imei=860000000000001&userid=100001", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, guess.findViewById(R.id.guess_share).getVisibility());

		String link = AppConstants.GUESS_H5;
		// Calls the page bridge "activity" with showHiddenShareBtn and the arguments 1, the share
		// title and the link, as the web page would through the WebChromeClient.
		WebBridgeTest.call(shadowOf(web).getWebChromeClient(), web, "activity", "showHiddenShareBtn", 1,
				"我在和天气猜明天晴", link);
		assertEquals(View.VISIBLE, guess.findViewById(R.id.guess_share).getVisibility());
		guess.findViewById(R.id.guess_share).performClick();
		GridView grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Item 1 again goes to WeChat; the title and link are the ones the page passed in.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("我在和天气猜明天晴", req.message.title);
	}

	@Test
	public void reportTileClearsItsRedPointAndOpensTheReports() {
		// The red point shows while the preference "is_first_report" is unset.
		assertEquals(View.VISIBLE, tiles.findViewById(R.id.img_red_point3).getVisibility());
		tiles.findViewById(R.id.rl_weather_report).performClick();
		assertEquals(View.GONE, tiles.findViewById(R.id.img_red_point3).getVisibility());
		assertEquals(WeatherforcastMainActivity.class.getName(),
				shadowOf(tiles).getNextStartedActivity().getComponent().getClassName());
		// getBoolean defaults to true here, so false proves the click wrote the preference.
		assertFalse(PreferencesUtil.getInstance(tiles).getBoolean("is_first_report", true));
	}
}
