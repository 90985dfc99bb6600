/*
 * Scrolls two fog bitmaps rightward across the view at the same speed, both drawn at the top edge.
 * The constructor only decodes the images and sets their starting offsets. move() re-decodes any
 * recycled bitmap and starts a thread that steps both offsets by dx every 20 ms and has the
 * Handler call invalidate(). Wrapping is measured against the view's own width rather than the
 * screen. onRelease, also called on detach, stops the loop and recycles both bitmaps.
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

import com.cmcc.nqweather.util.LogUtil;

public class FogView extends View implements Runnable {

	static final String tag = FogView.class.getSimpleName();
	// 第一个图片
	private Bitmap bitmap1;
	private int left1;
	private int top;
	// 第二个图片
	private Bitmap bitmap2;
	private int left2;
	int dx = 5;
	int dy = 5;
	private int sleepTime = 20;
	volatile boolean IsRunning = true;
	private volatile Thread mThread;
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	/**
	 * Kept so move() can decode the images again after onRelease has recycled them.
	 */
	int[] mResIds;
	public FogView(Context context, int[] drawable) {
		super(context);
		mResIds = drawable;
		// 设置该布局的大小
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps an alpha channel, unlike the RGB_565 config used by the other weather
		// views.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 设置背景
																// 保证背景没有被压缩和颜色失真
		// 设置图片可以被回收
		options.inPurgeable = true;
		// 设置拥有的像素是只读的
		options.inInputShareable = true;
		bitmap1 = BitmapFactory.decodeResource(getResources(), drawable[0],
				options);
		bitmap2 = BitmapFactory.decodeResource(getResources(), drawable[1],
				options);

		// 本图片的起始位置
		left1 = -bitmap1.getWidth();
		// 在本图片之左，还有一个图片
		left2 = -bitmap2.getWidth() - 100;
		top = 0;

	}

	public void move() {
		if (!IsRunning) {
			IsRunning = true;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 设置背景
																// 保证背景没有被压缩和颜色失真
		// 设置图片可以被回收
		options.inPurgeable = true;
		// 设置拥有的像素是只读的
		options.inInputShareable = true;
		if (bitmap1 == null || bitmap1.isRecycled()) {
			bitmap1 = BitmapFactory.decodeResource(getResources(), mResIds[0],
					options);
		}
		if (bitmap2 == null || bitmap2.isRecycled()) {
			bitmap2 = BitmapFactory.decodeResource(getResources(), mResIds[1],
					options);
		}

		// Each call starts another thread; replacing mThread makes any earlier loop fail its check
		// and exit.
		mThread = new Thread(this);
		mThread.start();
	}

	/*
	 * 画这两幅图 加载图片完后，就会调用这个方法。 这个方法是系统调用的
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
	}

	/*
	 * 改变图片的位置，并重绘
	 */
	@Override
	public void run() {
		while (IsRunning && Thread.currentThread() == mThread) {
			Bitmap b1 = bitmap1;
			Bitmap b2 = bitmap2;
			if (b1 != null) {
				// getWidth() is 0 before layout, so until then any image with a positive offset
				// wraps at once. With a 720 px wide view, left1 wraps when it reaches 725; it is
				// reset to -w + 50 and then stepped to -w + 55.
				if (left1 > getWidth()) {
					left1 = -b1.getWidth() + 50;
				}
			}
			if (b2 != null) {
				if (left2 > getWidth()) {
					left2 = -b2.getWidth() + 50;
				}
			}

			// 5 px every 20 ms is about 250 px per second for both layers.
			left1 += dx;
			left2 += dx;
			handler.sendMessage(handler.obtainMessage());

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// An interrupt is ignored; the loop ends when IsRunning is cleared or a newer thread starts.
				continue;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onRelease();
		super.onDetachedFromWindow();
	}

	public void onRelease() {
		LogUtil.i(tag, "recyle->雾动画");
		IsRunning = false;
		if (bitmap1 != null && !bitmap1.isRecycled()) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if (bitmap2 != null && !bitmap2.isRecycled()) {
			bitmap2.recycle();
			bitmap2 = null;
		}
	}
}
