/*
 * Tests the app update screen against the stub server, which serves the apk files. setUp resets
 * the server and reports the network as connected. Each test builds the screen with a download URL
 * and version code through download(), then reads the prompt text, the progress bar and the
 * restart button. online() changes the reported network and delivers the connectivity broadcast at
 * once, so the screen reacts before the next assert.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppConstants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** App update (DownloadAppActivity): the apk from the server with progress, then the installer. */
@RunWith(AppTestRunner.class)
public class DownloadAppActivityTest {

	/**
	 * An apk the stub server serves; the missing.apk URL in another test is not served.
	 */
	private static final String APK = AppConstants.MEITU_IMAGE_BASE_URL + "apk/nqweather-1.0.apk";

	private ConnectivityManager connectivity;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		online(true);
	}

	/** The network as the system reports it, with the sticky connectivity broadcast. */
	private void online(boolean on) {
		// A connected mobile network when on, no active network when off.
		shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		// Sticky, so a receiver registered later still gets the last state.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued receivers now, so the screen reacts before online returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DownloadAppActivity download(String url) {
		return Robolectric.buildActivity(DownloadAppActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DownloadAppActivity.class).putExtra("downloadUrl", url)
						.putExtra("versionCode", 2)).setup().get();
	}

	private static String prompt(DownloadAppActivity a) {
		return ((TextView) a.findViewById(R.id.tvNotification_downloadapp)).getText().toString();
	}

	@Test
	public void downloadsTheApkAndStartsTheInstaller() throws Exception {
		DownloadAppActivity update = download(APK);
		// The screen finishes itself after handing over to the installer.
		Screens.waitFor(update::isFinishing);
		assertEquals("下载完成", prompt(update));
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_downloadapp)).getProgress());
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("cmweather_2.apk", apk.getName());
		// The saved file must match what the server sends for the same URL, byte for byte.
		try (InputStream served = new URL(APK).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void aFailedDownloadOffersARestart() throws Exception {
		DownloadAppActivity update = download(AppConstants.MEITU_IMAGE_BASE_URL + "apk/missing.apk");
		Screens.waitFor(() -> "下载失败".equals(prompt(update)));
		assertEquals(View.VISIBLE, update.findViewById(R.id.btnRestart_downloadapp).getVisibility());
		update.findViewById(R.id.btnRestart_downloadapp).performClick();
		// The restart fails the same way, and the screen stays open to allow another try.
		Screens.waitFor(() -> "下载失败".equals(prompt(update)));
		assertTrue(!update.isFinishing());
	}

	@Test
	public void losingTheNetworkStopsTheDownloadAndARestartNeedsTheNetwork() throws Exception {
		DownloadAppActivity update = download(APK);
		online(false);
		// Read right after online(false); the idle inside online has already delivered the
		// broadcast.
		assertEquals("网络异常，请查看网络是否正常连接", prompt(update));
		assertEquals(View.VISIBLE, update.findViewById(R.id.btnRestart_downloadapp).getVisibility());
		ShadowToast.reset();
		update.findViewById(R.id.btnRestart_downloadapp).performClick();
		// With no network the restart only shows the connection error toast.
		assertEquals(update.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
	}
}
