package com.cmcc.nqweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: screenshots of the app's windows, and waiting on the main looper. */
public final class Screens {

	private Screens() {
	}

	/** Draws the activity's window into target/screens/<name>.png and returns the file. */
	public static File shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The wall-clock time that a wait gives the app (network replies, background threads): enough on a
	 * loaded machine, so that only an app that never gets there fails.
	 */
	private static final long WAIT_MILLIS = 180000;

	/** Runs the main looper until the condition holds (network callbacks arrive on it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 0);
	}

	/** As waitFor, the main looper's clock moving on by stepMillis each round, so that the app's timers run too. */
	public static void waitFor(BooleanSupplier condition, long stepMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			Thread.sleep(10);
		}
	}
}
