/*
 * Shows one day's forecast, which arrives as a serialized WeatherObject in the intent extra
 * "itemObj". onCreate reads that object, initView binds the views and makes the whole layout a tap
 * target that closes the page, and setData then fills in the date, lunar text, icon, background,
 * temperature, weather, wind and humidity. finish adds an exit animation.
 */
package com.cmcc.nqweather;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.ImageUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
*天气详情页面
* */
public class WeatherActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTvDate;//日期显示
	private TextView mTvLunarDate;//农历日期
	private TextView mTvTemp;//气温
	private TextView mTvWind;//风向风力
	private TextView mTvHumidity;//湿度
	private TextView mTvWeather;//天气
	private ImageView mIvWeather;//天气icon
	private ImageView mIvWeatherBg;//天气背景
	private LinearLayout mLlHumidity;
	private WeatherObject mWeatherObject;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		// This must run before setData, which reads mWeatherObject's fields directly.
		mWeatherObject = (WeatherObject)getIntent().getSerializableExtra("itemObj");
		initView();
		setData();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.llAll_weather){
			finish();
		}
	}
	
	public void initView(){
		findViewById(R.id.llAll_weather).setOnClickListener(this);
		mTvDate = (TextView) findViewById(R.id.tvDate_weather);
		mTvLunarDate = (TextView) findViewById(R.id.tvLunarDate_weather);
		mTvTemp = (TextView) findViewById(R.id.tvTemp_weather);
		mTvWind = (TextView) findViewById(R.id.tvWind_weather);
		mTvHumidity = (TextView) findViewById(R.id.tvHumidity_weather);
		mTvWeather = (TextView) findViewById(R.id.tvWeather_weather);
		mIvWeather = (ImageView) findViewById(R.id.ivWeather_weather);
		mIvWeatherBg = (ImageView)findViewById(R.id.ivBg_weather);
		mLlHumidity = (LinearLayout) findViewById(R.id.llHumidity_weather);
	}
	
	private void setData(){
		// The current time is the fallback: if forcastDate does not parse as yyyy/MM/dd, the page
		// shows today's date and weekday.
		Date mDate = Calendar.getInstance().getTime();
		try {
			mDate = DateUtil.parseTime(mWeatherObject.forcastDate, "yyyy/MM/dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mTvDate.setText(DateUtil.formatTime(mDate, "yyyy.MM.dd") 
						+ " "+ DateUtil.getWeekDayByTime(mDate.getTime()));
		
		// Drops the first three characters of the lunar text and shows the rest.
		mTvLunarDate.setText(mWeatherObject.lunar.substring(3));
		mIvWeather.setImageResource(ImageUtil.getWeatherIcon(mWeatherObject.weatherSignButtom));
		// The icon and the background are both chosen from the same weatherSignButtom value.
		int imgId = ImageUtil.getBackground(mWeatherObject.weatherSignButtom);
		mIvWeatherBg.setImageResource(imgId);
		// Low comes before high, so lowTemp 12 and highTemp 20 show as "12/20℃".
		mTvTemp.setText(mWeatherObject.lowTemp + "/" + mWeatherObject.highTemp + "℃");
		if(TextUtils.isEmpty(mWeatherObject.weather)){
			mTvWeather.setText("暂无");
		}else{
			mTvWeather.setText(mWeatherObject.weather);
		}
		// Falls back to "暂无" only when both direction and power are empty; if only one is set, the
		// else branch prints both fields.
		if((mWeatherObject.windDirectionButtomText == null || TextUtils.isEmpty(mWeatherObject.windDirectionButtomText + "")) && TextUtils.isEmpty(mWeatherObject.windPowerTopText)){
			mTvWind.setText("暂无");
		}else{
			mTvWind.setText(mWeatherObject.windDirectionButtomText + " " + mWeatherObject.windPowerTopText);
		}
		
		// With no humidity value the whole row is hidden rather than showing a placeholder.
		if(!TextUtils.isEmpty(mWeatherObject.rtRelativeHumidity)){
			mTvHumidity.setText(mWeatherObject.rtRelativeHumidity);
			mLlHumidity.setVisibility(View.VISIBLE);
		}else{
			mLlHumidity.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every close, including the tap handled in onClick.
		overridePendingTransition(R.anim.activity_exit_alpha_anim, 
				R.anim.activity_exit_trans_anim);
	}
}
