/*
 * Tests MeituActivity, the gallery screen of the older home, against the stub server. One test
 * waits for the grid to fill with eight pictures, then opens a picture's detail, switches to the
 * newest list and opens the user's works. The other checks that making a picture is refused with a
 * toast when weather has not been fetched for the picked city.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cmcc.nqweather.view.PullStaggerdGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The gallery screen of the older home (MeituActivity): the same lists, and the make-a-picture check. */
@RunWith(AppTestRunner.class)
public class MeituActivityTest {

	@Before
	public void resetServer() throws Exception {
		// Sets the test clock before each test, so the data the screen shows does not depend on
		// when it runs.
		CityWeather.lateMorning();
		StubServer.shared().reset();
	}

	@Test
	public void listsHotAndNewestPicturesAndOpensOne() throws Exception {
		CityWeather.fetched();
		MeituActivity meitu = Robolectric.buildActivity(MeituActivity.class).setup().get();
		PullStaggerdGridView grid = (PullStaggerdGridView) meitu.findViewById(R.id.meitu_grid_view);
		// The grid loads from the server in the background; 8 is the gallery's full first list in
		// the stub data.
		Screens.waitFor(() -> PhotoGalleryTest.adapter(grid).getRealCount() == 8);
		View root = meitu.getWindow().getDecorView();
		// The top header picture's author name shows the hot list's first entry.
		assertEquals("云朵朵", PhotoGalleryTest.text(root, R.id.header_txt_big));

		// The first cell under the three header pictures is the fourth of the list.
		grid.getRefreshableView().performItemClick(null, 1, 1);
		Intent open = shadowOf(meitu).getNextStartedActivity();
		assertEquals(MeituDetailActivity.class.getName(), open.getComponent().getClassName());
		// ImgId 1 is the id of that cell's picture.
		assertEquals(1L, open.getLongExtra("ImgId", -1));

		meitu.findViewById(R.id.meitu_btn_new).performClick();
		// Switching to the newest list replaces the header, so its author name changes once the
		// new list has loaded.
		Screens.waitFor(() -> "晴天小猪".equals(PhotoGalleryTest.text(root, R.id.header_txt_big)));
		meitu.findViewById(R.id.meitu_title_head_img).performClick();
		assertEquals(MeituWorkActivity.class.getName(), shadowOf(meitu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void makingAPictureNeedsTheCurrentWeather() throws Exception {
		// Picks a city without fetching its weather, so there is no current weather to put on a
		// picture.
		CityWeather.pick(CityWeather.CITY, CityWeather.SHOW_NAME, "110108");
		MeituActivity meitu = Robolectric.buildActivity(MeituActivity.class).setup().get();
		meitu.findViewById(R.id.meitu_img_make_pic).performClick();
		assertEquals("抱歉，请更新天气数据后再试。", ShadowToast.getTextOfLatestToast());
	}
}
