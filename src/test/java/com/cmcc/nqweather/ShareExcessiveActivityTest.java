/*
 * Walks the share chooser in one test. The share-photo row starts ShareActivity and passes nowTime
 * along. The take-photo row opens a two-item dialog; its gallery item starts a pick for a result.
 * The Uri returned is resolved through a fake media store provider to a file path, which goes to
 * WatermarkActivity. The chooser finds the screenshot under the preference key
 * currentTimeScreenShot plus nowTime, here 123. Finishing the chooser must delete the screenshot
 * but not the gallery picture.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The share chooser: a watermark photo (camera or gallery) or the saved screenshot. */
@RunWith(AppTestRunner.class)
public class ShareExcessiveActivityTest {

	@Test
	public void theChooserLeadsToTheWatermarkOrToTheScreenshotShareAndDeletesTheScreenshot() throws Exception {
		// A 200 × 300 picture stands as the saved screenshot.
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot1.jpg");
		MakePictureTest.writePhoto(shot, 200, 300);
		RuntimeEnvironment.getApplication().getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit()
				.putString("currentTimeScreenShot123", shot.getAbsolutePath()).commit();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareExcessiveActivity.class).putExtra("nowTime", "123");
		ShareExcessiveActivity chooser = Robolectric.buildActivity(ShareExcessiveActivity.class, start).setup().get();

		chooser.findViewById(R.id.llSharePhoto_shareexcessiveactivity).performClick();
		Intent share = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("123", share.getStringExtra("nowTime"));

		chooser.findViewById(R.id.llTakePhoto_shareexcessiveactivity).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		assertEquals("从相册选择", items.getAdapter().getItem(0));
		assertEquals("拍照", items.getAdapter().getItem(1));
		// Item 0 is the gallery; it must start a pick over the external image content Uri.
		shadowOf(items).performItemClick(0);
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// The gallery's answer is resolved to the picture's file for the watermark screen.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		MakePictureTest.writePhoto(photo, 400, 300);
		// One started intent is drained here so that the first read after the result returns the
		// watermark start.
		shadowOf(chooser).getNextStartedActivity();
		// FakeMediaStore is registered under MediaStore.AUTHORITY so the chooser's lookup of the
		// picked Uri reaches it. add returns a Uri for the photo's path.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		Uri picked = FakeMediaStore.add(photo.getAbsolutePath());
		// Delivers RESULT_OK with the picked Uri to the pick request, as the gallery would.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent watermark = shadowOf(chooser).getNextStartedActivity();
		assertEquals(WatermarkActivity.class.getName(), watermark.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), watermark.getStringExtra("url"));

		chooser.finish();
		assertFalse(shot.exists());
		assertTrue(photo.exists());
	}
}
