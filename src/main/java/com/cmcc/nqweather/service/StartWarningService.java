/*
 * A background Android service that, on each start, either broadcasts a request to locate the city
 * or sends a batch of asynchronous server requests. The batch asks for push messages for the
 * current city, warnings for each cared-for region in the weather_care table, flow statistics, the
 * launch loading image and activity pushes. Each request goes to AppConstants.SERVER_URL through
 * HttpRequest.excuteJson, and its callback parses the JSON and acts mainly when the header
 * respCode is "2000". Results go to the local database, to the "nqweather" SharedPreferences and
 * to status bar notifications built from R.layout.notification_layout. getWeatherNotice calls
 * getType before building its body, because getType also sets the isToday flag that the body
 * reads.
 */
package com.cmcc.nqweather.service;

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
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.AirIndexActivity;
import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.SplashActivity;
import com.cmcc.nqweather.WarningActivity;
import com.cmcc.nqweather.WeatherCareActivity;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.NotifyUrl;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.FindLoadingParser;
import com.cmcc.nqweather.parser.NotificationParser;
import com.cmcc.nqweather.parser.NotificationParser2;
import com.cmcc.nqweather.receiver.ScreenBroadcastReceiver;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.UserStatisticsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * @ClassName: StartWarningService
 * @Description: 后台请求推送信息（包含预警信息、天气情况），保存最近一次预警发布时间 ，若有预警，在通知栏显示
 * 
 */
public class StartWarningService extends Service {  

	private final static String TAG = "StartWarningService";
	/**
	 * Fetched again from the system service at the start of each method that posts notifications,
	 * so it is never read before one of them has set it.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * The "nqweather" preferences opened in onCreate. Every request reads or writes keys here,
	 * such as currentCity, userId and "<region>lastQueryAlertTime".
	 */
	private SharedPreferences mPrefer;
	private Context mContext;
	/** 保存最近一次预警发布时间 */
	private String mLastQueryAlertTime;
	/** 是否查询今天数据 */
	private boolean isToday = true;

