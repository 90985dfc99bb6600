/*
 * Robolectric tests of SplashActivity, driven entirely through the "nqweather" shared preferences
 * that the activity reads during setup. They cover three paths: the guide pager on a first start,
 * the delayed hand-off to Main2Activity once a city is stored, and the downloaded start picture,
 * which is shown only between its stored start and end times. Each check builds a fresh activity
 * after writing the preferences, and values written earlier in a test stay visible to later builds
 * in that test.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

	/**
	 * Same preference file and mode the activity reads, so values committed here decide what a
	 * newly built SplashActivity shows.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("nqweather", Context.MODE_PRIVATE);

	@Test
	public void guideIsShownOnlyUntilItsButtonIsPressed() {
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View pager = first.findViewById(R.id.guide_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		((android.support.v4.view.ViewPager) pager).setCurrentItem(3, false);
		pager.findViewById(R.id.entry_btn).performClick();
		// The default true makes this fail unless the button click actually wrote the flag as
		// false.
		assertFalse(prefs.getBoolean("is_first_guide", true));

		// A second launch reads the stored flag during setup, so the guide pager is hidden from
		// the start.
		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.GONE, later.findViewById(R.id.guide_pager).getVisibility());
	}

	@Test
	public void laterStartGoesHomeWhenACityIsChosen() {
		// commit writes synchronously, so the values are in place before the activity reads them
		// in setup.
		prefs.edit().putBoolean("is_first_guide", false).putString("currentCity", "海淀-北京").commit();
		// The extra is expected to be passed on unchanged to the screen that follows.
		Intent launch = new Intent().putExtra("thirdplatform", "widget");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Nothing is started during setup itself; the hand-off to the next screen is delayed.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Advancing the main looper's clock by two seconds runs the delayed navigation that was
		// posted during setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("widget", next.getStringExtra("thirdplatform"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void downloadedStartPictureIsShownOnlyWithinItsTime() throws Exception {
		// The file name ends with the same id "7" that is stored as loadingId below, tying the
		// cached file to that entry.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aquery/loadingimg7");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 20 by 30 bitmap, so an intrinsic width of 20 identifies this picture on the splash
			// view.
			Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		long now = System.currentTimeMillis();
		// The display window runs from one minute before now to one minute after, so now falls
		// inside it.
		prefs.edit().putBoolean("is_first_guide", false).putString("loadingId", "7")
				.putLong("loadingStartTime", now - 60000).putLong("loadingEndTime", now + 60000).commit();
		assertEquals(20, shownPicture().getIntrinsicWidth());

		// Moving the end time one second into the past puts now outside the window, so the
		// downloaded picture must not be used.
		prefs.edit().putLong("loadingEndTime", now - 1000).commit();
		assertNotEquals(20, shownPicture().getIntrinsicWidth());
	}

	/**
	 * Builds a new activity on every call, so each result reflects the preferences as they stand
	 * at that moment.
	 */
	private android.graphics.drawable.Drawable shownPicture() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return ((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable();
	}
}
