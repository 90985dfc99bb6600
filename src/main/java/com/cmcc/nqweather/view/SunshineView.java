/*
 * An ImageView that draws one bitmap rotated by a growing angle around a point at fixed fractions
 * of the screen size. move starts a thread that adds one degree every sleepTime ms and posts a
 * message so the Handler invalidates the view on its own thread. onRelease stops the loop and
 * recycles the bitmap, and a later move decodes it again from mResId.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 
 * Description: 光效 <br>
 * 
 */
public class SunshineView extends ImageView implements Runnable {

	static final String tag = SunshineView.class.getSimpleName();

	private Bitmap bitmap;
	private float degress;
	int mResId;

	/**
	 * Cleared by onRelease and set again by move; the run loop checks it on each pass.
	 */
	volatile boolean IsRunning = true;
	int width = 720;
	int heigth = 1280;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			SunshineView.this.invalidate();
		};
	};
	private int sleepTime;
	/**
	 * Each move starts a new thread and replaces this, so an older thread exits at its next check.
	 */
	private volatile Thread mThread;

	public SunshineView(Context context, int resId, float degress, int sleepTime) {
		super(context);

		mResId = resId;

		setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		// The display size replaces the 720x1280 defaults and sets both the offset and the
		// rotation pivot.
		width = context.getResources().getDisplayMetrics().widthPixels;
		heigth = context.getResources().getDisplayMetrics().heightPixels;

		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		bitmap = BitmapFactory.decodeResource(getResources(), resId,opt);
		this.degress = degress;
		this.sleepTime = sleepTime;
	}

	int alpha = 0;
	
	public void move() {
		
		if (!IsRunning) {
			IsRunning = true;
		}

		if (bitmap == null || bitmap.isRecycled()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeResource(getResources(), mResId,opt);

		}

		mThread = new Thread(this);
		mThread.start();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		Matrix m = new Matrix();

		int tx = 0, ty = 0;

		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();

		// A bitmap larger than the screen is shifted so its bottom-right corner meets the
		// screen's: 1000 px wide on a 720 px screen gives tx -280.
		if (bmWidth > width) {
			tx = width - bmWidth;
		}

		if (bmHeight > heigth) {
			ty = heigth - bmHeight;
		}

		m.postTranslate(tx, ty);

		// On 720x1280 the pivot is about (220, 114).
		int x = (int) (width * 0.30555555f), y = (int) (heigth * 0.0890625f);

		m.postRotate(degress, x, y);

		canvas.drawBitmap(bitmap, m, null);
	}

	@Override
	public void run() {

		while (IsRunning && Thread.currentThread() == mThread) {

			// Wraps to 0 after passing 360, stepping 1 degree per tick; with sleepTime 50 a full
			// turn takes about 18 s.
			if (bitmap != null && degress > 360) {

				degress = 0;

			}

			degress += 1;

			if (degress < 45) {
				alpha = 0;
				alpha += 50;
				if (alpha > 250) {
					alpha = 250;
				}
			} else if (degress > 45) {
				alpha = 200;
				alpha -= 50;
				if (alpha < 0) {
					alpha = 0;
				}
			}
			handler.sendMessage(handler.obtainMessage());
			

			try {
				// Interrupts are swallowed; only IsRunning or a new mThread ends the loop.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Stops the thread at its next check and frees the bitmap; onDraw draws nothing while it is
	 * null or recycled.
	 */
	public void onRelease() {
		IsRunning = false;

		if (bitmap != null && !bitmap.isRecycled()) {
			// 销毁图片
			bitmap.recycle();
			bitmap = null;
		}
	}
}
