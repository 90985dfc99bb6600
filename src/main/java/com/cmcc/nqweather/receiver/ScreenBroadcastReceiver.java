/*
 * Dispatches system broadcasts (boot, shutdown, unlock, connectivity change, clock tick) and the
 * app's own actions to their handling. Three repeating RTC_WAKEUP alarms, for background location,
 * push-message fetching and weather updates, each fire a broadcast back to this same receiver, and
 * onReceive then starts StartWarningService or refreshes the weather. Each scheduler cancels its
 * earlier PendingIntent before setting a new one, and starts on a grid anchored at a timestamp
 * kept in the "nqweather" SharedPreferences. Flow saving, widget refresh and click counting for
 * notifications hang off the same dispatch, and any action that matches no branch just starts the
 * widget service.
 */
package com.cmcc.nqweather.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.alarmclock.AlarmClockService;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.FlowDBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.AddMessageCountParser;
import com.cmcc.nqweather.service.StartWarningService;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserStatisticsUtils;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.util.WeatherQueryUtil;
import com.cmcc.nqweather.widget.WidgetService;
import com.cmcc.nqweather.widget.WidgetUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "ScreenBroadcastReceiver";

	/**
	 * Reassigned at the start of every onReceive, so the helper methods that read it are only
	 * valid once onReceive has run.
	 */
	private SharedPreferences mPrefer;

	/**
	 * Compares the action against each known value in turn. Boot and unlock both re-arm the alarms
	 * and refresh the widget, but only boot also starts AlarmClockService, saves flow and posts
	 * the weather notification.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】手机开机");
		    context.startService(new Intent(context,AlarmClockService.class));
			// 后台推送
			startNotificationService(context);
			// 后台定位
			startLocationService(context);
			// 保存流量
			FlowDBHelper flowDb = new FlowDBHelper(context);
			// The table is created before saving flow, and the helper is closed straight away; the
			// same pattern repeats for shutdown and connectivity changes.
			flowDb.createTable();
			flowDb.close();

			String netType = UserStatisticsUtils.getInstance(context).getNetType();
			// A missing network type is turned into an empty string so the save call always gets a
			// non-null value.
			if(TextUtils.isEmpty(netType)){
				netType = "";
			}
			UserStatisticsUtils.getInstance(context).
			saveFlowToDbWhenBootCompleted(netType);

			// 刷新插件
			startWidgetService(context);

			new WeatherNotification(context).notifyNotification();
		}else if(Intent.ACTION_SHUTDOWN.equals(action)){
			LogUtil.d(TAG,"onReceive()--->【接收广播】手机关机");
			// 保存流量
			FlowDBHelper flowDb = new FlowDBHelper(context);
			flowDb.createTable();
			flowDb.close();

			String netType = UserStatisticsUtils.getInstance(context).getNetType();
			if(TextUtils.isEmpty(netType)){
				netType = "";
			}
			UserStatisticsUtils.getInstance(context).
			saveFlowToDbWhenBootCompleted(netType);
		}  else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】解锁");
			// 后台推送
			startNotificationService(context);
			// 后台定位
			startLocationService(context);
			// 刷新插件
			startWidgetService(context);
		} else if ("action_notification_getdata"
				.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】启动后台推送服务--开始获取推送信息");
			// 后台推送服务
			Intent intentNotice = new Intent(context,
					StartWarningService.class);
			// The same service is started for push fetching with isLocation false and for location
			// with isLocation true.
			intentNotice.putExtra("isLocation", false);
			context.startService(intentNotice);
		} else if ("action_update_weather"
				.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】更新天气");
			// 自动更新天气
			updateWeather(context);
		} else if ("action_updateupdatefrequency_change"
				.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】自动更新天气频率发生改变--后台自动更新天气");
			startUpdateWeatherService(context);
		} else if ("action_notificationservice_start"
				.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】开启后台推送、自动更新和自动定位服务");
			startNotificationService(context);
			startLocationService(context);
		} else if ("action_locationfrequency_change"
				.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】自动定位频率发生改变--后台自动定位");
			SharedPreferences.Editor editor = mPrefer
					.edit();
			// Resetting the anchor to 0 makes getNextLocateTime take its first-run branch, so
			// after a frequency change the first location runs five minutes later rather than on
			// the old grid.
			editor.putLong("lastLocateTime", 0);
			editor.commit();
			startLocationService(context);
		} else if ("action_notification_location"
				.equals(action)) {
			LogUtil.d(TAG,"onReceive()--->【接收广播】启动后台定位服务--开始后台自动定位");
			Date nowTime = Calendar.getInstance().getTime();
			// Records each alarm-driven location run, so later rescheduling aligns to the time of
			// the last real run.
			mPrefer.edit()
					.putLong("lastLocateTime", nowTime.getTime())
					.commit();
			Intent intentLocation = new Intent(context,
					StartWarningService.class);
			intentLocation.putExtra("isLocation", true);
			context.startService(intentLocation);

		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			String netType = UserStatisticsUtils.getInstance(context).getNetType();
			LogUtil.d(TAG,"onReceive()--->【接收广播】网络状态已经改变--netType="+netType);
			// Flow is saved only while a network type is known; losing the connection records
			// nothing here.
			if(!TextUtils.isEmpty(netType)){
				// 保存流量
				FlowDBHelper flowDb = new FlowDBHelper(context);
				flowDb.createTable();
				flowDb.close();
				UserStatisticsUtils.getInstance(context).
				saveFlowToDb(netType);
			}
		}else if ("action_send_sms_success".equals(action)){
			LogUtil.d(TAG,"onReceive()--->【接收广播】分享成功");
			ToastUtil.show(context, "分享成功");
		}else if("action_click_notification".equals(action)){
			// Any failure, including a failed startActivity, is caught and printed, and in that
			// case the click is not counted.
			try{
				String messageId = intent.getStringExtra("messageId");
				Intent realIntent = intent.getParcelableExtra("realIntent");
				LogUtil.d(TAG,"onReceive()--->【接收广播】点击通知栏--messageId="+messageId);
				// The click is counted only when a wrapped intent was supplied and the activity
				// was started first.
				if(realIntent != null){
					context.startActivity(realIntent);
					//后台累加点击数
					addMessageCount(context,messageId);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("action_start_widget_service".equals(action)){
			LogUtil.d(TAG,"onReceive()--->【接收广播】--启动插件服务,来源于广播");
			startWidgetService(context);
		}else if(Intent.ACTION_TIME_TICK.equals(action)){
			LogUtil.d(TAG,"onReceive()--->【接收广播】时间发生变化--启动插件服务");
			startWidgetService(context);
		}else{
			LogUtil.d(TAG,"onReceive()--->【接收广播】--启动插件服务");
			startWidgetService(context);
		}
	}

	/**
	 * 启动插件服务
	 * 
	 * @param context
	 */
	private void startWidgetService(Context context){
		// The flag is set before the service starts, so the service sees it as soon as it runs.
		WidgetService.sIsScreenOn = true;
		Intent it = new Intent(context, WidgetService.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(it);
	}
	/**
	 * 后台自动更新天气信息
	 */
	private void updateWeather(final Context context) {
		// Does nothing when no current city is stored. On success it copies today's row for the
		// city from the "weather" table into the Globals widget fields and the preferences, then
		// refreshes all four widget sizes, posts the notification and broadcasts
		// "action_update_weatherui" with the city name.
		WeatherQueryUtil wqt = new WeatherQueryUtil(context);
		Globals.sCurrentCity=mPrefer.getString("currentCity", "");
		if (!TextUtils.isEmpty(Globals.sCurrentCity)) {
			wqt.updateWeather(Globals.sCurrentCity,
					new WeatherQueryUtil.OnUpdateWeatherListener() {

						@Override
						public void onUpdateFinished(boolean isUpdatedSuccess) {
							if (isUpdatedSuccess) {
								// 更新widget
								if (Globals.sCurrentCity.length() != 0) {
									// 从本地获取信息 更新插件
									DBHelper db = new DBHelper(context);
									Cursor c = db.query(
											"weather",
											DBHelper.WEATHER_PROJECTION,
											"regionName=? and day=?",
											new String[] {
													Globals.sCurrentCity, "今天" },
											null);
									// If no row matches, the Globals and preference values keep
									// their previous contents, but the widgets and notification
									// are still refreshed.
									if (c.moveToFirst()) {
										Globals.sWidget_lowTemp = c
												.getString(c
														.getColumnIndex("lowTemp"));
										Globals.sWidget_highTemp = c
												.getString(c
														.getColumnIndex("highTemp"));
										Globals.sWidget_weather = c
												.getString(c
														.getColumnIndex("rtweather"));
										Globals.sWidget_weatherSign = c
												.getString(c
														.getColumnIndex("weatherSign"));
										Globals.sWidget_curTemp = c
												.getString(c
														.getColumnIndex("currentTemp"));

										// 保存到SharedPreference
										SharedPreferences.Editor editor = mPrefer
												.edit();
										editor.putString("widget_lowTemp",
												Globals.sWidget_lowTemp);
										editor.putString("widget_highTemp",
												Globals.sWidget_highTemp);
										editor.putString("widget_weather",
												Globals.sWidget_weather);
										editor.putString("widget_weatherSign",
												Globals.sWidget_weatherSign);
										editor.putString("widget_curTemp",
												Globals.sWidget_curTemp);
										// Stored in preferences so the widget values outlive this
										// process.
										editor.commit();

									}
									c.close();
									db.close();
								}
								WidgetUtil.refreshWidget4x1(context, false);
								WidgetUtil.refreshWidget4x2(context, false);
								WidgetUtil.refreshWidget5x1(context, false);
								WidgetUtil.refreshWidget5x2(context, false);
								new WeatherNotification(context)
										.notifyNotification();
								context.sendBroadcast(new Intent("action_update_weatherui").putExtra("cityName", Globals.sCurrentCity));
							} else {
								LogUtil.e(TAG,"updateWeather()::onUpdateFinished()-->后台自动更新天气失败");
							}

						}
					});
		}
	}

	/**
	 * 启动后台自动定位
	 * 
	 * @param context
	 */
	private void startLocationService(Context context) {
		// 启动后台自动定位
		Intent intent = new Intent();
		intent.setAction("action_notification_location");
		intent.setClass(context, ScreenBroadcastReceiver.class);
		// The three alarms share request code 0 but use different actions, so each gets its own
		// PendingIntent, and FLAG_UPDATE_CURRENT reuses it on each call.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender); // 先取消，再开始
		// Default period is 1800000 ms, which is 30 minutes.
		long locationFrequency = mPrefer.getLong("location_frequency_value",
				1800000L);

		// A frequency of 0 turns background location off, which also keeps getNextLocateTime from
		// dividing by zero.
		if (locationFrequency != 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, getNextLocateTime(),
					locationFrequency, sender);
		} else {
			LogUtil.d(TAG,"startLocationService()-->后台定位服务关闭");
			am.cancel(sender);
		}

	}

	/**
	 * 启动后台推送信息
	 * 
	 * @param context
	 */
	private void startNotificationService(Context context) {
		// 后台推送定时器服务
		Intent intent = new Intent();
		intent.setAction("action_notification_getdata");
		intent.setClass(context, ScreenBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender); // 先取消，再开始
		// Push fetching always repeats hourly (3600000 ms), whatever the user settings are;
		// weather updates are then rescheduled as well.
		am.setRepeating(AlarmManager.RTC_WAKEUP, getNextUpdateNoticeTime(),
				3600000L, sender);
		
		// 后台自动更新天气定时器服务

		startUpdateWeatherService(context);
	}

	/**
	 * 启动后台自动更新天气定时器服务
	 * 
	 * @param context
	 */
	private void startUpdateWeatherService(Context context) {
		Intent intent = new Intent();
		intent.setAction("action_update_weather");
		intent.setClass(context, ScreenBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender); // 先取消，再开始
		long updateFrequency = mPrefer.getLong("update_frequency_value",
				3600000L);
		// Publishes the chosen period in a global so other code can read the current update
		// interval.
		AppConstants.UPDATE_INTERVAL = updateFrequency;
		am.setRepeating(AlarmManager.RTC_WAKEUP, getNextUpdateWeatherTime(),
				updateFrequency, sender);
	}

	/**
	 * 获取下次后台自动定位时间
	 * 
	 * @return
	 */
	private long getNextLocateTime() {
		// The result is the first grid point lastTime + k × period that is not earlier than now.
		// Example: last 10:00, period 30 min, now 11:10 gives intervalnum 2, which is 11:00; that
		// is before now, so k becomes 3 and the alarm is set for 11:30.
		long nextLocateTime = 0;

		long lastTime = mPrefer.getLong("lastLocateTime", 0);
		long updateFrequency = mPrefer.getLong("location_frequency_value",
				1800000L);
		Date nowTime = Calendar.getInstance().getTime();
		Date nextTime = new Date();
		// First run, or after a frequency reset: the alarm is set five minutes ahead and that time
		// becomes the new anchor.
		if (lastTime == 0) {
			nowTime.setTime(nowTime.getTime() + 5 * 60 * 1000);

			LogUtil.d(TAG,"getNextLocateTime()--> 未启动过后台定位服务,立马启动("
							+ nowTime.toLocaleString() + ")");
			mPrefer.edit()
					.putLong("lastLocateTime", nowTime
							.getTime()).commit();
			nextTime.setTime(nowTime.getTime());
		} else {
			// Integer division counts how many whole periods have passed since the anchor.
			int intervalnum = (int) ((nowTime.getTime() - lastTime) / updateFrequency);
			nextTime.setTime((intervalnum * updateFrequency) + lastTime);
			// An exact hit on now is kept, so that grid point fires at once.
			if (nextTime.getTime() >= nowTime.getTime()) {
				LogUtil.d(TAG,"getNextLocateTime()--> 开启后台定位服务，下一次启动时间： "
								+ nextTime.toLocaleString());
			} else {
				nextTime.setTime((++intervalnum * updateFrequency)
						+ lastTime);
				LogUtil.d(TAG,"getNextLocateTime()--> 开启后台定位服务，下一次启动时间： "
								+ nextTime.toLocaleString());
			}
		}
		nextLocateTime = nextTime.getTime();
		return nextLocateTime;
	}

	/**
	 * 获取下次推送通知信息时间
	 * 
	 * @return
	 */
	private long getNextUpdateNoticeTime() {

		// Same grid rule as getNextLocateTime with a fixed one-hour period, anchored at
		// "lastNoticeTime".
		long lastTime = mPrefer.getLong("lastNoticeTime", 0);
		long updateFrequency = 60 * 60 * 1000;
		Date nowTime = Calendar.getInstance().getTime();
		Date nextTime = new Date();
		// With no anchor yet, now is both stored as the anchor and returned, so the first fetch
		// fires at once.
		if (lastTime == 0) {
			LogUtil.d(TAG,"getNextUpdateNoticeTime()-->未获取推送信息，立马启动，启动时间： "
							+ nowTime.toLocaleString());
			mPrefer.edit()
					.putLong("lastNoticeTime", nowTime.getTime())
					.commit();
			nextTime.setTime(nowTime.getTime());
		} else {
			int intervalnum = (int) ((nowTime.getTime() - lastTime) / updateFrequency);
			nextTime.setTime((intervalnum * updateFrequency) + lastTime);
			if (nextTime.getTime() >= nowTime.getTime()) {
				LogUtil.d(TAG,"getNextUpdateNoticeTime()-->获取推送信息，下一次服务启动时间： "
								+ nextTime.toLocaleString());
			} else {
				nextTime.setTime(((++intervalnum) * updateFrequency)
						+ lastTime);
				LogUtil.d(TAG,"getNextUpdateNoticeTime()-->获取推送信息，下一次服务启动时间： "
								+ nextTime.toLocaleString());
			}
		}

		return nextTime.getTime();
	}

	/**
	 * 获取下次自动更新天气信息时间
	 * 
	 * @return
	 */
	private long getNextUpdateWeatherTime() {
		// Same grid rule, anchored at "lastupdateweathertime", with the user's update period
		// (default one hour).
		long nextUpdateTime = 0;
		long lastTime = mPrefer.getLong("lastupdateweathertime", 0);
		long updateFrequency = mPrefer.getLong("update_frequency_value",
				3600000L);
		Date nowTime = Calendar.getInstance().getTime();
		Date nextTime = new Date();
		if (lastTime == 0) {
			// First run returns now, so an update fires at once, but stores now plus ten minutes
			// as the anchor. With a one-hour period, a first run at 09:00 stores 09:10, so later
			// reschedules fall at 10:10, 11:10 and so on.
			nextTime.setTime(nowTime.getTime() + 10 * 60 * 1000);

			LogUtil.d(TAG,"getNextUpdateWeatherTime()-->未更新天气信息 ...立马更新("
							+ nowTime.toLocaleString() + ")，下一次更新时间： "
							+ nextTime.toLocaleString());
			mPrefer.edit()
					.putLong("lastupdateweathertime", nextTime
							.getTime()).commit();
			nextUpdateTime = nowTime.getTime();
		} else {
			// Between the anchor and the next grid point, now - lastTime can be negative; integer
			// division then truncates toward zero, giving 0, so the anchor itself is returned.
			int intervalnum = (int) ((nowTime.getTime() - lastTime) / updateFrequency);

			nextTime.setTime((intervalnum * updateFrequency) + lastTime);
			if (nextTime.getTime() >= nowTime.getTime()) {
				LogUtil.d(TAG,"getNextUpdateWeatherTime()-->更新天气信息，下一次更新时间："
								+ nextTime.toLocaleString());
				nextUpdateTime = nextTime.getTime();
			} else {
				nextTime.setTime(((++intervalnum) * updateFrequency)
						+ lastTime);
				LogUtil.d(TAG,"getNextUpdateWeatherTime()-->更新天气信息，下一次更新时间："
								+ nextTime.toLocaleString());
				nextUpdateTime = nextTime.getTime();
			}
		}

		return nextUpdateTime;
	}
	
	/**
	 * Reports one click on a pushed message to the server, sending the message id together with
	 * the stored user id (empty if none is stored). Runs asynchronously, and the result is only
	 * logged.
	 */
	private void addMessageCount(Context mContext,String messageId){
		// http访问时进行封装
		final HttpRequest request = new HttpRequest();
		final AQueryUtil aQuery = new AQueryUtil(mContext);
		AddMessageCountParser.MyRequestBody body = new AddMessageCountParser.MyRequestBody();
		String userId = mPrefer.getString("userId", "");
		body.setParameter(messageId, userId);

		// ajax访问http
		request.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {		
						if (json != null) {
							LogUtil.d(TAG,"addMessageCount()::callback()-->"
									+ json.toString());
							AddMessageCountParser parser = new AddMessageCountParser(
									json);
							// Only the response code "2000" is treated as success; any other code,
							// or a null JSON body, is logged as a failure.
							if ("2000".equals(parser.getResponse().mHeader.respCode)) {
								LogUtil.d(TAG,"addMessageCount()::callback()-->推送消息点击数累加成功");
							} else {
								LogUtil.d(TAG,"addMessageCount()::callback()-->推送消息点击数累加失败");
							}
						} else {
							LogUtil.d(TAG,"addMessageCount()::callback()-->推送消息点击数累加失败");
						}
					}
				});
	}
}
