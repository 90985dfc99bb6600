/*
 * Routes system broadcasts (boot, shutdown, unlock, connectivity change, time tick) and the app's
 * own action strings to background work. It starts the warning and widget services, records
 * traffic data, refreshes the cached weather for the chosen city and reports notification clicks
 * to a server. Three repeating wake-up alarms are scheduled to fire back into this same receiver
 * with their own actions, which then reach the matching branch of onReceive. Each alarm's first
 * trigger time comes from an anchor timestamp kept in the "nqweather" preferences, so rescheduling
 * keeps the phase of earlier runs. The preferences are loaded at the top of onReceive, and most
 * helpers read them afterwards.
 */
package com.cmcc.nqweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.common.AppConstants;
import com.cmcc.nqweather.common.DBHelper;
import com.cmcc.nqweather.common.FlowDBHelper;
import com.cmcc.nqweather.common.Globals;
import com.cmcc.nqweather.parser.AddMessageCountParser;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.UserStatisticsUtils;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.util.WeatherQueryUtil;
import com.cmcc.nqweather.widget.WidgetService;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.obvalin.mobileframe.common.HttpRequest;
import com.obvalin.mobileframe.util.AQueryUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    /**
     * Preferences file "nqweather", reassigned on every onReceive; the scheduling helpers and
     * updateWeather read it, so it must be set before any of them runs.
     */
    private SharedPreferences mPrefer;
    private final static String TAG = "ScreenBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.e(TAG, "onReceive()--->  Action=" + intent.getAction());
        String action = intent.getAction();
        // Assigned before the action dispatch because every branch that schedules alarms or
        // updates weather reads mPrefer through the helpers.
        mPrefer = context.getSharedPreferences("nqweather", 0);

        // Each branch compares the action by equals on the constant, so a null action falls
        // through to the final else and just starts the widget service.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // 开机启动
            LogUtil.i(TAG, "手机开机...");

            // 后台定时服务--启动通知提醒
            startNotificationService(context);
            // 自动定位服务
            startLocationService(context);
            // 开机时创建流量表
            FlowDBHelper flowDb = new FlowDBHelper(context);
            // The traffic table is created before UserStatisticsUtils saves to it; the helper is
            // closed at once because only the table is needed here.
            flowDb.createTable();
            flowDb.close();
            String netType =
                    UserStatisticsUtils.getInstance(context).getNetType();
            // An empty or null network type is normalised to "" so the boot-time save still runs
            // when there is no connection.
            if (TextUtils.isEmpty(netType)) {
                netType = "";
            }
            UserStatisticsUtils.getInstance(context).saveFlowToDbWhenBootCompleted(netType);
            // 开机显示插件
            startWidgetService(context);
            // 开机显示通知栏
            WeatherNotification mWeatherNotification = new WeatherNotification(context);
            mWeatherNotification.notifyNotification();
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // 手机关机
            LogUtil.i(TAG, "手机关机...");
            // 创建流量表
            FlowDBHelper flowDb = new FlowDBHelper(context);
            flowDb.createTable();
            flowDb.close();
            String netType =
                    UserStatisticsUtils.getInstance(context).getNetType();
            if (TextUtils.isEmpty(netType)) {
                netType = "";
            }
            UserStatisticsUtils.getInstance(context).saveFlowToDbWhenBootCompleted(netType);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁开启服务
            LogUtil.i(TAG, "解锁完成...");

            // 后台定时服务--启动通知提醒
            startNotificationService(context);
            // 自动定位服务
            startLocationService(context);
            // Unlocking reschedules the same alarms as boot, but it neither records traffic nor
            // posts the notification.
            startWidgetService(context);
        } else if ("action_notification_getdata".equals(action)) {
            // 开启通知服务 --> 获取服务器推送信息
            LogUtil.i(TAG, "开始获取推送信息...");
            // The "isLocation" extra tells StartWarningService whether this start comes from the
            // hourly push alarm (false) or from the location alarm (true, see below).
            Intent mIntent = new Intent(context, StartWarningService.class);
            mIntent.putExtra("isLocation", false);
            context.startService(mIntent);
        } else if ("action_update_weather".equals(action)) {
            // 开启通知服务 --> 后台自动更新天气
            updateWeather(context);
        } else if ("action_updateupdatefrequency_change".equals(action)) {
            // 开启通知服务 --> 更新更新频率
            LogUtil.i(TAG, "后台自动更新天气...频率发生改变");
            // Only the weather alarm is rescheduled; it rereads "update_frequency_value", cancels
            // the old alarm and keeps the anchor in "lastupdateweathertime".
            startUpdateWeatherService(context);
        } else if ("action_notificationservice_start".equals(action)) {
            LogUtil.i(TAG, "开启后台推送服务、后台自动更新服务和自动定位服务...");

            // startNotificationService also reschedules the weather update alarm, so all three
            // alarms are set here.
            startNotificationService(context);
            startLocationService(context);
        } else if ("action_locationfrequency_change".equals(action)) {
            // 开启通知服务 --> 更新定位频率
            LogUtil.i(TAG, "后台自动定位...频率发生改变");
            // Resetting the anchor to 0 makes getLocationServiceNextDelayedTime take its
            // first-start path: the first fix comes 5 minutes from now and the new interval is
            // counted from there.
            SharedPreferences.Editor editor = mPrefer.edit();
            editor.putLong("lastlocationtime", 0);
            editor.commit();
            // 启动自动定位
            startLocationService(context);
        } else if ("action_notification_location".equals(action)) {
            LogUtil.i(TAG, "开始自动定位...");
            Date nowTime = Calendar.getInstance().getTime();
            // Each location alarm moves the anchor to the firing time, so a later reschedule
            // counts whole intervals from the most recent fix.
            mPrefer.edit().putLong("lastlocationtime", nowTime.getTime()).commit();
            // 开始定位
            Intent mIntent = new Intent(context, StartWarningService.class);
            mIntent.putExtra("isLocation", true);
            context.startService(mIntent);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // 网络状态改变则流量入库
            String netType = UserStatisticsUtils.getInstance(context).getNetType();
            LogUtil.i(TAG, "网络状态已经改变..." + netType);
            // Unlike boot and shutdown, nothing is saved when there is no network type, and
            // saveFlowToDb is used rather than the boot-time variant.
            if (!TextUtils.isEmpty(netType)) {
                FlowDBHelper flowDb = new FlowDBHelper(context);
                flowDb.createTable();
                flowDb.close();
                UserStatisticsUtils.getInstance(context).saveFlowToDb(netType);
            }

        } else if ("action_send_sms_success".equals(action)) {
            LogUtil.i(TAG, "分享成功...");
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        } else if ("action_click_notification".equals(action)) {
            // 点击通知栏跳转和统计
            try {
                String messageId = intent.getStringExtra("messageId");
                // realIntent is the Intent packed into the notification; a missing extra gives
                // null and nothing is launched or counted.
                Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
                LogUtil.i(TAG, "点击通知栏...messageId：" + messageId);
                // The click is counted only after a launch passes isLaunchable; any exception from
                // the extras or startActivity is caught and logged so the receiver does not crash.
                if (realIntent != null && isLaunchable(context, realIntent)) {
                    context.startActivity(realIntent);
                    addMessageCount(context, messageId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("action_start_widget_service".equals(action)) {
            LogUtil.i(TAG, "启动插件服务，来源于广播...");
            startWidgetService(context);

        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            LogUtil.i(TAG, "时间发生变化，启动插件服务...");
            startWidgetService(context);
        } else {
            LogUtil.i(TAG, "启动插件服务...");
            startWidgetService(context);
        }
    }

    /**
     * 通知栏跳转目标只能是本应用的界面或其他应用公开的界面，且不转授URI权限
     */
    private boolean isLaunchable(Context context, Intent target) {
        // Clears both URI-grant flags in place on the target, so the Intent passed to
        // startActivity cannot pass read or write URI permission along.
        target.setFlags(target.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // Resolves with no flags; a null result means no activity matches, and the caller then
        // skips both the launch and the count.
        ActivityInfo info = target.resolveActivityInfo(context.getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        // Allows a target in this app's own package even if it is not exported; a target in
        // another package must be marked exported.
        return context.getPackageName().equals(info.packageName) || info.exported;
    }

    /**
     * 开启定时刷新widget的service
     */
    private void startWidgetService(final Context context) {
        // Sets the static flag on WidgetService before starting it, so the service sees the screen
        // as on. FLAG_ACTIVITY_NEW_TASK only affects activity launches.
        WidgetService.sIsScreenOn = true;
        Intent it = new Intent(context, WidgetService.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(it);
    }

    /**
     * 更新天气
     */
    private void updateWeather(final Context context) {
        Calendar.getInstance().getTime();
        LogUtil.i(TAG, "后台自动更新天气...");

        // The city comes from preferences and is written into Globals.sCurrentCity, which the
        // callback, the widgets and the refresh broadcast then read.
        WeatherQueryUtil wqt = new WeatherQueryUtil(context);
        // 从配置中得到当前所选城市
        Globals.sCurrentCity = mPrefer.getString("currentCity", "");
        // 如果没有保存当前城市，则说明还没选择城市
        if (TextUtils.isEmpty(Globals.sCurrentCity)) {
            LogUtil.i(TAG, "后台自动更新天气... 暂无选择城市 ");
        } else {
            // The listener does the follow-up work once WeatherQueryUtil reports; on failure only
            // a log line is written and the widgets and notification keep their previous data.
            wqt.updateWeather(Globals.sCurrentCity, new WeatherQueryUtil.OnUpdateWeatherListener() {

                @Override
                public void onUpdateFinished(boolean isSuccess) {
                    if (isSuccess) {
                        LogUtil.i(TAG, "后台自动更新天气...成功。。。刷新widget");
                        // 更新成功，刷新weather界面和widget
                        if (Globals.sCurrentCity.length() != 0) {
                            // Reads the row for the current city whose day column holds the today
                            // label; with no such row, the cached widget values stay unchanged but
                            // the widgets are still refreshed.
                            DBHelper db = new DBHelper(context);
                            Cursor c =
                                    db.query("weather", DBHelper.WEATHER_PROJECTION,
                                            "regionName=? and day=?",
                                            new String[] {
                                                    Globals.sCurrentCity, "今天"
                                            }, null);
                            // Fields are read by column name, so getColumnIndex returns -1 if
                            // DBHelper.WEATHER_PROJECTION lacks one of these columns.
                            if (c.moveToFirst()) {
                                Globals.sWidget_lowTemp =
                                        c.getString(c.getColumnIndex("lowTemp"));
                                Globals.sWidget_highTemp =
                                        c.getString(c.getColumnIndex("highTemp"));
                                Globals.sWidget_weather =
                                        c.getString(c.getColumnIndex("rtweather"));
                                Globals.sWidget_weatherSign =
                                        c.getString(c.getColumnIndex("weatherSign"));
                                Globals.sWidget_curTemp =
                                        c.getString(c.getColumnIndex("currentTemp"));

                                // Copies the five values into the same "nqweather" file under
                                // widget_* keys, so they outlive the static Globals fields when
                                // the process is restarted.
                                SharedPreferences sp =
                                        context.getSharedPreferences("nqweather", 0);
                                final SharedPreferences.Editor editor = sp.edit();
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
                                editor.commit();
                            }
                            c.close();
                            db.close();
                        }
                        // 刷新所有的widget天气
                        WidgetUtil.refreshWidget4x1(context,false);
                        // Called with false, like the other three sizes; all four widget sizes are
                        // redrawn after each successful update.
                        WidgetUtil.refreshWidget4x2(context,false);
                        WidgetUtil.refreshWidget5x1(context,false);
                        WidgetUtil.refreshWidget5x2(context,false);
                        LogUtil.i(TAG, "后台自动更新天气...成功。。。刷新通知栏天气");
                        // 刷新通知栏
                        WeatherNotification mWeatherNotification = new WeatherNotification(context);
                        mWeatherNotification.notifyNotification();
                        LogUtil.i(TAG, "后台自动更新天气...成功。。。发送刷新界面广播");
                        // 发送刷新界面的广播
                        Intent mIntent = new Intent();
                        // The broadcast carries the updated city name so that screens listening
                        // for "action_update_weatherui" can reload it.
                        mIntent.putExtra("cityName", Globals.sCurrentCity);
                        mIntent.setAction("action_update_weatherui");
                        context.sendBroadcast(mIntent);
                    } else {
                        // 更新失败
                        LogUtil.i(TAG, "后台自动更新天气...失败");
                    }
                }
            });
        }
    }

    /**
     * 开启后台自动定位服务
     */
    private void startLocationService(Context context) {

        // The alarm targets this receiver with the location action. The three schedulers share
        // request code 0, but their actions differ, so each gets its own PendingIntent.
        Intent intent = new Intent();
        intent.setAction("action_notification_location");
        intent.setClass(context, ScreenBroadcastReceiver.class);
        PendingIntent sender =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first removes any earlier alarm for this PendingIntent. FLAG_UPDATE_CURRENT
        // keeps the same PendingIntent object for the new alarm.
        alarm.cancel(sender);

        long locationFrequency =
                (mPrefer.getLong("location_frequency_value", 1800000L));
        // A stored frequency of 0 turns auto-location off. It also keeps
        // getLocationServiceNextDelayedTime from dividing by zero, because that method runs only
        // on this branch.
        if (locationFrequency != 0) {
            LogUtil.i(TAG, "后台定位服务  ...开启。。。自动定位频率： "
                    + mPrefer.getString("location_frequency_key", "30分钟"));
            // 开始设置服务
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    getLocationServiceNextDelayedTime(), locationFrequency, sender);
        } else {
            LogUtil.i(TAG, "后台定位服务...： 关闭");
            // 取消启动自动定位
            alarm.cancel(sender);
        }

    }

    /**
     * 开启后台通知推送服务
     */
    private void startNotificationService(Context context) {
        // Push polling uses a fixed one-hour period (3600000 ms) that cannot be changed in
        // preferences, with its anchor in "lastNoticetime".
        Intent intent = new Intent();
        intent.setAction("action_notification_getdata");
        intent.setClass(context, ScreenBroadcastReceiver.class);
        PendingIntent sender =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
        // RTC_WAKEUP uses wall-clock time, so the trigger returned by the helper is an absolute
        // epoch time in milliseconds, not a delay.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, getNotificationServiceNextDelayedTime(),
                3600000L, sender);

        // 后台更新天气
        startUpdateWeatherService(context);
    }

    /**
     * 开启后台更新天气服务
     */
    private void startUpdateWeatherService(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_update_weather");
        intent.setClass(context, ScreenBroadcastReceiver.class);
        PendingIntent sender =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);

        // The default 3600000 ms applies when no frequency was saved. The value is also copied
        // into AppConstants.UPDATE_INTERVAL for other code to read.
        long updateFrequency =
                (mPrefer.getLong("update_frequency_value", 3600000L));
        AppConstants.UPDATE_INTERVAL = updateFrequency;
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, getUpdateWeatherServiceNextDelayedTime(),
                updateFrequency, sender);
    }

    /**
     * 得到下一次服务开启时间--后台定位
     */
    private long getLocationServiceNextDelayedTime() {
        // Returns the next absolute trigger time on the grid anchor + k × frequency that is not in
        // the past; with no anchor it sets one 5 minutes ahead and returns it.
        Date nowTime = Calendar.getInstance().getTime();
        // 得到第一次启动时间
        long firstTime = mPrefer.getLong("lastlocationtime", 0);
        long updateFrequency = mPrefer.getLong("location_frequency_value", 1800000L);
        Date nextTime = new Date();
        // An anchor of 0 means never scheduled or just reset by a frequency change; the future
        // anchor is saved so that later calls before it passes return that same time.
        if (firstTime == 0) {
            nowTime.setTime(nowTime.getTime() + 300000);// 五分钟之后开启
            LogUtil.i(TAG, "开启后台定位服务  ...服务未启动过 ...立马启动  启动时间："
                    + nowTime.toLocaleString());
            mPrefer.edit().putLong("lastlocationtime", nowTime.getTime()).commit();
            return nowTime.getTime();
        } else {
            // 得到目前到第一次启动时间经过多少次间隔时间
            int interval = (int) ((nowTime.getTime() - firstTime) / updateFrequency);

            // Example: anchor 1,000,000, frequency 1,800,000, now 5,000,000 gives interval 2 and
            // 4,600,000. That is before now, so the next branch returns 6,400,000. An anchor still
            // in the future gives interval 0 and returns the anchor itself.
            nextTime.setTime(interval * updateFrequency + firstTime);
            if (firstTime > nowTime.getTime()) {
                LogUtil.i(TAG, "开启后台定位服务  ...服务未启动过 ...第一次启动时间： "
                        + new Date(firstTime).toLocaleString());
            } else {
                LogUtil.i(TAG, "开启后台定位服务  ...服务启动过 ...第一次启动时间： "
                        + new Date(firstTime).toLocaleString());
            }

            // 下次启动时间不能在当前时间之前
            if (nextTime.getTime() >= nowTime.getTime()) {
                LogUtil.i(TAG,
                        "开启后台定位服务  ...下一次服务启动时间： " + nextTime.toLocaleString());
                return nextTime.getTime();
            } else {
                // Moves to the next grid point; it is only reached when the truncated interval
                // landed on a time before now.
                nextTime.setTime((interval + 1) * updateFrequency + firstTime);
                LogUtil.i(TAG,
                        "开启后台定位服务  ...下一次服务启动时间： " + nextTime.toLocaleString());
                return nextTime.getTime();
            }
        }
    }

    /**
     * 得到下一次服务开启时间--通知栏推送
     */
    private long getNotificationServiceNextDelayedTime() {
        // Works like the location version, but the period is fixed at one hour and a missing
        // anchor triggers at once rather than after a delay.
        long firstTime = mPrefer.getLong("lastNoticetime", 0);
        long updateFrequency = 3600000L;
        Date nowTime = Calendar.getInstance().getTime();
        Date nextTime = new Date();

        // On the first run the current time is both saved as the anchor and returned, so the first
        // poll fires immediately and later ones follow hourly from then.
        if (firstTime == 0) {
            LogUtil.i(TAG, "开启后台推送服务  ...服务未启动过 ...立马启动  启动时间： " + nowTime.toLocaleString());
            mPrefer.edit().putLong("lastNoticetime", nowTime.getTime()).commit();
            return nowTime.getTime();

        } else {
            // 得到目前到第一次启动时间经过多少次间隔时间
            int interval = (int) ((nowTime.getTime() - firstTime) / updateFrequency);

            // Example: anchor 0 + 1 ms ago would give interval 0 and a time in the past, so the
            // else branch returns anchor + 3,600,000, one hour after the anchor.
            nextTime.setTime(interval * updateFrequency + firstTime);
            if (firstTime > nowTime.getTime()) {
                LogUtil.i(TAG, "开启后台推送服务 ...服务未启动过 ...第一次启动时间： "
                        + new Date(firstTime).toLocaleString());
            } else {
                LogUtil.i(TAG, "开启后台推送服务  ...服务启动过 ...第一次启动时间： "
                        + new Date(firstTime).toLocaleString());
            }

            // 下次启动时间不能在当前时间之前
            if (nextTime.getTime() >= nowTime.getTime()) {
                LogUtil.i(TAG,
                        "开启后台推送服务  ...下一次服务启动时间： " + nextTime.toLocaleString());
                return nextTime.getTime();
            } else {
                // The result is never before now, so setRepeating gets a future first trigger
                // whenever the anchor is older than one period.
                nextTime.setTime((interval + 1) * updateFrequency + firstTime);
                LogUtil.i(TAG,
                        "开启后台推送服务  ...下一次服务启动时间： " + nextTime.toLocaleString());
                return nextTime.getTime();
            }
        }
    }

    /**
     * 得到下一次服务开启时间--自动更新天气
     */
    private long getUpdateWeatherServiceNextDelayedTime() {
        // Uses the preference frequency and the anchor "lastupdateweathertime"; a missing anchor
        // is set 10 minutes (600000 ms) ahead, saved and returned.
        Date nowTime = Calendar.getInstance().getTime();
        long firstTime = mPrefer.getLong("lastupdateweathertime", 0);
        long updateFrequency = mPrefer.getLong("update_frequency_value", 3600000L);
        Date nextTime = new Date();
        // The anchor is written only on this path; nothing in this receiver moves it when an
        // update runs, so later schedules stay on the grid from this first time.
        if (firstTime == 0) {
            nowTime.setTime(nowTime.getTime() + 600000);// 十分钟之后开启
            LogUtil.i(TAG, "开启后台更新天气服务   ...服务未启动过 ...立马启动  启动时间： "
                    + nowTime.toLocaleString() + "...下一次服务启动时间： "
                    + nextTime.toLocaleString());
            mPrefer.edit().putLong("lastupdateweathertime", nowTime.getTime())
                    .commit();
            return nowTime.getTime();

        } else {
            // 得到目前到第一次启动时间经过多少次间隔时间
            int interval = (int) ((nowTime.getTime() - firstTime) / updateFrequency);

            // Same grid rule as the location version: with anchor A and frequency F, the result is
            // the smallest A + k×F that is at or after now, or A itself if A is still ahead.
            nextTime.setTime(interval * updateFrequency + firstTime);
            if (firstTime > nowTime.getTime()) {
                LogUtil.i(TAG, "开启后台更新天气服务  ...服务未启动过 ...第一次启动时间： "
                        + new Date(firstTime).toLocaleString());
            } else {
                LogUtil.i(TAG, "开启后台更新天气服务  ...服务启动过 ...第一次启动时间： "
                        + new Date(firstTime).toLocaleString());
            }

            // 下次启动时间不能在当前时间之前
            if (nextTime.getTime() >= nowTime.getTime()) {
                LogUtil.i(TAG,
                        "开启后台更新天气服务  ...下一次服务启动时间： " + nextTime.toLocaleString());
                return nextTime.getTime();
            } else {
                nextTime.setTime((interval + 1) * updateFrequency + firstTime);
                LogUtil.i(TAG,
                        "开启后台更新天气服务  ...下一次服务启动时间： " + nextTime.toLocaleString());
                return nextTime.getTime();
            }
        }
    }

    /**
     * 点击通知栏条数统计
     */
    private void addMessageCount(final Context mContext, String messageId) {

        // Sends the clicked message id with the stored "userId" ("" if none was saved) as a JSON
        // request. The result is handled in the AjaxCallback.
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(mContext);

        // The request body is built by AddMessageCountParser.MyRequestBody from the message id and
        // user id; the message id may be null if the notification carried none.
        AddMessageCountParser.MyRequestBody body = new AddMessageCountParser.MyRequestBody();
        String userId = mPrefer.getString("userId", "");
        body.setParameter(messageId, userId);

        String url = "http://203.0.113.10:8660/service";
        // excuteJson takes the URL, body and AQueryUtil instance; the reply arrives in callback
        // with a null object when no JSON was received.
        request.excuteJson(url, body, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A non-null reply is parsed so its header response code can be checked.
                if (null != object) {
                    AddMessageCountParser addMessageCountParser = new AddMessageCountParser(object);
                    if ("2000"
                            .equals(addMessageCountParser.getResponse().mHeader.respCode)) {
                    }
                }
            }
        });

    }

}
