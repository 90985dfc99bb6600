/*
 * Robolectric tests that drive the home screen (Main2Activity) through its per-city weather pages.
 * Each test seeds chosen cities, weather rows and server data, opens the activity through
 * Home.open, then clicks or drags views and checks the resulting views, "nqweather" preferences,
 * weather database rows, started intents, toasts and dialogs. The nested Home class wraps the
 * seeding and database edits. It also advances the wall clock and the main looper together, so
 * background fetches and posted timers both get to run. Server state added by one test is cleared
 * before the next, and the static ads flag is restored after each test.
 */
package com.cmcc.nqweather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.ChosenCities;
import com.cmcc.nqweather.CityEditActivity;
import com.cmcc.nqweather.CommonH5Activity;
import com.cmcc.nqweather.DownloadAppActivity;
import com.cmcc.nqweather.LoginActivity;
import com.cmcc.nqweather.MMShopActivity;
import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.SetupActivity;
import com.cmcc.nqweather.UserCenterActivity;
import com.cmcc.nqweather.WidgetSkinListActivity;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.RainAnimatioinView2;
import com.cmcc.nqweather.view.RefreshScrollView;
import com.cmcc.nqweather.view.ScrollableViewPager;
import com.cmcc.nqweather.view.SlidingPaneLayout;
import com.cmcc.nqweather.view.SnowView;
import com.cmcc.nqweather.view.SunshineView;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** The weather tab of the home screen (WeatherFragment in Main2Activity). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherFragmentTest {

	/**
	 * Region names in district-city form; the same string is the database regionName, the page tag
	 * in the city pager and the stored currentCity value, while the short show name is passed
	 * separately.
	 */
	static final String CITY = "海淀-北京";
	static final String CITY2 = "天河-广州";

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Clears the shared server state so rows, properties and accounts that earlier tests added
		// (ads, version, logins, comments) are not seen by this test.
		StubServer.shared().reset();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Globals.isShowAds is static and outlives the activity, so it is put back to true after
		// every test whatever the test did to it.
		Globals.isShowAds = true;
	}

	@Test
	public void eachChosenCityHasAPageWithItsWeather() throws Exception {
		// Both cities are fetched before the activity opens so the pager builds a page for each;
		// current() then makes CITY the starting page.
		Home.fetched(CITY, "海淀", "110108");
		Home.fetched(CITY2, "天河", "440106");
		Home.current(CITY, "海淀");
		Main2Activity home = Home.open();
		RefreshScrollView page = Home.page(home, CITY);
		Screens.shot(home, "home-weather");

		assertEquals("海淀", text(page, R.id.tvCityName_main_title));
		// The expected label is rebuilt from the stored updateTime, which is epoch milliseconds as
		// text, formatted as month-day hour:minute in the default locale, exactly as the page must
		// show it after "更新于 ".
		String updated = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
				.format(new Date(Long.parseLong(Home.today(CITY, "updateTime"))));
		assertEquals("更新于 " + updated, page.getRefreshTimeView().getText().toString());
		// The publish time must fall on a whole or half hour, for example "08:30 发布"; any other
		// minute fails the match.
		assertTrue(text(page, R.id.tvPublishTime_main_title).matches("\\d\\d:(00|30) 发布"));
		assertEquals(Home.today(CITY, "rtweather"), text(page, R.id.real_time_weather_tv));
		// The hourly strip has 24 children, and the label "现在" is expected in the child at index
		// 1, not index 0.
		assertEquals(24, ((ViewGroup) page.findViewById(R.id.forecast_times_layout)).getChildCount());
		assertEquals("现在", ((TextView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.forecast_times_layout))
				.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals(6, ((LinearLayout) page.findViewById(R.id.llDay_forecast_ll)).getChildCount());
		assertTrue(text(page, R.id.humidity_tv).startsWith("湿度"));
		assertEquals("话费充值", text(page.findViewById(R.id.life_service_layout).findViewById(R.id.layoutItem01_live_service_lalyout), R.id.life_index_name_tv));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layoutItem01_liveindex_lalyout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.layoutItem03_liveindex_lalyout).getVisibility());

		// The wind and 24-hour panels open and close from their title bars, and stay so.
		page.findViewById(R.id.layoutWind).findViewById(R.id.switch_toggle_layout).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.llWindLayout).getVisibility());
		assertTrue(context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getBoolean("is_wind_show", false));
		page.findViewById(R.id.forcast24_include_layout).findViewById(R.id.switch_toggle_layout).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.forcast_24_framelayout).getVisibility());
		assertTrue(context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getBoolean("is_24_show", false));

		// A life service opens its page, which the server has.
		page.findViewById(R.id.life_service_layout).findViewById(R.id.layoutItem04_live_service_lalyout).performClick();
		// next() pops the oldest activity start recorded by the shadow, so each call consumes one
		// intent and the order of clicks decides which intent is returned.
		Intent service = next(home);
		assertEquals("田园生活汇", service.getStringExtra("title"));
		assertEquals(AppConstants.FARMLIFE_URL, service.getStringExtra("url"));
		// A real GET is made, so the service URL constant must point at a page the server actually
		// serves.
		assertEquals(200, httpStatus(service.getStringExtra("url")));

		// The data gift of the city shows its icon, which opens the gift page.
		Home.waitFor(() -> page.findViewById(R.id.img_gprs).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.img_gprs).performClick();
		Intent gift = next(home);
		assertEquals(CommonH5Activity.class.getName(), gift.getComponent().getClassName());
		assertEquals(200, httpStatus(gift.getStringExtra("url")));

		// The second city has a page of its own; swiping to it makes it the current city.
		assertNotNull(Home.page(home, CITY2));
		ScrollableViewPager pager = (ScrollableViewPager) home.findViewById(R.id.city_pager);
		pager.setCurrentItem(1);
		// Changing the page updates Globals.sCurrentCity asynchronously; only after that are
		// currentCity and currentCityShowName expected in preferences.
		Screens.waitFor(() -> CITY2.equals(Globals.sCurrentCity));
		assertEquals(CITY2, context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", ""));
		assertEquals("天河", context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCityShowName", ""));
	}

	@Test
	public void swipingPastTheLastCityTellsSo() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Main2Activity home = Home.open();
		ScrollableViewPager pager = (ScrollableViewPager) home.findViewById(R.id.city_pager);
		// A synthetic left drag: down at x=250, six moves of 25 px each reaching x=100 by 60 ms,
		// and up at x=80 at 80 ms. With a single city this is already the last page, so the toast
		// is expected.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		for (int i = 1; i <= 6; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 25, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 80, 200, 0));
		assertEquals(context.getString(R.string.already_last_position), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingDownAPageRefreshesItsWeather() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		// Moving updateTime three hours back makes the data old, so a completed refresh is
		// guaranteed to write a different value.
		Home.makeStale(CITY);
		Main2Activity home = Home.open();
		RefreshScrollView page = Home.page(home, CITY);
		String before = Home.today(CITY, "updateTime");

		pull(page);
		// The database changes first; waiting until the page stops refreshing makes sure the label
		// has been rewritten before it is compared.
		Screens.waitFor(() -> !before.equals(Home.today(CITY, "updateTime")));
		Screens.waitFor(() -> !page.isRefreshing());
		String updated = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
				.format(new Date(Long.parseLong(Home.today(CITY, "updateTime"))));
		assertEquals("更新于 " + updated, page.getRefreshTimeView().getText().toString());

	}

	@Test
	public void pullingDownTheLocatedCityLocatesItFirst() throws Exception {
		// The fix is given as province, city, district, latitude, longitude; the property is
		// cleared in finally so later tests do not inherit it.
		System.setProperty("nqweather.location", "北京,北京,朝阳,39.92,116.44");
		try {
			Home.fetched(CITY, "海淀", "110108");
			context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putString("locateCity", CITY)
					.putString("locateCityShowName", "海淀").putBoolean("isFirst4.3.4", false).commit();
			Main2Activity home = Home.open();
			// The start's own refresh and ads settle first.
			Home.idle(1200);
			shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
			pull(Home.page(home, CITY));
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "action_start_locate".equals(i.getAction())));
			// The fix is in another district: the located page becomes that district, with its weather.
			Home.waitFor(() -> Home.page(home, "朝阳-北京L") != null
					&& ((TextView) Home.page(home, "朝阳-北京L").findViewById(R.id.tvCityName_main_title)).getText().length() > 0
					&& Home.today("朝阳-北京L", "updateTime") != null);
			RefreshScrollView located = Home.page(home, "朝阳-北京L");
			assertEquals("朝阳", text(located, R.id.tvCityName_main_title));
			assertEquals(View.VISIBLE, located.findViewById(R.id.ivLocateIcon_main_title).getVisibility());
			assertEquals("朝阳-北京L", context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("locateCity", ""));
		} finally {
			System.clearProperty("nqweather.location");
		}
	}

	@Test
	public void aPageRefreshesItselfOnlyWhenItsWeatherIsOld() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		String fresh = Home.today(CITY, "updateTime");
		Main2Activity home = Home.open();
		// With freshly fetched data the page has 1500 ms to refresh; an unchanged updateTime shows
		// that it did not.
		Home.idle(1500);
		assertEquals(fresh, Home.today(CITY, "updateTime"));
		home.finish();

		// Stale data is then written and a new activity is opened; this time updateTime must
		// change without any pull.
		Home.makeStale(CITY);
		String stale = Home.today(CITY, "updateTime");
		Home.open();
		Screens.waitFor(() -> !stale.equals(Home.today(CITY, "updateTime")));
	}

	@Test
	public void sideMenuEntriesOpenTheirScreens() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Main2Activity home = Home.open();
		SlidingPaneLayout pane = (SlidingPaneLayout) home.findViewById(R.id.sliding_panel_layout);
		Home.page(home, CITY).findViewById(R.id.ivMenu_main_title).performClick();
		assertTrue(pane.isOpen());
		// Logged out, the menu header shows the login prompt in place of a nickname.
		assertEquals(context.getString(R.string.login_please), text(home, R.id.txt_nickname));

		home.findViewById(R.id.img_head_photo).performClick();
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
		// Feedback while logged out shows a toast and starts LoginActivity with SuggestionActivity
		// set to true.
		home.findViewById(R.id.txt_feedback).performClick();
		assertEquals("请登录后再反馈意见！", ShadowToast.getTextOfLatestToast());
		Intent login = next(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("SuggestionActivity", false));
		home.findViewById(R.id.txt_desk_skin).performClick();
		assertEquals(WidgetSkinListActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.txt_share).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		home.findViewById(R.id.txt_find_app).performClick();
		Intent shop = next(home);
		assertEquals(MMShopActivity.class.getName(), shop.getComponent().getClassName());
		// The shop intent is replayed into a real MMShopActivity to read the URL its WebView
		// loaded, and that URL is then fetched.
		MMShopActivity mmshop = Robolectric.buildActivity(MMShopActivity.class, shop).setup().get();
		String shopPage = shadowOf((WebView) mmshop.findViewById(R.id.mmshop_webview)).getLastLoadedUrl();
		assertEquals(AppConstants.MMSHOP_URL, shopPage);
		assertEquals(200, httpStatus(shopPage));
		home.findViewById(R.id.txt_func_setting).performClick();
		assertEquals(SetupActivity.class.getName(), next(home).getComponent().getClassName());
		Home.page(home, CITY).findViewById(R.id.tvCityName_main_title).performClick();
		assertEquals(CityEditActivity.class.getName(), next(home).getComponent().getClassName());

		// Logged in, the menu shows the nickname and the avatar opens the user centre.
		UserInfo user = new UserInfo();
		user.userId = "u1";
		user.userName = "13800000000";
		user.nickName = "小和";
		// The saved user is read by a newly opened home; the test checks the second instance, not
		// the menu that is already open.
		UserInfoStoreHelper.saveUserInfo(user, context);
		Main2Activity again = Home.open();
		assertEquals("小和", text(again, R.id.txt_nickname));
		again.findViewById(R.id.img_head_photo).performClick();
		assertEquals(UserCenterActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void shareSavesAScreenshotOfThePageThenOffersWhereToShare() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Main2Activity home = Home.open();
		// The timestamp is taken before the click; the screenshot must be at most one second older
		// than that, be non-empty and decode as a bitmap.
		long before = System.currentTimeMillis();
		Home.page(home, CITY).findViewById(R.id.ivShare_main_title).performClick();
		Screens.waitFor(() -> shareDialog() != null);
		File shot = newestScreenshot(home);
		assertNotNull(shot);
		assertTrue(shot.lastModified() >= before - 1000 && shot.length() > 0);
		assertNotNull(BitmapFactory.decodeFile(shot.getAbsolutePath()));
	}

	@Test
	public void shareNeedsTheCurrentTemperature() throws Exception {
		// A city the server has no weather for.
		ChosenCities.pick("火星-太空", "火星", "0");
		Main2Activity home = Home.open();
		Home.page(home, "火星-太空").findViewById(R.id.ivShare_main_title).performClick();
		assertEquals("抱歉，请更新天气数据后再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceBroadcastReadsTodaysWeatherUnlessMuted() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Main2Activity home = Home.open();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// At volume 0 the voice button only warns; at volume 5 it speaks.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		Home.page(home, CITY).findViewById(R.id.iv_voice).performClick();
		assertEquals("当前是静音状态，请打开音量", ShadowToast.getTextOfLatestToast());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The count before the click is the index of the first new text, so get(spoken) reads
		// exactly what this click produced.
		int spoken = SpeechSynthesizer.getTexts().size();
		Home.page(home, CITY).findViewById(R.id.iv_voice).performClick();
		Screens.waitFor(() -> SpeechSynthesizer.getTexts().size() > spoken);
		String text = SpeechSynthesizer.getTexts().get(spoken);
		assertTrue(text, text.contains("“和天气”为您播报，海淀，今天天气，" + Home.today(CITY, "weather")));
	}

	@Test
	public void weatherAnimationFollowsTodaysWeather() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putBoolean("isCityCardNotification", false).commit();
		// The test expects weather sign "4" to give RainAnimatioinView2; it then writes "6" and
		// sends the update broadcast, expecting SnowView to replace it.
		Home.sign(CITY, "4");
		Main2Activity home = Home.open();
		ViewGroup anim = (ViewGroup) home.findViewById(R.id.anim_layout);
		Screens.waitFor(() -> anim.getChildCount() > 0
				&& anim.getChildAt(0) instanceof RainAnimatioinView2);

		Home.sign(CITY, "6");
		context.sendBroadcast(new Intent("action_update_weather_anim"));
		Screens.waitFor(() -> anim.getChildCount() > 0 && anim.getChildAt(0) instanceof SnowView);
	}

	@Test
	public void aReleasedSunshineStillDraws() {
		// A sunny scene removed during its fade-in (the home pausing) is drawn until the fade ends.
		SunshineView shine = new SunshineView(context, R.drawable.sunshine00, 0f, 50);
		// The test passes if drawing after onRelease returns without throwing.
		shine.onRelease();
		shine.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void eachCityShowsItsOwnAdsWhichTurnOverAndOpenOnATap() throws Exception {
		// The table returned by state() is live, so these three 北京 rows are served by later
		// fetches; with the server's own rows they bring CITY to five stored ads while CITY2 keeps
		// two.
		List<String[]> ads = StubServer.shared().state().table("ads.txt");
		for (int i = 1; i <= 3; i++) {
			ads.add(new String[] { "北京", "北京活动" + i, "ad_beijing.png", "ads/beijing.html" });
		}
		Home.fetched(CITY2, "天河", "440106");
		Home.fetched(CITY, "海淀", "110108");
		// Fetching a city's weather also stores its ads.
		DBCityCardsManager stored = new DBCityCardsManager(context);
		Screens.waitFor(() -> stored.queryAds(CITY).size() == 5 && stored.queryAds(CITY2).size() == 2);
		Main2Activity home = Home.open();
		ViewPager adsPager = (ViewPager) Home.page(home, CITY)
				.findViewById(R.id.ads_pager);
		Home.waitFor(() -> adsPager.getAdapter() != null && adsPager.getAdapter().getCount() == 5);
		ViewPager otherAds = (ViewPager) Home.page(home, CITY2)
				.findViewById(R.id.ads_pager);
		Home.waitFor(() -> otherAds.getAdapter() != null && otherAds.getAdapter().getCount() == 2);

		// Every 3 s the carousel turns to the next ad, through all five, then back to the first.
		int first = adsPager.getCurrentItem();
		// Each 3000 ms of looper time moves the carousel one ad, wrapping at five; starting at 0
		// it goes 1, 2, 3, 4, 0.
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals((first + i) % 5, adsPager.getCurrentItem());
		}
		adsPager.setCurrentItem(2, false);
		long t = SystemClock.uptimeMillis();
		// Down and up 2 px apart within 50 ms count as a tap, not a drag; at item 2 the test
		// expects the ad titled 北京活动1 with the beijing page.
		adsPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		adsPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52, 20, 0));
		Intent open = next(home);
		assertEquals(ActivityActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("北京活动1", open.getStringExtra("title"));
		assertTrue(open.getStringExtra("url").endsWith("/pages/ads/beijing.html"));

		// Closing the ads hides them on every page for the rest of the session.
		Home.page(home, CITY).findViewById(R.id.btn_close_ads).performClick();
		assertEquals(View.GONE, Home.page(home, CITY).findViewById(R.id.ads_layout).getVisibility());
	}

	@Test
	public void aRecommendedActivityIsShownOnceItsPictureIsNew() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Main2Activity home = Home.open();
		Screens.waitFor(() -> activityPopup() != null);
		activityPopup().findViewById(R.id.btn_jion_splash).performClick();
		Intent open = next(home);
		assertEquals(ActivityActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(AppConstants.RECOMM_ACTIVITY_URL, open.getStringExtra("url"));
		assertEquals(200, httpStatus(open.getStringExtra("url")));

		// The same picture is not shown again.
		ShadowDialog.reset();
		Home.open();
		Home.idle(1500);
		assertEquals(null, activityPopup());
	}

	@Test
	public void aNewerVersionIsOfferedUntilItIsIgnored() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		// Edits to this live map change what the server reports at the next version check.
		Map<String, String> version = StubServer.shared().state().properties("version.txt");
		version.put("verCode", "2");
		version.put("verName", "2.0");
		Main2Activity home = Home.open();
		Screens.waitFor(() -> versionDialog() != null);
		Dialog offer = versionDialog();
		assertEquals("最新版本：2.0", ((TextView) offer.findViewById(R.id.tvVcode)).getText().toString());
		assertEquals("版本大小：8M", ((TextView) offer.findViewById(R.id.tvVsize)).getText().toString());
		offer.findViewById(R.id.ignore_new_version).performClick();
		// Ignoring stores the offered verCode, 2, as neglectVersionNum; reopening with code 2 must
		// show nothing, and raising it to 3 must bring the offer back.
		assertEquals(2, context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getInt("neglectVersionNum", 0));
		offer.dismiss();

		ShadowDialog.reset();
		Home.open();
		Home.idle(1500);
		assertEquals(null, versionDialog());

		version.put("verCode", "3");
		Home.open();
		Screens.waitFor(() -> versionDialog() != null);
		versionDialog().findViewById(R.id.iv_update_now).performClick();
	}

	@Test
	public void anOldVersionMustUpdateOrQuit() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Map<String, String> version = StubServer.shared().state().properties("version.txt");
		// An offered version 3 with forceMiniver 2 is expected to produce a non-cancelable alert
		// titled with newVersion.
		version.put("verCode", "3");
		version.put("forceMiniver", "2");
		Main2Activity home = Home.open();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.newVersion),
				shadowOf(forced).getTitle().toString());
		assertFalse(shadowOf(forced).isCancelable());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler posts work to the main looper, so the looper is idled
		// before the download intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = next(home);
		assertEquals(DownloadAppActivity.class.getName(), download.getComponent().getClassName());
		// The download intent carries the APK URL and the offered version code, 3.
		assertTrue(download.getStringExtra("downloadUrl").endsWith("/files/apk/nqweather-1.0.apk"));
		assertEquals(3, download.getIntExtra("versionCode", 0));
	}

	@Test
	public void anAccountLoggedInElsewhereIsLoggedOutHere() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		UserInfo user = new UserInfo();
		user.userId = "u1";
		user.userName = "13800000000";
		UserInfoStoreHelper.saveUserInfo(user, context);
		// A login recorded for the same user name on another device makes the check at start-up
		// log this device out and clear the stored user.
		StubServer.shared().state().accounts().recordLogin("13800000000", "another-phone");
		Home.open();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "你的账号已在其他设备登录！".equals(shadowOf(ShadowAlertDialog
						.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(null, UserInfoStoreHelper.getUserInfo(context));
	}

	@Test
	public void aNewCommentOnMyPhotosShowsTheRedDot() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		UserInfo user = new UserInfo();
		user.userId = "u1";
		user.userName = "13800000000";
		UserInfoStoreHelper.saveUserInfo(user, context);
		Map<String, Object> comment = new HashMap<String, Object>();
		comment.put("userid", "u1");
		comment.put("content", "拍得真好");
		comment.put("exeid", "u2");
		comment.put("exename", "小云");
		comment.put("imgid", 1);
		comment.put("status", "0");
		// A comment addressed to u1 with status "0" is expected to turn on the red dot and set
		// isHaveNewComment.
		StubServer.shared().state().records("atMe").add(comment);
		Main2Activity home = Home.open();
		Screens.waitFor(() -> home.findViewById(R.id.img_red_point).getVisibility() == View.VISIBLE);
		assertTrue(context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getBoolean("isHaveNewComment", false));
	}

	@Test
	public void backClosesTheSideMenuFirst() throws Exception {
		Home.fetched(CITY, "海淀", "110108");
		Main2Activity home = Home.open();
		SlidingPaneLayout pane = (SlidingPaneLayout) home.findViewById(R.id.sliding_panel_layout);
		Home.page(home, CITY).findViewById(R.id.ivMenu_main_title).performClick();
		assertTrue(pane.isOpen());
		// Back is sent straight to onKeyDown; with the pane open it must only close the pane and
		// leave the activity running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(pane.isOpen());
		assertFalse(home.isFinishing());
	}

	/**
	 * Finds the share dialog as the first showing dialog whose content root has a GridView as its
	 * first child; returns null when none matches.
	 */
	private static Dialog shareDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View content = d.findViewById(android.R.id.content);
			if (d.isShowing() && content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
					&& ((ViewGroup) content).getChildAt(0) instanceof GridView) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Finds the recommended-activity popup by its join button; null when no showing dialog has
	 * one.
	 */
	private static Dialog activityPopup() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btn_jion_splash) != null) {
				return d;
			}
		}
		return null;
	}

	/** The HTTP status of a GET of the address (pages the stand-in server serves). */
	private static int httpStatus(String address) throws Exception {
		// getResponseCode sends the request; disconnect runs in finally even when the call throws.
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	/**
	 * Finds the version offer by its version-code text view; null when none is showing.
	 */
	private static Dialog versionDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tvVcode) != null) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Looks in both possible screenshot folders, skips a folder that does not exist (listFiles
	 * returns null), and returns the most recently modified file of either, or null.
	 */
	private static File newestScreenshot(Main2Activity home) {
		File newest = null;
		for (File dir : new File[] {
				new File(Environment.getExternalStorageDirectory(), "nqweather/screenshots"),
				new File("/data/data/" + home.getPackageName() + "/screenshots") }) {
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (newest == null || f.lastModified() > newest.lastModified()) {
					newest = f;
				}
			}
		}
		return newest;
	}

	/**
	 * A downward pull: down at y=100, ten moves of 40 px reaching y=500 by 100 ms, then up at
	 * y=500 at 200 ms, a 400 px drag.
	 */
	private static void pull(RefreshScrollView page) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/**
	 * Returns null when no further activity start was recorded.
	 */
	private static Intent next(Main2Activity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
	 * absent.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Main2Activity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Going through the app to the home screen with chosen cities. */
	static final class Home {

		/** Picks a city (as CityListActivity stores it) and fetches its weather (WeatherQueryUtil). */
		static void fetched(String city, String showName, String id) throws Exception {
			ChosenCities.fetched(city, showName, id);
		}

		/** Sets the weather sign of the city's today row. */
		static void sign(String city, String sign) {
			// Only the row whose day is 今天 changes; the helper is closed so later readers see the
			// write.
			DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
			ContentValues cv = new ContentValues();
			cv.put("weatherSign", sign);
			db.update("weather", cv, "regionName=? and day=?", new String[] { city, "今天" });
			db.close();
		}

		static void current(String city, String showName) {
			RuntimeEnvironment.getApplication().getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit()
					.putString("currentCity", city).putString("currentCityShowName", showName).commit();
		}

		/** Marks the city's weather as fetched three hours ago. */
		static void makeStale(String city) {
			// Three hours is 3 × 3600 × 1000 = 10,800,000 ms; every day row of the region gets
			// this updateTime.
			long old = System.currentTimeMillis() - 3 * 3600 * 1000L;
			DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
			ContentValues cv = new ContentValues();
			cv.put("updateTime", String.valueOf(old));
			db.update("weather", cv, "regionName=?", new String[] { city });
			db.close();
		}

		static String today(String city, String column) {
			return ChosenCities.today(city, column);
		}

		static Main2Activity open() throws Exception {
			// setup() takes the activity through create, start and resume; the 600 ms idle then
			// lets its first posted work run before callers look at views.
			Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
			idle(600);
			return home;
		}

		static RefreshScrollView page(Main2Activity home, String city) {
			// Pages are tagged with their region name; a city without a page gives null.
			return (RefreshScrollView) home.findViewById(R.id.city_pager).findViewWithTag(city);
		}

		/** Waits for the condition, letting the app's timers run meanwhile. */
		static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
			Screens.waitFor(condition, 50);
		}

		/** Lets at least millis pass, both on the wall clock and on the main looper's clock. */
		static void idle(long millis) throws InterruptedException {
			// The loop ends only when both 50 ms looper steps total at least millis and the wall
			// clock has reached end. For idle(600), 12 passes cover the looper time but sleep only
			// about 240 ms, so it keeps going for roughly 30 passes, advancing the looper about
			// 1500 ms.
			long end = System.currentTimeMillis() + millis;
			for (long idled = 0; idled < millis || System.currentTimeMillis() < end; idled += 50) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		}
	}
}
