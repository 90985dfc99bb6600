/*
 * While editable, moves the image through its translation to follow the finger in screen
 * coordinates, and treats a gesture that stays within TAP_SLOP pixels on both axes as a click.
 * When not editable, touches go to ImageView handling and no frame is drawn.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 水印相机的贴纸：可编辑时带虚线框，可以拖动，轻点一下当作点击；不可编辑时只显示图片
 */
public class StickerView extends ImageView {

	/** 移动不超过这个距离（像素）时当作点击 */
	private static final int TAP_SLOP = 8;

	private boolean mEditable = true;
	private final Paint mFramePaint = new Paint();
	private float mDownRawX, mDownRawY;
	private float mStartTransX, mStartTransY;
	private boolean mMoved;

	public StickerView(Context context) {
		super(context);
		init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(2);
		mFramePaint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
		// Padding keeps the image inside the dashed frame drawn at the view edge.
		setPadding(6, 6, 6, 6);
	}

	public boolean isEditable() {
		return mEditable;
	}

	/**
	 * 不可编辑时去掉虚线框、不再响应拖动
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mEditable) {
			// Inset by 1, half the stroke width, so the whole line stays inside the view.
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mFramePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEditable) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view moves under the finger, which would
			// shift view-relative coordinates.
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			mStartTransX = getTranslationX();
			mStartTransY = getTranslationY();
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mDownRawX;
			float dy = event.getRawY() - mDownRawY;
			if (Math.abs(dx) > TAP_SLOP || Math.abs(dy) > TAP_SLOP) {
				// Once past the slop, the gesture stays a drag until the next down, even if the
				// finger comes back.
				mMoved = true;
			}
			if (mMoved) {
				setTranslationX(mStartTransX + dx);
				setTranslationY(mStartTransY + dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}
}
