/*
 * Drives the almanac screen's date navigation and reads its text views back. start prepares a
 * new-process state through CityWeather and builds LunarActivity. tapDay finds a date's cell in
 * the month grid by comparing formatted days and clicks it. The tests compare the screen's labels
 * with dates worked out by Calendar, so they hold on whatever day they run.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcc.nqweather.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Date;

/** The almanac's navigation: the month grid, the day buttons and the month arrows. */
@RunWith(AppTestRunner.class)
public class LunarActivityTest {

	private LunarActivity start() throws Exception {
		CityWeather.newProcess();
		return Robolectric.buildActivity(LunarActivity.class).setup().get();
	}

	private static String text(LunarActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the grid cell of the given date. */
	private static void tapDay(LunarActivity a, Date day) {
		GridView grid = (GridView) a.findViewById(R.id.gv_calendar);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Comparing yyyy-MM-dd strings ignores the time of day held in either Date.
			if (DateUtil.formatTime((Date) grid.getAdapter().getItem(i), "yyyy-MM-dd").equals(DateUtil.formatTime(day, "yyyy-MM-dd"))) {
				// getView builds the cell view the click passes to the listener.
				View cell = grid.getAdapter().getView(i, null, grid);
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// Reaching here means the date has no cell in the grid.
		throw new AssertionError("not in the grid: " + day);
	}

	@Test
	public void theDayBeforeTheFirstMovesTheMonthAndTheArrowsGoOnFromThere() throws Exception {
		LunarActivity lunar = start();
		// The first of the current month, keeping today's time of day.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		tapDay(lunar, first.getTime());
		assertEquals(DateUtil.formatTime(first.getTime(), "yyyy年MM月01日"), text(lunar, R.id.tvDate_lunaractivity));

		// The minus button steps one day back. From the first that is the previous month's last
		// day, and both the day label and the month label move there.
		lunar.findViewById(R.id.ibtnMinus_secondtitle).performClick();
		Calendar before = (Calendar) first.clone();
		before.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(DateUtil.formatTime(before.getTime(), "yyyy年MM月dd日"), text(lunar, R.id.tvDate_lunaractivity));
		assertEquals(DateUtil.formatTime(before.getTime(), "yyyy年MM月"), text(lunar, R.id.tvDate_calendar));

		// The next-month arrow goes on from the month now shown, back to the month of the first.
		lunar.findViewById(R.id.ivRight_calendar).performClick();
		assertEquals(DateUtil.formatTime(first.getTime(), "yyyy年MM月"), text(lunar, R.id.tvDate_calendar));
		assertEquals(DateUtil.formatTime(first.getTime(), "yyyy年MM月01日"), text(lunar, R.id.tvDate_lunaractivity));
	}

	@Test
	public void aDayTheDatabaseLacksShowsItsDateAndNoEntry() throws Exception {
		LunarActivity lunar = start();
		assertTrue(text(lunar, R.id.tvYi_lunaractivity).length() > 0);
		// The almanac data covers 2025 to 2030; five years on lies beyond it.
		for (int i = 0; i < 60; i++) {
			lunar.findViewById(R.id.ivRight_calendar).performClick();
		}
		// A day without an almanac row shows empty entries, yet its lunar date is still filled in.
		assertEquals("", text(lunar, R.id.tvYi_lunaractivity));
		assertEquals("", text(lunar, R.id.tvChong_lunaractivity));
		assertTrue(text(lunar, R.id.tvLunarcalendar_lunaractivity).contains("月"));
	}
}
