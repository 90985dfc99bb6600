/*
 * Draws the image clipped to a rounded rectangle spanning the whole view, rebuilding the path on
 * each draw so it follows size changes.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按圆角矩形裁剪后再画图片
 */
public class RoundedImageView extends ImageView {
	/** 圆角半径（dp） */
	private static final float CORNER_RADIUS_DP = 6f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Corner radius in pixels, for example 12 at density 2.
		mRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Save and restore keep the clip from affecting anything drawn after this view's content.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
