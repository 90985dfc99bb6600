/*
 * Builds and fills a forecast strip: for every entry of the data list it creates a day column (a
 * vertical layout holding a day label and a weather text with its icon below) and a night text
 * cell, and adds them into two containers found inside the given view. The constructor sizes the
 * view arrays from the list and calls init, which builds the views and attaches the touch
 * listener. showData must be called afterwards to fill text, icons and colours and to pass the
 * high and low temperatures to the trend view. Pressing the layout prepares the detail screen's
 * extras, and lifting the finger opens it.
 */
package com.cmcc.nqweather.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.WeatherDetailActivity;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.view.TrendView;
import com.cmcc.nqweather.view.WeatherForecastLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气预报组合部分的帮助类
 */
public class WeatherForecastHelper {
	/**
	 * Static, so it is shared by every instance, and each constructor overwrites it with its own
	 * list size.
	 */
	public static int dayCount = 0;
	private Context context;
	private View view;

	private TrendView trendView;
	private WeatherForecastLayout weatherForecastLayout;
	private List<WeatherObject> dataList;
	private String regionName;
	/**
	 * Both sizes are passed to setTextSize(float), which reads them as sp. This one is for the
	 * weather text and night cells; textSize is for the day label.
	 */
	private float stextSize = 12.0f;
	private float textSize = 16.0f;// sp

	private List<Integer> topTemps;
	private List<Integer> lowTemps;

	private LinearLayout[] llDays;
	private TextView[] tvNights;
	/**
	 * Each cell is the device width divided by this, minus TextPadding pixels, so on a 1080 px
	 * wide screen a cell is 1080 / 6 - 5 = 175 px.
	 */
	private int tempWight = 6;
	private int TextPadding = 5;
	private LinearLayout llDay_forecast_layout;
	private TextView tvNight_forecast_layout;

	private LinearLayout llDay_forecast_ll;
	private LinearLayout tvNight_forecast_ll;

	public WeatherForecastHelper(Context context, View view,
			List<WeatherObject> dataList, String regionName) {
		this.context = context;
		this.view = view;
		this.dataList = dataList;
		this.regionName = regionName;
		// The view arrays get the list's length, and initData indexes them with the same i, so the
		// list must not grow after construction.
		dayCount = dataList.size();
		llDays = new LinearLayout[dayCount];
		tvNights = new TextView[dayCount];
		// Runs during construction, so the given view must already contain the trend, forecast and
		// container ids that init looks up.
		this.init();
	}

