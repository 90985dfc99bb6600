/*
 * Answers remote callers with a snapshot of today's weather for the current city. The user id is
 * filled in first. The city and its display name come from the static fields in Globals, falling
 * back to the "nqweather" preferences. If a city is known, the "weather" table is queried for that
 * region's "今天" rows ordered by forcastDate, and the first row's fields are copied in, together
 * with the call time and lunar text. Without a known city, the caller gets only the user id and
 * possibly null names.
 */
package com.cmcc.nqweather.aidl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.SharedWeatherInfo;
import com.cmcc.nqweather.util.CalendarUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.UserStatisticsUtils;

import java.util.Date;

public class RemoteSharedWeatherImpl extends IRemoteSharedWeather.Stub {

    private Context mContext;

    public RemoteSharedWeatherImpl(Context context) {
        mContext = context;
    }

    @Override
    public SharedWeatherInfo getCurrentWeather() throws RemoteException {
        SharedWeatherInfo sharedWeatherInfo = new SharedWeatherInfo();
        UserStatisticsUtils userStatisticsUtils = new UserStatisticsUtils(mContext);
        sharedWeatherInfo.userId = userStatisticsUtils.getUid();

        // This must run before Globals is read below. It fills each static field only when it is
        // empty, so values already set elsewhere take precedence, and values loaded here stay
        // visible to other code.
        getCityName();
        sharedWeatherInfo.regionName = Globals.sCurrentCity;
        sharedWeatherInfo.regionShowName = Globals.sCurrentCityShowName;
        // With no city known, the query is skipped and every weather field keeps its default
        // value.
        if (!TextUtils.isEmpty(Globals.sCurrentCity)) {
            DBHelper db = new DBHelper(mContext);
            Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION,
                    "regionName=? and day=?",
                    new String[] {Globals.sCurrentCity, "今天"}, "forcastDate");
            // Only the first row is used, which is the one sorting first by forcastDate. When no
            // row matches, only the user id and city names are filled.
            if (c.moveToFirst()) {
                // 获取天气标识
                sharedWeatherInfo.weatherSign = c.getString(c.getColumnIndex("weatherSign"));
                // 获取当前天气
                sharedWeatherInfo.weather = c.getString(c.getColumnIndex("rtweather"));
                // 获取当前温度
                sharedWeatherInfo.currentTemp = c.getString(c.getColumnIndex("currentTemp"));
                // 获取低温
                sharedWeatherInfo.lowTemp = c.getString(c.getColumnIndex("lowTemp"));

                // publishDate records the time of this call, not when the stored data was
                // produced.
                Date date = new Date();
                // 更新时间
                sharedWeatherInfo.publishDate = DateUtil.formatTime(date, "yyyy-MM-dd HH:mm:ss");
                // 农历信息
                sharedWeatherInfo.lunar = CalendarUtil.getLunarInChn(date);
                // 当前温度读不到，则取低温+3度
                if (TextUtils.isEmpty(sharedWeatherInfo.currentTemp) && !TextUtils.isEmpty(sharedWeatherInfo.lowTemp))
                    sharedWeatherInfo.currentTemp = (Integer.valueOf(sharedWeatherInfo.lowTemp) + 3) + "";
            }
            // The cursor and database are closed whether or not a row was found.
            c.close();
            db.close();
        }
        return sharedWeatherInfo;
    }

    private void getCityName() {
        SharedPreferences prefer = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        // 获取地名、显示名
        if (TextUtils.isEmpty(Globals.sCurrentCity)) {
            // This stays null if the city was never saved.
            Globals.sCurrentCity = prefer.getString("currentCity", null);
        }
        if (TextUtils.isEmpty(Globals.sCurrentCityShowName)) {
            Globals.sCurrentCityShowName = prefer.getString("currentCityShowName", null);
        }
    }

}
