/*
 * Application subclass that refreshes the located city in the background. In onCreate it opens the
 * "nqweather" preferences and registers a receiver for "action_start_locate". When that broadcast
 * arrives and a current city is set, a one-shot location fix is taken. The fix is resolved to a
 * region id and show name, and Globals, the preferences and the selected_city table are updated.
 * The weather for the current city may then be refreshed, today's row is copied into widget
 * preferences, the widgets and the notification are redrawn, and
 * "action_update_weatherui_afterlocate" is broadcast.
 */
package com.cmcc.nqweather.util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cmcc.nqweather.BaseApplication;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.RegionDBHelper;
import com.cmcc.nqweather.widget.WidgetUtil;

public class LBSUtil extends BaseApplication {

	protected static final String TAG = "LBSUtil";

	public static LocationClient clientForever;

	private SharedPreferences mPrefer;

	@Override
	public void onCreate() {
		// Preferences are opened before the receiver is registered, because the receiver's
		// callback reads mPrefer.
		this.mPrefer = getApplicationContext().getSharedPreferences(
				"nqweather", Context.MODE_PRIVATE);
		LogUtil.e(TAG, "...注册定位后自动定位的广播...");
		// 注册自动定位的广播
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_start_locate");
		registerReceiver(this.mBroadcastReceiver, localIntentFilter);
		super.onCreate();
	}

	/**
	 * When true, a fixed region id, show name and locate city replace the database lookup and the
	 * real fix.
	 */
	boolean isDebug = false;

