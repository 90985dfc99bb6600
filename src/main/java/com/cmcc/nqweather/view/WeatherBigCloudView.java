/*
 * Scrolls two cloud bitmaps from left to right in a loop. A background thread moves both x offsets
 * every sleepTime ms and sends a message to a handler, and the handler's invalidate makes onDraw
 * paint each bitmap at its offset. move starts that thread, decoding a bitmap again if it is null;
 * onRelease stops the loop and recycles both bitmaps. onDraw skips any bitmap that is null or
 * recycled.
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

public class WeatherBigCloudView extends View implements Runnable {
    /**
     * Index 0 is decoded at half size as bitmap1, index 1 at full size as bitmap2; the array needs
     * at least two entries.
     */
    int[] mResIds;
    private int left1;
    private int left2;
    private int top;
    /**
     * At 2 px per 20 ms sleep the clouds move about 100 px per second.
     */
    int dx = 2;// 默认移动步长是2px,也可以设置成2dp,看你的需要
    int dy = 2;// 默认移动步长是2px,也可以设置成2dp,看你的需要
    private int sleepTime = 20;// 线程休眠20ms
    /**
     * Cleared by onRelease to end the loop, and set again by move.
     */
    volatile boolean IsRunning = true;
    /**
     * Only the thread stored here keeps looping; an earlier worker exits at its next check once
     * move replaces it.
     */
    private volatile Thread mWorker;

    public WeatherBigCloudView(Context context, int[] resIds, int left) {
        super(context);
        mResIds = resIds;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        bitmap2 = BitmapFactory.decodeResource(getResources(), resIds[1], opt);
        // Decodes bitmap1 at half width and half height, so a 400x200 source becomes 200x100.
        opt.inSampleSize = 2;
        bitmap1 = BitmapFactory.decodeResource(getResources(), resIds[0], opt);
        left1 = left;
        // The second cloud starts 200 px to the left of the first.
        left2 = left - 200;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Centres vertically on the screen height, not the view height, using bitmap1's height.
        top = height / 2 - bitmap1.getHeight() / 2;
    }

    /**
     * Re-decodes bitmaps released by onRelease and starts a new thread on each call, which replaces any earlier one.
     */
    public void move() {
        if (!IsRunning) {
            IsRunning = true;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        if (null == bitmap2 || bitmap2.isRecycled()) {
            bitmap2 = BitmapFactory.decodeResource(getResources(), mResIds[1], opt);
        }
        opt.inSampleSize = 2;
        if (null == bitmap1 || bitmap2.isRecycled()) {
            bitmap1 = BitmapFactory.decodeResource(getResources(), mResIds[0], opt);
        }
        Thread worker = new Thread(this);
        mWorker = worker;
        worker.start();
    }

    private Bitmap bitmap1;
    private Bitmap bitmap2;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != bitmap1 && !bitmap1.isRecycled()) {
            canvas.drawBitmap(bitmap1, left1, top, null);
        }

        if (null != bitmap2 && !bitmap2.isRecycled()) {
            canvas.drawBitmap(bitmap2, left2, top, null);
        }
    }

    @Override
    public void run() {
        // Stops when released or when a newer worker has replaced this one.
        while (IsRunning && Thread.currentThread() == mWorker) {
            // 移出右边界后从左边重新进入
            Bitmap b1 = bitmap1;
            Bitmap b2 = bitmap2;
            if (null != b1 && left1 > getWidth()) {
                // Restarts just left of the edge with 50 px showing; a 250 px wide bitmap moves to
                // x = -200.
                left1 = -b1.getWidth() + 50;
            }
            if (null != b2 && left2 > getWidth()) {
                left2 = -b2.getWidth() + 50;
            }
            left1 += dx;
            left2 += dx;
            // The offsets change on this worker thread, but drawing happens through the handler's
            // invalidate.
            handler.sendMessage(handler.obtainMessage());

            try {
                // An interrupt is swallowed; only IsRunning or a replaced mWorker ends the loop.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Created with no looper argument, so it runs on the thread that built the view.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }

    };

    public void onRelease() {
        // The flag is cleared first so the loop stops. The bitmaps are then set to null after
        // recycling, so onDraw skips them and move decodes them again.
        IsRunning = false;
        if (null != bitmap1 && !bitmap1.isRecycled()) {
            bitmap1.recycle();
            bitmap1 = null;
        }
        if (null != bitmap2 && !bitmap2.isRecycled()) {
            bitmap2.recycle();
            bitmap2 = null;
        }
    }
}
