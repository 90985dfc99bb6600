/*
 * Tests MeituWorkActivity, the logged-in user's own pictures grouped by upload day. works opens
 * the screen and waits for the first page or the no-result view, and count then reads it into a
 * MyWorks: days is the number of day rows, pictures the sum of the cells in their grids. The tests
 * reach the screen from the photos tab's avatar, page through 12 days by pulling up, and check
 * that without a login the screen sends to the login and closes.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** My works: the logged-in user's pictures by upload day, page by page. */
@RunWith(AppTestRunner.class)
public class MeituWorkActivityTest {

	@Before
	public void resetServer() throws Exception {
		CityWeather.lateMorning();
		StubServer.shared().reset();
	}

	/** What the screen shows: days listed, pictures in their grids. */
	static final class MyWorks {
		/**
		 * The screen that was counted, kept so a test can go on to click in it.
		 */
		MeituWorkActivity activity;
		int days;
		int pictures;
	}

	static ListAdapter days(MeituWorkActivity a) {
		ListAdapter adapter = ((PullToRefreshListView) a.findViewById(R.id.myworks_listview)).getRefreshableView().getAdapter();
		// ListView wraps its adapter when it has header or footer views; unwrapping gives a count
		// of day rows only.
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static MyWorks count(MeituWorkActivity a) {
		MyWorks w = new MyWorks();
		w.activity = a;
		ListAdapter days = days(a);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.myworks_listview)).getRefreshableView();
		// A null adapter means nothing was loaded, which counts as 0 days.
		w.days = days == null ? 0 : days.getCount();
		for (int i = 0; i < w.days; i++) {
			// Each day row is built here only to read its grid, so no row has to be laid out on
			// screen.
			View row = days.getView(i, null, list);
			w.pictures += ((GridView) row.findViewById(R.id.my_meitu_gridview)).getAdapter().getCount();
		}
		return w;
	}

	/** Opens my works of the logged-in user (userId) and waits for the first page. */
	static MyWorks works(String userId) throws Exception {
		MeituWorkActivity a = Robolectric.buildActivity(MeituWorkActivity.class).setup().get();
		// Either outcome ends the wait: a list of days, or the visible no-result view for a user
		// with no pictures.
		Screens.waitFor(() -> days(a) != null || a.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE);
		return count(a);
	}

	@Test
	public void theAvatarOfThePhotosTabOpensTheUsersPicturesByDay() throws Exception {
		PhotoDetailTest.login("u1001", "13800138001", "晴天小猪");
		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_meitu_tv).performClick();
		Screens.waitFor(() -> main.findViewById(R.id.meitu_title_head_img) != null);
		main.findViewById(R.id.meitu_title_head_img).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MeituWorkActivity.class.getName(), open.getComponent().getClassName());

		MyWorks works = works("u1001");
		// Pictures 1 (today) and 4 (yesterday) of the gallery are this user's.
		assertEquals(2, works.days);
		assertEquals(2, works.pictures);
		assertEquals("晴天小猪", ((TextView) works.activity.findViewById(R.id.tvNickName_user_center)).getText().toString());
		ListView list = ((PullToRefreshListView) works.activity.findViewById(R.id.myworks_listview)).getRefreshableView();
		GridView today = (GridView) days(works.activity).getView(0, null, list).findViewById(R.id.my_meitu_gridview);
		View cell = today.getAdapter().getView(0, null, today);
		// A cell of a day's grid opens the detail of that picture, here id 1.
		today.performItemClick(cell, 0, 0);
		Intent detail = shadowOf(works.activity).getNextStartedActivity();
		assertEquals(MeituDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1L, detail.getLongExtra("ImgId", -1));
		// The first page already held every day, so the screen reports that all is loaded.
		assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingUpLoadsTheNextDaysUntilAllAreShown() throws Exception {
		// Pictures on 12 days: a page holds 10 days.
		List<String[]> rows = StubServer.shared().state().table("meitu.txt");
		// Each row is one picture of u3000 uploaded on a different day d, making 12 days of one
		// picture each.
		for (int d = 0; d < 12; d++) {
			rows.add(new String[] { String.valueOf(200 + d), "picture", "u3000", "老张", "海淀 北京", d + " 10:00",
					"meitu/p2.png", "", "0", "" });
		}
		PhotoDetailTest.login("u3000", "13800138030", "老张");
		MyWorks first = works("u3000");
		// A page holds 10 days, so the first load stops at 10 of the 12.
		assertEquals(10, first.days);
		PullToRefreshListView pull = (PullToRefreshListView) first.activity.findViewById(R.id.myworks_listview);
		// Pulls up until the last 2 days have been added, after which the screen reports that all
		// is loaded.
		PhotoGalleryTest.pullUntil(pull, () -> days(first.activity).getCount() == 12);
		assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutALoginTheScreenSendsToTheLoginAndCloses() throws Exception {
		MeituWorkActivity a = Robolectric.buildActivity(MeituWorkActivity.class).setup().get();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("MeituWorkActivity", false));
		// The screen finishes at once rather than showing an empty list.
		assertTrue(a.isFinishing());
	}
}
