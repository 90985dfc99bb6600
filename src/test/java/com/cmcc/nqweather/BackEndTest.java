/*
 * Robolectric tests that send requests to the shared StubServer through the app's HttpRequest,
 * WeatherQueryUtil and parsers. They check the rows stored in the local weather table or the
 * parsed response objects. Each test starts from a reset server and created tables, and @After
 * sets the default SEC flag back to false. Asynchronous callbacks write into one-slot arrays or a
 * list, which Screens.waitFor polls.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.parser.CheckUpdateInfoParser;
import com.cmcc.nqweather.parser.WeatherParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.WeatherQueryUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The stand-in back end, reached through the app's own request path and parsers. */
@RunWith(AppTestRunner.class)
public class BackEndTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetServer() throws Exception {
		// Resetting the server keeps changes from one test, such as the version properties, out of
		// the next.
		StubServer.shared().reset();
		new DBHelper(context).createTable();
	}

	@After
	public void plainRequests() {
		HttpRequest.setDefaultSEC(false);
	}

	private Boolean update(String region) throws Exception {
		// A null in the slot means no answer has come yet, and the lambda writes its Boolean
		// there.
		final Boolean[] result = new Boolean[1];
		new WeatherQueryUtil(context).updateWeather(region, ok -> result[0] = ok);
		Screens.waitFor(() -> result[0] != null);
		return result[0];
	}

	private int rows(String region) {
		// Counts the region's rows in the weather table and closes the cursor before returning.
		Cursor c = new DBHelper(context).query("weather", null, "regionName=?", new String[] { region }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void weatherOfAKnownRegionIsStoredDayByDay() throws Exception {
		assertTrue(update("海淀-北京L"));
		// Rows can land after the callback, so the test waits until at least five day rows exist.
		Screens.waitFor(() -> rows("海淀-北京L") >= 5);
		Cursor today = new DBHelper(context).query("weather", null, "regionName=? and day='今天'",
				new String[] { "海淀-北京L" }, null);
		assertTrue(today.moveToFirst());
		assertFalse(today.getString(today.getColumnIndex("highTemp")).isEmpty());
		today.close();
	}

	@Test
	public void anUpdateIsReportedOnceItsRowsAreStored() throws Exception {
		List<Integer> stored = new ArrayList<Integer>();
		// The callback counts rows at the moment it runs, so the count must already be 5 or more
		// when success is reported. -1 marks a failed update.
		new WeatherQueryUtil(context).updateWeather("天河-广州", ok -> stored.add(ok ? rows("天河-广州") : -1));
		Screens.waitFor(() -> !stored.isEmpty());
		assertTrue(stored.toString(), stored.get(0) >= 5);
		// The pause and idle give any second callback a chance to arrive, and exactly one report
		// is allowed.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, stored.size());
	}

	@Test
	public void unknownRegionStoresNothingAndSaysWhy() throws Exception {
		assertFalse(update("无名-火星"));
		assertEquals(0, rows("无名-火星"));
		// Only the presence of a toast is checked, not its text.
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	private JSONObject send(RequestBody body) throws Exception {
		final JSONObject[] got = new JSONObject[1];
		// A separate done flag is needed because the delivered object can be null.
		final boolean[] done = new boolean[1];
		new HttpRequest().excuteJson(AppConstants.SERVER_URL, body, new AQueryUtil(context),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String u, JSONObject object, AjaxStatus s) {
						got[0] = object;
						done[0] = true;
					}
				});
		Screens.waitFor(() -> done[0]);
		return got[0];
	}

	@Test
	public void encryptedRequestsAreAnsweredToo() throws Exception {
		// The flag applies to every later HttpRequest until @After clears it.
		HttpRequest.setDefaultSEC(true);
		WeatherParser parser = new WeatherParser(send(new WeatherParser.MyRequestBody().setParameter("天河-广州")));
		assertEquals("2000", parser.getResponse().mHeader.respCode);
		assertFalse(parser.getResponse().mBody.weatherListData.isEmpty());
	}

	@Test
	public void aNewerVersionIsOfferedOnlyToOlderClients() throws Exception {
		CheckUpdateInfoParser same = new CheckUpdateInfoParser(send(new CheckUpdateInfoParser.MyRequestBody()));
		// Against the server's default version data, no newer version is offered.
		assertNull(same.getResponse().mHeader.lastVerInfo);

		// The server's version properties are changed in place, so the next check returns the new
		// values.
		StubServer.shared().state().properties("version.txt").put("verCode", "5");
		StubServer.shared().state().properties("version.txt").put("forceMiniver", "3");
		CheckUpdateInfoParser older = new CheckUpdateInfoParser(send(new CheckUpdateInfoParser.MyRequestBody()));
		assertEquals(5, older.getResponse().mHeader.lastVerInfo.verCode);
		assertEquals(3, older.getResponse().mHeader.lastVerInfo.forceMiniver);
	}
}
