/*
 * Covers the settings screen. Frequency dialogs write preferences, change the static AppConstants
 * intervals and send broadcasts. Switch rows flip stored booleans. Other rows open the clock,
 * help, about and log screens or clear the cache. The update check answers from the stub server's
 * version.txt properties. Because a frequency pick writes static fields, setUp saves
 * UPDATE_INTERVAL and LOCATION_INTERVAL and restore writes them back after every test. The static
 * helpers are package-visible.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The settings screen: frequencies, switches, cache, help, about, log and the update check. */
@RunWith(AppTestRunner.class)
public class SetupActivityTest {

	/**
	 * The static intervals as they were before the test, written back in restore.
	 */
	private long update;
	private long location;

	@Before
	public void setUp() throws Exception {
		// The stub server is one shared instance, so it is reset before each test; this puts the
		// version.txt properties changed by the update test back as well.
		StubServer.shared().reset();
		update = AppConstants.UPDATE_INTERVAL;
		location = AppConstants.LOCATION_INTERVAL;
	}

	@After
	public void restore() {
		// Without this, the 6-hour and 0 values set by the frequency test would stay in the static
		// fields for later tests in the same JVM.
		AppConstants.UPDATE_INTERVAL = update;
		AppConstants.LOCATION_INTERVAL = location;
	}

