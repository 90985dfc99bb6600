/*
 * Draws the temperature list as points joined by lines, one equal-width cell per value. Values are
 * scaled so the highest sits at the top margin and the lowest at the bottom margin. The hour list
 * only decides whether a point is filled, matched to the temperatures by index. The first point
 * and the segment leading away from it use the past color.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.Weather24Hour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 24小时逐时温度走势：每小时一格（与下面的时间格等宽），温度连成折线，第一格（已过去）为灰色，
 * 没有温度数据的小时画成空心点
 */
public class Trend24HourView extends View {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<Integer> mTemperatures = new ArrayList<Integer>();
	private ArrayList<Weather24Hour> mHours = new ArrayList<Weather24Hour>();
	/** 上下留白 */
	private int mMargin = 40;
	private float mRadius;
	private int mPastColor;

	public Trend24HourView(Context context) {
		this(context, null);
	}

	public Trend24HourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = getResources().getDimensionPixelOffset(R.dimen.trend_radius_size);
		mPastColor = getResources().getColor(R.color.grey);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.trend_line_size));
		mLinePaint.setColor(Color.WHITE);
		mPointPaint.setStyle(Paint.Style.FILL);
		mPointPaint.setColor(Color.WHITE);
	}

	public void setMargin(int margin) {
		mMargin = margin;
		invalidate();
	}

	public void setTemperatures(List<Integer> temperatures, ArrayList<Weather24Hour> hours) {
		mTemperatures = temperatures == null ? new ArrayList<Integer>() : temperatures;
		mHours = hours == null ? new ArrayList<Weather24Hour>() : hours;
		invalidate();
	}

	private boolean hasTemperature(int i) {
		if (i >= mHours.size()) {
			// Hours beyond the end of the hour list count as having a temperature and are drawn
			// filled.
			return true;
		}
		String t = mHours.get(i).temperature;
		return t != null && t.length() > 0 && !"N".equals(t);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTemperatures.size();
		if (count == 0) {
			return;
		}
		int max = Collections.max(mTemperatures);
		int min = Collections.min(mTemperatures);
		// If the two margins would take more than the height, a quarter of the height is used
		// instead. For example, height 60 with margin 40 gives 15, leaving 30 usable.
		int margin = mMargin * 2 > getHeight() ? getHeight() / 4 : mMargin;
		float usable = getHeight() - margin * 2;
		float cell = getWidth() / (float) count;
		float prevX = 0;
		float prevY = 0;
		for (int i = 0; i < count; i++) {
			float x = cell * i + cell / 2;
			float y = max == min ? getHeight() / 2f
					: margin + usable * (max - mTemperatures.get(i)) / (float) (max - min);
			int color = i == 0 ? mPastColor : Color.WHITE;
			if (i > 0) {
				// The segment ending at point 1 starts at the past point, so it takes the past
				// color.
				mLinePaint.setColor(i == 1 ? mPastColor : Color.WHITE);
				canvas.drawLine(prevX, prevY, x, y, mLinePaint);
			}
			mPointPaint.setColor(color);
			// 没有实测温度的小时（"N"或空）画成空心点
			mPointPaint.setStyle(hasTemperature(i) ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x, y, mRadius, mPointPaint);
			prevX = x;
			prevY = y;
		}
	}
}
