/*
 * Fills up to six per-day temperature trend views inside a parent view from a list of forecasts.
 * setData stores the list and finds the highest high and lowest low over all days. It then gives
 * each day's TemperatureInnerLayout those shared limits plus its own temperatures, date, day label
 * and weather signs, so every bar is drawn on one common scale.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.view.View;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.view.TemperatureInnerLayout;

import java.util.Date;
import java.util.List;

public class TrendWeatherHelper {
	private Context mContext;
	private View mView;
	private List<WeatherObject> mItemsData;
	private int mHighTempLimit;
	private int mLowTempLimit;

	public TrendWeatherHelper(Context cxt, View v) {
		mContext = cxt;
		mView = v;
	}

	/**
	 * Requires a non-empty list, since get(0) throws on an empty one; for example, highs 30, 28,
	 * 33 and lows 20, 18, 22 give limits 33 and 18.
	 */
	private void limitTemp() {
		mHighTempLimit = mItemsData.get(0).highTemp;
		mLowTempLimit = mItemsData.get(0).lowTemp;
		for(int i = 1; i < mItemsData.size(); i++) {
			WeatherObject itemObj = mItemsData.get(i);
			if(mHighTempLimit < itemObj.highTemp) {
				mHighTempLimit = itemObj.highTemp;
			}
			if(mLowTempLimit > itemObj.lowTemp) {
				mLowTempLimit = itemObj.lowTemp;
			}
		}
	}
	
	private void showData() {
		int[] vLayoutResid = new int[] {
				R.id.vDay01_temperature_trend_layout,
				R.id.vDay02_temperature_trend_layout,
				R.id.vDay03_temperature_trend_layout,
				R.id.vDay04_temperature_trend_layout,
				R.id.vDay05_temperature_trend_layout, 
				R.id.vDay06_temperature_trend_layout
				};
		// One layout id exists per index, so the list may hold at most six entries.
		for(int i = 0; i < mItemsData.size(); i++) {
			showItemData((TemperatureInnerLayout)mView.findViewById(vLayoutResid[i]), mItemsData.get(i));
		}
	}
	
	/**
	 * 设置数据
	 */
	public void setData(List<WeatherObject> data) {
		mItemsData = data;
		if(mItemsData != null) {
			limitTemp();
			showData();
		}
	}
	
	/**
	 * A null view (id not found) or a null item is skipped, leaving that column unchanged.
	 */
	private void showItemData(TemperatureInnerLayout v, WeatherObject itemObject) {
		if (v != null && itemObject != null) {
			v.setTemp(mHighTempLimit, mLowTempLimit,
					  itemObject.highTemp, itemObject.lowTemp);
			// forcastDate is used as epoch milliseconds and shown as month.day, for example
			// "06.15".
			v.setData(DateUtil.formatTime(new Date(itemObject.forcastDate), "MM.dd"),
					  itemObject.day, itemObject.weatherSignTop,
					  itemObject.weatherSignButtom);
		}
	}
}
