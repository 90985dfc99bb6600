package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.cmcc.nqweather.adapter.CommonGridViewAdapter;
import com.cmcc.nqweather.view.PullStaggerdGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubserver.PhotoMethods;
import stubserver.StubServer;

/** The photos tab of the home page: hot and newest pictures and videos, paging, opening one. */
@RunWith(AppTestRunner.class)
public class PhotoGalleryTest {

	@Before
	public void resetServer() throws Exception {
		CityWeather.lateMorning();
		StubServer.shared().reset();
	}

	static CommonGridViewAdapter adapter(PullStaggerdGridView grid) {
		ListAdapter a = grid.getRefreshableView().getAdapter();
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return (CommonGridViewAdapter) a;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void thePhotosTabListsHotThenNewestPicturesAndOpensOne() throws Exception {
		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_meitu_tv).performClick();
		Screens.waitFor(() -> main.findViewById(R.id.meitu_grid_view) != null);
		PullStaggerdGridView grid = (PullStaggerdGridView) main.findViewById(R.id.meitu_grid_view);
		// The 8 pictures of the server, and the 3 empty cells the tab keeps at the end.
		Screens.waitFor(() -> adapter(grid) != null && adapter(grid).getRealCount() == 11);
		// The most praised picture comes first, in the big header cell.
		assertEquals("云朵朵", text(main.getWindow().getDecorView(), R.id.header_txt_big));

		main.findViewById(R.id.meitu_btn_new).performClick();
		Screens.waitFor(() -> "晴天小猪".equals(text(main.getWindow().getDecorView(), R.id.header_txt_big)));

		View big = main.findViewById(R.id.header_big);
		long t = SystemClock.uptimeMillis();
		big.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MeituDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1L, open.getLongExtra("ImgId", -1));
		assertEquals(0, open.getIntExtra("type", -1));
	}

	@Test
	public void atAnEarlyHourAFreshReviewedUploadLeadsTheNewestList() throws Exception {
		// 02:xx: the server's pictures of today (from 06:50 on) are not uploaded yet.
		CityWeather.hour(2);
		PhotoDetailTest.login("200001", "13800138000", "小明");
		MeituShareActivity share = MeituShareActivityTest.open(MeituShareActivityTest.picture("made.jpg").getAbsolutePath(), 0);
		MeituShareActivityTest.pickAddress(share, "鼓楼-南京");
		share.findViewById(R.id.btn_upload).performClick();
		Screens.waitFor(share::isFinishing);
		assertTrue(PhotoMethods.approve(StubServer.shared().state(), 11));

		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_meitu_tv).performClick();
		Screens.waitFor(() -> main.findViewById(R.id.meitu_grid_view) != null);
		main.findViewById(R.id.meitu_btn_new).performClick();
		Screens.waitFor(() -> "小明".equals(text(main.getWindow().getDecorView(), R.id.header_txt_big)));
	}

	/** A finger pulls the view's content up from near its bottom to near its top. */
	static void pullUp(View v) {
		int x = v.getWidth() / 2;
		int from = v.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int y = from; y > 5; y -= 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/**
	 * Pulls the view's content up (scrolling it, then past its end) until done holds: a pull at the end
	 * asks for the next page, whose answer arrives on the main looper.
	 */
	static void pullUntil(View v, java.util.function.BooleanSupplier done) throws InterruptedException {
		Screens.waitFor(() -> {
			if (done.getAsBoolean()) {
				return true;
			}
			pullUp(v);
			return false;
		});
	}

	@Test
	public void pullingUpAddsTheNextPageAndVideosHaveTheirOwnLists() throws Exception {
		// 40 pictures on the server: a page is 30.
		List<String[]> rows = StubServer.shared().state().table("meitu.txt");
		for (int i = 0; i < 32; i++) {
			rows.add(new String[] { String.valueOf(100 + i), "picture", "u2000", "路人" + i, "海淀 北京", "6 10:00",
					"meitu/p1.png", "", "0", "" });
		}
		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_meitu_tv).performClick();
		Screens.waitFor(() -> main.findViewById(R.id.meitu_grid_view) != null);
		PullStaggerdGridView grid = (PullStaggerdGridView) main.findViewById(R.id.meitu_grid_view);
		Screens.waitFor(() -> adapter(grid) != null && adapter(grid).getRealCount() == 33);
		pullUntil(grid, () -> adapter(grid).getRealCount() == 43);

		main.findViewById(R.id.txt_type_video).performClick();
		Screens.waitFor(() -> adapter(grid).getRealCount() == 5);
		assertEquals("雪山来信", text(main.getWindow().getDecorView(), R.id.header_txt_big));
		main.findViewById(R.id.meitu_btn_new).performClick();
		Screens.waitFor(() -> "看云的人".equals(text(main.getWindow().getDecorView(), R.id.header_txt_big)));
	}
}
