/*
 * Binds the wind part of a multi-day forecast screen to its views and remembers whether that part
 * is shown. Each constructor finds the toggle row, the show/hide icon and the wind layout inside
 * the given view. It restores their state from the "is_wind_show" flag in the "nqweather"
 * preferences, then installs a click listener that flips the flag, updates the views, tells the
 * pager adapter and saves the new value. After construction, setData fills up to six day columns
 * with date, weekday and wind texts, and rebuilds the wind direction chart from the same list.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.Main23333Activity;
import com.cmcc.nqweather.MainActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.fragment.WeatherFragment;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.view.TrendWindDirectionView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class TrendWindHelper {
	/**
	 * Precondition: v must contain the ids ivShowOrHide_wind_layout, llWindLayout and
	 * switch_toggle_layout, or the setImageResource, setVisibility and setOnClickListener calls
	 * below throw NullPointerException.
	 */
	public TrendWindHelper (Context cxt, View v, WeatherFragment.WeatherPagerAdapter adapter) {
		mContext = cxt;
		mView = v;
		mAdapter = adapter;
		
		ivShowHide = (ImageView) v.findViewById(R.id.ivShowOrHide_wind_layout);
		windLayout = (LinearLayout) mView.findViewById(R.id.llWindLayout);
		toggleLayout = (RelativeLayout) v.findViewById(R.id.switch_toggle_layout);
		
		preferences = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		// A flag that was never saved reads as false, so the wind layout starts hidden and the
		// icon offers "show".
		isWindShow = preferences.getBoolean("is_wind_show", false);
		
		if (isWindShow) {
			windLayout.setVisibility(View.VISIBLE);
			ivShowHide.setImageResource(R.drawable.icon_hide);
		} else {
			windLayout.setVisibility(View.GONE);
			ivShowHide.setImageResource(R.drawable.icon_show);
		}
		
		toggleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "windy_toggle_pv");
				
				// The stored flag is re-read here instead of trusting the field, so each click
				// flips whatever was last committed to the shared "nqweather" file, even if
				// another helper wrote it.
				isWindShow = preferences.getBoolean("is_wind_show", false);
				if (isWindShow) {
					windLayout.setVisibility(View.GONE);
					ivShowHide.setImageResource(R.drawable.icon_show);
				} else {
					windLayout.setVisibility(View.VISIBLE);
					ivShowHide.setImageResource(R.drawable.icon_hide);
				}
				
				// The adapter receives the new state, which is the inverse of the value just read;
				// an adapter of any other type is not notified, but the flag is still saved.
				if (mAdapter instanceof Main23333Activity.WeatherPagerAdapter) {
					((Main23333Activity.WeatherPagerAdapter) mAdapter).setIsWindShow(!isWindShow);
				} else if (mAdapter instanceof WeatherFragment.WeatherPagerAdapter) {
					((WeatherFragment.WeatherPagerAdapter) mAdapter).setIsWindShow(!isWindShow);
				} else if (mAdapter instanceof MainActivity.WeatherPagerAdapter) {
					((MainActivity.WeatherPagerAdapter) mAdapter).setIsWindShow(!isWindShow);
				}
				// commit() writes synchronously, so the next click, or a new helper built for
				// another page, reads this value.
				preferences.edit().putBoolean("is_wind_show", !isWindShow).commit();
			}
		});
	}

	/**
	 * Same setup as the first constructor, for the older home screen's adapter.
	 */
	public TrendWindHelper (Context cxt, View v, MainActivity.WeatherPagerAdapter adapter) {
		// The cast on null picks the WeatherFragment overload for the shared setup; mAdapter is
		// then replaced, and because the listener reads mAdapter only when clicked, it dispatches
		// to this MainActivity adapter.
		this(cxt, v, (WeatherFragment.WeatherPagerAdapter) null);
		mAdapter = adapter;
	}
	
	/**
	 * Declared as the common PagerAdapter type so every constructor can store its adapter; the
	 * click listeners pick the concrete class with instanceof before calling setIsWindShow.
	 */
	private PagerAdapter mAdapter;
	private Context mContext;
	private View mView;
	/**
	 * Holds the forecast list given to setData; showData reads the first six entries for the
	 * columns and hands the whole list to the chart.
	 */
	private List<WeatherObject> list;
	/**
	 * After a click this still holds the value read before the flip, so it is the opposite of what
	 * the screen now shows.
	 */
	private boolean isWindShow;
	
	private RelativeLayout toggleLayout;
	private LinearLayout windLayout;
	private ImageView ivShowHide;
	
	private SharedPreferences preferences;
	
	/**
	 * Fills the day columns and replaces the chart; a call with an empty list leaves the earlier
	 * texts in place.
	 */
	private void showData() {
		if (null == list || list.size() == 0) {
			// An empty list leaves the columns untouched and only sets a fresh tag object on the
			// root view.
			mView.setTag(new Object());
			return;
		}
		if (list.get(0).day.equals("") || list.get(0).day.equals("昨天")) {
			
		} else {
			
		}
		
		// Each local name follows the text it receives in the loop below: the date locals use the
		// tvWind ids and the bottom wind locals use the tvWeatherdate ids.
		TextView weekday1 = (TextView) mView.findViewById(R.id.tvWeekday1_trendview);
		TextView weekday2 = (TextView) mView.findViewById(R.id.tvWeekday2_trendview);
		TextView weekday3 = (TextView) mView.findViewById(R.id.tvWeekday3_trendview);
		TextView weekday4 = (TextView) mView.findViewById(R.id.tvWeekday4_trendview);
		TextView weekday5 = (TextView) mView.findViewById(R.id.tvWeekday5_trendview);
		TextView weekday6 = (TextView) mView.findViewById(R.id.tvWeekday6_trendview);
		
		TextView windPowerTop1 = (TextView) mView.findViewById(R.id.tvWeather1_trendview);
		TextView windPowerTop2 = (TextView) mView.findViewById(R.id.tvWeather2_trendview);
		TextView windPowerTop3 = (TextView) mView.findViewById(R.id.tvWeather3_trendview);
		TextView windPowerTop4 = (TextView) mView.findViewById(R.id.tvWeather4_trendview);
		TextView windPowerTop5 = (TextView) mView.findViewById(R.id.tvWeather5_trendview);
		TextView windPowerTop6 = (TextView) mView.findViewById(R.id.tvWeather6_trendview);
		
		TextView windPowerBottom1 = (TextView) mView.findViewById(R.id.tvWeatherdate1_trendview);
		TextView windPowerBottom2 = (TextView) mView.findViewById(R.id.tvWeatherdate2_trendview);
		TextView windPowerBottom3 = (TextView) mView.findViewById(R.id.tvWeatherdate3_trendview);
		TextView windPowerBottom4 = (TextView) mView.findViewById(R.id.tvWeatherdate4_trendview);
		TextView windPowerBottom5 = (TextView) mView.findViewById(R.id.tvWeatherdate5_trendview);
		TextView windPowerBottom6 = (TextView) mView.findViewById(R.id.tvWeatherdate6_trendview);
		
		TextView date1 = (TextView) mView.findViewById(R.id.tvWind1_trendview);
		TextView date2 = (TextView) mView.findViewById(R.id.tvWind2_trendview);
		TextView date3 = (TextView) mView.findViewById(R.id.tvWind3_trendview);
		TextView date4 = (TextView) mView.findViewById(R.id.tvWind4_trendview);
		TextView date5 = (TextView) mView.findViewById(R.id.tvWind5_trendview);
		TextView date6 = (TextView) mView.findViewById(R.id.tvWind6_trendview);
		
		// Index i picks column i+1, so a list shorter than six leaves the remaining columns with
		// earlier text, and entries past the sixth only reach the chart.
		for (int i = 0; i < list.size(); i++) {
			WeatherObject temp = list.get(i);
			// Formatted with the pattern "MM.dd", so a forecast on March 5 shows as 03.05.
			String forcastDate = DateUtil.formatTime(new Date(temp.forcastDate), "MM.dd");
			switch (i) {
			case 0:
				date1.setText(forcastDate);
				// Shortens the weekday prefix, so "星期一" becomes "周一".
				weekday1.setText(temp.day.replace("星期", "周"));
				windPowerTop1.setText(temp.windPowerTopText);
				windPowerBottom1.setText(temp.windDirectionButtomText);
				setViewColor(temp.day, date1, weekday1, windPowerTop1, windPowerBottom1);
				break;
			case 1:
				date2.setText(forcastDate);
				weekday2.setText(temp.day.replace("星期", "周"));
				windPowerTop2.setText(temp.windPowerTopText);
				windPowerBottom2.setText(temp.windDirectionButtomText);
				setViewColor(temp.day, date2, weekday2, windPowerTop2, windPowerBottom2);
				break;
			case 2:
				date3.setText(forcastDate);
				weekday3.setText(temp.day.replace("星期", "周"));
				windPowerTop3.setText(temp.windPowerTopText);
				windPowerBottom3.setText(temp.windDirectionButtomText);
				setViewColor(temp.day, date3, weekday3, windPowerTop3, windPowerBottom3);
				break;
			case 3:
				date4.setText(forcastDate);
				weekday4.setText(temp.day.replace("星期", "周"));
				windPowerTop4.setText(temp.windPowerTopText);
				windPowerBottom4.setText(temp.windDirectionButtomText);
				setViewColor(temp.day, date4, weekday4, windPowerTop4, windPowerBottom4);
				break;
			case 4:
				date5.setText(forcastDate);
				weekday5.setText(temp.day.replace("星期", "周"));
				windPowerTop5.setText(temp.windPowerTopText);
				windPowerBottom5.setText(temp.windDirectionButtomText);
				setViewColor(temp.day, date5, weekday5, windPowerTop5, windPowerBottom5);
				break;
			case 5:
				date6.setText(forcastDate);
				weekday6.setText(temp.day.replace("星期", "周"));
				windPowerTop6.setText(temp.windPowerTopText);
				windPowerBottom6.setText(temp.windDirectionButtomText);
				setViewColor(temp.day, date6, weekday6, windPowerTop6, windPowerBottom6);
				break;
			default:
				break;
			}
		}
		mView.invalidate();
		
		// The container is emptied before adding a new TrendWindDirectionView, so repeated setData
		// calls keep exactly one chart, drawn from the current list.
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id.rltrend_content);
		TrendWindDirectionView trend = new TrendWindDirectionView(mContext, list);
		if (layout.getChildCount() > 0) {
			layout.removeAllViews();
		}
		layout.addView(trend);
	}
	
	/**
	 * Colours all four labels of one column alike: grey for "前天" and "昨天", blue for "今天", white
	 * for any other day text.
	 */
	private void setViewColor(String day, TextView date, TextView weekday,
			TextView windTop, TextView windPowerBottom) {
		if ("前天".equals(day) || "昨天".equals(day)) {			
			date.setTextColor(mContext.getResources().getColorStateList(R.color.grey));
			weekday.setTextColor(mContext.getResources().getColorStateList(R.color.grey));
			windTop.setTextColor(mContext.getResources().getColorStateList(R.color.grey));
			windPowerBottom.setTextColor(mContext.getResources().getColorStateList(R.color.grey));
		} else if ("今天".equals(day)) {
			date.setTextColor(mContext.getResources().getColorStateList(R.color.blue));
			weekday.setTextColor(mContext.getResources().getColorStateList(R.color.blue));
			windTop.setTextColor(mContext.getResources().getColorStateList(R.color.blue));
			windPowerBottom.setTextColor(mContext.getResources().getColorStateList(R.color.blue));
		} else {
			date.setTextColor(mContext.getResources().getColorStateList(R.color.white));
			weekday.setTextColor(mContext.getResources().getColorStateList(R.color.white));
			windTop.setTextColor(mContext.getResources().getColorStateList(R.color.white));
			windPowerBottom.setTextColor(mContext.getResources().getColorStateList(R.color.white));
		}
	}

	/**
	 * A null list is stored but draws nothing and keeps the previous columns and chart; an empty
	 * list reaches showData and only sets the view tag.
	 */
	public void setData(List<WeatherObject> data) {
		this.list = data;
		if (null != this.list)
			showData();
	}
	
	/**
	 * Same setup as the first constructor, except that the click listener notifies only
	 * Main23333Activity and WeatherFragment adapters.
	 */
	public TrendWindHelper (Context cxt, View v,
			com.cmcc.nqweather.Main23333Activity.WeatherPagerAdapter adapter) {
		mContext = cxt;
		mView = v;
		mAdapter = adapter;
        
    	ivShowHide = (ImageView) v.findViewById(R.id.ivShowOrHide_wind_layout);
		windLayout = (LinearLayout) v.findViewById(R.id.llWindLayout);
		toggleLayout = (RelativeLayout) v.findViewById(R.id.switch_toggle_layout);
		
		preferences = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		isWindShow = preferences.getBoolean("is_wind_show", false);
    	
		if (isWindShow) {
			windLayout.setVisibility(View.VISIBLE);
			ivShowHide.setImageResource(R.drawable.icon_hide);
		} else {
			windLayout.setVisibility(View.GONE);
			ivShowHide.setImageResource(R.drawable.icon_show);
		}
		
		toggleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "windy_toggle_pv");
				isWindShow = preferences.getBoolean("is_wind_show", false);
				if (isWindShow) {
					windLayout.setVisibility(View.GONE);
					ivShowHide.setImageResource(R.drawable.icon_show);
				} else {
					windLayout.setVisibility(View.VISIBLE);
					ivShowHide.setImageResource(R.drawable.icon_hide);
				}
				
				if (mAdapter instanceof Main23333Activity.WeatherPagerAdapter) {
					((Main23333Activity.WeatherPagerAdapter) mAdapter).setIsWindShow(!isWindShow);
				} else if (mAdapter instanceof com.cmcc.nqweather.fragment.WeatherFragment.WeatherPagerAdapter) {
					((WeatherFragment.WeatherPagerAdapter) mAdapter).setIsWindShow(!isWindShow);
				}
				preferences.edit().putBoolean("is_wind_show", !isWindShow).commit();
			}
		});
	}
}