	/**
	 * Opens the preferences before any start command arrives. Every fetch method dereferences
	 * mPrefer, so this must run first.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "onCreate()........");
		mContext = this;
		mPrefer = getSharedPreferences("nqweather",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returning null means the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * With a null intent nothing runs, but START_STICKY is still returned. The system delivers a
	 * null intent when it recreates a sticky service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 通过 intent携带的关键字判断执行方法 
		if (intent != null) 
		{
			// A missing extra reads as false, so a plain start runs the fetch batch.
			boolean isLocate = intent.getBooleanExtra("isLocation", false);
			if (!isLocate) 
			{
				LogUtil.i(TAG,
								"onStartCommand()-->后台服务：获取推送信息、获取关怀地区预警信息、发送流量统计信息、获取loading图...");
				// These calls only start requests, and results arrive later in callbacks. The try
				// therefore catches only exceptions thrown while a request is being issued, and
				// such an exception skips every call after it in this block.
				try {
					//获取当前城市推送消息
					getWeatherNotice();
					//获取关怀地区预警信息推送
					getWarningPushMessage();
					UserStatisticsUtils.getInstance(getApplicationContext()).sendFlowInfo();
					getLoadingImg();
					getAcitivityPush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			else 
			{
				LogUtil.i(TAG, "onStartCommand()-->后台服务：定位城市...");
				// The service does no locating itself. It broadcasts action "action_start_locate"
				// with isReflashWeather set to true for a receiver to handle.
				Intent mIntent = new Intent();
				mIntent.putExtra("isReflashWeather", true);
				mIntent.setAction("action_start_locate");
				sendBroadcast(mIntent);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * @Title: getWeatherNotice
	 * @Description: 后台获取当前城市的推送消息，更新数据库，发送通知栏消息
	 * @param
	 * @return void
	 * @throws
	 */
	private void getWeatherNotice() {
		// The stored region string is used unchanged in preference keys and database rows. Only
		// the request body gets it with every "L" removed.
		String regionName = mPrefer.getString("currentCity", "");
		// 最新查询预警时间
		String lastQueryAlertTime = mPrefer.getString(regionName
				+ "lastQueryAlertTime", "");
		LogUtil.d(TAG, "getWeatherNotice()--> 查询城市=" + regionName + ";最后查询时间="
				+ lastQueryAlertTime);
		// With no current city saved, no request is made.
		if (!StringUtil.isEmpty(regionName)) {
			String userId = mPrefer.getString("userId", "");
			String type = getType();
			LogUtil.i(TAG, "getWeatherNotice()-->type=" + type);
			// An empty type means the warning switch is off and the hour is outside both reminder
			// windows.
			if (type.equals("")) {
				LogUtil.i(TAG, "getWeatherNotice()--> 通知栏开关关闭，后台【不】获取推送信息");
			} else {
				HttpRequest request = new HttpRequest();
				NotificationParser.MyRequestBody body = new NotificationParser.MyRequestBody();
				body.setParameter(regionName.replace("L", ""), userId, lastQueryAlertTime,
						type, isToday ? "0" : "1");
				AQueryUtil mAq = new AQueryUtil(mContext);
				request.excuteJson(AppConstants.SERVER_URL, body, mAq,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject response,
									AjaxStatus status) {
								if (response != null) {
									NotificationParser paser = new NotificationParser(
											response);
									// A null response, or any respCode other than "2000", is
									// dropped without logging.
									if ("2000".equals(paser.getResponse().mHeader.respCode)) {
										if (paser.getResponse().mBody != null
												&& paser.getResponse().mBody.data != null) {
											WeatherObject weatherObject = paser.getResponse().mBody.data;
											// Data is stored and shown only when at least one
											// warning or notification entry came back. The
											// database is written before the notifications, and
											// setNotification saves the newest warning time that
											// the next request sends as lastQueryAlertTime.
											if (weatherObject.warningList.size() != 0
													|| weatherObject.notificationList.size() != 0) {
												LogUtil.e(
														TAG,
														"getWeatherNotice()::callback()--> 获取到天气预警数据  "
																+ weatherObject.warningList.size()
																+ " 条; 获取到天气提示数据  "
																+ weatherObject.notificationList.size()
																+ " 条。");
												// 将数据插入到数据库
												inserDataToDB(weatherObject, regionName);
												// 发送通知消息
												setNotification(regionName, weatherObject);
											}
										} else {
											LogUtil.i(TAG,
													"getWeatherNotice()::callback()--> 暂无预警信息");
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * @Title: getAcitivityPush
	 * @Description: 后台获取活动推送消息
	 * @param
	 * @return void
	 * @throws
	 */
	private void getAcitivityPush() {
		// Uses the same getType gate as getWeatherNotice, but the type is not sent. The body
		// carries only userId.
		String userId = mPrefer.getString("userId", "");
		String type = getType();
		LogUtil.i(TAG, "getWeatherNotice()-->type=" + type);
		if (type.equals("")) 
		{
			LogUtil.i(TAG, "getWeatherNotice()--> 通知栏开关关闭，后台【不】获取推送信息");
		} 
		else 
		{
			HttpRequest request = new HttpRequest();
			NotificationParser2.MyRequestBody body = new NotificationParser2.MyRequestBody();
			body.setParameter(userId);
			AQueryUtil mAq = new AQueryUtil(mContext);
			request.excuteJson(AppConstants.SERVER_URL, body, mAq,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject response,
								AjaxStatus status) {
							if (response != null) {
								LogUtil.e(TAG, "活动推送=========="+response);
								NotificationParser2 paser = new NotificationParser2(
										response);
								if ("2000".equals(paser.getResponse().mHeader.respCode)) {
									if (paser.getResponse().mBody != null
											&& paser.getResponse().mBody.urls != null) {
										// Only a non-empty URL list reaches setPushNotification.
										ArrayList<NotifyUrl> notifyUrls = paser.getResponse().mBody.urls;
										if(notifyUrls != null&&notifyUrls.size() != 0){
											LogUtil.e(TAG, "收到活动推送："+notifyUrls.size() + "条");
											setPushNotification(notifyUrls);
										}
									} else {
										LogUtil.i(TAG, "getURLnotify()::callback()--> 暂无ur推送信息");
									}
								}

							}

						}
					});
		}
	}

	/**
	 * @Title: getWarningPushMessage
	 * @Description: 后台获取关怀地区的天气预警信息
	 * @param
	 * @return void
	 * @throws
	 */
	private void getWarningPushMessage() {
		LogUtil.i(TAG, "获取关怀地区预警信息");
		// careList gathers distinct region codes in cursor order. sb starts a segment with "|" for
		// each new region and joins further names of a repeated region with "、" onto the segment
		// being built. For example, adjacent rows (A,"Mom"), (A,"Dad"), (B,"") give careList [A,B]
		// and sb "|Mom、Dad| ".
		List<String> careList = new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(this);
		StringBuilder sb = new StringBuilder();
		Cursor cursor = dbHelper.query("weather_care",
				DBHelper.WEATHER_CARE_PROJECTION, null, null, "region");
		if (cursor != null && cursor.moveToFirst()) 
		{
			do 
			{
				String region = cursor.getString(cursor.getColumnIndex("region"));
				String name = cursor.getString(cursor.getColumnIndex("displayName"));
				if (!careList.contains(region)) 
				{
					careList.add(region);
					sb.append("|").append(StringUtil.isNotEmpty(name) ? name : " ");
				}
				else 
				{
					sb.append("、").append(StringUtil.isNotEmpty(name) ? name : " ");
				}

			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
		// Same preferences file as mPrefer, opened again to write the care notification ids.
		SharedPreferences sp = getSharedPreferences(
				"nqweather", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		String userId = mPrefer.getString("userId", "");
		String[] nameStr = null;
		for (int i = 0; i < careList.size(); i++)
		{
			if (i == 0) 
			{
				// Built once on the first pass. Dropping the leading "|" and splitting gives one
				// segment per distinct region, so nameStr[i] pairs with careList.get(i). In the
				// example "|Mom、Dad| " becomes ["Mom、Dad", " "].
				nameStr = sb.toString().substring(1).split("\\|");
			}
			String careCity = careList.get(i);
			// Care notification ids start at 7, above the ids 0 to 3 and 6 that setNotification
			// cancels and reuses and the weather notification's 5. The first care region gets 7,
			// the second 8, and so on. The id is also stored under "<region>NotifyId".
			getCareRegionWarningMsg(i + 7, userId, careCity, nameStr[i].replaceAll(" ", ""));
			editor.putInt(careCity + "NotifyId", i + 7);
		}
		// The ids are committed after every care request has been started but before any callback
		// has run, because the requests are asynchronous.
		editor.commit();
	}

	/**
	 * @Title: getCareRegionWarningMsg
	 * @Description: 获取关怀地区的天气预警信息，显示到通知栏
	 * @param @param notifyId
	 * @param @param userId
	 * @param @param careCity
	 * @param @param careName
	 * @return void
	 * @throws
	 */
	private void getCareRegionWarningMsg(final int notifyId, String userId,
			final String careCity, final String careName) {
		// careCity, careName and notifyId are final because the anonymous callback captures them.
		LogUtil.e(TAG, "获取关怀地区 【" + careCity + "】 预警信息......");
		final String lastQueryAlertTime = mPrefer.getString(careCity
				+ "lastQueryAlertTime", "");
		HttpRequest request = new HttpRequest();
		NotificationParser.MyRequestBody body = new NotificationParser.MyRequestBody();
		// Type "0" and day "0" are fixed here, so care regions ask for the warning type regardless
		// of what getType would return. The region's own lastQueryAlertTime is sent.
		body.setParameter(careCity.replace("L", ""), userId, lastQueryAlertTime, "0", "0");
		AQueryUtil mAq = new AQueryUtil(mContext);
		request.excuteJson(AppConstants.SERVER_URL, body, mAq,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {

						LogUtil.d(TAG,
								"getCareRegionWarningMsg::callback()--> careCity="
										+ careCity
										+ "; json="
										+ (response != null ? response.toString()
										: "无数据"));
						if (response != null) {
							NotificationParser paser = new NotificationParser(
									response);
							if ("2000".equals(paser.getResponse().mHeader.respCode)) {
								if (paser.getResponse().mBody != null
										&& paser.getResponse().mBody.data != null) {
									if (paser.getResponse().mBody.data == null) {
										LogUtil.e(TAG,
												"getCareRegionWarningMsg()--> 暂无预警信息");
									} else {
										WeatherObject weatherObject = paser
												.getResponse().mBody.data;
										if (weatherObject.warningList.size() != 0
												|| weatherObject.notificationList
														.size() != 0) {
											// Reached when either list has entries.
											// setWariningNotification posts only when warningList
											// is not empty.
											setWariningNotification(notifyId,
													careCity, careName,
													weatherObject);
										}
									}
								}
							}
						}
					}

				});
	}

	/**
	 * @Title: setWariningNotification
	 * @Description: 关怀地区预警 显示通知栏
	 * @param @param notifyId
	 * @param @param tempRegionName
	 * @param @param careName
	 * @param @param weatherObject
	 * @return void
	 * @throws
	 */
	private void setWariningNotification(int notifyId, String tempRegionName,
			String careName, WeatherObject weatherObject) {
		// Cancelling this region's id first leaves at most one care notification per region.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyId);
		if (weatherObject.warningList.size() != 0) {
			// Saving the newest publish time makes the next request for this region send it as
			// lastQueryAlertTime.
			saveMaxWarningPublishTime(tempRegionName, weatherObject.warningList);
		}
		String regionName = StringUtil.FormatTitleCityName(tempRegionName).replace("L", "");
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.tickerText = "关怀提醒";
		notification.defaults = Notification.DEFAULT_VIBRATE;// 震动
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.ivIcon_notification,
				R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.tvTitle_notification, "关怀提醒");
		contentView.setTextViewText(R.id.tvTime_notification,
				DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));
		
		//只显示一个通知条来显示预警信息
		if(weatherObject.warningList.size()!=0){
			// The summary reads "<city>有<warnings>,赶快向<careName>发起关怀吧！". Only warnings feed the
			// text.
			if(weatherObject.warningList.size() == 1){
				String title = weatherObject.warningList.get(0).title;
				// The summary shows the text after "发布" in the title. If "发布" is absent, the
				// whole title is shown.
				contentView.setTextViewText(R.id.tvSummary_notification, regionName + "有"
						+ warningSummary(title) + ",赶快向"
						+ careName + "发起关怀吧！");
			}else if(weatherObject.warningList.size()>1){
				// With several warnings the summaries are joined with spaces, and substring(1)
				// drops the leading one. For example, titles "X发布暴雨预警" and "Y发布大风预警" give "暴雨预警
				// 大风预警".
				StringBuilder sb = new StringBuilder();
				String title;
				for(int i=0;i<weatherObject.warningList.size();i++){
					title = weatherObject.warningList.get(i).title;
					sb.append(" ").append(warningSummary(title));
				}
				contentView.setTextViewText(R.id.tvSummary_notification, regionName + "有"
						+ sb.toString().substring(1) + ",赶快向"
					+ careName + "发起关怀吧！");
			}
			// 悬浮/头像/标题/内容显示
			notification.contentView = contentView;
			// The intent is posted only inside this block. A response that has only
			// notificationList entries cancels the old notification and posts nothing new.
			Intent intent = new Intent(this, WeatherCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isFromNotify",true);
			intent.putExtra("currentCity", tempRegionName);
			// Using notifyId as the request code keeps one PendingIntent per region. With
			// FLAG_UPDATE_CURRENT, a shared code would overwrite another region's currentCity
			// extra.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			mNotificationManager.notify(notifyId,notification);
			LogUtil.e(TAG, "设置关怀地区预警通知栏 【" + tempRegionName + "】 地区预警信息,notifyId="
					+ notifyId);
		}
		
	}

	/**
	 * Cuts at the first "发布" and skips its two characters. For example, "市气象台发布暴雨蓝色预警" gives
	 * "暴雨蓝色预警".
	 */
	private String warningSummary(String title) {
		int index = title.indexOf("发布");
		return index < 0 ? title : title.substring(index + 2);
	}

	/**
	 * @Title: getType
	 * @Description: 获取推送类型：预警开关打开时包含 0；
	 *               当前时间处于今天或明天天气提醒时段（起始小时起两小时内）时包含 1,2,3,6
	 * @param @return
	 * @return String
	 * @throws
	 */
	private String getType() {
		// Builds a comma-separated list of message types.
		StringBuffer type = new StringBuffer();
		// 预警开关打开时接收预警消息
		if (mPrefer.getBoolean(
				"isWarningNotification", true)) {
			if (type.length() == 0) {
				type.append(0);
			}
		}
		// Defaults are "7:00" and "19:00". "不提示" maps to hour 0, and the != 0 checks below then
		// disable that window. A setting whose hour is 0 is handled the same way.
		String today = mPrefer.getString("todayWeatherChange",
				"7:00");
		String tomorrow = mPrefer
				.getString("tomorrowWeatherChange",
						"19:00");

		int todayStartHour;
		if (today.equals("不提示")) {
			todayStartHour = 0;
		} else {
			// Takes the hour before the colon. A value that does not parse throws
			// NumberFormatException, which the try in onStartCommand catches.
			todayStartHour = Integer.parseInt(today.split(":")[0]);
		}

		int tomorrowStartHour;
		if (tomorrow.equals("不提示")) {
			tomorrowStartHour = 0;
		} else {
			tomorrowStartHour = Integer.parseInt(tomorrow.split(":")[0]);
		}

		int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		LogUtil.i(TAG, "后台获取推送信息:nowTime=" + nowHour + "; todayStartHour="
				+ todayStartHour + "; tomorrowStartHour=" + tomorrowStartHour);
		// 天气播报
		if (todayStartHour != 0 && nowHour >= todayStartHour
				&& nowHour <= todayStartHour + 2) {
			// isToday changes only inside a window. Outside both it keeps the value from the
			// previous call, because it is a field.
			isToday = true;
			if (type.length() == 0) {
				type.append("1,2,3,6");
			} else {
				type.append(",1,2,3,6");
			}
		} else if (tomorrowStartHour != 0 && nowHour >= tomorrowStartHour
				&& nowHour <= tomorrowStartHour + 2) {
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
	 * @Title: inserDataToDB
	 * @Description: 将数据插入到数据库
	 * @param @param weather
	 * @return void
	 * @throws
	 */
	private void inserDataToDB(WeatherObject weather, String regionName) {
		// When the weather string is empty, nothing is written, including the warnings.
		if (!StringUtil.isEmpty(weather.weather)) {
			LogUtil.i(TAG, "inserDataToDB()--> 后台获取推送信息，将数据更新入数据库");
			long updateTime = System.currentTimeMillis();
			DBHelper db = new DBHelper(mContext);
			ContentValues cv = new ContentValues();
			// Stays 0 when a matching row exists but moveToFirst fails. It then becomes the
			// weather_id stored with each warning.
			long weatherId = 0;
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
			cv.put("rtweather", weather.rtweather);
			cv.put("co", weather.co);
			cv.put("no2", weather.no2);
			cv.put("so2", weather.so2);				
			cv.put("o3", weather.o3);
			cv.put("pm10", weather.pm10);
			cv.put("rtWindDirection", weather.rtWindDirection);
			cv.put("rtWindPower", weather.rtWindPower);
			cv.put("rtRelativeHumidity", weather.rtRelativeHumidity);
			cv.put("day","今天");

			// Looks for the region's "今天" row. The first match is updated in place. With no match
			// a new row is inserted, and the value returned by insert becomes weatherId.
			Cursor cursor = db.query("weather",
					DBHelper.WEATHER_PROJECTION,
					"regionName=? and day=?", new String[] {
							regionName, "今天" }, "forcastDate");
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					weatherId = cursor.getInt(cursor
							.getColumnIndex(BaseColumns._ID));
					db.update(
							"weather",
							cv,
							BaseColumns._ID + "=?",
							new String[] { String.valueOf(weatherId) });
				}
			} else {
				weatherId = db.insert("weather", cv);
			}
			if (cursor != null) {
				cursor.close();
			}

			// All of the region's warnings are deleted, then the current list is inserted. An
			// empty warningList therefore leaves the region with no warnings.
			db.delete("warning",
					"regionName=?",
					new String[] { regionName });
			for (int i = 0; i < weather.warningList.size(); i++) {
				// The same ContentValues is reused, so clearing it drops the weather columns
				// before each warning row is filled.
				cv.clear();

				WarningObject warningObj = weather.warningList.get(i);
				cv.put("title", warningObj.title);
				cv.put("publicDate", warningObj.publicDate);
				cv.put("alertDetail", warningObj.alertDetail);
				cv.put("alertLevelType", warningObj.alertLevelType);
				cv.put("weather_id", weatherId);
				cv.put("regionName", regionName);
				db.insert("warning", cv);
			}
			db.close();
		}
	}

	/**
	 * @Title: saveMaxWarningPublishTime
	 * @Description: 获取最大的预警发布时间并且保存到本地
	 * @param
	 * @return void
	 * @throws
	 */
	private void saveMaxWarningPublishTime(String regionName,
			ArrayList<WarningObject> warningList) {
		LogUtil.i(TAG, "后台获取推送信息... 获取最大的预警发布时间并且保存到本地 ...  ");
		// Linear maximum over parsed publish times. The matching publicDate string is kept
		// unchanged in the field and then saved. For example, entries with times t1 < t2 save t2's
		// string.
		long tempDate = 0;
		for (WarningObject warningObject : warningList) {
			if (DateUtil.StrToDate(warningObject.publicDate).getTime() > tempDate) {
				tempDate = DateUtil.StrToDate(warningObject.publicDate)
						.getTime();
				mLastQueryAlertTime = warningObject.publicDate;
			}
		}
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putString(regionName + "lastQueryAlertTime",
				mLastQueryAlertTime);
		editor.commit();
	}

	/**
	 * @Title: setNotification
	 * @Description: 发送通知消息
	 * @param @param tempRegionName
	 * @param @param weatherObject
	 * @return void
	 * @throws
	 */
	private void setNotification(String tempRegionName,
			WeatherObject weatherObject) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Both callers pass objects that have entries, so this clears ids 0 to 3 before new ones
		// are posted.
		if (weatherObject.notificationList.size() > 0
				|| weatherObject.warningList.size() > 0) {
			mNotificationManager.cancel(0);
			mNotificationManager.cancel(1);
			mNotificationManager.cancel(2);
			mNotificationManager.cancel(3);
		}
		if (weatherObject.warningList.size() > 0) {
			saveMaxWarningPublishTime(tempRegionName, weatherObject.warningList);
			Notification notification = getWarningNotification(tempRegionName,
					weatherObject.warningList);
			// The fixed id 0 means a new warning notification replaces the previous one.
			mNotificationManager.notify(0, notification);

			LogUtil.d(TAG, "setNotification()--> 【" + tempRegionName
					+ "】设置预警通知,notifyId=0");
		}

		if (weatherObject.notificationList.size() > 0) {
			for (WarningObject warningObject : weatherObject.notificationList) {
				Notification notification = getWeatherNotificationByType(
						tempRegionName, warningObject);
				// alertType is used as the id, so types 1, 2, 3 and 6 each replace their own
				// earlier notification. A non-numeric alertType throws here.
				int id = Integer.parseInt(warningObject.alertType);
				// 类型4、5使用随机通知id，避免相互覆盖
				if (id == 4 || id == 5) {
					// Types 4 and 5 get "10" followed by 0 to 999, giving ids such as 100 for 0,
					// 1042 for 42 and 10512 for 512. The id ranges are 100 to 109, 1000 to 1099
					// and 10000 to 10999.
					String temp = "10" + new Random().nextInt(1000);
					id = Integer.parseInt(temp);
				}
				mNotificationManager.notify(id, notification);

				LogUtil.d(TAG, "setNotification()--> 【" + tempRegionName
						+ "】设置天气提示通知,notifyId=" + id);
			}
		}
	}

	/**
	 * @Title: setPushNotification
	 * @Description: 活动推送通知消息
	 */
	private void setPushNotification(ArrayList<NotifyUrl> notifyUrls) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notifyUrls.size() > 0 || notifyUrls.size() > 0) {
			// This list also clears id 6 and the warning notification at id 0.
			mNotificationManager.cancel(0);
			mNotificationManager.cancel(1);
			mNotificationManager.cancel(2);
			mNotificationManager.cancel(3);
			mNotificationManager.cancel(6);
		}

		if (notifyUrls.size() > 0) {
			for (NotifyUrl url : notifyUrls) {
				Notification notification = getActivityPushNotification(url);
				// The server's ISURL value is used as the id, with the same randomizing for 4 and
				// 5 as in setNotification.
				int id = url.ISURL;
				if (id == 4 || id == 5) {
					String temp = "10" + new Random().nextInt(1000);
					id = Integer.parseInt(temp);
				}
				mNotificationManager.notify(id, notification);
			}
		}
	}
	/**
	 * @Title: getWarningNotification
	 * @Description: 显示预警信息 通知栏
	 *               
	 * @param @param regionName
	 * @param @param warningList
	 * @param @return
	 * @return Notification
	 * @throws
	 */
	private Notification getWarningNotification(String regionName,
			ArrayList<WarningObject> warningList) {
		long when = System.currentTimeMillis();
		String tempRegionName = StringUtil.FormatTitleCityName(regionName).replace("L", "");

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = when;
		// Replaced below with the title or a multi-warning text whenever the list has entries.
		notification.tickerText = "和天气预警 ";
		notification.defaults = Notification.DEFAULT_VIBRATE;// 震动
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.ivIcon_notification,
				R.drawable.ic_launcher);
		Intent intent = new Intent(this, WarningActivity.class);
		// 从通知消息进入，需要知道当前的城市，取预警数据，所以将区域数据放入Intent中
		intent.putExtra("currentRegion", regionName);
		if (warningList.size() == 1) {
			notification.tickerText = "和天气预警 " + warningList.get(0).title;
			contentView.setTextViewText(R.id.tvSummary_notification,
					warningList.get(0).title);
		} else if (warningList.size() > 1) {
			notification.tickerText = "和天气预警 " + tempRegionName + "多项天气预警";
			contentView.setTextViewText(R.id.tvSummary_notification,
					tempRegionName + "多项天气预警");
		}
		contentView.setTextViewText(R.id.tvTitle_notification, "和天气预警");
		contentView.setTextViewText(R.id.tvTime_notification,
				DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));
		// 悬浮/头像/标题/内容显示
		notification.contentView = contentView;
		intent.putExtra("currentCity", regionName);
		// The fixed request code 0 with FLAG_UPDATE_CURRENT makes every warning notification share
		// one PendingIntent. Each call overwrites the extras with the latest region.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		return notification;
	}

	/**
	 * @Title: getWeatherNotificationByType
	 * @Description: 按 alertType 显示天气提示信息 通知栏
	 *               
	 * @param @param regionName
	 * @param @param warningObject
	 * @param @return
	 * @return Notification
	 * @throws
	 */
	private Notification getWeatherNotificationByType(String regionName,
			WarningObject warningObject) {
		long when = System.currentTimeMillis();
		String tempRegionName = StringUtil.FormatTitleCityName(regionName).replace("L", "");

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = when;
		notification.defaults = Notification.DEFAULT_VIBRATE;// 震动
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.ivIcon_notification,
				R.drawable.ic_launcher);

		String notificationTitle;
		Intent intent;
		// Routing by alertType: "3" opens AirIndexActivity, "5" opens ActivityActivity on a fixed
		// page, and every other value opens Main2Activity when Globals.sInApp is set, otherwise
		// SplashActivity.
		if ("1".equals(warningObject.alertType)) {
			notificationTitle = warningObject.title;
			if (Globals.sInApp) { //如果程序已经在前台（已经启动）使用此方式启动Main2activity
				intent = new Intent(mContext, Main2Activity.class);
			}else {
				intent = new Intent(this, SplashActivity.class);
			}
		} else if ("2".equals(warningObject.alertType)) {
			notificationTitle = warningObject.title;
			if (Globals.sInApp) {
				intent = new Intent(mContext, Main2Activity.class);
			}else {
				intent = new Intent(this, SplashActivity.class);
			}
		} else if ("3".equals(warningObject.alertType)) {
			notificationTitle = warningObject.title;

			intent = new Intent(this, AirIndexActivity.class);
		} else if ("4".equals(warningObject.alertType)) {
			notificationTitle = warningObject.title;
			// Types 4 and 5 clear the region prefix, so the title is just the message title.
			tempRegionName ="";
			if (Globals.sInApp) {
				intent = new Intent(mContext, Main2Activity.class);
			}else {
				intent = new Intent(this, SplashActivity.class);
			}
		} else if ("5".equals(warningObject.alertType)) {
			notificationTitle = warningObject.title;
			tempRegionName ="";
			intent = new Intent(this, ActivityActivity.class);
			intent.putExtra("url", AppConstants.PAGES_URL + "activities/activitieOne.jsp");
			intent.putExtra("title", getString(R.string.activityarea));
			intent.putExtra("isNotification", true);
		} else if ("6".equals(warningObject.alertType)){
			notificationTitle = warningObject.title;
			if (Globals.sInApp) {
				intent = new Intent(mContext, Main2Activity.class);
			}else {
				intent = new Intent(this, SplashActivity.class);
			}
		} else {
			// Unknown types get the generic title "天气提示".
			notificationTitle = "天气提示";
			if (Globals.sInApp) {
				intent = new Intent(mContext, Main2Activity.class);
			}else {
				intent = new Intent(this, SplashActivity.class);
			}
		}
		intent.putExtra("currentCity", regionName);
		notification.tickerText = tempRegionName + notificationTitle;
		contentView.setTextViewText(R.id.tvTitle_notification, tempRegionName
				+ notificationTitle);
		String detail = TextUtils.isEmpty(warningObject.alertDetail) ? ""
				: warningObject.alertDetail;
		contentView.setTextViewText(R.id.tvSummary_notification, detail);
		contentView.setTextViewText(R.id.tvTime_notification,
				DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));
		
		
		
