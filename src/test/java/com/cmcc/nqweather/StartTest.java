package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README): the app runs from its launcher activity with its own Application class and the
 * stand-in server; each screen it opens is written to target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

	@Test
	public void startsFromTheLauncher() throws Exception {
		StubServer.shared().reset();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cmcc.nqweather");
		assertNotNull(launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		assertEquals(SplashActivity.class, launcher);
		assertEquals(com.cmcc.nqweather.util.LBSUtil.class, RuntimeEnvironment.getApplication().getClass());

		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		Screens.shot(splash, "01-splash");

		// The first start pages through the guide; its last page's button goes on.
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guide_pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			idle();
			Screens.shot(splash, "02-guide-" + (i + 1));
		}
		pager.findViewById(R.id.entry_btn).performClick();

		// No city yet: the city list, where the user searches and picks one.
		Activity cities = next(splash, CityListActivity.class);
		Screens.shot(cities, "03-city-list");
		EditText search = (EditText) cities.findViewById(R.id.etSearch_city_list);
		search.requestFocus();
		search.setText("海淀");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		ListView results = (ListView) cities.findViewById(R.id.lvSearchResult_city_list);
		Screens.waitFor(() -> results.getAdapter().getCount() > 0);
		Screens.shot(cities, "04-city-search");
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);

		// The home screen with the chosen city's weather from the server, then its four tabs.
		Activity home = next(cities, Main2Activity.class);
		Screens.waitFor(() -> shows(home, R.id.tvCityName_main_title, "海淀") && shows(home, R.id.real_time_weather_tv, null), 50);
		Screens.shot(home, "05-home-weather");
		int[] tabs = { R.id.fragment_weatherdata_tv, R.id.fragment_meitu_tv, R.id.fragment_discovery_tv };
		String[] names = { "06-home-bigdata", "07-home-photos", "08-home-discovery" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			idle();
			Thread.sleep(300);
			idle();
			Screens.shot(home, names[i]);
		}
	}

	/** Whether the view shows the text (any text when null). */
	private static boolean shows(Activity activity, int id, String text) {
		android.widget.TextView view = (android.widget.TextView) activity.findViewById(id);
		return view != null && view.getText().length() > 0 && (text == null || text.contentEquals(view.getText()));
	}

	/** The screen that the given one started, built as the system would. */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