	/**
	 * Checks that the last started intent names type and builds that activity from it. If nothing
	 * was started, the null intent throws a NullPointerException.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The settings of a user who has chosen a city (the app's tables exist). */
	static SetupActivity setup() throws Exception {
		// Stores the city with code 110108 before building. Every call builds a new screen with no
		// intent, which reads what is stored, so a second call can check that a choice persisted.
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		return Robolectric.buildActivity(SetupActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks row n of the frequency dialog the settings screen shows. */
	static void pickFrequency(int n) {
		// Takes whatever dialog was shown last, so this must be called right after the click that
		// opens the frequency dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.dialog_content_lv);
		rows.performItemClick(rows.getAdapter().getView(n, null, rows), n, n);
		// A pick must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Scans every broadcast the application has sent in this test and returns true at the first
	 * matching action. It does not tell when the broadcast was sent or how many times.
	 */
	static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theUpdateAndLocationFrequenciesAreStoredAppliedAndAnnounced() throws Exception {
		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.txt_func_setting).performClick();
		SetupActivity setup = next(main, SetupActivity.class);
		// Defaults before any pick: 1小时 for updates and 30分钟 for location.
		assertEquals("1小时", text(setup, R.id.weather_update_frequency_tv));
		assertEquals("30分钟", text(setup, R.id.location_frequency_tv));

		setup.findViewById(R.id.weather_update_frequency_layout).performClick();
		assertEquals("更新频率", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)).getText().toString());
		// Row 2 of the update list is 6小时. Its label is stored under update_frequency_key. Its
		// value, 6 × 60 × 60 × 1000 = 21600000 ms, is stored in the nqweather preferences file and
		// in AppConstants.UPDATE_INTERVAL.
		pickFrequency(2);
		assertEquals("6小时", text(setup, R.id.weather_update_frequency_tv));
		PreferencesUtil prefs = PreferencesUtil.getInstance(setup);
		assertEquals("6小时", prefs.getString("update_frequency_key", ""));
		assertEquals(21600000L, AppConstants.UPDATE_INTERVAL);
		assertEquals(21600000L, setup.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getLong("update_frequency_value", 0));
		assertTrue(broadcast("action_updateupdatefrequency_change"));

		setup.findViewById(R.id.location_frequency_layout).performClick();
		assertEquals("定位频率", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)).getText().toString());
		// Row 4 switches automatic location off, which shows as 关闭自动定位 and sets LOCATION_INTERVAL
		// to 0 ms.
		pickFrequency(4);
		assertEquals("关闭自动定位", text(setup, R.id.location_frequency_tv));
		assertEquals(0L, AppConstants.LOCATION_INTERVAL);
		assertTrue(broadcast("action_locationfrequency_change"));

		// A new start of the screen shows what was stored.
		assertEquals("6小时", text(setup(), R.id.weather_update_frequency_tv));
	}

	@Test
	public void theSwitchesAreStoredAndActOnTheirRows() throws Exception {
		SetupActivity setup = setup();
		Context app = RuntimeEnvironment.getApplication();
		CheckBox notice = (CheckBox) setup.findViewById(R.id.weather_notication_toggle);
		assertTrue(notice.isChecked());
		// The click goes to the row layout, not the CheckBox. The default of true passed to
		// getBoolean means the check passes only if false is actually stored.
		setup.findViewById(R.id.weather_notication_layout).performClick();
		assertFalse(PreferencesUtil.getInstance(app).getBoolean("isWeatherNotification", true));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is posted first so the warning switch can be seen to cancel it: once
		// warnings are off, the shadow manager holds no notification 0.
		nm.notify(0, new Notification());
		setup.findViewById(R.id.weather_warning_layout).performClick();
		assertFalse(PreferencesUtil.getInstance(app).getBoolean("isWarningNotification", true));
		assertEquals(null, shadowOf(nm).getNotification(0));

		// The city card is switched off and then on again. After the two clicks,
		// action_update_weather_anim has been sent and the latest toast is tips_no_city_card.
		setup.findViewById(R.id.city_card_layout).performClick();
		assertFalse(PreferencesUtil.getInstance(app).getBoolean("isCityCardNotification", true));
		setup.findViewById(R.id.city_card_layout).performClick();
		assertTrue(PreferencesUtil.getInstance(app).getBoolean("isCityCardNotification", false));
		assertTrue(broadcast("action_update_weather_anim"));
		assertEquals(setup.getString(R.string.tips_no_city_card), ShadowToast.getTextOfLatestToast());

		setup.findViewById(R.id.anim_voice_layout).performClick();
		// The default of false means true must really be stored.
		assertTrue(PreferencesUtil.getInstance(app).getBoolean("isPlayAnimVoice", false));

		CheckBox type1 = (CheckBox) setup.findViewById(R.id.robot_checkbox1);
		CheckBox type2 = (CheckBox) setup.findViewById(R.id.robot_checkbox2);
		// The two robot type boxes behave as a pair. Type 2 starts checked; checking type 1 stores
		// robotType 0 and unchecks type 2.
		assertTrue(type2.isChecked());
		type1.performClick();
		assertEquals(0, PreferencesUtil.getInstance(app).getInt("robotType", 1));
		assertFalse(type2.isChecked());
		// Turning the robot row off stores isShowRobot false and disables the type boxes, so the
		// click on type 2 below leaves robotType at 0.
		setup.findViewById(R.id.robot_set_layout).performClick();
		assertFalse(PreferencesUtil.getInstance(app).getBoolean("isShowRobot", true));
		assertFalse(type1.isEnabled());
		// Off, the robot type stays as it was stored.
		type2.performClick();
		assertEquals(0, PreferencesUtil.getInstance(app).getInt("robotType", 1));
	}

	@Test
	public void clockHelpAboutLogAndCacheRowsOpenTheirScreens() throws Exception {
		SetupActivity setup = setup();
		View dot = setup.findViewById(R.id.img_clock_redpoint);
		// On a fresh store the red dot shows. A tap on the clock row hides it and starts
		// AlarmclockMainActivity, and a newly built settings screen keeps it hidden, which shows
		// the tap was stored.
		assertEquals(View.VISIBLE, dot.getVisibility());
		setup.findViewById(R.id.rl_weather_clock).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(AlarmclockMainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, setup().findViewById(R.id.img_clock_redpoint).getVisibility());

		setup.findViewById(R.id.useage_course_tv).performClick();
		MoreHelpActivity help = next(setup, MoreHelpActivity.class);
		// Parallel arrays: the row at index i must open ActivityActivity with url PAGES_URL plus
		// pages[i] and title titles[i]. For example, index 1 is the watermark row, which gives
		// PAGES_URL + manual/helpThree.jsp and 水印相机. The first page sits under man/, not manual/.
		int[] rows = { R.id.desktop_plugin_tv, R.id.watermark_tv, R.id.city_card_tv, R.id.question_tv };
		String[] pages = { "man/helpOne.jsp", "manual/helpThree.jsp", "manual/helpCityCard.jsp", "manual/helpTwo.jsp" };
		String[] titles = { "桌面插件", "水印相机", "城市名片", "常见问题" };
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			// The intent is read right after each click, so each assertion sees the start caused
			// by its own row.
			Intent page = shadowOf(help).getNextStartedActivity();
			assertEquals(ActivityActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(AppConstants.PAGES_URL + pages[i], page.getStringExtra("url"));
			assertEquals(titles[i], page.getStringExtra("title"));
		}

		setup.findViewById(R.id.about_app_tv).performClick();
		AboutActivity about = next(setup, AboutActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.version_name_tv));
		setup.findViewById(R.id.app_log_tv).performClick();
		AppLogActivity log = next(setup, AppLogActivity.class);
		assertTrue(text(log, R.id.app_log_content_tv).startsWith("和天气主要功能"));
		// The log screen's back button is found by its tag LeftImageView anywhere in the window's
		// view tree.
		log.getWindow().getDecorView().findViewWithTag("LeftImageView").performClick();
		assertTrue(log.isFinishing());

		// The file sits in a subfolder of the cache dir, so clearing the cache must also remove
		// nested files, not only top-level ones.
		java.io.File cached = new java.io.File(setup.getCacheDir(), "aquery/old.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		setup.findViewById(R.id.clear_cache_tv).performClick();
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	@Test
	public void theUpdateCheckAnswersNoneNewerOrForced() throws Exception {
		// The map is taken before the clicks and changed in place between checks. Each later check
		// must therefore see the new verCode, verName and forceMiniver values.
		Map<String, String> version = StubServer.shared().state().properties("version.txt");
		SetupActivity setup = setup();
		setup.findViewById(R.id.update_layout).performClick();
		// The progress dialog first, then the answer.
		Screens.waitFor(() -> setup.getString(R.string.noUpdate).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A check with no newer version also sets the prompt row to tips_not_new_version.
		assertEquals(setup.getString(R.string.tips_not_new_version), text(setup, R.id.update_prompt_tv));

		version.put("verCode", "2");
		version.put("verName", "2.0");
		setup.findViewById(R.id.update_layout).performClick();
		// Waits until the latest dialog is the update dialog that holds tvVcode, rather than the
		// progress dialog.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvVcode) != null);
		Dialog newer = ShadowDialog.getLatestDialog();
		assertEquals("最新版本：2.0", ((TextView) newer.findViewById(R.id.tvVcode)).getText().toString());
		assertEquals("版本大小：8M", ((TextView) newer.findViewById(R.id.tvVsize)).getText().toString());
		newer.findViewById(R.id.iv_update_now).performClick();
		Intent download = shadowOf(setup).getNextStartedActivity();
		assertEquals(DownloadAppActivity.class.getName(), download.getComponent().getClassName());
		// The download URL starts with the stub server's host, and versionCode carries the verCode
		// of 2 put above.
		assertEquals(StubServer.shared().host() + "/files/apk/nqweather-1.0.apk", download.getStringExtra("downloadUrl"));
		assertEquals(2, download.getIntExtra("versionCode", 0));

		// With forceMiniver also set to 2, a fresh settings screen's check must show a dialog that
		// cannot be cancelled.
		version.put("forceMiniver", "2");
		SetupActivity again = setup();
		again.findViewById(R.id.update_layout).performClick();
		// The progress dialog shown while checking is itself an AlertDialog, so the wait runs
		// until the latest one is no longer a ProgressDialog.
		Screens.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(again.getString(R.string.newVersion), shadowOf(forced).getTitle().toString());
		// The negative button of the forced dialog ends the settings screen. The looper is idled
		// so any posted work runs before isFinishing is checked.
		forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}
}
