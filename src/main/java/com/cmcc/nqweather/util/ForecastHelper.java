/*
 * Binds a list of WeatherObject days into at most five fixed forecast slots inside a host view.
 * setData first drops leading past days from the list, then showData walks the slots, fills each
 * with showItemData, tags it with its list position and attaches a click handler that hands that
 * entry to the registered listener. Slots without data are hidden. The entry whose day is "今天"
 * (today) is drawn in blue, with icon variant 1 and its own arrow drawable; every other day is
 * drawn in white with variant 2.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.WeatherObject;

import java.util.List;

/**
 * 天气预测
 */
public class ForecastHelper {
	
	private Context mContext;
	private View mView;
	/**
	 * Holds the trimmed list. Click handlers read it at click time, so a later setData changes
	 * which object an earlier-bound slot delivers.
	 */
	private List<WeatherObject> mItemsData;

	public ForecastHelper(Context cxt, View v) {
		mContext = cxt;
		mView = v;
	}

	public interface OnItemClickListener {
		public void onItemClick(WeatherObject weatherObject);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClicklistener(OnItemClickListener p) {
		mOnItemClickListener = p;
	}

	private void showData() {

		// 最多显示5个
		int[] vLayoutResid = new int[] {
				R.id.layoutDay01_forecast_lalyout,
				R.id.layoutDay02_forecast_lalyout,
				R.id.layoutDay03_forecast_lalyout,
				R.id.layoutDay04_forecast_lalyout,
				R.id.layoutDay05_forecast_lalyout
				};

		int i = 0;
		// Stops at whichever runs out first, so any list entries beyond the fifth are never shown.
		for (; i < mItemsData.size() && i < vLayoutResid.length; i++) {
			View v = mView.findViewById(vLayoutResid[i]);
			v.setVisibility(View.VISIBLE);
			v.setClickable(true);
			showItemData(v, mItemsData.get(i));
			// The slot's position is stored as its tag and parsed back in onClick, so the same
			// handler body maps any slot to its own list entry.
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(mItemsData.get(Integer.parseInt(v.getTag().toString())));
					}					
				}
			});
		}
		// Starts at the list size. For example, three days hide slots at indices 3 and 4, while
		// seven days start this loop at 7, so nothing is hidden.
		for (i = mItemsData.size(); i < vLayoutResid.length; i++) {
			View v = mView.findViewById(vLayoutResid[i]);
			v.setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * A null list leaves the views untouched. Otherwise the list must have at least one entry,
	 * because its first day is read to trim past days.
	 */
	public void setData(List<WeatherObject> data) {
		mItemsData = data;		
		if (mItemsData != null) {
			// Leading "昨天" (yesterday) drops one entry and "前天" (day before yesterday) drops two.
			// For example, [前天, 昨天, 今天, …] then starts at 今天. The result is a subList view over
			// the caller's list.
			if ("昨天".equals(mItemsData.get(0).day)) {				
				mItemsData = data.subList(1, data.size());
			} else if ("前天".equals(mItemsData.get(0).day)){
				mItemsData = data.subList(2, data.size());
			}
			showData();
		}
	}

	private void showItemData(View vForecastItem, WeatherObject itemObj) {
		if (vForecastItem == null || itemObj == null) {
			return;
		}

		TextView tvWeek = (TextView) vForecastItem
				.findViewById(R.id.tvWeek_forecast_item_layout);
		tvWeek.setText(itemObj.day);

		ImageView ivWeatherIcon = (ImageView) vForecastItem
				.findViewById(R.id.ivWeatherIcon_forecast_item_layout);
		ivWeatherIcon.setVisibility(View.VISIBLE);

		TextView tvWeather = (TextView) vForecastItem
				.findViewById(R.id.tvWeather_forecast_item_layout);
		// An empty weather string shows blank text instead of being passed to the short-name
		// formatter.
		String weather = "";
		if (!TextUtils.isEmpty(itemObj.weather)) {
			weather = WeatherFormartUtil.getShortWeather(itemObj.weather);
		}
		tvWeather.setText(weather);

		TextView tvLowTemp = (TextView) vForecastItem
				.findViewById(R.id.tvLowTemp_forecast_item_layout);
		tvLowTemp.setText(itemObj.lowTemp + "°");

		TextView tvHighTemp = (TextView) vForecastItem
				.findViewById(R.id.tvHighTemp_forecast_item_layout);
		// Together the two views read as, for example, "12°/ 20°" for low 12 and high 20.
		tvHighTemp.setText("/ " + itemObj.highTemp + "°");

		ImageView ivArrow = (ImageView) vForecastItem
				.findViewById(R.id.ivArrow_forecast_item_layout);
		ivArrow.setVisibility(View.VISIBLE);
		// The day must be non-null here. Colors and icon variant are set on every bind, because a
		// reused slot may previously have held today's entry.
		if (itemObj.day.equals("今天")) {
			ivWeatherIcon.setImageResource(ImageUtil.getTrendWeatherDayIcon(1, itemObj.weatherSignButtom));
			tvWeek.setTextColor(vForecastItem.getResources().getColorStateList(R.color.blue));
			tvWeather.setTextColor(vForecastItem.getResources().getColorStateList(R.color.blue));
			tvLowTemp.setTextColor(vForecastItem.getResources().getColorStateList(R.color.blue));
			tvHighTemp.setTextColor(vForecastItem.getResources().getColorStateList(R.color.blue));
			ivArrow.setImageResource(R.drawable.arrow_left);
		} else {
			ivWeatherIcon.setImageResource(ImageUtil.getTrendWeatherDayIcon(2, itemObj.weatherSignButtom));
			tvWeek.setTextColor(vForecastItem.getResources().getColorStateList(R.color.white));
			tvWeather.setTextColor(vForecastItem.getResources().getColorStateList(R.color.white));
			tvLowTemp.setTextColor(vForecastItem.getResources().getColorStateList(R.color.white));
			tvHighTemp.setTextColor(vForecastItem.getResources().getColorStateList(R.color.white));
			ivArrow.setImageResource(R.drawable.arrow_left_on);
		}	
	}
}
