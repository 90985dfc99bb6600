/*
 * A full-screen view that animates three copies of one scaled bitmap, each drifting up and to the
 * right from a point near the screen centre while slowly growing. move() starts a worker thread
 * running run(). Every 50 ms run() advances each sprite's position and scale and posts a message
 * to the handler, whose invalidate() makes onDraw repaint every sprite through its own Matrix. The
 * popos list and the IsRunning flag are shared between the worker and drawing threads. onRelease()
 * stops the loop and recycles the bitmaps, and move() reloads them before starting again.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class PopView extends View implements Runnable {
    static String tag = PopView.class.getSimpleName();

    /**
     * One sprite: the bitmap it draws, its top-left position, its x and y scale, and how far it
     * moves per tick before the index multiplier in run().
     */
    class Popo {
        public Bitmap popBitmap;
        public float x, y, sx, sy, speedx, speedy;
    }

    /**
     * Each sprite starts at defaultScale and is reset to it, and growth in run() is capped at
     * maxScale.
     */
    float defaultScale = .4f, maxScale = 2f;
    float sx = defaultScale, sy = defaultScale;
    int width, height;
    private int left;
    private int top;
    private Bitmap popbmp;
    /**
     * Milliseconds the worker sleeps between ticks.
     */
    private int sleepTime = 50;
    boolean IsRunning = true;
    /**
     * run() keeps looping only while its own thread is the one stored here, so storing a new
     * thread ends the older loop after its sleep.
     */
    private volatile Thread mThread;
    int mResId;
    ArrayList<Popo> popos = new ArrayList<Popo>();
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    public PopView(Context context, int resId) {
        super(context);
        mResId = resId;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        initPopo(resId);
    }

    private void initPopo(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        popbmp = BitmapFactory.decodeResource(getResources(), resId, opt);
        // Shrinks to four fifths in each dimension, e.g. 100x80 becomes 80x64.
        popbmp = Bitmap.createScaledBitmap(popbmp, popbmp.getWidth() * 4 / 5, popbmp.getHeight() * 4 / 5, true);
        // Scales a 45 px offset to screen width against a 1080-wide base, e.g. a 720-wide screen
        // gives 720 / 1080 * 45 = 30.
        int offset = (int) (width / 1080.0f * 45);
        // left and top form the shared start point, and run() sends a sprite back here when it
        // leaves the screen.
        left = width / 2 - popbmp.getWidth() / 4;
        top = height / 3 + popbmp.getHeight() / 2 - offset;

        // The three sprites share one bitmap and start point and differ only in speed.
        Popo p1 = new Popo();
        p1.popBitmap = popbmp;
        p1.x = left;
        p1.y = top;
        p1.sx = sx;
        p1.sy = sy;
        p1.speedx = 2;
        p1.speedy = 3;
        Popo p2 = new Popo();
        p2.popBitmap = popbmp;
        p2.x = left;
        p2.y = top;
        p2.sx = sx;
        p2.sy = sy;
        p2.speedx = 1.2f;
        p2.speedy = .8f;
        Popo p3 = new Popo();
        p3.popBitmap = popbmp;
        p3.x = left;
        p3.y = top;
        p3.sx = sx;
        p3.sy = sy;
        p3.speedx = 1.2f;
        p3.speedy = 1.6f;
        popos.add(p1);
        popos.add(p2);
        popos.add(p3);
    }

    /**
     * Resumes after onRelease: it reloads the shared bitmap if it was recycled and gives it back
     * to any popo whose bitmap is recycled. Each call starts a new thread running run(), and any
     * earlier one ends after its current sleep.
     */
    public void move() {
        if (!IsRunning) {
            IsRunning = true;
        }
        // onRelease recycles and nulls popbmp, so it is decoded and scaled again exactly as in
        // initPopo.
        if (popbmp == null || popbmp.isRecycled()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            popbmp = BitmapFactory.decodeResource(getResources(), mResId, opt);
            popbmp = Bitmap.createScaledBitmap(popbmp, popbmp.getWidth() * 4 / 5, popbmp.getHeight() * 4 / 5, true);
        }

        // After onRelease each sprite still points at the recycled bitmap, so it is rebound to the
        // fresh one.
        if (popos != null && popos.size() > 0) {
            for (Popo p : popos) {
                Bitmap bitmap = p.popBitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    p.popBitmap = popbmp;
                }
            }
        }
        mThread = new Thread(this);
        mThread.start();

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (popos == null || popos.size() <= 0) {
            return;
        }
        for (int i = 0; i < popos.size(); i++) {
            Popo popo = popos.get(i);
            // Scaling before translating scales about the bitmap's top-left corner and then places
            // that corner at (x, y).
            Matrix m = new Matrix();
            m.postScale(popo.sx, popo.sy);
            m.postTranslate(popo.x, popo.y);
            // Drawing a recycled bitmap would throw, so such sprites are skipped.
            if (!popo.popBitmap.isRecycled()) {
                canvas.drawBitmap(popo.popBitmap, m, null);
            }
        }

    }

    /**
     * The handler runs on the looper of the thread that built the view, so invalidate() happens
     * there rather than on the worker.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            invalidate();
        }

    };
    long prevTime = 0;

    public void run() {
        while (IsRunning && Thread.currentThread() == mThread) {
            for (int i = 0; i < popos.size(); i++) {
                Popo popo = popos.get(i);
                Bitmap bmp = popo.popBitmap;
                // A sprite restarts once its left edge is more than 10 px past the right side of
                // the screen.
                if (bmp != null && popo.x > width + 10) {
                    popo.x = left;
                    popo.y = top;
                    popo.sx = defaultScale;
                    popo.sy = defaultScale;
                }
                // It also restarts once its bottom is more than 10 px above the top; this test
                // uses the unscaled bitmap height.
                if (bmp != null && popo.y + bmp.getHeight() < -10) {
                    popo.x = left;
                    popo.y = top;
                    popo.sx = defaultScale;
                    popo.sy = defaultScale;
                }
                // The step grows with list index. p1 (i = 0) moves 2 * 0.5 = 1 px right and 3 *
                // 0.5 = 1.5 px up per tick, while p3 (i = 2) moves 1.2 * 2.5 = 3 px right and 1.6
                // * 2.5 = 4 px up.
                float x = popo.x + popo.speedx * (i + 0.5f);
                float y = popo.y - popo.speedy * (i + 0.5f);
                // Scale grows by 0.004 per tick, so going from 0.4 to the 2.0 cap takes 400 ticks,
                // at least 20 s at 50 ms.
                float scaleX = popo.sx + 0.004f;
                float scaleY = popo.sy + 0.004f;
                if (scaleX > maxScale) scaleX = maxScale;
                if (scaleY > maxScale) scaleY = maxScale;
                popo.x = x;
                popo.y = y;
                popo.sx = scaleX;
                popo.sy = scaleY;
            }

            // The view must be invalidated from the handler's thread, so the worker only posts a
            // message.
            handler.sendMessage(handler.obtainMessage());
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void onRelease() {
        // Clearing the flag ends the run() loop after its current sleep.
        IsRunning = false;
        if (popbmp != null && !popbmp.isRecycled()) {
            popbmp.recycle();
            popbmp = null;
        }
        // Sprites all share popbmp unless move() replaced it, and this pass recycles any bitmap
        // still live.
        if (popos != null && popos.size() > 0) {
            for (Popo p : popos) {
                Bitmap bitmap = p.popBitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

    }
}
