/*
 * Opens MoreActivity through the home screen's more button and presses its buttons, each of which
 * calls the test server or writes a file under the app's files directory. Because openMore goes
 * through the home, every test here first runs the home's own first load. file() reads a file from
 * the files directory as UTF-8. The tests check the usage-log upload and its once-a-day gate, the
 * hour written into a log line, a nearby search, a numbers export grouped by catalog and the
 * numbers kept by the index call.
 */
package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.Screens;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.usinglogs.UsingLogs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The home screen's 更多 page: its test calls against the server. */
@RunWith(AppTestRunner.class)
public class MoreActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	private static MoreActivity openMore() throws Exception {
		MainActivity home = YellowPageStart.openHome().get();
		home.findViewById(R.id.iv_more).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(MoreActivity.class, more).setup().get();
	}

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
	}

	@Test
	public void theUsageLogIsUploadedOncePerDay() throws Exception {
		MoreActivity more = openMore();
		final List<Map<String, Object>> logs = YellowPageStart.server().state().records("yellowpage.logs");
		// the home screen's own upload took the log written before it
		int before = logs.size();
		assertTrue(before > 0);
		UsingLogs.pageStateEvent("searchpage", null, "firstpage", "快递");

		more.findViewById(R.id.uploadlogs).performClick();
		// A finished upload removes using_logs.log, so the wait needs both a new record and the
		// file gone.
		Screens.waitFor(() -> logs.size() > before && !new File(app.getFilesDir(), "using_logs.log").exists());
		YellowPageStart.waitIdle();
		boolean sent = false;
		for (Map<String, Object> log : logs.subList(before, logs.size())) {
			// Lines are pipe-separated: page, state, an empty field for the null argument,
			// previous page, keyword, then more fields.
			sent |= String.valueOf(log.get("line")).startsWith("searchpage|loaded||firstpage|快递|");
		}
		assertTrue(sent);

		// within the day, the gated upload keeps new lines for later
		int after = logs.size();
		UsingLogs.pageStateEvent("searchpage", null, "firstpage", "银行");
		// A second upload the same day sends nothing and leaves the file in place for later.
		UsingLogs.getInstance(app).doUploading();
		assertTrue(new File(app.getFilesDir(), "using_logs.log").exists());
		assertEquals(after, logs.size());
	}

	@Test
	public void anAfternoonEventIsLoggedWithItsHourOfTheDay() throws Exception {
		java.util.TimeZone before = java.util.TimeZone.getDefault();
		// a zone in which it is now 18 o'clock
		int offset = (18 - java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT")).get(java.util.Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(offset < 0 ? "GMT" + offset : "GMT+" + offset));
		try {
			UsingLogs.clickCommonEvent("firstpage", "service", "211");
			String[] lines = file("using_logs.log").split("\n");
			String line = lines[lines.length - 1];
			assertTrue(line, line.startsWith("firstpage|service|211|"));
			int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
			// The two characters 12 and 13 places after the last pipe hold the hour, compared with
			// the current hour in the new default zone.
			assertEquals(line, String.format("%02d", hour), line.substring(line.lastIndexOf('|') + 12, line.lastIndexOf('|') + 14));
		} finally {
			// Restores the default zone so that later tests are not affected.
			java.util.TimeZone.setDefault(before);
		}
	}

	@Test
	public void theNearbySearchListsTheNearestPlacesFirst() throws Exception {
		System.setProperty("nqweather.location", "广东,广州,天河,23.13,113.32");
		MoreActivity more = openMore();
		more.findViewById(R.id.search).performClick();
		YellowPageStart.waitIdle();

		// of the express companies' places, the two the call asks for, nearest first, read whole by the app's parser
		assertEquals(2, new JasonProcess().parseSearchResult(more.result).size());
		JSONArray places = new JSONObject(more.result).getJSONObject("result").getJSONArray("pages");
		assertEquals("韵达快递", places.getJSONObject(0).getString("name"));
		assertEquals("广州市天河区网点", places.getJSONObject(0).getString("address"));
		assertEquals("中通快递", places.getJSONObject(1).getString("name"));
	}

	@Test
	public void theNumbersAreExportedByCatalog() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.getnumbers).performClick();
		final File data = new File(app.getFilesDir(), "data.txt");
		Screens.waitFor(data::exists);
		YellowPageStart.waitIdle();
		String text = file("data.txt");
		// Each catalog is one line: its name, a colon, then name-number pairs, each followed by a
		// space.
		assertTrue(text, text.contains("紧急求助:匪警-110 火警-119 急救中心-120 交通事故报警-122 \n"));
		assertTrue(text, text.contains("银行:中国工商银行-95588 "));
		// The export leaves out the 快递物流 catalog, even though the home lists it.
		assertFalse(text, text.contains("快递物流:"));
	}

	@Test
	public void theIndexCallKeepsTheNumbersOfTheDefaultCity() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.rukou).performClick();
		YellowPageStart.waitIdle();
		String numbers = file("numbers.txt");
		// numbers.txt holds the default city's numbers (广州 here), not those of another city.
		assertTrue(numbers.contains("广州12345政务服务热线"));
		assertFalse(numbers.contains("北京12345市民服务热线"));
	}
}
