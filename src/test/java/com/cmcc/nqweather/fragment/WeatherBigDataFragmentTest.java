/*
 * Robolectric tests of Main2Activity's weather statistics tab for the city 110108, with its
 * weather already fetched. setUp resets the server and opens the tab. Each test first waits until
 * module 0's first value is filled, which shows that the reply for the default range is on screen.
 * Expected numbers come from statistics(), which sends the app's own WeatherBigDataRequest and
 * reads the first result, so the screen is compared with the same server reply instead of fixed
 * values.
 */
package com.cmcc.nqweather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.ChosenCities;
import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.WeatherDataItem;
import com.cmcc.nqweather.parser.WeatherBigDataRequest;
import com.cmcc.nqweather.util.AQueryUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubserver.StubServer;

/** The weather statistics tab: four modules for the current city over a chosen date range. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherBigDataFragmentTest {

	private Main2Activity home;
	private WeatherBigDataFragment tab;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		ChosenCities.fetched("海淀-北京", "海淀", "110108");
		home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		home.findViewById(R.id.fragment_weatherdata_tv).performClick();
		// Idling runs the pending tab switch, so the fragment and its list exist before they are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		tab = (WeatherBigDataFragment) home.getFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void showsTheLastMonthOfTheCurrentCity() throws Exception {
		Screens.waitFor(() -> module(0).subItems[0].value.length() > 0);
		Screens.shot(home, "home-bigdata");
		assertEquals("海淀", text(R.id.txt_location));

		// The expected range runs from the same day last month to today.
		Calendar end = Calendar.getInstance();
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.MONTH, -1);
		JSONObject result = statistics(start, end);
		// Averages keep two decimals; the extremes show their day as MM-dd.
		assertEquals(String.valueOf(Math.round(result.getDouble("avg_temperature") * 100) / 100.0),
				module(0).subItems[0].value);
		assertEquals(String.valueOf(result.getInt("max_temperature")), module(0).subItems[1].value);
		// For a yyyy-MM-dd value, substring(5) drops the year and its dash, leaving MM-dd.
		assertEquals(result.getString("max_temperature_time").substring(5), module(0).subItems[1].extra);
		assertEquals(String.valueOf(result.getInt("contaminated_days")), module(1).subItems[3].value);
		// Whole days in the range, taken from the millisecond difference divided by one day.
		int days = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000L);
		// Days with no sunny, rain or cloudy count, floored at 0: with 31 days, 10 sunny, 8 rain
		// and 9 cloudy, this gives 4.
		int other = Math.max(0, days - result.getInt("sunny_days") - result.getInt("rain_days")
				- result.getInt("cloudy_days"));
		assertEquals(String.valueOf(other), module(2).subItems[3].value);
		assertEquals(String.valueOf(Math.round(result.getDouble("avg_pm25_1hour") * 100) / 100.0),
				module(3).subItems[3].value);
	}

	@Test
	public void anEndBeforeTheStartIsIgnoredAndAtMostAYearIsAsked() throws Exception {
		Screens.waitFor(() -> module(0).subItems[0].value.length() > 0);
		// Months are zero-based, so 0 means January. This end date lies before the default start,
		// so searching must do nothing.
		pick(R.id.txt_date_end, 2020, 0, 1);
		assertEquals("01月01日", text(R.id.txt_date_end));
		ShadowDialog.reset();
		home.findViewById(R.id.img_search_data).performClick();
		// No dialog after the search tap means no request was made.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// This range runs from January 2019 to July 2020, which is longer than a year, so the
		// search is refused with a toast.
		pick(R.id.txt_date_start, 2019, 0, 1);
		pick(R.id.txt_date_end, 2020, 6, 1);
		home.findViewById(R.id.img_search_data).performClick();
		assertEquals("最长能查询1年的数据，请重新选择时间段", ShadowToast.getTextOfLatestToast());

		// A one-month range is accepted. The value is cleared first, so the wait only ends once
		// the new reply has been shown.
		pick(R.id.txt_date_end, 2019, 1, 1);
		module(0).subItems[0].value = "";
		home.findViewById(R.id.img_search_data).performClick();
		Screens.waitFor(() -> module(0).subItems[0].value.length() > 0);
		// Calendar.set leaves the time of day as it is; only the date matters once statistics()
		// formats it.
		Calendar start = Calendar.getInstance();
		start.set(2019, 0, 1);
		Calendar end = Calendar.getInstance();
		end.set(2019, 1, 1);
		assertEquals(String.valueOf(statistics(start, end).getInt("max_temperature")), module(0).subItems[1].value);
	}

	@Test
	public void showOffSharesTheWholeListAsOneLongPicture() throws Exception {
		Screens.waitFor(() -> module(0).subItems[0].value.length() > 0);
		home.findViewById(R.id.weatherdata_txt_show_off).performClick();
		// The share picker shows its GridView only after the long picture has been made, so this
		// wait also covers the screenshot being written.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
				&& ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
						.getChildAt(0) instanceof android.widget.GridView);
		File shot = null;
		// The picture may be saved on external storage or in the app's data folder; the newest
		// file across both folders is taken.
		for (File dir : new File[] { new File(android.os.Environment.getExternalStorageDirectory(), "nqweather/screenshots"),
				new File("/data/data/" + home.getPackageName() + "/screenshots") }) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (shot == null || files[i].lastModified() > shot.lastModified()) {
					shot = files[i];
				}
			}
		}
		assertNotNull(shot);
		android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(shot.getAbsolutePath());
		ListView list = (ListView) home.findViewById(R.id.weather_data_list);
		// Taller than the list on screen: every module is drawn below the header.
		assertTrue(picture.getHeight() > list.getHeight());
		// The share icon written to the cache must not be empty.
		assertTrue(new File(home.getCacheDir(), "share_icon.png").length() > 0);
	}

	private void pick(int field, int year, int month, int day) {
		home.findViewById(field).performClick();
		// The latest dialog is the date picker that the field opened. Pressing its positive button
		// fires the app's date listener, and idling runs the updates that listener posts.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WeatherDataItem module(int i) {
		// Module i is the list's item at position i; the tests use positions 0 to 3.
		return (WeatherDataItem) ((ListView) home.findViewById(R.id.weather_data_list)).getAdapter().getItem(i);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The statistics the server gives for the city and range, asked the way the app asks. */
	private JSONObject statistics(Calendar start, Calendar end) throws Exception {
		// Dates are sent as yyyy-MM-dd.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		WeatherBigDataRequest request = new WeatherBigDataRequest();
		// Parameter is an inner class, so it is created through the request instance.
		WeatherBigDataRequest.Parameter p = request.new Parameter();
		p.regionName = "海淀-北京";
		p.start_date = day.format(start.getTime());
		p.end_date = day.format(end.getTime());
		request.setParameter(p);
		// A one-slot array lets the anonymous callback hand its reply back to this method.
		final JSONObject[] reply = new JSONObject[1];
		new HttpRequest().excuteJson(AppConstants.SERVER_URL, request, new AQueryUtil(home),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						reply[0] = object;
					}
				});
		Screens.waitFor(() -> reply[0] != null);
		// The wanted numbers sit at mobileRespBody.data.weather.result[0].
		return reply[0].getJSONObject("mobileRespBody").getJSONObject("data").getJSONObject("weather")
				.getJSONArray("result").getJSONObject(0);
	}
}
