package com.cmcc.nqweather;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.api.fpp.login.CmccLocationClient;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.RequestHeader;
import com.cmcc.nqweather.util.MessageHandler;
import com.umeng.message.PushAgent;

/**
 * 应用：请求头、定位与推送
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** 推送的设备标识 */
	public static String device_token;

	private CmccLocationClient mLocationClient;

	private PushAgent mPushAgent;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestHeader.init(this);

		// 设置中保存的更新频率与定位频率
		SharedPreferences prefer = getSharedPreferences("nqweather", 0);
		AppConstants.UPDATE_INTERVAL = prefer.getLong("update_frequency_value", AppConstants.UPDATE_INTERVAL);
		AppConstants.LOCATION_INTERVAL = prefer.getLong("location_frequency_value", AppConstants.LOCATION_INTERVAL);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		device_token = mPushAgent.getRegistrationId();

		// 任何页面发出 action_start_locate 即开始定位，结果由 MessageHandler 广播
		mLocationClient = new CmccLocationClient(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mLocationClient.requestLocation(new MessageHandler(getMainLooper(), BaseApplication.this));
			}
		}, new IntentFilter("action_start_locate"));
	}

	/**
	 * 最近一次定位结果，没有时为null
	 */
	public CmccLocation getlocation() {
		return mLocationClient.getLocation();
	}

	public PushAgent getPushAgent() {
		return mPushAgent;
	}
}
