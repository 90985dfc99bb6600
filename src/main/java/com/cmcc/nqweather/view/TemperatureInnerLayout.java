/*
 * Shows one day's column in a temperature trend chart by inflating a layout with day and date
 * labels, high and low temperature texts, two weather icons and a bar image. setTemp takes the
 * range shared by all days plus this day's high and low, writes the degree texts and then resizes
 * the bar. The bar's height grows with the day's high-low spread, and the high text is pushed down
 * by how far this high sits below the top of the range. setData sets the labels and picks the bar
 * background, text color and icon set. The choice depends on whether the day label is one of two
 * past-day labels, the today label, or anything else. The bar and the high text must sit in
 * LinearLayout parents, because drawGraph casts their layout params.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.ImageUtil;

public class TemperatureInnerLayout extends FrameLayout {
	private TextView mTvWeek;
	private TextView mTvHighTemp;
	private TextView mTvLowTemp;
	private TextView mTvDate;

	private ImageView mIvHighTemp;
	private ImageView mIvGraph;
	private ImageView mIvLowTemp;
	/**
	 * Pixel height of the chart area, read from an integer resource in init; the temperature
	 * fields below hold placeholder values until setTemp runs.
	 */
	private int mGraphAreaHight = 0;
	private int mTempDifference = 8;
	private int mHighTempX = 28;
	private int mLowTempX = 20;
	private int mHighTemp = 28;
	private int mLowTemp = 20;

	public TemperatureInnerLayout(Context context) {
		super(context);
		init();
	}

	public TemperatureInnerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TemperatureInnerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mGraphAreaHight = getContext().getResources().getInteger(R.integer.graph_area_hight);
		View vLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.temperature_innerlayout, this);
		mTvWeek = (TextView) vLayout
				.findViewById(R.id.tvWeek_temperature_innerlayout);
		mTvHighTemp = (TextView) vLayout
				.findViewById(R.id.tvHighTemp_temperature_innerlayout);
		mTvLowTemp = (TextView) vLayout
				.findViewById(R.id.tvLowTemp_temperature_innerlayout);
		mTvDate = (TextView) vLayout
				.findViewById(R.id.tvDate_temperature_innerlayout);

		mIvHighTemp = (ImageView) vLayout
				.findViewById(R.id.ivHighTemp_temperature_innerlayout);
		mIvGraph = (ImageView)  vLayout
				.findViewById(R.id.ivGraph_temperature_innerlayout);
		mIvLowTemp = (ImageView) vLayout
				.findViewById(R.id.ivLowTemp_temperature_innerlayout);
	}

	/**
	 * 设置自定义最高气温柱状图
	 * 
	 * @param highTempX
	 *            区间最高温
	 * @param lowTempX
	 *            区间最低温
	 * @param highTemp
	 *            最高温
	 * @param lowTemp
	 *            最低温
	 */
	public void setTemp(int highTempX, int lowTempX, int highTemp,
			int lowTemp) {
		// A zero range makes the double division in drawGraph yield Infinity; times a zero spread
		// that gives NaN, which casts to 0, so the bar drops to its minimum height.
		mTempDifference = highTempX - lowTempX;
		mHighTempX = highTempX;
		mLowTempX = lowTempX;
		mHighTemp = highTemp;
		mLowTemp = lowTemp;
		// Renders, for example, 30 as "30°".
		mTvHighTemp.setText(new StringBuilder(String.valueOf(highTemp))
				.append("°").toString());
		mTvLowTemp.setText(new StringBuilder(String.valueOf(lowTemp)).append(
				"°").toString());
		drawGraph();
	}

	public void setData(String date, String week,
			int highWeatherSign, int lowWeatherSign) {
		mTvDate.setText(date);
		mTvWeek.setText(week);
		// The label is compared to literal strings: the two past-day labels get grey, the today
		// label gets blue, and any other label gets white; the icon-set index 0, 1 or 2 follows
		// the same split.
		if("前天".equals(week) || "昨天".equals(week)) {
			mIvGraph.setBackgroundResource(R.drawable.forecast_yesterday);
			mTvDate.setTextColor(getResources().getColorStateList(R.color.grey));
			mTvWeek.setTextColor(getResources().getColorStateList(R.color.grey));
			mTvHighTemp.setTextColor(getResources().getColorStateList(R.color.grey));
			mTvLowTemp.setTextColor(getResources().getColorStateList(R.color.grey));
			mIvHighTemp.setImageResource(ImageUtil.getTrendWeatherDayIcon(0, highWeatherSign));
			mIvLowTemp.setImageResource(ImageUtil.getTrendWeatherNightIcon(0, lowWeatherSign));
		} else if("今天".equals(week)) {
			mIvGraph.setBackgroundResource(R.drawable.forecast_today);
			mTvDate.setTextColor(getResources().getColorStateList(R.color.blue));
			mTvWeek.setTextColor(getResources().getColorStateList(R.color.blue));
			mTvHighTemp.setTextColor(getResources().getColorStateList(R.color.blue));
			mTvLowTemp.setTextColor(getResources().getColorStateList(R.color.blue));
			mIvHighTemp.setImageResource(ImageUtil.getTrendWeatherDayIcon(1, highWeatherSign));
			mIvLowTemp.setImageResource(ImageUtil.getTrendWeatherNightIcon(1, lowWeatherSign));
		} else {
			mIvGraph.setBackgroundResource(R.drawable.forecast_others);
			mTvDate.setTextColor(getResources().getColorStateList(R.color.white));
			mTvWeek.setTextColor(getResources().getColorStateList(R.color.white));
			mTvHighTemp.setTextColor(getResources().getColorStateList(R.color.white));
			mTvLowTemp.setTextColor(getResources().getColorStateList(R.color.white));
			mIvHighTemp.setImageResource(ImageUtil.getTrendWeatherDayIcon(2, highWeatherSign));
			mIvLowTemp.setImageResource(ImageUtil.getTrendWeatherNightIcon(2, lowWeatherSign));
		}
	}

	private void drawGraph() {
		// Ninety percent of the area is spread over the shared range; with an area of 200 and a
		// range of 33 to 18, each degree gets 200 / 10 * 9 / 15 = 12 px.
		double eachScaleHeight = mGraphAreaHight / 10.0 * 9.0 / mTempDifference;
		// A day of 30 and 20 spans 10 degrees, so 10 * 12 = 120 px.
		double height = eachScaleHeight * (mHighTemp - mLowTemp);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIvGraph
				.getLayoutParams();
		// Adds a tenth of the area as a minimum, so even a zero spread shows a bar; 120 + 20 = 140
		// px in the example.
		lp.height = (int) height + (int) (mGraphAreaHight / 10.0);
		// Weight 0 keeps LinearLayout from giving the bar extra space, so the computed height is
		// used as is.
		lp.weight = 0;
		mIvGraph.setLayoutParams(lp);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mTvHighTemp
				.getLayoutParams();
		// The high text moves down by the distance from the range top; a high of 30 under a top of
		// 33 gives 3 * 12 = 36 px.
		double height2 = eachScaleHeight * (mHighTempX - mHighTemp);
		lp2.topMargin = (int) height2;
		mTvHighTemp.setLayoutParams(lp2);

	}
}
