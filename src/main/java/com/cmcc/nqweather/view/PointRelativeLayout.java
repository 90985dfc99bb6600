/*
 * Moves a TextView marker (child 1) along a scale image (child 0) to show an index value, with the
 * value as the marker text. Each layout change recomputes the marker's resting margins and the
 * pixel widths of the scale segments. movePointTo resets the marker to rest, then slides it over 2
 * seconds by an offset from getPointW. The offset is piecewise linear: the breakpoints 50, 200,
 * 300 and 500 fall at 6, 27, 34 and 41 forty-sevenths of the scale width.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @Description 实时空气质量指数动画效果管控类
 */
public class PointRelativeLayout extends RelativeLayout {
	private TextView mViewPoint;
	/**
	 * Resting left and top margins of the marker, stored as [x, y].
	 */
	private int[] mPointInitPosition = new int[2];

	// 在不同区域，每个指数所占的宽
	private double mLow50EPointW = 0;
	private double mLow200EPointW = 0;
	private double mLow300EPointW = 0;
	private double mLow500EPointW = 0;
	private double mHigh500W = 0;

	private double m50PointW = 0;
	private double m200PointW = 0;
	private double m300PointW = 0;
	private double m500PointW = 0;

	public PointRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PointRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PointRelativeLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
	}

	// 初始化数据
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			View v1 = getChildAt(0); // 0-500动画效果图片
			// Child 1 must be a TextView. movePointTo only works after the first changed layout
			// has assigned this field.
			mViewPoint = (TextView) getChildAt(1);
			int[] location = new int[2];
			v1.getLocationInWindow(location);
			int[] parentLocation = new int[2];
			getLocationInWindow(parentLocation);
			// Centres the marker over the scale's left edge, using the scale's x within this layout's padded area.
			mPointInitPosition[0] = location[0] - parentLocation[0] - getPaddingLeft() - mViewPoint.getWidth() / 2;
			// Vertically, the marker sits above the middle of this layout by its own height plus
			// one third of the scale's height.
			mPointInitPosition[1] = this.getHeight() / 2 - mViewPoint.getHeight() - v1.getHeight() / 3;
			initPointPosition();
			// Pixels per index unit in each segment. For example, a width of 470 gives 10 per
			// forty-seventh, so 0 to 50 spans 60 pixels at 1.2 each.
			mLow50EPointW = (double) v1.getWidth() / (double) 47 * (double) 6 / 50;
			mLow200EPointW = (double) v1.getWidth() / (double) 47 * (double) 21 / 150;
			mLow300EPointW = (double) v1.getWidth() / (double) 47 * (double) 7 / 100;
			mLow500EPointW = (double) v1.getWidth() / (double) 47 * (double) 7 / 200;
			mHigh500W = (double) v1.getWidth() / (double) 47 * (double) 6;
			// Segment start offsets: with a width of 470 these are 60, 270, 340 and 410.
			m50PointW = (double) v1.getWidth() * (double) 6 / (double) 47;
			m200PointW = (double) v1.getWidth() * (double) 27 / (double) 47;
			m300PointW = (double) v1.getWidth() * (double) 34 / (double) 47;
			m500PointW = (double) v1.getWidth() * (double) 41 / (double) 47;
		}
	}

	// 初始化绿点位置
	private void initPointPosition() {
		LayoutParams lp = (LayoutParams) mViewPoint.getLayoutParams();
		lp.leftMargin = mPointInitPosition[0];
		lp.topMargin = mPointInitPosition[1];
		mViewPoint.setLayoutParams(lp);
	}

	// 获取绿点应该在的位置,基于mPointInitPosition的偏移量
	private double getPointW(int point) {
		double pointW = 0;
		// Worked examples with a width of 470: 100 gives 60 + 50 × 1.4 = 130, and 600 gives 410 +
		// 30 = 440. Values of 0 or below give 0.
		if (point > 500) {
			pointW = m500PointW + mHigh500W / (double) 2;
		} else if (point == 500) {
			pointW = m500PointW;
		} else if (point < 500 && point >= 300) {
			pointW = m300PointW + mLow500EPointW * (double) (point - 300);
		} else if (point < 300 && point >= 200) {
			pointW = m200PointW + mLow300EPointW * (double) (point - 200);
		} else if (point < 200 && point >= 50) {
			pointW = m50PointW + mLow200EPointW * (double) (point - 50);
		} else if (point < 50 && point > 0) {
			pointW = mLow50EPointW * (double) point;
		} else {
			pointW = 0;
		}
		return pointW;
	}

	// 移动绿点位置
	public void movePointTo(int point) {
		mViewPoint.setText(String.valueOf(point));
		// The fractional offset is truncated to whole pixels.
		int offset = (int) getPointW(point);
		TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(2000);
		animation.setFillAfter(true);
		// The margins are reset before the animation starts, and setFillAfter keeps the marker
		// drawn at the end. The translation does not change the margins.
		initPointPosition();
		mViewPoint.startAnimation(animation);
	}
}
