package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app runs from its launcher activity with its own Application class, and each
 * screen it opens is written to target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsFromTheLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cmcc.nqweather");
		assertNotNull(launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		assertEquals(SplashActivity.class, launcher);
		assertEquals(BaseApplication.class, RuntimeEnvironment.getApplication().getClass());

		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		Screens.shot(splash, "01-splash");

		// The first start pages through the guide, then its last page's button goes on.
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guide_pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Screens.shot(splash, "02-guide-" + (i + 1));
		}
		pager.findViewById(R.id.entry_btn).performClick();
	}
}
