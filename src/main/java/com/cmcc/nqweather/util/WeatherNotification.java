/*
 * Shows one ongoing status-bar notification with today's weather for the current city.
 * notifyNotification takes the city from Globals, falling back to the "nqweather" preferences, and
 * finds the row whose day is "今天" in the weather table. It then feeds that row through setData and
 * send. setData must run before send, because send completes the Notification that setData
 * creates. Every send uses id 5, so each one replaces the previous notification, and cancel()
 * removes it.
 */
package com.cmcc.nqweather.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.service.GotoTopActivityService;

/**
 * 天气通知栏工具类
 */
public class WeatherNotification {

	private Context mContext;
	private SharedPreferences mPrefer;
	private NotificationManager mNotificationManager;

	/**
	 * Null until setData runs; send dereferences it without a check.
	 */
	private Notification mNotification;
	//天气通知ID
	private final int mNotificationId = 5;

	public WeatherNotification(Context context) {

		mContext = context;
		mPrefer = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Builds a fresh Notification on every call and returns this, so callers can chain send().
	 */
	public WeatherNotification setData(String cityName, String weather, String curTemp, String lowAndHigh,
			int sign, String publishTime) {
		mNotification = new Notification();
		mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.weather_notification);
		mNotification.contentView.setTextViewText(R.id.tvCityName_weather_notification, cityName);
		mNotification.contentView.setTextViewText(R.id.tvWeather_weather_notification, weather);
		mNotification.contentView.setTextViewText(R.id.tvCurTemp_weather_notification, curTemp);
		mNotification.contentView.setTextViewText(R.id.tvLowAndHigh_weather_notification, lowAndHigh);
		mNotification.contentView.setTextViewText(R.id.tvPublishTime_weather_notification, publishTime);
		// 天气图标
		if (sign != 0) {
			mNotification.contentView.setViewVisibility(R.id.ivSign_weather_notification, View.VISIBLE);
			mNotification.contentView.setImageViewResource(R.id.ivSign_weather_notification, ImageUtil
					.getTrendWeatherDayIcon(2, sign));
			mNotification.icon = ImageUtil.getTrendWeatherDayIcon(2, sign);
		} else {
			mNotification.contentView.setViewVisibility(R.id.ivSign_weather_notification, View.GONE);
			mNotification.icon = R.drawable.ic_launcher;
		}
		return this;
	}

	public void send() {

		Intent intent = new Intent();
		intent.setClass(mContext, GotoTopActivityService.class);
		// Tapping the notification starts GotoTopActivityService rather than an activity.
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
		mNotification.contentIntent = pendingIntent;
		// Assigning the flag this way replaces any other flags. An ongoing notification cannot be
		// dismissed by the user, only through cancel.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;// 设置一直存在通知栏
		mNotification.tickerText = "";
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	public void cancel() {

		mNotificationManager.cancel(mNotificationId);
	}

	// 附加一个 notification id 作为参数的方法
	public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

	public void notifyNotification(boolean toggle) {

		// 为空是通过 SharedPreferences 取值
		if (TextUtils.isEmpty(Globals.sCurrentCity)) {
			Globals.sCurrentCity = mPrefer.getString("currentCity", null);
		}
		if (TextUtils.isEmpty(Globals.sCurrentCityShowName)) {
			Globals.sCurrentCityShowName = mPrefer.getString("currentCityShowName", null);
		}

		if (toggle) {
			String cityName = Globals.sCurrentCity;
			if (cityName == null) {
				cityName = "";
			}
			DBHelper db = new DBHelper(mContext);
			boolean hasData = false;
			Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=?", new String[] { cityName }, "forcastDate");
			try {
			// Scans the city's rows until the first one whose day is 今天, then stops at the break.
			while (c.moveToNext()) {
				if ("今天".equals(c.getString(c.getColumnIndex("day")))) {
					hasData = true;
					String weather = c.getString(c.getColumnIndex("rtweather"));
					String lowTemp = c.getString(c.getColumnIndex("lowTemp"));
					String highTemp = c.getString(c.getColumnIndex("highTemp"));
					String publishTime = c.getString(c.getColumnIndex("publishTime"));
					int weatherSign = c.getInt(c.getColumnIndex("weatherSign"));
					// 当前温度
					String curTemp = "";
					if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("currentTemp")))) {
						curTemp = c.getString(c.getColumnIndex("currentTemp"));
					} else {
						// Without a current temperature, shows the low plus 3. For example, low
						// "12" shows "15", and a non-numeric low shows an empty value.
						try {
							curTemp = (Integer.parseInt(lowTemp) + 3) + "";
						} catch (NumberFormatException e) {
							curTemp = "";
						}
					}

					// The notification title uses the formatted show name instead of the city key
					// that was used for the query.
					cityName = StringUtil.FormatTitle(Globals.sCurrentCityShowName);
					String timeFormat = "MM.dd HH:mm" + mContext.getString(R.string.publish);
					// "N" is treated as a missing value, both for the publish time and for the
					// weather text.
					if ("N".equals(publishTime)) {
						publishTime = "";
					}

					if (!TextUtils.isEmpty(publishTime)) {
						publishTime = DateUtil.formatTime(DateUtil.StrToDate(publishTime), timeFormat);
					}
					if ("N".equals(weather)) {
						weather = "";
					}
					setData(cityName, weather, curTemp + "℃", lowTemp + "℃~" + highTemp + "℃", weatherSign, publishTime).send();
					break;
				}
			}
			} finally {
				// Runs even if reading or sending throws, so the cursor and the database helper
				// are always released.
				c.close();
				db.close();
			}
			// If there is no row for today, a placeholder is still posted. It has no temperatures,
			// sign 0 and the show name, or the no_selected_city string when the name is empty.
			if (!hasData) {
				cityName = StringUtil.FormatTitle(Globals.sCurrentCityShowName);
				if (TextUtils.isEmpty(cityName)) {
					cityName = mContext.getString(R.string.no_selected_city);
				}
				String weather = "";
				setData(cityName, weather, "", "", 0, "").send();
			}
		} else {
			cancel();
		}

	}

	/**
	 * 根据设置中的通知开关刷新或取消天气通知
	 */
	public  void notifyNotification() {
		// The setting defaults to true, so the notification is shown until the user turns it off.
		notifyNotification(mPrefer.getBoolean("isWeatherNotification", true));
	}
}
