/*
 * Checks two download services against the shared stub server: one fetches the current city's ads,
 * the other downloads the greeting card and offers it for install. Each starts its service through
 * Robolectric and then polls with Screens.waitFor until the result shows up, because it can appear
 * after the start call has returned.
 */
package com.cmcc.nqweather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.DownloadService;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.db.DBCityCardsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The ads fetch of DownloadRecommendCityService and the older greeting-card download of DownloadService. */
@RunWith(AppTestRunner.class)
public class DownloadServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theCurrentCitysAdsAreStoredAndAnnounced() throws Exception {
		CityWeather.server().reset();
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		Robolectric.buildService(DownloadRecommendCityService.class).create().startCommand(0, 1);
		// The ads are queried only after the "action_load_ads" broadcast has been sent, so the
		// check does not run before the rows are written.
		Screens.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_load_ads".equals(i.getAction())));
		assertFalse(new DBCityCardsManager(app).queryAds(CityWeather.CITY).isEmpty());
	}

	@Test
	public void theGreetingCardIsDownloadedAndHandedToTheInstaller() throws Exception {
		CityWeather.server();
		// The service is only created and never given a start command, so this test expects the
		// download to begin in onCreate.
		Robolectric.buildService(DownloadService.class).create();
		// The lambda cannot assign a local variable, so it stores the intent in this one-slot
		// array.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is saved as it is
		// read rather than fetched a second time.
		Screens.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent install = started[0];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file the install intent points to must be the same size as
		// files/apk/greetingcard.apk in the server's data directory.
		assertEquals(Files.size(Paths.get(CityWeather.server().state().dataDir().toString(), "files/apk/greetingcard.apk")), apk.length());
	}
}