	/**
	 * 获取位置信息
	 * 
	 * @param context
	 * @param listener
	 */
	public void getLocationForOne(final Context context,
			final OnLocationListener listener) {
		// Each call builds its own client with GPS on, full address type and a 500 ms scan span.
		// Any exception here is printed and swallowed, in which case the listener is never called.
		try {
			// 获取百度定位客户端
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setPriority(2);
			option.disableCache(false);
			option.setScanSpan(500);
			final LocationClient client = new LocationClient(context, option);
			// 注册定位的监听器
			client.registerLocationListener(new BDLocationListener() {
				public void onReceiveLocation(BDLocation location) {
					// The listener receives the location even when it is null. The client is then
					// unregistered and stopped after this first callback, so the request is
					// one-shot.
					if (listener != null) {
						LogUtil.e(
								TAG,
								new StringBuilder("...后台定位 ")
										.append(location == null ? " 定位失败 "
												: " 定位成功: "
														+ location.getDistrict()
														+ "-" + location.getCity())
										.toString());
						listener.onReceiveLocation(location);
					}
					// 关闭定位客户端
					client.unRegisterLocationListener(this);
					client.stop();
				}

				public void onReceivePoi(BDLocation paramBDLocation) {
				}
			});
			// 开始定位并查询定位
			client.start();
			// A location is requested only when start() has taken effect.
			if (client.isStarted()) {
				client.requestLocation();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 位置监听
	 */
	public interface OnLocationListener {

		public void onReceiveLocation(BDLocation paramBDLocation);
	}

	private void startLocateOnBackground(final Context context,
			final boolean isReflashWeather) {

		getLocationForOne(context, new OnLocationListener() {

			// Runs in the location callback. It reads the previously saved cities first, because
			// later steps compare the old locate city with the new one.
			public void onReceiveLocation(BDLocation location) {
				// 读取已保存的城市
				String currentCity = LBSUtil.this.mPrefer.getString(
						"currentCity", "");
				String currentCityShowName = LBSUtil.this.mPrefer.getString(
						"currentCityShowName", "");
				String locateCity = LBSUtil.this.mPrefer.getString(
						"locateCity", "");
				String id = null, showName = null;
				if (isDebug) {
					id = "430109";
					showName = "北碚";
				} else {
					id = RegionDBHelper.getRegionIdByLoction(context, location);
					showName = RegionDBHelper.getRegionShowNameByLoction(
							context, location);
				}
				// When the region tables give no show name, the district is used, then the city.
				if (TextUtils.isEmpty(showName) && location != null) {
					showName = location.getDistrict();
					if (TextUtils.isEmpty(showName))
						showName = location.getCity();
				}
				// 判断定位结果是否包含城市
				if (location == null || location.getCity() == null) {
					return;
				}
				// 已有定位城市 或者 首次启动
				if (locateCity.equals("")
						&& !LBSUtil.this.mPrefer.getBoolean(
								"isFirst2.5", true)) {
					return;
				}
				// 获取定位城市
				if (isDebug) {
					Globals.sLocateCity = "北碚区-重庆市L";
				} else {
					// Builds district, a dash, city and a trailing "L". For example, district 北碚区
					// and city 重庆市 give "北碚区-重庆市L".
					Globals.sLocateCity = new StringBuilder()
							.append(location.getDistrict()).append("-")
							.append(location.getCity()).append("L").toString();
				}
				Globals.sLocateCityShowName = showName;
				SharedPreferences.Editor editor = LBSUtil.this.mPrefer.edit();
				// 当前城市即定位城市时，更新为新的定位城市
				if (currentCity.equals(locateCity)) {
					Globals.sCurrentCity = Globals.sLocateCity;
					Globals.sCurrentCityShowName = showName;
					editor.putString("currentCity",
							Globals.sCurrentCity);
					editor.putString(
							"currentCityShowName",
							Globals.sCurrentCityShowName);
				} else {
					// 否则保持原有当前城市
					Globals.sCurrentCity = currentCity;
					Globals.sCurrentCityShowName = currentCityShowName;
				}
				// 保存当前定位城市
				editor.putString("locateCity",
						Globals.sLocateCity);
				editor.putString("locateCityShowName",
						Globals.sLocateCityShowName);
				// 保存当前定位城市到选择城市表
				if (locateCity.equals("") && LBSUtil.this.mPrefer.getBoolean("isFirst2.5", true)) {
					DBHelper db = new DBHelper(context);
					ContentValues cv = new ContentValues();
					cv.put("regionName", Globals.sLocateCity);
					cv.put("showName", showName);
					cv.put("regionId", id);
					db.insert("selected_city", cv);
					db.close();
				} else if (!Globals.sLocateCity.equals(locateCity)) {
					DBHelper db = new DBHelper(context);
					db.delete("selected_city", "regionName=?",
							new String[] { Globals.sLocateCity });
					ContentValues cv = new ContentValues();
					cv.put("regionName", Globals.sLocateCity);
					cv.put("showName", showName);
					cv.put("regionId", id);
					db.update("selected_city", cv, "regionName=?",
							new String[] { locateCity });
					db.close();
				} else if (locateCity.equals("")) {
					LBSUtil.this.mPrefer.getBoolean("isFirst2.5", true);
				}

				// The first-run flag is cleared and everything is committed only after the table
				// work, so the first-run branch above still sees the flag as true.
				editor.putBoolean("isFirst2.5", false);
				editor.commit();

				// 定位城市有变。下载新城市的天气
				if (isReflashWeather
						&& (!Globals.sLocateCity.equals(Globals.sCurrentCity)
								|| locateCity.equals(Globals.sLocateCity))) {
					LogUtil.d(TAG, "后台自动定位后..定位城市没有发生改变");
					return;
				}
				if (isReflashWeather) {
					LogUtil.d(TAG, "后台自动定位后..定位城市发生改变...刷新天气");
				} else {
					LogUtil.d(TAG, "后台自动定位后..无论定位城市发生改变...刷新天气");
				}
				WeatherQueryUtil wqt = new WeatherQueryUtil(context);
				// 刷新天气数据库
				wqt.updateWeather(Globals.sCurrentCity,
						new WeatherQueryUtil.OnUpdateWeatherListener() {

							public void onUpdateFinished(boolean isSuccess) {
								if (isSuccess) {
									LogUtil.d(TAG,
											"后台自动定位后..更新天气...成功");
								} else {
									LogUtil.d(TAG,
											"后台自动定位后..更新天气...失败");
								}
								LogUtil.d(TAG,
										"后台自动定位后..更新天气后。。。刷新widget");
								// An empty current city, or no "今天" row for it, blanks every
								// widget field rather than keeping stale values.
								if (Globals.sCurrentCity.length() != 0) {
									DBHelper db = new DBHelper(context);
									Cursor c = db.query(
											"weather",
											DBHelper.WEATHER_PROJECTION,
											"regionName=? and day=?",
											new String[] { Globals.sCurrentCity,
													"今天" }, null);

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
									} else {
										Globals.sWidget_lowTemp = "";
										Globals.sWidget_highTemp = "";
										Globals.sWidget_weather = "";
										Globals.sWidget_weatherSign = "";
										Globals.sWidget_curTemp = "";
									}

									c.close();
									db.close();
								} else {
									Globals.sWidget_lowTemp = "";
									Globals.sWidget_highTemp = "";
									Globals.sWidget_weather = "";
									Globals.sWidget_weatherSign = "";
									Globals.sWidget_curTemp = "";
								}

								// The widget values are saved to preferences before the widgets
								// are refreshed, presumably so they can read them from there.
								SharedPreferences sp = context
										.getSharedPreferences(
												"nqweather",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(
										"widget_lowTemp",
										Globals.sWidget_lowTemp);
								editor.putString(
										"widget_highTemp",
										Globals.sWidget_highTemp);
								editor.putString(
										"widget_weather",
										Globals.sWidget_weather);
								editor.putString(
										"widget_weatherSign",
										Globals.sWidget_weatherSign);
								editor.putString(
										"widget_curTemp",
										Globals.sWidget_curTemp);
								editor.commit();

								// 刷新widget
								WidgetUtil.refreshWidget4x1(context, false);
								WidgetUtil.refreshWidget4x2(context, false);
								WidgetUtil.refreshWidget5x1(context, false);
								WidgetUtil.refreshWidget5x2(context, false);

								// 刷新天气后更新通知栏
								LogUtil.d(TAG,
										"后台自动定位后..更新天气后。。。刷新通知栏天气");
								WeatherNotification mWeatherNotification = new WeatherNotification(
										context);
								mWeatherNotification.notifyNotification();

								// 发送刷新界面的广播
								LogUtil.d(TAG,
										"后台自动定位后..更新天气后。。。发送刷新界面广播");
								// The cityName extra carries the current city to whichever screen
								// handles the refresh broadcast.
								Intent mIntent = new Intent();
								mIntent.putExtra("cityName",
										Globals.sCurrentCity);
								mIntent.setAction("action_update_weatherui_afterlocate");
								context.sendBroadcast(mIntent);

							}
						});

			}
		});
	}

	/**
	 * Other actions are ignored, and nothing is located until some current city is set. A missing
	 * isReflashWeather extra counts as false, so the weather is refreshed unconditionally.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context paramContext, Intent paramIntent) {

			String action = paramIntent.getAction();
			if (!("action_start_locate".equals(action)))
				return;

			LogUtil.d(TAG, "...接收后台自动自动定位的广播...");

			if (!(TextUtils.isEmpty(Globals.sCurrentCity))) {
				boolean isReflashWeather = paramIntent.getBooleanExtra(
						"isReflashWeather", false);
				// The application context is passed so the database helpers and broadcasts used
				// later are not tied to the sender's context.
				startLocateOnBackground(getApplicationContext(),
						isReflashWeather);
				return;
			}

			LogUtil.d(TAG, "无选中城市 不定位");
		}
	};
}