	/**
	 * initData depends on this child order: child 0 is the day label and child 1 is the weather
	 * text, with the icon set below it.
	 */
	public LinearLayout getLlDay_forecast_layout(int id) {
		LinearLayout ll = new LinearLayout(context);
		TextView one = new TextView(context);
		TextView two = new TextView(context);

		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				AppUtil.deviceWidthPX(context) / tempWight - TextPadding,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lllp.gravity = Gravity.CENTER;
		ll.setLayoutParams(lllp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setId(id);

		LinearLayout.LayoutParams onelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		onelp.gravity = Gravity.CENTER;
		one.setLayoutParams(onelp);
		one.setGravity(Gravity.CENTER);
		one.setTextSize(textSize);
		one.setTextColor(context.getResources().getColor(R.color.white));

		LinearLayout.LayoutParams twolp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		twolp.gravity = Gravity.CENTER;
		two.setLayoutParams(twolp);
		two.setGravity(Gravity.CENTER);
		two.setCompoundDrawablePadding(5);
		two.setLineSpacing(5, 1);
		two.setTextSize(stextSize);
		two.setTextColor(context.getResources().getColor(R.color.white));

		ll.addView(one);
		ll.addView(two);
		return ll;

	}

	/**
	 * Uses the same width formula as the day column so that each night cell lines up under its
	 * day.
	 */
	public TextView getTvNight_forecast_layout(int id) {
		TextView tvNight = new TextView(context);
		LinearLayout.LayoutParams tvNightlp = new LinearLayout.LayoutParams(
				AppUtil.deviceWidthPX(context) / tempWight - TextPadding,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tvNightlp.gravity = Gravity.CENTER;
		tvNight.setLayoutParams(tvNightlp);
		tvNight.setGravity(Gravity.CENTER);
		tvNight.setCompoundDrawablePadding(5);
		tvNight.setLineSpacing(5, 1);
		tvNight.setTextSize(stextSize);
		tvNight.setId(id);

		return tvNight;

	}

	private void init() {

		trendView = (TrendView) view.findViewById(R.id.weatherTrend_forecast_layout);
		weatherForecastLayout = (WeatherForecastLayout) view.findViewById(R.id.weather_forecast_layout);
		llDay_forecast_ll = (LinearLayout) weatherForecastLayout
				.findViewById(R.id.llDay_forecast_ll);
		tvNight_forecast_ll = (LinearLayout) weatherForecastLayout
				.findViewById(R.id.tvNight_forecast_ll);

		// Clearing first makes a new helper on the same view replace the old cells instead of
		// adding a second row of them.
		llDay_forecast_ll.removeAllViews();
		tvNight_forecast_ll.removeAllViews();

		for (int i = 0; i < dayCount; i++) {

			// Ids are offset by the index from two fixed bases, so every cell in a row has its own
			// id.
			llDay_forecast_layout = getLlDay_forecast_layout(12345678 + i);
			tvNight_forecast_layout = getTvNight_forecast_layout(87654321 + i);

			llDays[i] = llDay_forecast_layout;
			llDay_forecast_ll.addView(llDay_forecast_layout, i);

			tvNights[i] = tvNight_forecast_layout;
			tvNight_forecast_ll.addView(tvNight_forecast_layout, i);
		}

		weatherForecastLayout.setFocusable(true);
		// One intent is created and reused for every touch, and each press overwrites its extras.
		Intent intent = new Intent(context, WeatherDetailActivity.class);

		weatherForecastLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				
				if(event.getAction()==MotionEvent.ACTION_DOWN){// 按下时准备详情页参数，定位到今天
					int area=1;
					// The loop keeps the last entry whose day is "今天". If today is at index 2,
					// area becomes 3 and "click" gets 2. If no entry matches, "click" gets 0.
					for (int i = 0; i < dataList.size(); i++) {
						if (dataList.get(i).day.equals("今天")) {
							area = i + 1;
						}
					}
					intent.putExtra("click", area-1);
					intent.putExtra("region", regionName);

					// Consuming ACTION_DOWN is what lets this listener receive the matching
					// ACTION_UP.
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
						MobclickAgent.onEvent(context, "weather_detail");
						// The cast below requires the context given to the constructor to be an
						// Activity.
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.activity_enter_trans_anim,
								R.anim.activity_enter_alpha_anim);
						weatherForecastLayout.setTouchArea(-1);
					return true;
				}
				// Every other action, such as a move, is consumed as well, so the layout's own
				// touch handling never sees it.
				return true;
			}
		});
	}

	public void showData() {
		// initData has to run before setTemperature because it is what creates and fills the two
		// temperature lists.
		trendView.setMargin(80);
		initData();
		trendView.setTemperature(topTemps, lowTemps);
		trendView.setTodayColor(context.getResources().getColor(R.color.blue));
		trendView.setForwardDayColor(context.getResources().getColor(
				R.color.grey));
	}

	private void initData() {
		if (null != dataList) {
			topTemps = new ArrayList<Integer>();
			lowTemps = new ArrayList<Integer>();
			for (int i = 0; i < dataList.size(); i++) {
				// For a date in yyyy/MM/dd form, characters 5 to 9 are MM/dd, which is then shown
				// as MM.dd. A string shorter than 10 characters throws
				// StringIndexOutOfBoundsException.
				String date = dataList.get(i).forcastDate.substring(5, 10)
						.replace("/", ".");
				Drawable d;
				new BitmapDrawable();
				// The three branches differ only in the icon style passed to ImageUtil (1, 2 or 0)
				// and the colour (blue, white or grey). Only the today branch also reports its
				// index to the trend view.
				if ("今天".equals(dataList.get(i).day)) {
					trendView.setTodayIndex(i);
					d = context
							.getResources()
							.getDrawable(
									ImageUtil.getTrendWeatherDayIcon(1,
											dataList.get(i).weatherSignTop));
					// setCompoundDrawables draws a drawable using its own bounds, so without this
					// call the icon would have zero size.
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					((TextView) llDays[i].getChildAt(0)).setText(dataList
							.get(i).day.replace("星期", "周"));
					((TextView) llDays[i].getChildAt(0))
							.setTextColor(context.getResources().getColor(
									R.color.blue));
					((TextView) llDays[i].getChildAt(1))
							.setText(dataList.get(i).weatherTopText);
					((TextView) llDays[i].getChildAt(1))
							.setTextColor(context.getResources().getColor(
									R.color.blue));
					((TextView) llDays[i].getChildAt(1))
							.setCompoundDrawables(null, null, null, d);

					d = context
							.getResources()
							.getDrawable(
									ImageUtil.getTrendWeatherNightIcon(1,
											dataList.get(i).weatherSignButtom));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

					// The night icon sits above the text, and the text is the night weather with
					// the MM.dd date on a second line.
					tvNights[i].setCompoundDrawables(null, d, null, null);
					tvNights[i].setText(dataList.get(i).weatherButtomText
							+ "\n" + date);

					tvNights[i].setTextColor(context.getResources().getColor(
							R.color.blue));

				} else if (!"昨天".equals(dataList.get(i).day)
						&& !"前天".equals(dataList.get(i).day)) {
					d = context
							.getResources()
							.getDrawable(
									ImageUtil.getTrendWeatherDayIcon(2,
											dataList.get(i).weatherSignTop));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					((TextView) llDays[i].getChildAt(0)).setText(dataList
							.get(i).day.replace("星期", "周"));
					((TextView) llDays[i].getChildAt(0))
							.setTextColor(context.getResources().getColor(
									R.color.white));
					((TextView) llDays[i].getChildAt(1))
							.setText(dataList.get(i).weatherTopText);
					((TextView) llDays[i].getChildAt(1))
							.setTextColor(context.getResources().getColor(
									R.color.white));
					((TextView) llDays[i].getChildAt(1))
							.setCompoundDrawables(null, null, null, d);

					d = context
							.getResources()
							.getDrawable(
									ImageUtil.getTrendWeatherNightIcon(2,
											dataList.get(i).weatherSignButtom));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

					tvNights[i].setCompoundDrawables(null, d, null, null);
					tvNights[i].setText(dataList.get(i).weatherButtomText
							+ "\n" + date);
					tvNights[i].setTextColor(context.getResources().getColor(
							R.color.white));

				} else {
					// Reached only when day is "昨天" or "前天", and these entries are drawn grey with
					// style 0 icons.
					d = context
							.getResources()
							.getDrawable(
									ImageUtil.getTrendWeatherDayIcon(0,
											dataList.get(i).weatherSignTop));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					((TextView) llDays[i].getChildAt(0)).setText(dataList
							.get(i).day.replace("星期", "周"));
					((TextView) llDays[i].getChildAt(0))
							.setTextColor(context.getResources().getColor(
									R.color.grey));
					((TextView) llDays[i].getChildAt(1))
							.setText(dataList.get(i).weatherTopText);
					((TextView) llDays[i].getChildAt(1))
							.setTextColor(context.getResources().getColor(
									R.color.grey));
					((TextView) llDays[i].getChildAt(1))
							.setCompoundDrawables(null, null, null, d);

					d = context
							.getResources()
							.getDrawable(
									ImageUtil.getTrendWeatherNightIcon(0,
											dataList.get(i).weatherSignButtom));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

					tvNights[i].setCompoundDrawables(null, d, null, null);
					tvNights[i].setText(dataList.get(i).weatherButtomText
							+ "\n" + date);
					tvNights[i].setTextColor(context.getResources().getColor(
							R.color.grey));

				}
				// Both lists are filled in the same order as dataList, so index i in the trend
				// view matches column i.
				topTemps.add(Integer.valueOf(dataList.get(i).highTemp));
				lowTemps.add(Integer.valueOf(dataList.get(i).lowTemp));
			}
		}
	}
}
