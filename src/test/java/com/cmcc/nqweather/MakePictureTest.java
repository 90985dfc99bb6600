/*
 * Follows a photo from the photos tab through WatermarkActivity to the share screen, and checks
 * the watermark screen's limits and saving. Native graphics mode decodes real bitmaps, so
 * writePhoto writes actual JPEG files of chosen sizes. next asserts and builds the activity a
 * screen started. watermark builds WatermarkActivity straight from a file path, pick clicks an
 * item in the bottom list, and area returns the layout watermarks are added to. Watermark text is
 * compared with the current temperature and city name stored by CityWeather.fetched.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

/** Making a picture: a photo from the photos tab, a weather watermark, then the share screen's upload. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakePictureTest {

	@Before
	public void resetServer() throws Exception {
		StubServer.shared().reset();
	}

	static void writePhoto(File file, int w, int h) throws Exception {
		// The bitmap is blank; only its width and height matter to the screen.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Building from the exact started intent passes its extras through unchanged.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Picks item n of the watermark screen's bottom list (watermarks or stickers). */
	static void pick(WatermarkActivity w, int n) {
		HorizontalListView list = (HorizontalListView) w.findViewById(R.id.stickers_lv);
		// getView makes the row view the click hands to the listener.
		View item = list.getAdapter().getView(n, null, list);
		list.performItemClick(item, n, n);
	}

	static ViewGroup area(WatermarkActivity w) {
		return (ViewGroup) w.findViewById(R.id.watermark_area_layout);
	}

	@Test
	public void aPhotoFromTheCameraGetsTheWeatherWatermarkAndGoesToTheShareScreen() throws Exception {
		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_meitu_tv).performClick();
		// The photos tab's views appear after the click, so the test waits for the make-picture
		// button.
		Screens.waitFor(() -> main.findViewById(R.id.meitu_img_make_pic) != null);
		main.findViewById(R.id.meitu_img_make_pic).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.tv_local).performClick();
		// The local choice starts a content picker for any image and expects a result.
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		writePhoto(photo, 640, 480);
		// The result carries a file URI, delivered as the picker's answer.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		WatermarkActivity w = next(main, WatermarkActivity.class);
		// The watermark button opens the bottom list panel.
		w.findViewById(R.id.watermark_btn).performClick();
		assertEquals(View.VISIBLE, w.findViewById(R.id.oper_item_layout).getVisibility());
		int before = area(w).getChildCount();
		pick(w, 0);
		// Picking item 0 appends exactly one view, found at the old child count.
		assertEquals(before + 1, area(w).getChildCount());
		View mark = area(w).getChildAt(before);
		String temp = CityWeather.today(CityWeather.CITY, "currentTemp");
		assertEquals(temp + "℃", ((TextView) mark.findViewById(R.id.curr_temperature_tv)).getText().toString());
		// The city-and-date line begins with the show name followed by a space.
		assertTrue(((TextView) mark.findViewById(R.id.city_date_tv)).getText().toString().startsWith(CityWeather.SHOW_NAME + " "));
		Screens.shot(w, "meitu-watermark");

		w.findViewById(R.id.share_iv).performClick();
		Intent share = shadowOf(w).getNextStartedActivity();
		assertEquals(MeituShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries type 0 and the path of a file already written, and the
		// watermark screen finishes itself.
		assertEquals(0, share.getIntExtra("type", -1));
		assertTrue(new File(share.getStringExtra("imagePath")).isFile());
		assertTrue(w.isFinishing());
	}

	/**
	 * The url extra holds a file path and type is 1, starting the screen without the tab flow.
	 */
	static WatermarkActivity watermark(File photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatermarkActivity.class);
		intent.putExtra("url", photo.getAbsolutePath());
		intent.putExtra("type", 1);
		return Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
	}

	@Test
	public void oneWatermarkOneStickerAndAtMostEightLabelsMayBeAddedAndRemoved() throws Exception {
		CityWeather.fetched();
		// Weather data that starts today: today's row is the first one the screen reads.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.delete("weather", "regionName=? and day=?", new String[] { Globals.sCurrentCity, "昨天" });
		db.close();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		writePhoto(photo, 800, 600);
		WatermarkActivity w = watermark(photo);
		int start = area(w).getChildCount();

		w.findViewById(R.id.watermark_btn).performClick();
		// Item 5 shows both the temperature and the location.
		pick(w, 5);
		View mark = area(w).getChildAt(start);
		String temp = CityWeather.today(CityWeather.CITY, "currentTemp");
		assertEquals(temp + "℃", ((TextView) mark.findViewById(R.id.curr_temperature_tv)).getText().toString());
		assertEquals(CityWeather.SHOW_NAME, ((TextView) mark.findViewById(R.id.location_tv)).getText().toString());
		// While one watermark is on the picture, a second is refused with a toast.
		w.findViewById(R.id.watermark_btn).performClick();
		assertEquals(w.getString(R.string.tips_only_add_one_watermark), ShadowToast.getTextOfLatestToast());

		w.findViewById(R.id.sticker_btn).performClick();
		pick(w, 2);
		ViewGroup stickers = (ViewGroup) w.findViewById(R.id.sticker_area_layout);
		assertEquals(1, stickers.getChildCount());
		w.findViewById(R.id.sticker_btn).performClick();
		assertEquals(w.getString(R.string.tips_only_add_one_sticker), ShadowToast.getTextOfLatestToast());

		// Eight labels are added directly through addTag, so the label button then refuses a
		// ninth.
		for (int i = 0; i < 8; i++) {
			w.addTag("标签" + i, new java.util.ArrayList<java.util.HashMap<String, Integer>>());
		}
		w.findViewById(R.id.label_btn).performClick();
		assertEquals(w.getString(R.string.tips_only_add_eight_labels), ShadowToast.getTextOfLatestToast());

		// A tap on the watermark asks, then removes it; another may then be added.
		mark.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除该水印?", ((TextView) ask.findViewById(R.id.dialog_content_tv)).getText().toString());
		ask.findViewById(R.id.confirm_tv).performClick();
		// indexOfChild returns -1, showing the view has left the area.
		assertEquals(-1, area(w).indexOfChild(mark));
		// With the area free again, the watermark button opens the list once more.
		w.findViewById(R.id.watermark_btn).performClick();
		assertEquals(View.VISIBLE, w.findViewById(R.id.oper_item_layout).getVisibility());
	}

	@Test
	public void withoutTodaysWeatherAWatermarkIsStillAdded() throws Exception {
		CityWeather.fetched();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Removing today's row shows that picking still adds a view when no current-day weather is
		// read.
		db.delete("weather", "regionName=? and day=?", new String[] { Globals.sCurrentCity, "今天" });
		db.close();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		writePhoto(photo, 800, 600);
		WatermarkActivity w = watermark(photo);
		int start = area(w).getChildCount();
		w.findViewById(R.id.watermark_btn).performClick();
		pick(w, 0);
		assertEquals(start + 1, area(w).getChildCount());
	}

	@Test
	public void aPhotoSmallerThanTheWatermarkIsRefusedAndASavedPictureGoesToTheCameraFolder() throws Exception {
		CityWeather.fetched();
		File small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.jpg");
		// A 60 by 60 photo is too small, so the screen shows imgIsTooSmall and finishes at once.
		writePhoto(small, 60, 60);
		WatermarkActivity refused = watermark(small);
		assertEquals(refused.getString(R.string.imgIsTooSmall), ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
		writePhoto(photo, 800, 600);
		WatermarkActivity w = watermark(photo);
		w.findViewById(R.id.save_iv).performClick();
		assertEquals(w.getString(R.string.image_yet_save), ShadowToast.getTextOfLatestToast());
		// The saved picture lands in DCIM/Camera under external storage, as the only file there,
		// with a watermark prefix.
		File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("watermark"));
		// The last broadcast asks the media scanner to index the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}
}
