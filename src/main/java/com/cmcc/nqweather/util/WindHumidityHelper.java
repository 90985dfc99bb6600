/*
 * Fills a view's wind, humidity and date text from one WeatherObject picked from the day list. The
 * constructor takes element 1 when its day is "今天", otherwise element 2, then calls showData,
 * which does nothing if the view or that object is null. Values containing "N" are treated as
 * absent, and empty fields become INVISIBLE so they keep their layout space.
 */
package com.cmcc.nqweather.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.WeatherObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WindHumidityHelper {
	
	private View mHideView = null;
	private WeatherObject mWeatherObj;
	
	public WindHumidityHelper(View showView, List<WeatherObject> listData){
		mHideView = showView;
		if (listData != null) {
			// The list needs at least two elements, or three when element 1 is not today; a null
			// list leaves nothing to show.
			if ("今天".equals(listData.get(1).day)) {
				mWeatherObj = listData.get(1);//取今天的数据
			} else {
				mWeatherObj = listData.get(2);
			}
		}
		showData();
	}
	
	private void  showData(){
		if (mHideView == null || mWeatherObj == null) {
			return;
		}
		TextView windDirectionIv = (TextView)mHideView.findViewById(R.id.wind_direction_tv);
		TextView humidityIv = (TextView)mHideView.findViewById(R.id.humidity_tv);
		TextView lunarTv = (TextView)mHideView.findViewById(R.id.lunar_tv);
        if(StringUtil.isNotEmpty(mWeatherObj.windDirectionButtomText)&& !mWeatherObj.windDirectionButtomText.contains("N")){
        	windDirectionIv.setText(mWeatherObj.windDirectionButtomText);
        }
        
        if (StringUtil.isNotEmpty(mWeatherObj.windPowerTopText) && !mWeatherObj.windPowerTopText.contains("N")) {
        	if (StringUtil.isNotEmpty(windDirectionIv.getText().toString().trim())) {
				// Power follows direction after a space, for example "东北风" and "3级" give "东北风 3级".
				windDirectionIv.append(" "+mWeatherObj.windPowerTopText);
			} else {
				windDirectionIv.setText(mWeatherObj.windPowerTopText);
			}
		}
        
		if (StringUtil.isNotEmpty(windDirectionIv.getText().toString().trim())) {
			windDirectionIv.setVisibility(View.VISIBLE);
		} else {
			windDirectionIv.setVisibility(View.INVISIBLE);
		}
        
		if (TextUtils.isEmpty(mWeatherObj.rtRelativeHumidity) || mWeatherObj.rtRelativeHumidity.contains("N")) {
			humidityIv.setVisibility(View.INVISIBLE);
		} else {
			humidityIv.setVisibility(View.VISIBLE);
		}
		// The text is set even when the view is hidden.
		humidityIv.setText("湿度"+mWeatherObj.rtRelativeHumidity);
		
		Date date = Calendar.getInstance().getTime();
		try {
			// If the date can't be parsed, the current time set above is used.
			date = DateUtil.parseTime(mWeatherObj.forcastDate, "yyyy/MM/dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Gives "MM.dd", a short weekday such as "星期天" rewritten as "周日", then the lunar text
		// without its first three characters, so lunar needs at least three characters.
		lunarTv.setText(new StringBuilder(String.valueOf(DateUtil.formatTime(date, "MM.dd"))).
				append(" ").
				append(DateUtil.getWeekDayByTime(date.getTime()).replace("星期", "周").replace("天", "日")).
				append(" ").
				append(mWeatherObj.lunar.substring(3)).toString());
	}
}