		// 隐藏时间
		contentView.setViewVisibility(R.id.tvTime_notification, View.GONE);
		// NEW_TASK lets the real intent start an activity from a non-activity context such as the
		// receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The server's data field becomes the messageId extra, and "0" is used when it is empty.
		String messageId = warningObject.data;
		if (TextUtils.isEmpty(messageId)) {
			messageId = "0";
		}
		
		// 点击通知先交给广播接收器处理，再启动真正的界面
		final Intent messageIntent = intent;
		// An explicit intent, so only ScreenBroadcastReceiver gets the click. It carries the
		// messageId and the real intent as extras.
		Intent notificationIntent = new Intent();
		notificationIntent.setAction("action_click_notification");
		notificationIntent.setClass(mContext, ScreenBroadcastReceiver.class);
		notificationIntent.putExtra("messageId", messageId);
		notificationIntent.putExtra("realIntent", messageIntent);
		// 悬浮/头像/标题/内容显示
		notification.contentView = contentView;
		 // A random request code from 0 to 9999 gives each notification its own PendingIntent.
		 // Otherwise FLAG_UPDATE_CURRENT would replace another notification's realIntent.
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                 new Random().nextInt(10000), 
                 notificationIntent,
                 PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		return notification;
	}
	/**
	 * @Title: getActivityPushNotification
	 * @Description: 显示活动推送信息 通知栏
	 *               
	 * @param @param notifyUrl
	 * @param @return
	 * @return Notification
	 * @throws
	 */
	private Notification getActivityPushNotification(NotifyUrl notifyUrl) {
		long when = System.currentTimeMillis();
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = when;
		notification.defaults = Notification.DEFAULT_VIBRATE;// 震动
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.ivIcon_notification,
				R.drawable.ic_launcher);

		String notificationTitle;
		Intent intent;
		
		//活动推送
		notificationTitle = notifyUrl.TITLE;
		intent = new Intent(this, ActivityActivity.class);
		intent.putExtra("url", notifyUrl.URL);
		intent.putExtra("title", notificationTitle);
		intent.putExtra("isNotification", true);
		intent.putExtra("fromHomepage", true);
		intent.putExtra("isOpenAcivity", true);
		notification.tickerText = notificationTitle;
		contentView.setTextViewText(R.id.tvTitle_notification, notificationTitle);
		String detail = StringUtil.isEmpty(notifyUrl.CONTENT) ? ""
				: notifyUrl.CONTENT;
		contentView.setTextViewText(R.id.tvSummary_notification, detail);
		contentView.setTextViewText(R.id.tvTime_notification,
				DateUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));
		// 隐藏时间
		contentView.setViewVisibility(R.id.tvTime_notification, View.GONE);
		// Put as an int extra, unlike the String messageId in getWeatherNotificationByType.
		final int messageId = 0;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// 点击通知先交给广播接收器处理，再启动真正的界面
		final Intent messageIntent = intent;
		Intent notificationIntent = new Intent();
		notificationIntent.setAction("action_click_notification");
		notificationIntent.setClass(mContext, ScreenBroadcastReceiver.class);
		notificationIntent.putExtra("messageId", messageId);
		notificationIntent.putExtra("realIntent", messageIntent);
		// 悬浮/头像/标题/内容显示
		notification.contentView = contentView;
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                 new Random().nextInt(10000), 
                 notificationIntent,
                 PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		return notification;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * stops a sibling such as "aquery2" from matching "aquery". An IOException returns false, so
	 * the caller skips the download.
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 启动时的loading图片更换
	private void getLoadingImg() {
		LogUtil.d(TAG, "getLoadingImg()--> 后台开始获取启动图");
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(getApplicationContext());
		FindLoadingParser.MyRequestBody body = new FindLoadingParser.MyRequestBody();
		// The request body is built from the context.
		body.setParameter(mContext);
		request.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						if (response != null) {
							LogUtil.i(TAG, "getLoadingImg():callback()--> response="
									+ response.toString());
							FindLoadingParser paser = new FindLoadingParser(response);	
							if ("2000".equals(paser.getResponse().mHeader.respCode)) {
								if (paser.getResponse().mBody != null) {
									// The id, start time and end time are saved before the
									// download starts, so they are stored even if the download
									// fails.
									String loadingId = paser.getResponse().mBody.configid;
									long startTime = paser.getResponse().mBody.startTime;
									long endTime = paser.getResponse().mBody.endTime;
									SharedPreferences.Editor editor = mPrefer.edit();
									editor.putString("loadingId",
											loadingId);
									editor.putLong(
											"loadingStartTime",
											startTime);
									editor.putLong(
											"loadingEndTime",
											endTime);
									editor.commit();
									File loadingImg = new File(getCacheDir(),
											"aquery/loadingimg" + loadingId);
									// Downloads only when the file is missing or empty. An
									// existing non-empty image for the same id is reused.
									if (isInsideDir(new File(getCacheDir(), "aquery"), loadingImg)
											&& (!loadingImg.exists()
											|| loadingImg.length() == 0)) {
										aQuery.download(paser.mResponse.mBody.loadimage,
												loadingImg,
												new AjaxCallback<File>() {
													@Override
													public void callback(String url,
															File object,
															AjaxStatus status) {
														LogUtil.i(TAG,
																"getLoadingImg():callback()-->图片下载：状态"
																		+ status.getCode()
																		+ ", "
																		+ status.getMessage());
													}
												});
									}
								} else if (paser.getResponse().mBody != null
										&& "1".equals(paser.getResponse().mHeader.respCode)) {
									mPrefer.edit().remove(
											"loadingId")
											.commit();
								} else {
									LogUtil.i(TAG,
											"getLoadingImg():callback()--> 启动图片接口调用失败");
								}
							} else if ("2001".equals(paser.getResponse().mHeader.respCode)) {// 无广告
								// Only loadingId is removed here. The stored start and end times
								// are kept.
								mPrefer.edit().remove(
										"loadingId").commit();
							} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								LogUtil.i(TAG,
										"getLoadingImg():callback()--> 启动图片接口："
												+ paser.getResponse().mHeader.respDesc);
							} else {
								LogUtil.i(TAG,
										"getLoadingImg():callback()--> 启动图片接口调用失败");
							}
						} else {
							LogUtil.i(TAG,
									"getLoadingImg():callback()--> 启动图片接口调用失败");
						}
					}
				});
	}

}
