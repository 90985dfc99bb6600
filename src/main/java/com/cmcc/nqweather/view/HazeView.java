/*
 * Scrolls three haze bitmaps rightward across the screen at one shared speed, all drawn at the
 * same vertical position. The constructor reads the display size, decodes the images and staggers
 * their starting offsets so the layers overlap. move() sets IsRunning, re-decodes any recycled
 * bitmap and starts a thread that steps each offset by dx every 30 ms and posts a message. The
 * Handler turns that message into invalidate(). onRecyle, also called on detach, stops the loop
 * and recycles the bitmaps.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

public class HazeView extends View implements Runnable {

	static final String tag = "HazeView";
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	/**
	 * Float offsets let the fractional step of 5.2 px accumulate without rounding.
	 */
	private float left1;
	private float left2;
	private float left3;
	int top;
	float dx = 5.2f;
	private int sleepTime = 30;
	volatile boolean IsRunning = true;
	private volatile Thread mThread;
	int[] mResIds;
	/**
	 * Defaults only; the constructor replaces both with the display size.
	 */
	int width = 720;
	int height = 1280;
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	/**
	 * drawable must hold at least three resource ids; they are stored in mResIds so move() can
	 * decode them again later.
	 */
	public HazeView(Context context, int[] drawable) {
		super(context);
		mResIds = drawable;
		// 设置该布局的大小
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 设置背景
															// 保证背景没有被压缩和颜色失真
		// 设置图片可以被回收
		options.inPurgeable = true;
		// 设置拥有的像素是只读的
		options.inInputShareable = true;
		bitmap1 = BitmapFactory.decodeResource(getResources(), drawable[0],
				options);
		bitmap2 = BitmapFactory.decodeResource(getResources(), drawable[1],
				options);
		bitmap3 = BitmapFactory.decodeResource(getResources(), drawable[2],
				options);
		// 本图片的起始位置
		left1 = width / 2.0f;
		// 在本图片之左，还有一个图片
		left2 = -(float) bitmap2.getWidth() / 4.0f;
		// The third layer starts with three quarters of its width off the left edge; the second
		// starts with one quarter off.
		left3 = -(float) bitmap3.getWidth() * 0.75f;
		// Centres on the first bitmap's height and reuses that top for all three. On a 1280 px
		// screen with a 300 px tall bitmap, top is 640 - 150 = 490.
		top = height / 2 - bitmap1.getHeight() / 2;

	}

	public void move() {
		// Set unconditionally, and every call starts another thread. A previous loop ends when it
		// sees it was replaced.
		IsRunning = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 设置背景
															// 保证背景没有被压缩和颜色失真
		// 设置图片可以被回收
		options.inPurgeable = true;
		// 设置拥有的像素是只读的
		options.inInputShareable = true;
		// Only missing or recycled bitmaps are decoded; current offsets are kept.
		if (bitmap1 == null || bitmap1.isRecycled()) {
			bitmap1 = BitmapFactory.decodeResource(getResources(), mResIds[0],
					options);
		}
		if (bitmap2 == null || bitmap2.isRecycled()) {
			bitmap2 = BitmapFactory.decodeResource(getResources(), mResIds[1],
					options);
		}
		if (bitmap3 == null || bitmap3.isRecycled()) {
			bitmap3 = BitmapFactory.decodeResource(getResources(), mResIds[2],
					options);
		}
		mThread = new Thread(this);
		mThread.start();
	}

	/*
	 * 画这三幅图 加载图片完后，就会调用这个方法。 这个方法是系统调用的
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap1 != null) {
			canvas.drawBitmap(bitmap1, left1, top, null);
		}
		if (bitmap2 != null) {
			canvas.drawBitmap(bitmap2, left2, top, null);
		}
		if (bitmap3 != null) {
			canvas.drawBitmap(bitmap3, left3, top, null);
		}
	}

	// 改变图片的位置，并重绘
	@Override
	public void run() {
		while (IsRunning && Thread.currentThread() == mThread) {
			Bitmap b1 = bitmap1;
			Bitmap b2 = bitmap2;
			Bitmap b3 = bitmap3;
			if (b1 != null) {
				// A layer wraps once its left edge comes within 50 px of the right screen edge. A
				// 1000 px wide layer is reset to -900, so 10% of it is visible, and the step below
				// makes it -894.8.
				if (left1 + 50 > width) {
					left1 = -b1.getWidth() * 0.9f;
				}
			}
			if (b2 != null) {
				if (left2 + 50 > width) {
					left2 = -b2.getWidth() * 0.9f;
				}
			}
			if (b3 != null) {
				if (left3 + 50 > width) {
					left3 = -b3.getWidth() * 0.9f;
				}
			}

			// 5.2 px every 30 ms is roughly 173 px per second.
			left1 += dx;
			left2 += dx;
			left3 += dx;
			handler.sendMessage(handler.obtainMessage());

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short; the loop keeps running until IsRunning
				// is cleared or mThread is replaced.
				continue;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		onRecyle();
		super.onDetachedFromWindow();
	}

	public void onRecyle() {
		// Clearing the flag first lets the worker exit at its next check before the bitmaps it
		// reads are recycled and nulled.
		IsRunning = false;
		if (bitmap1 != null && !bitmap1.isRecycled()) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if (bitmap2 != null && !bitmap2.isRecycled()) {
			bitmap2.recycle();
			bitmap2 = null;
		}
		if (bitmap3 != null && !bitmap3.isRecycled()) {
			bitmap3.recycle();
			bitmap3 = null;
		}
	}
}
