/*
 * Drives two screens from the home activity. The settings path leads to the weather-change
 * reminder screen, where a time picked in a list dialog must show on the label and be stored in
 * preferences. The big-data tab leads to a help icon that opens a text screen, which closes on a
 * touch. Each test calls CityWeather.fetched and CityWeather.home first, then follows every
 * started intent with next.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The weather-change reminder times (from the settings) and the big-data help text (from its tab). */
@RunWith(AppTestRunner.class)
public class SettingsAndHelpScreensTest {

	/**
	 * Reads the intent the shadow of from recorded last and fails unless it names type. It then
	 * builds and sets up type with that same intent, so its extras reach onCreate. If nothing was
	 * started, the null intent throws a NullPointerException.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void aReminderTimeChosenInTheDialogIsShownAndKept() throws Exception {
		CityWeather.fetched();
		Activity main = CityWeather.home();
		main.findViewById(R.id.txt_func_setting).performClick();
		SetupActivity setup = next(main, SetupActivity.class);
		setup.findViewById(R.id.weather_change_layout).performClick();
		MoreWeatherChangeActivity change = next(setup, MoreWeatherChangeActivity.class);
		TextView today = (TextView) change.findViewById(R.id.tvToday_moreweatherchangeactivity);
		// The today label before any choice.
		assertEquals("提示时间:7:00", today.getText().toString());

		change.findViewById(R.id.llWidget_moreweatherchangeactivity).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView times = (ListView) dialog.findViewById(R.id.dialog_content_lv);
		assertEquals(4, times.getAdapter().getCount());
		// Position 1 and id 1 pick the second of the four rows. The label becomes 8:00 and
		// todayWeatherChange stores "8:00".
		times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
		assertEquals("提示时间:8:00", today.getText().toString());
		assertEquals("8:00", PreferencesUtil.getInstance(change).getString("todayWeatherChange", ""));

		change.findViewById(R.id.llQuestion_moreweatherchangeactivity).performClick();
		// Position 3, the last of the four rows, is expected to switch the tomorrow reminder off,
		// which its label shows as 不提示.
		times.performItemClick(times.getAdapter().getView(3, null, times), 3, 3);
		assertEquals("不提示", ((TextView) change.findViewById(R.id.tvTomorrow_moreweatherchangeactivity)).getText().toString());
	}

	@Test
	public void theHelpTextOfAModuleClosesOnATouch() throws Exception {
		CityWeather.fetched();
		Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_weatherdata_tv).performClick();
		// The data list fills asynchronously. The loop runs the main looper until the list exists
		// and has more than one row, because row 1 is the module whose help icon is tapped next.
		Screens.waitFor(() -> main.findViewById(R.id.weather_data_list) != null
				&& ((ListView) main.findViewById(R.id.weather_data_list)).getAdapter().getCount() > 1);
		ListView modules = (ListView) main.findViewById(R.id.weather_data_list);
		// The help icon is looked up in the row view the adapter builds for position 1, and its
		// click listener starts the help screen.
		modules.getAdapter().getView(1, null, modules).findViewById(R.id.img_weatherdata_help).performClick();
		WeatherBigDataAnswerLikeDialogActivity help = next(main, WeatherBigDataAnswerLikeDialogActivity.class);
		String text = ((TextView) help.findViewById(R.id.weather_big_answer_txt)).getText().toString();
		assertTrue(text.startsWith("平均空气质量（AQI）："));
		// A single ACTION_DOWN at (5, 5) is enough: the screen must be finishing as soon as
		// onTouchEvent returns.
		help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(help.isFinishing());
	}
}
