/*
 * Draws a horizontal seek bar as a white track, a colored progress line and a round white thumb,
 * and lets the user pick a position by touch. The position is a fraction from 0 to 1, set through
 * setCurrentPositionInPercent or by a touch down on the track. On touch up, allowUpdate becomes
 * true and the listener receives the chosen fraction. allowUpdate is false from a touch down
 * inside the track until touch up, and callers can read it through isAllowUpdate.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class MyProgressBar extends View {

	private static final int DEFAULT_WIDTH = 400;
	private static final int DEFAULT_HEIGHT = 60;

	/**
	 * Thumb radius in pixels; the track is inset by it on both sides so the thumb stays inside the
	 * view.
	 */
	private final float mRadius = 20;
	/**
	 * Volatile, like allowUpdate, so a write from another thread is seen by the drawing thread.
	 */
	private volatile float mCurrentPositionInPercent = 0;
	private float mBarLength;
	private Paint mPaint;
	public MySeekBar.OnGestureCompleteListener onCompleteListener;
	private volatile boolean allowUpdate = false;
	private MediaPlayer mPlayer;

	private VideoView vv;

	public MyProgressBar(Context context) {
		super(context);
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public boolean isAllowUpdate() {
		return allowUpdate;
	}

	public void allowUpdate(boolean b) {
		allowUpdate = b;
	}

	private void init() {
		setBackgroundDrawable(null);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(3);
	}

	public void setCurrentPositionInPercent(float percent) {
		// Values outside 0..1 are ignored and the last position is kept.
		if ((percent >= 0 && percent <= 1)) {
			mCurrentPositionInPercent = percent;
			invalidate();
		}
	}

	public float getCurrentPositionInPercent() {
		return mCurrentPositionInPercent;
	}

	public void setPlayer(MediaPlayer player) {
		mPlayer = player;
	}
	
	public void setVideoView(VideoView vv) {
		this.vv = vv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Any mode other than EXACTLY uses a width of 400 px, so wrap_content gives a bar
		// 400-40=360 long; the height is always 60 whatever the spec asks.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			widthSize = DEFAULT_WIDTH;
		}

		mBarLength = widthSize - mRadius * 2;
		setMeasuredDimension(widthSize, DEFAULT_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setColor(Color.parseColor("#FFFFFF"));
		// The white track runs from x=mRadius to x=mRadius+mBarLength. At width 400 that is 20 to 380.
		canvas.drawLine(mRadius, getMeasuredHeight() / 2.0f, mRadius + mBarLength, getMeasuredHeight() / 2.0f, mPaint);

		mPaint.setColor(Color.parseColor("#EEDC82"));
		canvas.drawLine(mRadius, getMeasuredHeight() / 2.0f, mBarLength * mCurrentPositionInPercent, getMeasuredHeight() / 2.0f, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		// The thumb center sits at mRadius plus the fraction of the bar: at width 400 and 0.5, x =
		// 20 + 360*0.5 = 200.
		canvas.drawCircle(mRadius + mBarLength * mCurrentPositionInPercent, getMeasuredHeight() / 2.0f,
				mRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches in the 20 px margins are ignored; inside, x maps linearly, so x=200 at width
			// 400 gives (200-20)/360 = 0.5.
			if (x >= mRadius && x <= getMeasuredWidth() - mRadius) {
				allowUpdate = false;
				mCurrentPositionInPercent = (x - mRadius) / mBarLength;
				Log.d("onTouchEvent Down", x + "");
			}
			break;

		case MotionEvent.ACTION_UP:
			try {
				// Touch up always re-enables updates and reports the current fraction, even when
				// the down touch fell outside the track.
				allowUpdate = true;
				if (onCompleteListener != null)
					onCompleteListener.onGestureComplete(mCurrentPositionInPercent);
				
			} catch (Exception e) {
				Log.e("onTouch Move", e.toString());
			}
			break;
		}
		// Returning true consumes the whole gesture, so this view also receives the matching
		// ACTION_UP.
		return true;
	}

}
