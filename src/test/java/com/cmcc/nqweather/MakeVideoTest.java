/*
 * Tests making a video from the photos tab of the home screen, using a stub server and
 * Robolectric's fake camera. setUp registers one back-facing camera with a 480P camcorder profile,
 * so the recording screen can open a camera at all. videoTab walks the home screen into the video
 * make dialog, and each test goes on from there. The tests cover a 30-second recording that ends
 * on the share screen, the size checks on a picked video file, and a recording cut short when its
 * surface is destroyed.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import stubserver.StubServer;

/** Making a video from the photos tab: recording up to 30 s, or picking one, then the share screen. */
@RunWith(AppTestRunner.class)
public class MakeVideoTest {

	@Before
	public void setUp() throws Exception {
		// Starts each test from the server's initial data, so records made by one test do not leak
		// into the next.
		StubServer.shared().reset();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Robolectric has no cameras unless some are added; camera 0 is made back-facing because
		// the recording screen looks for it.
		ShadowCamera.addCameraInfo(0, back);
		// Profile for camera 0 at 480P: 720x480 video at 30 fps with 44.1 kHz stereo audio, enough
		// for the recorder setup to find settings for that camera.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(30, 1, 2, 3, 1000000, 30, 720, 480, 3, 96000, 44100, 2));
	}

	/** The photos tab switched to videos, with the make dialog open. */
	static Main2Activity videoTab() throws Exception {
		CityWeather.fetched();
		Main2Activity main = CityWeather.home();
		main.findViewById(R.id.fragment_meitu_tv).performClick();
		// The tab's views are added after the click, so the test polls until the video switch
		// exists before clicking it.
		Screens.waitFor(() -> main.findViewById(R.id.txt_type_video) != null);
		main.findViewById(R.id.txt_type_video).performClick();
		// Clicking the make button with the video type selected opens the dialog that offers
		// recording or a local file.
		main.findViewById(R.id.meitu_img_make_pic).performClick();
		return main;
	}

	@Test
	public void aRecordingStopsAfter30SecondsAndGoesToTheShareScreen() throws Exception {
		Main2Activity main = videoTab();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_taking_video).performClick();
		Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(VideoCameraActivity.class.getName(), record.getComponent().getClassName());

		VideoCameraActivity camera = Robolectric.buildActivity(VideoCameraActivity.class, record).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceview_demo);
		// The fake holder has no real surface, so the test calls surfaceCreated on each registered
		// callback itself, as a device would when the preview appears.
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// Runs the tasks the surface callbacks posted, so the camera is ready before start is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		camera.findViewById(R.id.vstart).performClick();
		TextView seconds = (TextView) camera.findViewById(R.id.miao);
		// The counter counts down from 30: after 10 s of fake time it reads 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("20", seconds.getText().toString());
		// 25 more seconds passes the 30 s limit (35 s in all), so recording has stopped by itself
		// and the finish button offers to use the video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		TextView finish = (TextView) camera.findViewById(R.id.vsfinish);
		assertEquals("使用视频", finish.getText().toString());
		// After the stop, the test expects the counter to read 30 again rather than 0.
		assertEquals("30", seconds.getText().toString());

		finish.performClick();
		assertTrue(camera.isFinishing());
		assertEquals(VideoCameraActivity.TO_BACK_WEBVIEW, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		String path = result.getStringExtra("saveVideoPath");
		// The saved path must be a numbered Video file in a video folder, for example
		// .../video/Video1.mp4.
		assertTrue(path, path.matches(".*/video/Video\\d+\\.mp4"));

		// Hands the camera's result back to the home screen as if the recording screen had
		// returned; type 1 on the share intent marks a video.
		shadowOf(main).receiveResult(record, VideoCameraActivity.TO_BACK_WEBVIEW, result);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(MeituShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(path, share.getStringExtra("imagePath"));
		assertEquals(1, share.getIntExtra("type", -1));
	}

	@Test
	public void aPickedVideoMustHoldDataAndBeAtMost50MB() throws Exception {
		Main2Activity main = videoTab();
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File[] videos = { new File(dir, "empty.mp4"), new File(dir, "big.mp4"), new File(dir, "ok.mp4") };
		// 52428801 is 50 MB (52428800 bytes) plus one byte, just over the limit; 0 is the empty
		// case and 2048 is accepted.
		long[] sizes = { 0, 52428801L, 2048 };
		// A null toast means the file is accepted and the share screen should open instead.
		String[] toasts = { "未获取到视频文件", "视频过大，建议直接使用录像功能上传视频", null };
		for (int i = 0; i < videos.length; i++) {
			// setLength makes a file of the exact size without writing content, which is all the
			// size check reads.
			try (RandomAccessFile f = new RandomAccessFile(videos[i], "rw")) {
				f.setLength(sizes[i]);
			}
			main.findViewById(R.id.meitu_img_make_pic).performClick();
			Dialog choose = ShadowDialog.getLatestDialog();
			choose.findViewById(R.id.tv_local_video).performClick();
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals("video/*", pick.getType());
			// The pick was started for result, which Robolectric also records as a started
			// activity; draining it here makes the next call see only what the result starts.
			shadowOf(main).getNextStartedActivity();
			// Clears earlier toasts so a check in one round cannot see a toast left over from the
			// round before.
			ShadowToast.reset();
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(videos[i])));
			Intent next = shadowOf(main).getNextStartedActivity();
			if (toasts[i] != null) {
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
				assertEquals(null, next);
			} else {
				assertEquals(MeituShareActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(videos[i].getAbsolutePath(), next.getStringExtra("imagePath"));
			}
		}
		main.findViewById(R.id.meitu_img_make_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_local_video).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// A result with no data Uri gives its own toast, distinct from the empty-file one.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("未获取到视频资源，请重新选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordingCutByLeavingTheScreenStartsAgainFrom30Seconds() throws Exception {
		// Opens the recording screen directly, without the home screen, since only the timer is
		// checked.
		Intent record = new Intent(RuntimeEnvironment.getApplication(), VideoCameraActivity.class);
		VideoCameraActivity camera = Robolectric.buildActivity(VideoCameraActivity.class, record).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceview_demo);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		camera.findViewById(R.id.vstart).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Destroying and recreating the surface 5 s into a recording is what happens when the user
		// leaves the screen and comes back.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceDestroyed(holder);
			c.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		camera.findViewById(R.id.vstart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the cut and a new start, the fen and miao views must read 00 and 30: the countdown
		// begins again from full time, not from where it stopped.
		assertEquals("00", ((TextView) camera.findViewById(R.id.fen)).getText().toString());
		assertEquals("30", ((TextView) camera.findViewById(R.id.miao)).getText().toString());
	}
}
