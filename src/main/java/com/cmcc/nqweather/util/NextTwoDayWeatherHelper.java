/*
 * Shows the two days that follow the entry marked "今天" in a forecast list, filling a low/high
 * temperature line, a short summary and an icon for each. setData looks up all seven views in the
 * given root on each call and writes into them. It then clears the static references in a finally
 * block, so they hold views only during the call.
 */
package com.cmcc.nqweather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.WeatherObject;

import java.util.List;

/**
 * The static fields hold the views only while a call runs. Every call looks them up again in
 * the given sView.
 */
public class NextTwoDayWeatherHelper {
	private static LinearLayout mLlWeatherLayout;

	private static TextView mTvTomorrowTemp;

	private static TextView mTvTomorrowSum;

	private static ImageView mIvTomorrowTemp;

	private static TextView mTvATomorrowTemp;

	private static TextView mTvATomorrowSum;

	private static ImageView mIvATomorrowTemp;

	@SuppressLint("NewApi")
	public static void setData(Context mContext,View sView,List<WeatherObject> dayWeatherList) {
		try {
		mLlWeatherLayout = (LinearLayout) sView
				.findViewById(R.id.next_two_day_weather_layout);
		mTvTomorrowTemp = (TextView) sView
				.findViewById(R.id.tomorrow_weather_temp_tv);
		mTvTomorrowSum = (TextView) sView
				.findViewById(R.id.tomorrow_weather_summary_tv);
		mIvTomorrowTemp = (ImageView) sView
				.findViewById(R.id.tomorrow_weather_iv);

		mTvATomorrowTemp = (TextView) sView
				.findViewById(R.id.after_tomorrow_weather_temp_tv);
		mTvATomorrowSum = (TextView) sView
				.findViewById(R.id.after_tomorrow_weather_summary_tv);
		mIvATomorrowTemp = (ImageView) sView
				.findViewById(R.id.after_tomorrow_weather_iv);
		if (dayWeatherList == null) {
			return;
		} else {
			mLlWeatherLayout.setVisibility(View.VISIBLE);

			int mIndex = -1;
			Drawable mDrawables = new BitmapDrawable();
			// Keeps the last index whose day is "今天". When no entry matches, mIndex stays -1.
			for (int i = 0; i < dayWeatherList.size(); i++) {
				if ("今天".equals(dayWeatherList.get(i).day)) {
					mIndex = i;
				}
			}

			// 获取第二天和第三 天的天气状况
			if(dayWeatherList.size()<mIndex+3){
				return;
			}
			if(dayWeatherList.get(mIndex+1)!=null&&mIndex!=-1){
				// The icon comes from the bottom weather sign with variant 2, in the same way for
				// both days.
				mDrawables=mContext.getResources().getDrawable(
						ImageUtil.getTrendWeatherDayIcon(
								2,
								dayWeatherList.get(mIndex+1).weatherSignButtom));
				mTvTomorrowTemp.setText(dayWeatherList.get(mIndex+1).lowTemp
						+ "°/" + dayWeatherList.get(mIndex+1).highTemp+"°");
				if (dayWeatherList.get(mIndex+1).weatherTopText
						.equals(dayWeatherList.get(mIndex+1).weatherButtomText)) {
					mTvTomorrowSum
							.setText(dayWeatherList.get(mIndex+1).weatherTopText);
				} else {
					// Joins the bottom and top text as "bottom转top". If the result is longer than
					// 7 characters, only the bottom text is shown. For example, "小雨转多云" has 5
					// characters and is shown whole.
					String summry = new StringBuilder().append(
							dayWeatherList.get(mIndex+1).weatherButtomText).append("转")
							.append(dayWeatherList.get(mIndex+1).weatherTopText)
							.toString();
					if (summry.length() > 7) {
						mTvTomorrowSum
								.setText(dayWeatherList.get(mIndex+1).weatherButtomText);
					} else {
						mTvTomorrowSum.setText(summry);
					}
				}

				mIvTomorrowTemp.setImageDrawable(mDrawables);
			}
		
			// Same steps as the block above, applied to the day after tomorrow at mIndex+2.
			if(dayWeatherList.get(mIndex+2)!=null&&mIndex!=-1){
				mDrawables=mContext.getResources().getDrawable(
						ImageUtil.getTrendWeatherDayIcon(
								2,
								dayWeatherList.get(mIndex+2).weatherSignButtom));
				mTvATomorrowTemp.setText(dayWeatherList.get(mIndex+2).lowTemp
						+ "°/" + dayWeatherList.get(mIndex+2).highTemp+"°");
				if (dayWeatherList.get(mIndex+2).weatherTopText
						.equals(dayWeatherList.get(mIndex+2).weatherButtomText)) {
					mTvATomorrowSum
							.setText(dayWeatherList.get(mIndex+2).weatherTopText);
				} else {
					String summry = new StringBuilder().append(
							dayWeatherList.get(mIndex+2).weatherButtomText).append("转")
							.append(dayWeatherList.get(mIndex+2).weatherTopText)
							.toString();
					if (summry.length() > 7) {
						mTvATomorrowSum
								.setText(dayWeatherList.get(mIndex+2).weatherButtomText);
					} else {
						mTvATomorrowSum.setText(summry);
					}
				}
				mIvATomorrowTemp.setImageDrawable(mDrawables);
			
			}
		}
		} finally {
			// Runs on every exit, including the early returns, so no static field keeps a view
			// after setData ends.
			clearViews();
		}
	}

	private static void clearViews() {
		mLlWeatherLayout = null;
		mTvTomorrowTemp = null;
		mTvTomorrowSum = null;
		mIvTomorrowTemp = null;
		mTvATomorrowTemp = null;
		mTvATomorrowSum = null;
		mIvATomorrowTemp = null;
	}
}
