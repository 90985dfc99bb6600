/*
 * Animates three cloud bitmaps drifting right across the screen at slightly different speeds.
 * move() starts a thread that advances the x offsets, posts a message every sleepTime ms, and
 * sleeps in between. The Handler turns each message into invalidate(), so onDraw repaints at the
 * new positions. The loop runs only while IsRunning is set and worker still refers to the running
 * thread. onRecyle clears the flag and recycles the bitmaps; restartAmin re-decodes any recycled
 * bitmap and starts a fresh thread.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cmcc.nqweather.util.LogUtil;

public class CloudyView extends View implements Runnable {

	static final String tag = CloudyView.class.getSimpleName();
	Paint paint;
	private Bitmap bm1;
	private Bitmap bm2;
	private Bitmap bm3;
	private float left1;
	private float left2;
	private float left3;
	private float left4;
	private int top1;
	private int top2;
	private int top3;
	private int top4;
	float dx1 = 1.1f;
	float dx2 = 1.2f;
	float dx3 = 1.3f;
	float dx4 = 1.1f;
	private int sleepTime = 50;
	volatile boolean IsRunning = true;
	private volatile Thread worker;
	/**
	 * Defaults only; the constructor replaces both with the display size, which drives wrapping
	 * and vertical centring.
	 */
	int height = 1280;
	int width = 720;

	/**
	 * drawable must hold at least three resource ids, in the order of the first, second and third
	 * cloud.
	 */
	public CloudyView(Context context, int[] drawable) {
		super(context);
		height = context.getResources().getDisplayMetrics().heightPixels;
		width = context.getResources().getDisplayMetrics().widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 设置图片可以被回收
		options.inPurgeable = true;
		// 设置拥有的像素是只读的
		options.inInputShareable = true;
		bm1 = BitmapFactory.decodeResource(getResources(), drawable[0], options);
		bm2 = BitmapFactory.decodeResource(getResources(), drawable[1], options);
		bm3 = BitmapFactory.decodeResource(getResources(), drawable[2], options);
		// Integer division: a bitmap 300 px wide starts at -100, with one third hanging off the
		// left edge.
		left1 = -bm1.getWidth() / 3;
		left2 = width / 2;
		left3 = -bm3.getWidth() / 2;
		top1 = 100;
		top2 = 220;
		// Centres the third cloud vertically: with a 1280 px screen and a 400 px bitmap, top3 is
		// 640 - 200 = 440.
		top3 = height / 2 - bm3.getHeight() / 2;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * invalidate() runs there rather than on the worker thread.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			invalidate();

		}

	};

	public void move() {

		Thread t = new Thread(this);
		// worker is set before start() so the new thread passes the loop check, while any older
		// thread sees itself replaced and exits.
		worker = t;
		t.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (bm1 != null)
			canvas.drawBitmap(bm1, left1, top1, null);
		if (bm2 != null)
			canvas.drawBitmap(bm2, left2, top2, null);
		if (bm3 != null)
			canvas.drawBitmap(bm3, left3, top3, null);
	}

	@Override
	public void run() {

		while (IsRunning && worker == Thread.currentThread()) {
			Bitmap b1 = bm1;
			Bitmap b2 = bm2;
			Bitmap b3 = bm3;
			if (b1 != null) {
				// A cloud wraps once its left edge is more than 50 px past the screen width. On a
				// 720 px screen that happens at left1 > 770; it then reappears with 120 px already
				// visible.
				if (left1 - 50 > width) {
					left1 = -b1.getWidth() + 120;
				}
			}
			if (b2 != null) {
				if (left2 - 50 > width) {
					left2 = -b2.getWidth() + 100;
				}
			}
			if (b3 != null) {
				if (left3 - 50 > width) {
					left3 = -b3.getWidth() + 50;
				}
			}
			// At 1.1 px per 50 ms step, the first cloud moves about 22 px per second.
			left1 += dx1;
			left2 += dx2;
			left3 += dx3;
			left4 += dx4;
			handler.sendMessage(handler.obtainMessage());
			try {
				Thread.sleep(sleepTime); // 睡眠时间为0.05秒，也就是一秒刷新20次
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; clearing IsRunning or a newer thread does.
				continue;
			}
		}
	}

	/**
	 * Each call starts another loop thread; the previous one ends when it sees it was replaced.
	 */
	public void restartAmin(int[] drawable) {// 重新加载图片，并开始动画
		IsRunning = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 设置图片可以被回收
		options.inPurgeable = true;
		// 设置拥有的像素是只读的
		options.inInputShareable = true;
		// Only missing or recycled bitmaps are decoded again; positions keep their current values,
		// so the animation resumes where it stopped.
		if (bm1 == null || bm1.isRecycled()) {
			bm1 = BitmapFactory.decodeResource(getResources(), drawable[0],
					options);
		}
		if (bm2 == null || bm2.isRecycled()) {
			bm2 = BitmapFactory.decodeResource(getResources(), drawable[1],
					options);
		}
		if (bm3 == null || bm3.isRecycled()) {
			bm3 = BitmapFactory.decodeResource(getResources(), drawable[2],
					options);
		}
		move();
	}

	@Override
	protected void onDetachedFromWindow() {

		onRecyle();
		super.onDetachedFromWindow();
	}

	public void onRecyle() {
		LogUtil.i(tag, "recycle->多云");
		// Clearing the flag first makes the worker loop exit at its next check, after at most one
		// more sleep.
		IsRunning = false;
		if (bm1 != null && !bm1.isRecycled()) {
			bm1.recycle();
			bm1 = null;
		}
		if (bm2 != null && !bm2.isRecycled()) {
			bm2.recycle();
			bm2 = null;
		}
		if (bm3 != null && !bm3.isRecycled()) {
			bm3.recycle();
			bm3 = null;
		}
	}
}
