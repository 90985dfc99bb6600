/*
 * Runs background jobs each time the service is started with an intent: with "isLocation" set it
 * only broadcasts a locate action; otherwise it queries the server for pushes for the current
 * city, queries warnings for every distinct care region, sends flow statistics and, during hour
 * 22, fetches the loading-image config. Current-city results are written into the "weather" and
 * "warning" tables, then shown as status-bar notifications. Care-region results are only shown as
 * notifications. The "nqweather" preferences are shared state: each region's "lastQueryAlertTime"
 * is sent with every query and is advanced by saveMaxWarningPublishTime whenever warnings are
 * shown. All network calls are asynchronous, so onStartCommand returns before any callback runs.
 */
package com.cmcc.nqweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.common.DBHelper;
import com.cmcc.nqweather.common.Globals;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.FindLoadingParser;
import com.cmcc.nqweather.parser.NotificationParser;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.UserStatisticsUtils;
import com.obvalin.mobileframe.common.HttpRequest;
import com.obvalin.mobileframe.util.AQueryUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 后台启动 从服务器获取 推送预警信息后写入DB Notification通知栏
 * 
 */
public class StartWarningService extends Service {
    private static final String TAG = "StartWarningService";

    private Context mContext;
    private NotificationManager mNotificationManager;
    private SharedPreferences mPrefer;
    /**
     * Written only by saveMaxWarningPublishTime, which stores the newest warning publicDate it
     * finds and then persists it under the region's key.
     */
    private String mLastQueryAlertTime; // 记录上次的更新时间
    /**
     * Set by getType only while the hour falls inside the today or tomorrow reminder window;
     * outside both it keeps its previous value. It is sent as "0" when true and "1" when false.
     */
    private boolean isToday = true; // 是否是今天

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "后台服务 ... onCreate");
        mContext = this;
        // The care-region path opens this same preferences file again, so both paths read and
        // write the same keys.
        mPrefer = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent, and in that
        // case none of the jobs run.
        if (intent != null) {
            boolean isLocation = intent.getBooleanExtra("isLocation", false);
            LogUtil.i(TAG, "后台服务启动时间： " + Calendar.getInstance().getTime().toLocaleString() + " isLocation:"
                    + isLocation);

            // The extra defaults to false, so a plain start runs the fetch jobs rather than the
            // locate broadcast.
            if (!isLocation) {
                // 获取预警信息
                LogUtil.i(TAG, "后台获取推送信息...");
                // Each fetch only queues a request; its results are handled later in callbacks, so
                // the later steps do not wait for it.
                getNotificationDataFromServer();

                // 获取关怀地区预警信息
                getWarningPushMessage();

                // 发送流量统计信息
                LogUtil.i(TAG, "后台发送流量统计信息...");
                UserStatisticsUtils utils = UserStatisticsUtils.getInstance(getApplicationContext());
                utils.sendFlowInfo();

                // 获取启动图
                LogUtil.i(TAG, "后台获取启动图...");
                getLoadingImg();

            } else {
                // 定位城市
                LogUtil.i(TAG, "后台定位城市...");
                // Only the broadcast is sent here; location handling happens in whatever component
                // receives "action_start_locate".
                Intent mIntent = new Intent();
                mIntent.putExtra("isReflashWeather", true);
                mIntent.setAction("action_start_locate");
                sendBroadcast(mIntent);
            }
        }
        // Asks the system to recreate the service after it is killed; see the null-intent check
        // above.
        return START_STICKY;
    }

    /**
     * 从sharepreference里取当前城市，向服务器获取推送信息
     */
    private void getNotificationDataFromServer() {
        // An empty city means no current-city query is made at all.
        String regionName = mPrefer.getString("currentCity", "");
        LogUtil.e(TAG, "getNotificationDataFromServer()--> regionName=" + regionName);
        String userId = mPrefer.getString("userId", "");
        if (!regionName.equals("")) {
            // "0" 预警信息，"1,2,3,6" 天气提示类信息
            String type = getType();
            // The result is empty when the warning switch is off and the hour is outside both
            // reminder windows.
            if (type.equals("")) {
                LogUtil.i(TAG, "后台获取推送信息...... 通知开关关闭 ");
            } else {
                // The key is the region name followed by "lastQueryAlertTime", so each region
                // tracks its own value; it is empty before the first warning has been saved.
                String lastQueryAlertTime = mPrefer.getString(regionName + "lastQueryAlertTime", ""); // 获取上次更新时间
                LogUtil.i(TAG, "后台获取推送信息... ... 查询城市: " + regionName + "  最后查询时间: " + lastQueryAlertTime);
                HttpRequest request = new HttpRequest();
                NotificationParser.MyRequestBody body = new NotificationParser.MyRequestBody();
                // Every "L" character is removed from the region name before it is sent; the last
                // argument is "0" for the today window and "1" otherwise.
                body.setParameter(regionName.replace("L", ""), userId, lastQueryAlertTime, type, isToday ? "0" : "1");
                AQueryUtil mAq = new AQueryUtil(mContext);
                request.excuteJson("http://203.0.113.1:8660/service", body, mAq, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject response, AjaxStatus status) {
                        if (response != null) {
                            NotificationParser paser = new NotificationParser(response);
                            // A response counts only when respCode is "2000", the body is non-null
                            // and its data is non-null; the checks short-circuit, so the casts
                            // never run on a null body.
                            if ("2000".equals(paser.getResponse().mHeader.respCode)
                                    && paser.getResponse().mBody != null
                                    && ((NotificationParser.ResultDataObject) paser.getResponse().mBody).data != null) {
                                if (((NotificationParser.ResultDataObject) paser.getResponse().mBody).data == null) {
                                    LogUtil.i(TAG, "后台获取推送信息... ... 查询结果: 暂无预警信息");
                                } else {
                                    WeatherObject weatherObject = ((NotificationParser.ResultDataObject) paser
                                            .getResponse().mBody).data;
                                    // Nothing is stored or shown unless at least one list has
                                    // entries.
                                    if (weatherObject.warningList.size() != 0
                                            || weatherObject.notificationList.size() != 0) {
                                        LogUtil.i(TAG, "后台获取推送信息... ... 查询结果: 获取到天气预警数据  "
                                                + weatherObject.warningList.size() + " 条  获取到天气提示数据  "
                                                + weatherObject.notificationList.size() + " 条");
                                        // The database write runs first; it returns early when the
                                        // weather text is empty, but notifications are still
                                        // posted after it.
                                        inserDataToDB(weatherObject, regionName);
                                        setNotification(regionName, weatherObject);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the distinct care regions and their display names, then starts one warning query
     * per region, with notification IDs starting at 5.
     */
    private void getWarningPushMessage() {
        // 求出不重复的关怀地区
        List<String> careList = new ArrayList<String>();
        DBHelper dbHelper = new DBHelper(this);
        StringBuilder sb = new StringBuilder();
        // Ordering by region keeps the rows for one region next to each other, so the "、" joins
        // below group the names of one region together.
        Cursor cursor = dbHelper.query("weather_care", DBHelper.WEATHER_CARE_PROJECTION, null, null, "region");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String region = cursor.getString(cursor.getColumnIndex("region"));
                String name = cursor.getString(cursor.getColumnIndex("displayName"));
                // Each new region opens a "|" segment and each further row for that region adds
                // its name with "、". Example: rows (A,n1), (A,n2), (B,n3) build "|n1、n2|n3". A
                // blank name becomes a single space, so every region still has a segment.
                if (!careList.contains(region)) {
                    careList.add(region);
                    // 名称用分隔符拼接
                    sb.append("|").append(StringUtil.isNotEmpty(name) ? name : " ");
                } else {
                    sb.append("、").append(StringUtil.isNotEmpty(name) ? name : " ");
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();

        SharedPreferences sp = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 获取自选地区的名称
        String userId = mPrefer.getString("userId", "");
        String[] nameStr = null;
        for (int i = 0; i < careList.size(); i++) {
            if (i == 0) {
                // Dropping the leading "|" and splitting gives one segment per region in careList
                // order; in the example this is ["n1、n2", "n3"], so nameStr[i] pairs with
                // careList.get(i).
                nameStr = sb.toString().substring(1).split("\\|");
            }
            String careCity = careList.get(i);
            // Removing spaces strips the blank-name placeholders, along with any spaces inside
            // real names. The first region gets ID 5 and the second gets 6.
            getCareRegionWarningMsg(i + 5, userId, careCity, nameStr[i].replaceAll(" ", ""));

            // 记录关怀地区与通知ID
            editor.putInt(careCity + "NotifyId", i + 5);
        }
        // A single commit saves all the region IDs from the loop.
        editor.commit();
    }

    /**
     * 获取指定区域　预警信息
     * 
     * @param id
     *            推送ID
     * @param userId
     *            用户ID
     * @param regionName
     *            地区名
     * @param displayName
     *            展示地区名
     */
    private void getCareRegionWarningMsg(int id, String userId, final String regionName, final String displayName) {
        // Queries only warnings (type "0") for the today window ("0"), using the same per-region
        // "lastQueryAlertTime" key as the current-city query, so the two paths advance each
        // other's query time.
        LogUtil.e(TAG, "获取关怀地区 【" + regionName + "】 预警信息......");
        // 获取上次更新时间
        final String lastQueryAlertTime = mPrefer.getString(regionName + "lastQueryAlertTime", "");

        HttpRequest request = new HttpRequest();
        NotificationParser.MyRequestBody body = new NotificationParser.MyRequestBody();
        body.setParameter(regionName.replace("L", ""), userId, lastQueryAlertTime, "0", "0");
        AQueryUtil mAq = new AQueryUtil(mContext);

        // Copied to a final local so the anonymous callback can capture it; the same value becomes
        // the notification ID and the PendingIntent request code.
        final int requestCode = id;
        request.excuteJson("http://203.0.113.1:8660/service", body, mAq, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                if (response != null) {
                    NotificationParser paser = new NotificationParser(response);
                    // Same acceptance test as the current-city query: respCode "2000" with a
                    // non-null body and data.
                    if ("2000".equals(paser.getResponse().mHeader.respCode)
                            && paser.getResponse().mBody != null
                            && ((NotificationParser.ResultDataObject) paser.getResponse().mBody).data != null) {
                        if (((NotificationParser.ResultDataObject) paser.getResponse().mBody).data == null) {
                            LogUtil.e(TAG, "getCareRegionWarningMsg()--> 暂无预警信息");
                        } else {
                            WeatherObject weatherObject = ((NotificationParser.ResultDataObject) paser
                                    .getResponse().mBody).data;
                            // Results are passed straight to the notification step; care-region
                            // data is never written to the database.
                            if (weatherObject.warningList.size() != 0 || weatherObject.notificationList.size() != 0) {
                                setWariningNotification(requestCode, regionName, displayName, weatherObject);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 生成预警Notification
     * 
     * @param requestCode
     *            ID
     * @param tempRegionName
     *            地区
     * @param careName
     *            显示名
     * @param weatherObject
     *            预警数据
     */
    private void setWariningNotification(int requestCode, String tempRegionName, String careName,
            WeatherObject weatherObject) {
        // Any existing notification for this region's ID is cancelled first. The region's query
        // time is then advanced. A new notification is posted only when warningList has entries,
        // so a response with only tips clears the old notification and shows nothing.
        LogUtil.e(TAG, "设置关怀地区预警通知栏 【" + tempRegionName + "】 地区预警信息");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(requestCode);

        // Saving the newest publish time first means the next query for this region sends that
        // time.
        saveMaxWarningPublishTime(tempRegionName, weatherObject.warningList);

        long when = System.currentTimeMillis();
        // Builds the display name from the formatted title city name with every "L" removed.
        String regionName = StringUtil.FormatTitleCityName(tempRegionName).replace("L", "");

        Notification n = new Notification();
        n.icon = R.drawable.ic_launcher;
        n.when = when;

        // 设置在通知栏显示内容 状态栏内容
        n.tickerText = "关怀提醒";
        // 震动提醒
        n.defaults = Notification.DEFAULT_VIBRATE;
        // Tapping the notification removes it.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // 设置通知内容
        RemoteViews cv = new RemoteViews(getPackageName(), R.layout.notification);
        cv.setImageViewResource(R.id.ivIcon_notification, R.drawable.ic_launcher);
        cv.setTextViewText(R.id.tvTitle_notification, "关怀提醒");
        String notificatonTime = DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm");
        cv.setTextViewText(R.id.tvTime_notification, notificatonTime);

        if (weatherObject.warningList.size() != 0) {
            if (weatherObject.warningList.size() == 1) {
                // One warning gives "<region>有<summary>,赶快向<careName>发起关怀吧！", where summary is the
                // part of the title after "发布".
                String title = weatherObject.warningList.get(0).title;
                String msgTitle = warningSummary(title);
                cv.setTextViewText(R.id.tvSummary_notification, regionName + "有" + msgTitle + "," + "赶快向" + careName
                        + "发起关怀吧！");
            } else if (weatherObject.warningList.size() > 1) {
                StringBuilder sb = new StringBuilder();
                // Summaries are each prefixed with a space, and substring(1) drops the first one.
                // Example: summaries "x" and "y" give "x y".
                for (int i = 0; i < weatherObject.warningList.size(); i++) {
                    String title = weatherObject.warningList.get(i).title;
                    sb.append(" ").append(warningSummary(title));
                }
                cv.setTextViewText(R.id.tvSummary_notification, regionName + "有" + sb.toString().substring(1) + ","
                        + "赶快向" + careName + "发起关怀吧！");
            }

            n.contentView = cv;

            // 点击打开关怀页面
            Intent intent = new Intent(this, WeatherCareActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("currentCity", tempRegionName);
            // Using the notification ID as the request code keeps each region's PendingIntent
            // distinct. FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same
            // code.
            PendingIntent pi = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.contentIntent = pi;
            mNotificationManager.notify(requestCode, n);
        }
    }

    /**
     * 根据设置界面天气提醒时间来封装请求参数
     * 
     * @return
     */
    private String getType() {
        // Builds the comma-separated type list for the request: "0" when the warning switch is on
        // (it defaults to on), plus "1,2,3,6" when the current hour falls in a reminder window.
        StringBuffer type = new StringBuffer();

        boolean isWarningNotification = mPrefer.getBoolean("isWarningNotification", true);
        if (isWarningNotification) {
            if (type.length() == 0) {
                type.append(0);
            }
        }

        // Settings are stored as "H:MM" or "不提示"; only the hour before ":" is used.
        String todayWeatherChange = mPrefer.getString("todayWeatherChange", "7:00");
        String tomorrowWeatherChange = mPrefer.getString("tomorrowWeatherChange", "19:00");

        int todayStartHour = 0;
        int tomorrowStartHour = 0;
        // Hour 0 stands for "不提示", and the window checks below treat 0 as off.
        if (todayWeatherChange.equals("不提示")) {
            todayStartHour = 0;
        } else {
            todayStartHour = Integer.parseInt(todayWeatherChange.split(":")[0]);
        }

        if (tomorrowWeatherChange.equals("不提示")) {
            tomorrowStartHour = 0;
        } else {
            tomorrowStartHour = Integer.parseInt(tomorrowWeatherChange.split(":")[0]);
        }

        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        LogUtil.i(TAG, "后台获取推送信息... ...nowTime：" + nowHour + " ...todayStartHour：" + todayStartHour
                + " ...tomorrowStartHour：" + tomorrowStartHour);
        // A window covers the start hour through two hours later, inclusive. Example: today "7:00"
        // at hour 8 gives 7 ≤ 8 ≤ 9, so isToday is true and the result is "0,1,2,3,6". The today
        // window is checked first, so it wins when the windows overlap.
        if (todayStartHour != 0 && nowHour >= todayStartHour && nowHour <= todayStartHour + 2) {
            // 今日有效时间 比如 提醒时间为6:00 有效时间为6:00-8:00
            isToday = true;
            if (type.length() == 0) {
                type.append("1,2,3,6");
            } else {
                type.append(",1,2,3,6");
            }
        } else if (tomorrowStartHour != 0 && nowHour >= tomorrowStartHour && nowHour <= tomorrowStartHour + 2) {
            isToday = false;
            if (type.length() == 0) {
                type.append("1,2,3,6");
            } else {
                type.append(",1,2,3,6");
            }
        }

        return type.toString();
    }

    /**
     * 将数据更新入库
     * 
     * @param weather
     * @param regionName
     */
    private void inserDataToDB(WeatherObject weather, String regionName) {
        // When the weather text is null or empty, neither the weather row nor any warning rows are
        // written.
        if (weather.weather == null || weather.weather.equals(""))
            return;

        LogUtil.i(TAG, "后台获取推送信息... 将数据更新入数据库 ...  ");
        // Stored as a decimal string of epoch milliseconds.
        long updateTime = System.currentTimeMillis();
        DBHelper db = new DBHelper(mContext);
        long weatherId = 0;
        ContentValues cv = new ContentValues();
        // weather表写入数据
        cv.put("airAqi", weather.airAqi);
        cv.put("airQuality", weather.airQuality);
        cv.put("airQualityDesc", weather.airQualityDesc);
        cv.put("currentTemp", weather.currentTemp);
        cv.put("forcastDate", weather.forcastDate);
        cv.put("highTemp", weather.highTemp);
        cv.put("humidity", weather.humidity);
        cv.put("lowTemp", weather.lowTemp);
        cv.put("lunar", weather.lunar);
        cv.put("pm", weather.pm25);
        cv.put("publishTime", weather.publishDate);
        cv.put("regionName", regionName);
        cv.put("relativeHumidity", weather.relativeHumidity);
        cv.put("temperature", weather.temperature);
        cv.put("weather", weather.weather);
        cv.put("weatherSign", weather.weatherSign);
        cv.put("windDirection", weather.windDirection);
        cv.put("windPower", weather.windPower);
        cv.put("updateTime", updateTime + "");
        // 实况天气
        cv.put("rtweather", weather.rtweather);
        cv.put("co", weather.co);
        cv.put("no2", weather.no2);
        cv.put("so2", weather.so2);
        cv.put("o3", weather.o3);
        cv.put("pm10", weather.pm10);
        cv.put("rtWindDirection", weather.rtWindDirection);
        cv.put("rtWindPower", weather.rtWindPower);
        cv.put("rtRelativeHumidity", weather.rtRelativeHumidity);
        // The day value is fixed, so each region keeps a single "today" row that this method
        // updates in place.
        cv.put("day", "今天");

        // 先查询，查询到数据了就更新，没有就添加
        Cursor cursor = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
                new String[] { regionName, "今天" }, "forcastDate");
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                weatherId = cursor.getInt(cursor.getColumnIndex("_id"));
                // 更新查询
                db.update("weather", cv, "_id=?", new String[] { String.valueOf(weatherId) });
            }
        } else {
            // 新增
            weatherId = db.insert("weather", cv);
        }
        if (cursor != null) {
            cursor.close();
        }

        // 写入warning
        db.delete("warning", "regionName=?", new String[] { regionName });
        for (int i = 0; i < weather.warningList.size(); i++) {
            // The same ContentValues is reused, so it must be cleared each time or weather columns
            // would leak into warning rows.
            cv.clear();
            WarningObject warningObj = weather.warningList.get(i);
            cv.put("title", warningObj.title);
            cv.put("publicDate", warningObj.publicDate);
            cv.put("alertDetail", warningObj.alertDetail);
            cv.put("alertLevelType", warningObj.alertLevelType);
            // Links each warning to the weather row found or inserted above.
            cv.put("weather_id", weatherId);
            cv.put("regionName", regionName);
            db.insert("warning", cv);
        }
        db.close();
    }

    private String warningSummary(String title) {
        // Returns the text after the first "发布", which is two characters long, or the whole title
        // when it is absent. Example: "甲发布乙" gives "乙".
        int index = title.indexOf("发布");
        return index < 0 ? title : title.substring(index + 2);
    }

    /**
     * 求出最大的预警发布时间
     * 
     * @param regionName
     * @param warningList
     */
    private void saveMaxWarningPublishTime(String regionName, ArrayList<WarningObject> warningList) {
        LogUtil.i(TAG, "后台获取推送信息... 获取最大的预警发布时间并且保存到本地 ...  ");
        // An empty list leaves the stored query time unchanged.
        if (warningList.isEmpty()) {
            return;
        }
        long tempDate = 0;
        // Keeps the publicDate with the largest parsed time. The strict comparison keeps the first
        // of several equal times. The original string is stored, not the parsed value.
        for (WarningObject wObj : warningList) {
            if (DateUtil.StrToDate(wObj.publicDate).getTime() > tempDate) {
                tempDate = DateUtil.StrToDate(wObj.publicDate).getTime();
                mLastQueryAlertTime = wObj.publicDate;
            }
        }

        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putString(regionName + "lastQueryAlertTime", mLastQueryAlertTime);
        editor.commit();
    }

    /**
     * 设置notification 显示内容
     */
    private void setNotification(String tempRegionName, WeatherObject weatherObject) {
        LogUtil.i(TAG, "后台获取推送信息...  ... 设置通知栏显示 ");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消已有通知
        if (weatherObject.notificationList.size() > 0 || weatherObject.warningList.size() > 0) {
            mNotificationManager.cancel(0);// 预警通知
            mNotificationManager.cancel(1);
            mNotificationManager.cancel(2);
            mNotificationManager.cancel(3);
        }
        if (weatherObject.warningList.size() > 0) {// 如果天气预警有信息
            // 求出最大的预警发布时间
            saveMaxWarningPublishTime(tempRegionName, weatherObject.warningList);
            Notification wNotification = getWarningNotification(tempRegionName, weatherObject.warningList);
            mNotificationManager.notify(0, wNotification);
        }

        if (weatherObject.notificationList.size() > 0) {// 如果天气提醒有信息
            for (WarningObject notificationObj : weatherObject.notificationList) {
                Notification weatherNotification = getWeatherNotificationByType(tempRegionName, notificationObj);
                // alertType must be numeric here, or parseInt throws NumberFormatException; for
                // most types the value becomes the notification ID, so a newer tip replaces an
                // older tip of the same type.
                int notificationId = Integer.parseInt(notificationObj.alertType);
                if (notificationId == 4 || notificationId == 5) { // 升级和活动通知使用随机ID，避免相互覆盖
                    // Types 4 and 5 get "10" followed by 0–999, which gives an ID from 100 to
                    // 10999. Example: nextInt 42 gives "1042", which is 1042.
                    String i = "10" + new Random().nextInt(1000);
                    notificationId = Integer.parseInt(i);
                }
                mNotificationManager.notify(notificationId, weatherNotification);
            }
        }
    }

    /**
     * 获取天气预警内容
     * 
     * @param regionName
     *            地区名
     * @param warningList
     * @return
     */
    private Notification getWarningNotification(String regionName, ArrayList<WarningObject> warningList) {
        // Builds the warning notification: a single warning uses its title in the ticker and the
        // summary, while several use "<region>多项天气预警". Tapping opens WarningActivity with the raw
        // region name in both extras.
        long when = System.currentTimeMillis();
        String tempRegionName = StringUtil.FormatTitleCityName(regionName).replace("L", "");
        // 新建notification
        Notification n = new Notification();
        n.icon = R.drawable.ic_launcher;
        n.when = when;

        // 设置在通知栏显示内容 状态栏内容
        n.tickerText = "和天气预警 ";

        // 震动提醒
        n.defaults = Notification.DEFAULT_VIBRATE;
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // 设置通知内容
        RemoteViews cv = new RemoteViews(getPackageName(), R.layout.notification);
        cv.setImageViewResource(R.id.ivIcon_notification, R.drawable.ic_launcher);

        // 点击打开预警页面
        Intent intent = null;
        intent = new Intent(this, WarningActivity.class);
        intent.putExtra("currentRegion", regionName);
        // An empty list leaves the ticker as the bare prefix and the summary unset;
        // setNotification only calls this with a non-empty list.
        if (warningList.size() == 1) {
            n.tickerText = "和天气预警 " + warningList.get(0).title;
            cv.setTextViewText(R.id.tvSummary_notification, warningList.get(0).title);
        } else if (warningList.size() > 1) {
            n.tickerText = "和天气预警 " + tempRegionName + "多项天气预警";

            cv.setTextViewText(R.id.tvSummary_notification, tempRegionName + "多项天气预警");
        }
        cv.setTextViewText(R.id.tvTitle_notification, "和天气预警"); // 标题
        cv.setTextViewText(R.id.tvTime_notification, DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));

        n.contentView = cv;
        intent.putExtra("currentCity", regionName);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new warning notification replaces the
        // extras of the previous one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.contentIntent = contentIntent;
        return n;
    }

    /**
     * 获取非预警通知内容
     * 
     * @param regionName
     * @param notificationObj
     * @return
     */
    private Notification getWeatherNotificationByType(String regionName, WarningObject notificationObj) {
        // Builds a tip notification whose tap target depends on alertType. Types 1, 2, 4, 6 and
        // unknown types open MainActivity when Globals.sInApp is set and SplashActivity otherwise.
        // Type 3 opens AirIndexActivity and type 5 opens ActivityActivity with a page URL.
        long when = System.currentTimeMillis();
        String tempRegionName = StringUtil.FormatTitleCityName(regionName).replace("L", "");
        // 新建notification
        Notification n = new Notification();

        n.icon = R.drawable.ic_launcher;
        n.when = when;

        // 震动提醒
        n.defaults = Notification.DEFAULT_VIBRATE;
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // 设置通知内容
        RemoteViews cv = new RemoteViews(getPackageName(), R.layout.notification);
        cv.setImageViewResource(R.id.ivIcon_notification, R.drawable.ic_launcher);

        // 根据提示类型选择点击后打开的页面
        Intent intent = null;
        String title = "";
        if ("1".equals(notificationObj.alertType)) {
            title = notificationObj.title;
            if (Globals.sInApp) {
                intent = new Intent(mContext, MainActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
        } else if ("2".equals(notificationObj.alertType)) {
            title = notificationObj.title;
            if (Globals.sInApp) {
                intent = new Intent(mContext, MainActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
        } else if ("3".equals(notificationObj.alertType)) {// 空气质量
            title = notificationObj.title;
            intent = new Intent(this, AirIndexActivity.class);
        } else if ("4".equals(notificationObj.alertType)) {
            title = notificationObj.title;
            // Types 4 and 5 clear the region prefix, so their title is the server title alone.
            tempRegionName = "";
            if (Globals.sInApp) {
                intent = new Intent(mContext, MainActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
        } else if ("5".equals(notificationObj.alertType)) {// 活动通知
            title = notificationObj.title;
            tempRegionName = "";
            intent = new Intent(this, ActivityActivity.class);
            intent.putExtra("url", "http://203.0.113.2:8084/pages/activities/activitieOne.jsp");
            intent.putExtra("title", getString(R.string.activityarea));// 设置头文件
            intent.putExtra("isNotification", true);// 设置被平台通知唤醒
        } else if ("6".equals(notificationObj.alertType)) {
            title = notificationObj.title;
            if (Globals.sInApp) {
                intent = new Intent(mContext, MainActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
        } else {// 其他
            // Unknown types ignore the server title and use a fixed one.
            title = "天气提示";
            if (Globals.sInApp) {
                intent = new Intent(mContext, MainActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
        }
        intent.putExtra("currentCity", regionName);
        // The ticker and title are the display region followed by the title, for example
        // "<region>" + "<title>", or just "<title>" for types 4 and 5.
        n.tickerText = tempRegionName + title;

        cv.setTextViewText(R.id.tvTitle_notification, tempRegionName + title); // 标题
        cv.setTextViewText(R.id.tvSummary_notification,
                (TextUtils.isEmpty(notificationObj.alertDetail) ? "" : notificationObj.alertDetail));
        cv.setTextViewText(R.id.tvTime_notification, DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));
        // The time text is set and then hidden, so tip notifications show no time.
        cv.setViewVisibility(R.id.tvTime_notification, View.GONE);
        // NEW_TASK is required because the activity is started from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 点击通知先交给ScreenBroadcastReceiver处理，再打开真正的页面
        String messageId = notificationObj.data;
        // A missing message ID is sent as "0" so the receiver always gets a value.
        if (TextUtils.isEmpty(messageId)) {
            messageId = "0";
        }
        final Intent webDataIntent = new Intent();
        webDataIntent.setAction("action_click_notification");
        webDataIntent.setClass(mContext, ScreenBroadcastReceiver.class);
        webDataIntent.putExtra("messageId", messageId);
        webDataIntent.putExtra("realIntent", intent);
        n.contentView = cv;
        // A random request code (0–9999) keeps each tip's PendingIntent separate. Otherwise
        // FLAG_UPDATE_CURRENT would overwrite the extras of earlier tips, since they share the
        // same action and receiver class.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, new Random().nextInt(10000), webDataIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        n.contentIntent = contentIntent;
        return n;
    }

    /**
     * 获取启动图 从服务器下载启动图缓存到本地
     */
    private void getLoadingImg() {
        // 判断时间如果当前时间在22点，方才走这里向服务器请求数据
        final int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Runs only when a start happens during hour 22; starts at any other hour skip the request
        // entirely.
        if (currentHour == 22) {
            LogUtil.i(TAG, "后台获取启动图...开始获取");
            HttpRequest req = new HttpRequest();
            final AQueryUtil aq = new AQueryUtil(this.getApplicationContext());
            FindLoadingParser.MyRequestBody body = new FindLoadingParser.MyRequestBody();
            body.setParameter(mContext);
            req.excuteJson("http://203.0.113.1:8660/service", body, aq, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        FindLoadingParser parse = new FindLoadingParser(json);
                        // When respCode is "2000" with a body, the returned configid is saved as
                        // "loadingId", and the image is downloaded only if its cache file is
                        // missing or empty.
                        if ("2000".equals(parse.getResponse().mHeader.respCode)) {
                            if (parse.getResponse().mBody != null) {
                                String configId = ((FindLoadingParser.MyResponseBody) parse.getResponse().mBody).configid;
                                mPrefer.edit().putString("loadingId", configId).commit();

                                // configid from the response becomes part of the file name, so the
                                // resolved path is checked to stay inside cache/aquery before
                                // anything is written.
                                File cacheImg = new File(getCacheDir(), "aquery/loadingimg" + configId);
                                if (!isInsideDir(new File(getCacheDir(), "aquery"), cacheImg)) {
                                    LogUtil.i(TAG, "启动图片路径无效");
                                } else if (!cacheImg.exists() || cacheImg.length() == 0) {
                                    // The download callback only logs the result; a failed
                                    // download leaves the file missing or empty, so a later run at
                                    // hour 22 tries again.
                                    aq.download(((FindLoadingParser.MyResponseBody) parse.mResponse.mBody).loadimage,
                                            cacheImg, new AjaxCallback<File>() {
                                        @Override
                                        public void callback(String url2, File object, AjaxStatus status2) {
                                            LogUtil.i(TAG, "图片下载：状态" + status2.getCode() + ", " + status2.getMessage());
                                        }
                                    });
                                }
                            } else {
                                if (parse.getResponse().mBody != null
                                        && "1".equals(parse.getResponse().mHeader.respCode)) {
                                    mPrefer.edit().remove("loadingId").commit();
                                } else {
                                    LogUtil.i(TAG, "启动图片接口调用失败");
                                }
                            }
                        } else if ("2001".equals(parse.getResponse().mHeader.respCode)) {
                            mPrefer.edit().remove("loadingId").commit();
                        } else if (!TextUtils.isEmpty(parse.getResponse().mHeader.respDesc)) {
                            LogUtil.i(TAG, "启动图片接口：" + parse.getResponse().mHeader.respDesc);
                        } else {
                            LogUtil.i(TAG, "启动图片接口调用失败");
                        }
                    } else {
                        LogUtil.i(TAG, "启动图片接口调用失败");
                    }
                }
            });
        } else {
            LogUtil.i(TAG, "后台获取启动图...还未到时间");
        }
    }

    /**
     * Canonicalising both paths resolves ".." and symlinks. Adding the separator makes a sibling
     * such as "aquery2/x" fail the prefix test, and it also rejects the directory itself. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
