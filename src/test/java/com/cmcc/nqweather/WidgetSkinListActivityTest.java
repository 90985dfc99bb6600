/*
 * Robolectric tests for the widget skin screen, opened from the home screen's desktop-skin entry.
 * skins() resets the server, fetches the city weather, taps the entry and builds the screen from
 * the exact intent the home screen sent, then dismisses the no-widget prompt it shows first.
 * grid() reaches a page's GridView through the ViewPager's fragment adapter, with page 0 for local
 * skins and page 1 for online ones. A chosen skin is checked in the nqweather preferences under
 * the key skin and in Globals.sCurrentSkin.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.DownloadInfo;
import com.cmcc.nqweather.widget.WidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Widget skins from the side menu: the local ones (choose, delete mode) and the online ones (download, use). */
@RunWith(AppTestRunner.class)
public class WidgetSkinListActivityTest {

	private WidgetSkinListActivity skins() throws Exception {
		// The reset keeps the online list to the server's starting skins; the download test waits
		// for exactly two of them.
		CityWeather.server().reset();
		CityWeather.fetched();
		Activity main = CityWeather.home();
		main.findViewById(R.id.txt_desk_skin).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WidgetSkinListActivity.class.getName(), started.getComponent().getClassName());
		// The screen is built from the intent the home screen actually started, so it receives the
		// same extras.
		WidgetSkinListActivity a = Robolectric.buildActivity(WidgetSkinListActivity.class, started).setup().get();
		// No widget is on the home screen yet: the prompt says how to add one.
		assertEquals(a.getString(R.string.no_widget), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissed before returning, so each test starts with no dialog over the screen.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return a;
	}

	private static GridView grid(Activity a, int page) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewFlipper);
		android.support.v4.app.FragmentPagerAdapter adapter = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
		// Relies on getItem returning the fragment already placed in the pager, whose view exists;
		// a fragment that has not been created yet would have a null view here.
		return (GridView) adapter.getItem(page).getView().findViewById(R.id.gridView_skinactivity);
	}

	private static View cell(GridView grid, int i) {
		// Builds a new view for position i without a recycled view; clicking it reaches the
		// listeners the adapter attaches.
		return grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void aLocalSkinIsChosenAndTheCurrentOneCannotBeDeleted() throws Exception {
		WidgetSkinListActivity a = skins();
		GridView local = grid(a, 0);
		// Exactly two local skins exist at first. Their order is not assumed, so undersea's
		// position is found by its name; if it is missing, undersea stays -1 and cell() fails.
		assertEquals(2, local.getAdapter().getCount());
		int undersea = -1;
		for (int i = 0; i < 2; i++) {
			if ("undersea".equals(((Map<?, ?>) local.getAdapter().getItem(i)).get("name"))) {
				undersea = i;
			}
		}
		cell(local, undersea).performClick();
		assertEquals(a.getString(R.string.switch_skin), ShadowToast.getTextOfLatestToast());
		assertEquals("undersea", a.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("skin", ""));
		assertEquals("undersea", Globals.sCurrentSkin);

		// Delete mode shows no delete button on the two default skins.
		TextView right = (TextView) a.findViewById(R.id.tvRight_secondtitle);
		// The right title text toggles delete mode, and its label changes while the mode is on.
		right.performClick();
		assertEquals("完成", right.getText().toString());
		assertEquals(View.INVISIBLE, cell(local, undersea).findViewById(R.id.ivDelete_skin_grid_item).getVisibility());
	}

	@Test
	public void anOnlineSkinIsDownloadedUnpackedAndUsed() throws Exception {
		WidgetSkinListActivity a = skins();
		a.findViewById(R.id.rbTabWidget_online).performClick();
		GridView online = grid(a, 1);
		// Two laid-out children mean the online list has arrived and been drawn.
		Screens.waitFor(() -> online.getChildCount() == 2);
		assertEquals("simple", ((DownloadInfo) online.getAdapter().getItem(0)).loadCode);

		// A laid-out child is used rather than a new cell, so later label changes on this same
		// button can be observed.
		View first = online.getChildAt(0);
		Button operate = (Button) first.findViewById(R.id.btnPreview_skin_grid_item);
		assertEquals("下载", operate.getText().toString());
		operate.performClick();
		// Download and unpacking finish out of step with the click. The wait ends when the skin is
		// in the local widget map and the same button shows the use label.
		Screens.waitFor(() -> WidgetUtil.getLocalWidget(a).containsKey("simple") && "使用".contentEquals(operate.getText()));
		assertEquals("简约", WidgetUtil.getLocalWidget(a).get("simple").get("showName"));

		// The second click on the same button now uses the skin instead of downloading it again.
		operate.performClick();
		assertEquals("simple", a.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("skin", ""));
		GridView local = grid(a, 0);
		// The local page grows from the two built-in skins to three.
		Screens.waitFor(() -> local.getAdapter().getCount() == 3);
		// The unpacked skin's widget4x1 layout and its sunny_simple image must both be readable
		// from local storage.
		assertFalse(WidgetUtil.parseLayout(a, "simple", "widget4x1") == null);
		assertTrue(WidgetUtil.getBitmap(a, "simple", "sunny_simple") != null);
	}
}
