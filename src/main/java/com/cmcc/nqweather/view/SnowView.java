/*
 * Draws 60 snowflakes from 12 bitmaps, moved by a background thread every 50 ms. The thread
 * advances each flake by its speed, respawns flakes that pass the bottom, and posts a message so a
 * Handler invalidates the view on the thread that built it. The constructor needs an Activity
 * context: init reads the display size, loads the bitmaps, seeds the flakes and starts the thread.
 * The loop stops when the static IsSnowAnimStart, shared by all instances, is false, or when
 * thread no longer refers to it.
 */
package com.cmcc.nqweather.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.cmcc.nqweather.R;

import java.util.Random;

/**
 * 
 * Description: 下雪动画实现View<br>
 */
public class SnowView extends View implements Runnable{

    /**
     * 循环播放下雪动画的开关
     */
    public static volatile boolean IsSnowAnimStart;
    /**
     * 下雪的bitmap图
     */
    private Bitmap[] mSnowBitmapAry = new Bitmap[12];
    /**
     * The run loop compares this with the current thread, so nulling or replacing it ends the old
     * loop at its next check.
     */
    volatile Thread thread; //定义一个线程为刷新view 
    private Random mRandom = new Random();
    /**
     * Flake x draws bitmap x % 12, so flake 13 uses bitmap 1.
     */
    private Coordinate[] mSnowAry = new Coordinate[60];
    private Context mContext;
    /**
     * 动画控件最大高度
     */
    private int mViewHeight = 0;
    /**
     * 生成雪花的随机X轴范围
     */
    private int mViewWidth = 0;
    
    public SnowView(Context context) {
        super(context);
        mContext = context;
        IsSnowAnimStart = true;
        init(); //初始化相关参数
    }
    
    /**
     * 初始化参数
     */
    public void init() {
    	// The cast needs an Activity context; any other Context fails here.
    	DisplayMetrics dm = new DisplayMetrics();
    	((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mViewWidth = dm.widthPixels;
        mViewHeight = dm.heightPixels;
        initImage();
        initSnow();
        thread=new Thread(this); 
        thread.start();//启动线程 
    }
    
    /**
     * 初始化下雪图bitmap
     */
    void initImage() {
    	Resources resources = getContext().getResources();
    	
    	// Each slot is loaded only when empty or recycled. Several slots reuse the same drawable,
    	// which weights how often each image appears.
    	if (mSnowBitmapAry[0] == null || mSnowBitmapAry[0].isRecycled()) {
    		mSnowBitmapAry[0] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_1)).getBitmap();
    	}
        if (mSnowBitmapAry[1] == null || mSnowBitmapAry[1].isRecycled()) {
        	mSnowBitmapAry[1] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_1)).getBitmap();
        }
        if (mSnowBitmapAry[2] == null || mSnowBitmapAry[2].isRecycled()) {
        	mSnowBitmapAry[2] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_1)).getBitmap();
		}
        if (mSnowBitmapAry[3] == null || mSnowBitmapAry[3].isRecycled()) {
        	mSnowBitmapAry[3] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_2)).getBitmap();
        }
        if (mSnowBitmapAry[4] == null || mSnowBitmapAry[4].isRecycled()) {
        	mSnowBitmapAry[4] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_3)).getBitmap();
        }
        if (mSnowBitmapAry[5] == null || mSnowBitmapAry[5].isRecycled()) {
        	mSnowBitmapAry[5] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_4)).getBitmap();
        }
        if (mSnowBitmapAry[6] == null || mSnowBitmapAry[6].isRecycled()) {
        	mSnowBitmapAry[6] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_5)).getBitmap();
        }
        if (mSnowBitmapAry[7] == null || mSnowBitmapAry[7].isRecycled()) {
        	mSnowBitmapAry[7] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_1)).getBitmap();
        }
        if (mSnowBitmapAry[8] == null || mSnowBitmapAry[8].isRecycled()) {
        	mSnowBitmapAry[8] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_2)).getBitmap();
        }
        if (mSnowBitmapAry[9] == null || mSnowBitmapAry[9].isRecycled()) {
        	mSnowBitmapAry[9] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_1)).getBitmap();
        }
        if (mSnowBitmapAry[10] == null || mSnowBitmapAry[10].isRecycled()) {
        	mSnowBitmapAry[10] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_2)).getBitmap();
        }
        if (mSnowBitmapAry[11] == null || mSnowBitmapAry[11].isRecycled()) {
        	mSnowBitmapAry[11] = ((BitmapDrawable)resources.getDrawable(R.drawable.snow_point_1)).getBitmap();
        }
    }
    
    /**
     * 初始化雪花坐标
     */
    void initSnow() {
        for (int i = 0; i < mSnowAry.length; i++) {
            if (mSnowAry[i]==null){
                // Random.nextInt needs a positive bound, so the view width and height must be
                // above 0. Start positions cover the whole screen, and speed is 2 to 6 px per
                // tick.
                mSnowAry[i] = new Coordinate(mRandom.nextInt(mViewWidth),
                        (mRandom.nextInt(mViewHeight)),
                        mRandom.nextInt(5)+2);
            }
        }
    }
    
    /**
     * The arguments are height then width. The X range becomes width minus 50 and only affects
     * flakes respawned later.
     */
    public void setView(int height, int width) {
        mViewHeight = height;
        mViewWidth = width-50;
    }
    
    
    /**
     * Respawns just above the top edge, with y from -99 to 0.
     */
    public void resetSnow(int x) {
        mSnowAry[x] = new Coordinate(mRandom.nextInt(mViewWidth), -(mRandom.nextInt(100)),
                mRandom.nextInt(5)+2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int len = mSnowAry.length;
        for (int x = 0; x < len; x++) {
            canvas.drawBitmap(mSnowBitmapAry[x%12], mSnowAry[x].x, mSnowAry[x].y, null);
        }
    }
    
    /**
     * 下雪动画的坐标参数类
     * 
     */
    class Coordinate {
        public int x;
        public int y;
        public int speed;
        public Coordinate(int x, int y, int speed) {
            this.x = x;
            this.y = y;
            this.speed = speed;
        }
    }
    
    /**
     * Built on the constructing thread, so invalidate runs there rather than on the worker thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            invalidate();
            super.handleMessage(msg);
        };
    };
    
    public void run(){
        try {
            while (IsSnowAnimStart && thread == Thread.currentThread()) {
                for (int x = 0; x < mSnowAry.length; x++) {
                    // A flake at or past the bottom is respawned before it moves this tick.
                    if (mSnowAry[x].y >= mViewHeight) {
                        resetSnow(x);
                    }
                    mSnowAry[x].y += mSnowAry[x].speed;
                }
                // About 20 updates per second.
                Thread.sleep(50);
                handler.sendEmptyMessage(0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Makes the run loop exit within one 50 ms tick.
        thread = null;
    }
    
}
