/*
 * Draws the image clipped to the largest circle that fits the view, then strokes a ring over it
 * unless the ring colour is fully transparent. Content is center-cropped so that it fills the
 * circle.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形，外面画一圈边框
 */
public class CircularImageView extends ImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private int mBorderWidth;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The border is 2dp rounded to whole pixels, e.g. density 1.5 gives (int)(3.0 + 0.5) = 3
		// px.
		mBorderWidth = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(Color.WHITE);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** 边框颜色，0为透明（不显示边框） */
	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Uses the shorter half, so a 100x60 view gets a radius of 30 around its centre.
		float radius = Math.min(cx, cy);
		if (radius <= 0) {
			return;
		}
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		// Any colour whose alpha is 0 skips the ring, not only the value 0.
		if (Color.alpha(mBorderPaint.getColor()) != 0) {
			// A stroke straddles its path, so insetting the radius by half the width keeps the
			// whole ring inside the clip circle.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
