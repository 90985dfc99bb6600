/*
 * Covers MainActivity, the yellow-page home, end to end against the test server. It checks opening
 * the home from the weather app and the first load with and without network. It also covers taps
 * and keyboard searches made while that load is held back by an open database transaction, search
 * history, the quick-service grid in normal and edit mode, and the prompt to switch to a located
 * city. Every test starts from YellowPageStart.newProcess(); most then open the home with
 * openHome() and read its views, toasts, preferences, files and the server's recorded state.
 */
package com.zentezo.yellowpage.main;

import static com.zentezo.yellowpage.YellowPageStart.cell;
import static com.zentezo.yellowpage.YellowPageStart.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.ChosenCities;
import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.Screens;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.DBHelper;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.plugin.PlugInsManager;
import com.zentezo.yellowpage.plugin.view.PlugInScrollAdapter;
import com.zentezo.yellowpage.plugin.view.PlugInScrollLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The yellow-page home (和通讯录, opened from the weather app's life-service tile): its first-open load,
 * the quick-service grid and its edit mode, the catalogs, search with history and the location prompt.
 */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	/**
	 * The location toast uses its own layout, so its text is read from the tv_toast_content view
	 * of the latest toast.
	 */
	private static String customToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText()
				.toString();
	}

	@Test
	public void theWeatherHomesLifeServiceTileOpensTheYellowPage() throws Exception {
		// Marks 海淀-北京 as a fetched city and makes it the current one, so the weather pager has a
		// page tagged with that key.
		ChosenCities.fetched("海淀-北京", "海淀", "110108");
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putString("currentCity", "海淀-北京")
				.putString("currentCityShowName", "海淀").commit();
		Main2Activity weather = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// The tile is looked up inside the current city's page by its tag, and then by the
		// life-service layout id.
		final View tile = weather.findViewById(com.cmcc.nqweather.R.id.city_pager).findViewWithTag("海淀-北京")
				.findViewById(com.cmcc.nqweather.R.id.layoutItem05_live_service_lalyout);
		assertNotNull(findText(tile, "和通讯录"));
		tile.performClick();
		Intent open = shadowOf(weather).getNextStartedActivity();
		// The tile starts the yellow-page home directly.
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void firstOpenLoadsTheHomeFromTheServer() throws Exception {
		MainActivity home = YellowPageStart.openHome().get();

		// With no location fix on this device, the home shows 广州.
		assertEquals("广州", ((TextView) home.findViewById(R.id.tv_city_name)).getText().toString());
		// seven of the eight quick services are on, then the "+" (快捷管理)
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.plug_container);
		for (String name : new String[] { "话费查询", "天气预报", "违章查询", "快递查询", "火车票", "水电煤缴费", "话费充值", "快捷管理" }) {
			assertNotNull(name, findText(grid, name));
		}
		// 航班动态 is the one quick service of the eight that is off.
		assertNull(findText(grid, "航班动态"));
		View catalogs = home.findViewById(R.id.ll_all_svc);
		for (String name : new String[] { "常用号码", "银行保险", "通信服务", "快递物流", "交通出行", "生活缴费" }) {
			assertNotNull(name, findText(catalogs, name));
		}
		assertNull(findText(catalogs, "银行"));
		// the reply is kept for the next start without network; the device registered once
		assertTrue(new File(app.getFilesDir(), "index.txt").length() > 120);
		// The server holds exactly one registration with endpointType yellowpage, and the
		// preference records that it was made.
		List<Map<String, Object>> devices = YellowPageStart.server().state().records("yellowpage.devices");
		assertEquals(1, devices.size());
		assertEquals("yellowpage", devices.get(0).get("endpointType"));
		assertTrue(YellowPageSharePreferences.getInstance(app).hasRegisterDevice2YPFromSPs());
		// the shipped numbers are in the database
		assertEquals(34, NumbersDBManager.getInstance(app).getNumbersListSize());
		// no location fix on this device
		assertEquals("定位失败，请检查是否GPS功能是否正常开启!", customToast());
	}

	@Test
	public void firstOpenWithoutNetworkUsesTheShippedFiles() throws Exception {
		YellowPageStart.network(false);
		MainActivity home = YellowPageStart.openHome().get();

		assertNotNull(findText(home.findViewById(R.id.ll_all_svc), "快递物流"));
		assertNotNull(findText(home.findViewById(R.id.plug_container), "话费查询"));
		// Offline, the home falls back to the shipped files. It writes no index.txt and registers
		// no device.
		assertFalse(new File(app.getFilesDir(), "index.txt").exists());
		assertTrue(YellowPageStart.server().state().records("yellowpage.devices").isEmpty());
	}

	@Test
	public void tapsWaitForTheFirstLoad() throws Exception {
		// the load cannot write its data while the database is held
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		// An open transaction on the app's database keeps the first load from writing, so the home
		// stays in its loading state for the asserts inside the try.
		db.beginTransaction();
		MainActivity home;
		try {
			home = Robolectric.buildActivity(MainActivity.class).setup().get();
			// fl_main stays GONE until the load finishes. Meanwhile a tap on the city strip only
			// gives a toast and starts nothing.
			assertEquals(View.GONE, home.findViewById(R.id.fl_main).getVisibility());
			home.findViewById(R.id.layout_city_press).performClick();
			assertEquals("数据正在初始化中...", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			// Ending the transaction releases the load; the wait below then shows the main layout
			// turning visible.
			db.endTransaction();
		}
		final View main = home.findViewById(R.id.fl_main);
		Screens.waitFor(() -> main.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aKeyboardSearchDuringTheFirstLoadOpensTheResults() throws Exception {
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		db.beginTransaction();
		MainActivity home;
		try {
			home = Robolectric.buildActivity(MainActivity.class).setup().get();
			EditText input = (EditText) home.findViewById(R.id.et_search_input);
			input.setText("银行");
			// Unlike a tap, the keyboard search action is not held back by the load; it starts the
			// results page with the keyword.
			input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
			assertEquals("银行", shadowOf(home).getNextStartedActivity().getStringExtra("content"));
		} finally {
			db.endTransaction();
		}
		final View main = home.findViewById(R.id.fl_main);
		Screens.waitFor(() -> main.getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchNeedsAKeywordAndKeepsTheHistory() throws Exception {
		MainActivity home = YellowPageStart.openHome().get();
		EditText input = (EditText) home.findViewById(R.id.et_search_input);

		// With an empty box, the search icon gives a toast and starts nothing.
		home.findViewById(R.id.iv_search).performClick();
		assertEquals("亲，请先输入搜索关键字！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// 快递 is searched twice, yet the history keeps one entry per keyword in first-search order:
		// 快递,银行.
		for (String key : new String[] { "快递", "银行", "快递" }) {
			input.setText(key);
			home.findViewById(R.id.iv_search).performClick();
			Intent search = shadowOf(home).getNextStartedActivity();
			assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
			assertEquals(key, search.getStringExtra("content"));
			assertEquals("广州", search.getStringExtra("city"));
			assertEquals("firstpage", search.getStringExtra("lastPage"));
		}
		assertEquals("快递,银行", YellowPageSharePreferences.getInstance(app).historyGetfromSPs());

		// touching the box lists the history and a last row that clears it
		input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		ListView history = (ListView) home.findViewById(R.id.lv_search_history);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_search_history_layout).getVisibility());
		// Three rows: the two keywords, then the clear row at position 2.
		assertEquals(3, history.getAdapter().getCount());
		history.getAdapter().getView(2, null, history).findViewById(R.id.rl_search_hitory_delete).performClick();
		YellowPageStart.idle();
		// Clearing empties the stored history and hides the history panel.
		assertEquals("", YellowPageSharePreferences.getInstance(app).historyGetfromSPs());
		assertEquals(View.GONE, home.findViewById(R.id.ll_search_history_layout).getVisibility());
	}

	@Test
	public void aLaterOpenDrawsTheWholeGridWhileTheLoadRefillsThePlugIns() throws Exception {
		YellowPageStart.openHome();
		// a later open: the grid is drawn at once from the plug-ins saved by the first
		MainActivity home = YellowPageStart.openHome().get();
		// A separate parser fed from the cached index.txt supplies the quick-service list used to
		// refill the plug-ins.
		final JasonProcess load = new JasonProcess();
		load.parseGetSvcList(CacheFileToSD.getInstance(app).readJasonFile("index.txt"));

		// the home's background load refills the plug-ins between the grid's count and its reads
		PlugInScrollLayout grid = (PlugInScrollLayout) home.findViewById(R.id.plug_container);
		// This adapter refills PlugInsManager right after taking its count, as the background load
		// could; the grid must still draw every cell.
		grid.setSaAdapter(new PlugInScrollAdapter(home, PlugInsManager.getInstance().getVisiblePlugInList()) {
			@Override
			public int getCount() {
				int count = super.getCount();
				PlugInsManager.getInstance().formatToPluginEntity(load.getQuickSvcList(), false);
				return count;
			}
		});
		// refreshView rebuilds the cells through the adapter, so the refill falls between the
		// count and the reads of each item.
		grid.refreshView();
		for (String name : new String[] { "话费查询", "天气预报", "违章查询", "快递查询", "火车票", "水电煤缴费", "话费充值", "快捷管理" }) {
			assertNotNull(name, findText(grid, name));
		}
		assertNull(findText(grid, "航班动态"));
	}

	@Test
	public void editModeTurnsAQuickServiceOff() throws Exception {
		MainActivity home = YellowPageStart.openHome().get();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.plug_container);

		// A long press enters edit mode: delete badges show on the services but not on 快捷管理.
		cell(grid, "天气预报").performLongClick();
		View badge = cell(grid, "天气预报").findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(View.GONE, cell(grid, "快捷管理").findViewById(R.id.iv_delete).getVisibility());

		badge.performClick();
		assertNull(findText(grid, "天气预报"));
		// Eight cells were shown, seven services and 快捷管理. Removing one leaves seven in the
		// visible list.
		assertEquals(7, PlugInsManager.getInstance().getVisiblePlugInList().size());

		// back leaves the edit mode first and keeps the screen
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals(View.GONE, cell(grid, "话费查询").findViewById(R.id.iv_delete).getVisibility());
	}

	@Test
	public void aFixInAnotherCityOffersToSwitch() throws Exception {
		// A fix in 北京 while the home city is 广州 makes the home offer to switch.
		System.setProperty("nqweather.location", "北京,北京,海淀,39.96,116.30");
		MainActivity home = YellowPageStart.openHome().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS定位到您当前在北京,一键切换吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		YellowPageStart.idle();
		// Accepting sets the shown city, the stored city and the stored located city all to 北京.
		assertEquals("北京", ((TextView) home.findViewById(R.id.tv_city_name)).getText().toString());
		assertEquals("北京", YellowPageSharePreferences.getInstance(app).cityGetfromSPs());
		assertEquals("北京", YellowPageSharePreferences.getInstance(app).loccityGetfromSPs());
	}
}
