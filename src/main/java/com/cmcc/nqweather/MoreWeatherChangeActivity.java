/*
 * Lets the user choose when today's and tomorrow's weather-change reminders fire. The chosen label
 * string is kept in mPreferUtil under "todayWeatherChange" or "tomorrowWeatherChange". onCreate
 * reads both values and renders them into the two rows. Tapping a row calls showFrequencyDialog
 * with type 1 or 2. That method builds one shared dialog through initFrequencyDialog on first use
 * and loads the matching option array into its adapter. When an option is picked, the value is
 * saved, the row text is updated, an analytics event is logged and the dialog closes.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.WeatherChangeAdapter;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 天气变化提醒
 */
public class MoreWeatherChangeActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener {

	private TextView mTvToday, mTvTomorrow;
	/**
	 * Index order matters: the list position picked in the dialog indexes straight into this array
	 * and into the analytics switch, so position 3 is the "不提示" entry in both arrays.
	 */
	private final String[] mTodayStrAry = { "7:00", "8:00", "9:00", "不提示" };// 1
	private final String[] mTomorrowStrAry = { "19:00", "20:00", "21:00", "不提示" };// 2

	private Dialog mFrequencyDialog = null;
	private ListView mFrequencyLv = null;// 时间选择Dialog

	private WeatherChangeAdapter mWeatherAdapter = null;

	/**
	 * Holds the type of the dialog now open (1 today, 2 tomorrow); the cancel listener is built
	 * only once, so it reads this field rather than a captured flag.
	 */
	private int mDialogFlag = 0;// 当前Dialog类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView runs below.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_weatherchangeactivity);

		TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar_view);
		topBarView.setListener(this);
		mTvToday = (TextView) findViewById(R.id.tvToday_moreweatherchangeactivity);
		mTvTomorrow = (TextView) findViewById(R.id.tvTomorrow_moreweatherchangeactivity);

		findViewById(R.id.llWidget_moreweatherchangeactivity).setOnClickListener(this);
		findViewById(R.id.llQuestion_moreweatherchangeactivity).setOnClickListener(this);

		// With nothing stored yet, the first option is used, so a fresh install shows "提示时间:7:00"
		// and "提示时间:19:00".
		String today = mPreferUtil.getString("todayWeatherChange", mTodayStrAry[0]);
		String tomorrow = mPreferUtil.getString("tomorrowWeatherChange", mTomorrowStrAry[0]);
		// The opt-out label is shown as is; any time gets the "提示时间:" prefix.
		if (today.equals("不提示"))
			mTvToday.setText(today);
		else
			mTvToday.setText("提示时间:" + today);

		if (tomorrow.equals("不提示"))
			mTvTomorrow.setText(tomorrow);
		else
			mTvTomorrow.setText("提示时间:" + tomorrow);
	}

	@Override
	public void onClick(View v) {
		// Views tagged "LeftImageView" close the screen; every other click is dispatched by view
		// id.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager.getInstance().finishActivity();
			return;
		}

		if (v.getId() == R.id.llWidget_moreweatherchangeactivity) {
			MobclickAgent.onEvent(this, "prompt_today_pv");
			EventStatisticsUtil.onEvent("prompt_today_pv");
			showFrequencyDialog(1);
		}
		else if (v.getId() == R.id.llQuestion_moreweatherchangeactivity) {
			MobclickAgent.onEvent(this, "promp_tomorrow_pv");
			EventStatisticsUtil.onEvent("promp_tomorrow_pv");
			showFrequencyDialog(2);
		}
	}

	/**
	 * 初始化Dialog
	 */
	private void initFrequencyDialog(final int flag) {
		// Builds the dialog, its list, its cancel handler and its adapter once; later calls keep
		// them, so showFrequencyDialog relies on this running before it touches mWeatherAdapter or
		// mFrequencyLv.
		if (mFrequencyDialog == null) {
			mFrequencyDialog = new Dialog(this, R.style.CustomDialog);
			mFrequencyDialog.setContentView(R.layout.setup_frequency_layout);
			((TextView) mFrequencyDialog.findViewById(R.id.dialog_title_tv)).setText(R.string.weatherchange_text);

			mFrequencyLv = (ListView) mFrequencyDialog.findViewById(R.id.dialog_content_lv);
			mFrequencyDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDialogFlag == 1) {
						MobclickAgent.onEvent(mContext, "weather_today_notify_cancle");
						EventStatisticsUtil.onEvent("weather_today_notify_cancle");
					}
					else if (mDialogFlag == 2) {
						MobclickAgent.onEvent(mContext, "weather_yesday_notify_cancle");
						EventStatisticsUtil.onEvent("weather_yesday_notify_cancle");
					}

					mFrequencyDialog.dismiss();
				}
			});

			mWeatherAdapter = new WeatherChangeAdapter(mContext);
			mFrequencyLv.setAdapter(mWeatherAdapter);
		}
	}

	/**
	 * 根据类型显示Dialog,1为今日天气变化提示,2为明日天气变化提示
	 */
	private void showFrequencyDialog(final int flag) {
		// Set before the dialog is created or shown so the cancel button reports the type that is
		// open now.
		mDialogFlag = flag;
		if (mFrequencyDialog == null) {
			initFrequencyDialog(flag);
		}

		if (flag == 1) {// 今日变化提示
			mWeatherAdapter.setData(mTodayStrAry);
		}
		else if (flag == 2) {// 明日变化提示
			mWeatherAdapter.setData(mTomorrowStrAry);
		}

		// One adapter instance serves both types, so it must be refreshed after its array is
		// swapped.
		mWeatherAdapter.notifyDataSetChanged();

		// Replaced on every show so the captured flag matches the type just opened; opening type 2
		// after type 1 makes a pick at position 1 save "20:00" rather than "8:00".
		mFrequencyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if (flag == 1) {
					mPreferUtil.putString("todayWeatherChange", mTodayStrAry[position]);

					if (mTodayStrAry[position].equals("不提示"))
						mTvToday.setText(mTodayStrAry[position]);
					else
						mTvToday.setText("提示时间:" + mTodayStrAry[position]);

				}
				else if (flag == 2) {
					mPreferUtil.putString("tomorrowWeatherChange", mTomorrowStrAry[position]);

					if (mTomorrowStrAry[position].equals("不提示"))
						mTvTomorrow.setText(mTomorrowStrAry[position]);
					else
						mTvTomorrow.setText("提示时间:" + mTomorrowStrAry[position]);
				}

				// Event names follow the option index: position 0 logs promp_7_pv for today or
				// promp_19_pv for tomorrow, and position 3 logs the opt-out events.
				switch (position) {
				case 0:
					if (flag == 1) {// 今日变化提示
						MobclickAgent.onEvent(mContext, "promp_7_pv");
						EventStatisticsUtil.onEvent("promp_7_pv");
					}
					else {
						MobclickAgent.onEvent(mContext, "promp_19_pv");// 明日变化提示
						EventStatisticsUtil.onEvent("promp_19_pv");
					}
					break;
				case 1:
					if (flag == 1) {
						MobclickAgent.onEvent(mContext, "promp_8_pv");
						EventStatisticsUtil.onEvent("promp_8_pv");
					}
					else {
						MobclickAgent.onEvent(mContext, "promp_20_pv");// 明日变化提示
						EventStatisticsUtil.onEvent("promp_20_pv");
					}
					break;
				case 2:
					if (flag == 1) {
						MobclickAgent.onEvent(mContext, "promp_9_pv");
						EventStatisticsUtil.onEvent("promp_9_pv");
					}
					else {
						MobclickAgent.onEvent(mContext, "promp_21_pv");
						EventStatisticsUtil.onEvent("promp_21_pv");
					}
					break;
				case 3:
					if (flag == 1) {// 今日变化提示
						MobclickAgent.onEvent(mContext, "promp_no1_pv");
						EventStatisticsUtil.onEvent("promp_no1_pv");
					}
					else {
						MobclickAgent.onEvent(mContext, "promp_no2_pv");
						EventStatisticsUtil.onEvent("promp_no2_pv");
					}
					break;
				}
				mFrequencyDialog.dismiss();
			}
		});

		mFrequencyDialog.show();
	}
}
