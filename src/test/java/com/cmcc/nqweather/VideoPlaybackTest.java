/*
 * Robolectric tests of video playback in two places: the inline VideoView inside
 * MeituDetailActivity's list, opened through PhotoDetailTest, and VideoPlayActivity started with a
 * source URL and a seek position. ShadowVideoView reports play and pause states, and
 * ShadowMediaPlayer is given a 20 second duration, so the seek bar's time strings can be checked.
 * Before each test the clock is fixed with CityWeather.lateMorning and the shared server is reset.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.cmcc.nqweather.view.MySeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** A video of the gallery played inside its detail page and in the full-screen player. */
@RunWith(AppTestRunner.class)
public class VideoPlaybackTest {

	@Before
	public void resetServer() throws Exception {
		// The clock is fixed before the reset, so the server starts from the same time in every
		// test.
		CityWeather.lateMorning();
		StubServer.shared().reset();
	}

	@Test
	public void theDetailPlaysAndPausesInlineAndResetsAtTheEnd() throws Exception {
		MeituDetailActivity detail = PhotoDetailTest.open(9, 1);
		ListView list = PhotoDetailTest.list(detail);
		VideoView video = (VideoView) list.findViewById(R.id.vv_image_detail);
		View play = list.findViewById(R.id.iv_image_detail_play);
		// Play starts the video and hides the large play icon.
		play.performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.GONE, play.getVisibility());

		list.findViewById(R.id.img_play_or_pause).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());

		// The completion listener is fired by hand with a null player; after idling, the play icon
		// is back and the seek bar is reset to 00:00.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals("00:00", ((MySeekBar) list.findViewById(R.id.image_detail_seekbar)).getCurrentTimeString());
	}

	@Test
	public void thePlayerGoesOnFromThePositionItWasGivenAndGivesOkOnExit() throws Exception {
		String url = StubServer.shared().host() + "/files/meitu/v9.mp4";
		// Without registered media info ShadowMediaPlayer knows nothing about this source; 20000
		// ms is shown as a total of 00:20.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
				.putExtra("source_path", url).putExtra("seek_pos", 5);
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.main_display);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// No real surface is ever created, so every registered callback is told by hand that the
		// surface exists; the player sets up playback from there.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		MySeekBar bar = (MySeekBar) player.findViewById(R.id.pb_video);
		assertEquals("00:20", bar.getTotalTimeString());
		assertEquals("00:05", bar.getCurrentTimeString());

		// Exiting finishes the player and reports RESULT_OK to its caller.
		player.findViewById(R.id.img_exit).performClick();
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
	}
}
