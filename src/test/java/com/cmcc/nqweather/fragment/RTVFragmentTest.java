/*
 * Robolectric tests of Main2Activity's photo and video tab, run in native graphics mode so that
 * Screens.shot and layout passes really draw. setUp calls CityWeather.lateMorning, resets the
 * server and adds picture rows to its meitu.txt table. openTab picks a city, with or without
 * fetched weather, builds the home screen, switches to the tab and stores the pull-to-refresh grid
 * in a field. adapter(), layOut() and pull() all read that field, so openTab must run before them.
 * Camera, video picking and photo opening are checked through the intents the home screen starts.
 */
package com.cmcc.nqweather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.ChosenCities;
import com.cmcc.nqweather.CityWeather;
import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.MeituDetailActivity;
import com.cmcc.nqweather.MeituShareActivity;
import com.cmcc.nqweather.MeituWorkActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.adapter.CommonGridViewAdapter;
import com.cmcc.nqweather.model.MeituItem;
import com.cmcc.nqweather.view.ImageCycleView;
import com.cmcc.nqweather.view.PullStaggerdGridView;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/** The photos and video tab: banner, hot and new photos and videos page by page, and making one. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTVFragmentTest {

	private Main2Activity home;
	private PullStaggerdGridView grid;

	@Before
	public void setUp() throws Exception {
		CityWeather.lateMorning();
		StubServer.shared().reset();
		// 40 reviewed pictures: a first page of 30 and a second of 10.
		List<String[]> gallery = StubServer.shared().state().table("meitu.txt");
		// Each added row gets its own id from i and otherwise the same user, place and picture
		// path.
		for (int i = 101; i <= 132; i++) {
			gallery.add(new String[] { String.valueOf(i), "picture", "u1001", "晴天小猪", "朝阳 北京", "6 08:00",
					"meitu/p1.png", "", "0", "" });
		}
	}

	/**
	 * withWeather chooses between a city whose weather has been fetched and one that has only been
	 * picked; making a photo needs the weather, as the last test shows.
	 */
	private void openTab(String city, String showName, String id, boolean withWeather) throws Exception {
		if (withWeather) {
			ChosenCities.fetched(city, showName, id);
		} else {
			ChosenCities.pick(city, showName, id);
		}
		home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		home.findViewById(R.id.fragment_meitu_tv).performClick();
		// Idling the main looper runs the pending tab switch, so the grid exists before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		grid = (PullStaggerdGridView) home.findViewById(R.id.meitu_grid_view);
	}

	/**
	 * The 3600dp height lets the whole first page lay out at once, so a pull up can reach the end
	 * of the grid and ask for the next page.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h3600dp")
	public void hotPhotosComeABannerAndAPageAtATime() throws Exception {
		openTab("海淀-北京", "海淀", "110108", true);
		Screens.waitFor(() -> adapter() != null && adapter().getRealCount() == 33);
		Screens.shot(home, "home-photos");
		ImageCycleView banner = (ImageCycleView) home.findViewById(R.id.meitu_banner);
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.findViewById(R.id.adv_pager);
		Screens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);

		// On a screen tall enough for the whole first page, pulling up brings the next page, and
		// pulling down the first again.
		layOut();
		pull(-300);
		Screens.waitFor(() -> adapter().getRealCount() == 43);
		layOut();
		pull(300);
		Screens.waitFor(() -> adapter().getRealCount() == 33);
	}

	@Test
	public void aListRefreshedWhileAnotherIsShownKeepsItsLastPhotos() throws Exception {
		openTab("海淀-北京", "海淀", "110108", true);
		Screens.waitFor(() -> adapter() != null && adapter().getRealCount() == 33);
		// This starts a refresh of the hot list; the screen switches lists while that reply is
		// still pending.
		pull(300);
		// The new list is chosen before the hot list's reply arrives.
		home.findViewById(R.id.meitu_btn_new).performClick();
		Screens.waitFor(() -> adapter().getRealCount() == 33 && !grid.isRefreshing());
		// Returning to the hot list shows the items it held when the new list was chosen.
		home.findViewById(R.id.meitu_btn_hot).performClick();
		// The 30th photo is the last one shown; the three after it are the grid's empty slots.
		assertEquals(View.VISIBLE, adapter().getView(26, null, grid.getRefreshableView()).getVisibility());
		assertEquals(View.INVISIBLE, adapter().getView(27, null, grid.getRefreshableView()).getVisibility());
	}

	@Test
	public void aPhotoOpensItsDetailAndTheAvatarOpensMyWorks() throws Exception {
		openTab("海淀-北京", "海淀", "110108", true);
		Screens.waitFor(() -> adapter() != null && adapter().getRealCount() == 33);
		StaggeredGridView list = grid.getRefreshableView();
		// The grid's adapter is wrapped for headers (see adapter()), so position 1 is the first
		// photo, adapter item 0.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(MeituDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((MeituItem) adapter().getItem(0)).id, detail.getLongExtra("ImgId", -1));
		// Type 0 marks a photo in the detail screen's extras.
		assertEquals(0, detail.getIntExtra("type", -1));

		home.findViewById(R.id.meitu_title_head_img).performClick();
		assertEquals(MeituWorkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void makingAPhotoTakesItWithTheCamera() throws Exception {
		// The system turns the camera's output file into a media content address when the camera starts.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		openTab("海淀-北京", "海淀", "110108", true);
		home.findViewById(R.id.meitu_img_make_pic).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		pick.findViewById(R.id.tv_taking).performClick();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The file extra must be a jpg named cmweather followed by digits, inside a screenshots
		// folder.
		assertTrue(camera.getStringExtra("file").matches(".*/screenshots/cmweather\\d+\\.jpg"));
	}

	@Test
	public void aPickedVideoIsSharedUnlessItIsEmpty() throws Exception {
		openTab("海淀-北京", "海淀", "110108", true);
		home.findViewById(R.id.txt_type_video).performClick();
		home.findViewById(R.id.meitu_img_make_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_local_video).performClick();
		Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());

		File empty = new File(home.getCacheDir(), "empty.mp4");
		// A zero-length file counts as no video and raises the error toast instead of opening the
		// share screen.
		empty.createNewFile();
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
		assertEquals("未获取到视频文件", ShadowToast.getTextOfLatestToast());

		File video = new File(home.getCacheDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			// Any non-empty content is enough; 1024 zero bytes are written.
			out.write(new byte[1024]);
		}
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(MeituShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), share.getStringExtra("imagePath"));
	}

	@Test
	public void makingOneNeedsTheWeatherOfTheCity() throws Exception {
		// A city with id 0 that was only picked has no fetched weather, so the make button refuses
		// with a toast.
		openTab("火星-太空", "火星", "0", false);
		home.findViewById(R.id.meitu_img_make_pic).performClick();
		assertEquals("抱歉，请更新天气数据后再试。", ShadowToast.getTextOfLatestToast());
	}

	/** Stands in for the system's media provider: "scans" a file into a content address. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Answers every call, whatever the method, with a bundle holding one fixed content address
		 * under EXTRA_STREAM.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the remaining members return null or 0
			// and store nothing.
			return true;
		}

		@Override
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private CommonGridViewAdapter adapter() {
		// The staggered grid wraps the photo adapter when it has headers or footers, so the
		// wrapper is removed before the cast.
		android.widget.ListAdapter a = grid.getRefreshableView().getAdapter();
		if (a instanceof com.etsy.android.grid.HeaderViewListAdapter) {
			a = ((com.etsy.android.grid.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return (CommonGridViewAdapter) a;
	}

	/** Runs a layout pass of the window, as the next frame would. */
	private void layOut() {
		View root = home.getWindow().getDecorView();
		// The measure uses the window's current size as exact specs, so the layout keeps the same
		// bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		// Idling runs the work that layout posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag over the grid: positive pulls down, negative pulls up. */
	private void pull(int distance) {
		// Starts at y 60 for a pull down and y 400 for a pull up, then makes ten moves of a tenth
		// of the distance each. pull(-300) passes through 370, 340 and so on to 100, and lifts
		// there 150 ms after the down event.
		long t = SystemClock.uptimeMillis();
		float y0 = distance > 0 ? 60 : 400;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + distance * i / 10f, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y0 + distance, 0));
	}
}
