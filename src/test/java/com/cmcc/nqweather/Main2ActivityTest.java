/*
 * Checks the home screen: which fragment fills R.id.content as bottom-bar tabs are pressed, what
 * the discovery tab opens, and how the back key behaves. setUp resets the server, and each test
 * seeds weather with CityWeather.fetched. The main looper is idled after builds and clicks, so
 * fragment transactions run before shown reads the fragment. tab presses a bar item and returns
 * the shown fragment, next returns the class of the next started activity, and back sends a back
 * key-down.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.fragment.DiscoveryFragment;
import com.cmcc.nqweather.fragment.RTVFragment;
import com.cmcc.nqweather.fragment.WeatherBigDataFragment;
import com.cmcc.nqweather.fragment.WeatherFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The home screen: four tabs under one bottom bar, and leaving it with the back key. */
@RunWith(AppTestRunner.class)
public class Main2ActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
	}

	@Test
	public void opensOnTheWeatherTabAndTheBottomBarSwitchesTabs() throws Exception {
		CityWeather.fetched();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Running the looper two seconds ahead lets the splash's delayed start of home happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toHome = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main2Activity.class.getName(), toHome.getComponent().getClassName());
		// Home is built from the splash's own intent.
		Main2Activity home = Robolectric.buildActivity(Main2Activity.class, toHome).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment weather = shown(home);
		assertTrue(weather instanceof WeatherFragment);

		assertTrue(tab(home, R.id.fragment_weatherdata_tv) instanceof WeatherBigDataFragment);
		// The selected tab's label turns #70cff3 while the others turn white.
		assertEquals(Color.parseColor("#70cff3"), ((TextView) home.findViewById(R.id.fragment_weatherdata_tv)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.fragment_weather_tv)).getCurrentTextColor());
		assertTrue(tab(home, R.id.fragment_meitu_tv) instanceof RTVFragment);
		// The nav bar's red dot is still shown after the photos tab and hidden once discovery has
		// been opened.
		assertEquals(View.VISIBLE, home.findViewById(R.id.nav_bar).findViewById(R.id.img_red_point).getVisibility());
		Fragment discovery = tab(home, R.id.fragment_discovery_tv);
		assertTrue(discovery instanceof DiscoveryFragment);
		assertEquals(View.GONE, home.findViewById(R.id.nav_bar).findViewById(R.id.img_red_point).getVisibility());
		// Going back to weather shows the same fragment instance, so tabs are kept rather than
		// rebuilt.
		assertSame(weather, tab(home, R.id.fragment_weather_tv));
	}

	@Test
	public void theDiscoveryTabOpensRankingReportsAndTheGuessingGame() throws Exception {
		CityWeather.fetched();
		Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		View hub = tab(home, R.id.fragment_discovery_tv).getView();
		// Shown as a tab, discovery hides its own back button.
		assertEquals(View.GONE, hub.findViewById(R.id.discovery_top_back).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.img_red_point3).getVisibility());

		hub.findViewById(R.id.rl_weather_sort).performClick();
		assertEquals(DiscoveryActivity.class.getName(), next(home));
		hub.findViewById(R.id.rl_weather_report).performClick();
		assertEquals(WeatherforcastMainActivity.class.getName(), next(home));
		// Opening reports hides its red dot and stores is_first_report as false in the nqweather
		// preferences.
		assertEquals(View.GONE, hub.findViewById(R.id.img_red_point3).getVisibility());
		assertFalse(home.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getBoolean("is_first_report", true));
		hub.findViewById(R.id.rl_guess).performClick();
		assertEquals(GuessH5Activity.class.getName(), next(home));
	}

	@Test
	public void backGoesToTheFirstCityThenAsksOnceMoreBeforeLeaving() throws Exception {
		// Two cities are seeded so the pager has a second page to start from.
		CityWeather.fetched("天河-广州", "天河", "440106");
		CityWeather.fetched();
		Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((android.support.v4.view.ViewPager) home.findViewById(R.id.city_pager)).setCurrentItem(1);
		// currentCity in preferences follows the pager page.
		String second = home.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", "");

		// From a later page, the first back press returns to the first city instead of leaving.
		back(home);
		String first = home.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", "");
		assertFalse(second.equals(first));
		// After the looper runs on 1.5 seconds, the latest toast is the exit prompt and the screen
		// is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(home.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A further back press then finishes the activity.
		back(home);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	private static void back(Main2Activity home) {
		// onKeyDown is called directly with a key-down event.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Fragment tab(Main2Activity home, int tabId) {
		home.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shown(home);
	}

	private static Fragment shown(Main2Activity home) {
		return home.getFragmentManager().findFragmentById(R.id.content);
	}

	private static String next(Main2Activity home) {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}
}
