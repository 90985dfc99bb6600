/*
 * Sets up the process once at start, in this order: request headers, saved intervals copied into
 * AppConstants, push registration, widget skins, network tracking and the location trigger.
 * Network type is kept current in Globals.sNetworkState by a receiver. Any component can send
 * "action_start_locate" to start a location request whose result goes to a MessageHandler. Other
 * code reaches this object through getInstance and can park a contacts list here with
 * setContactsList.
 */
package com.cmcc.nqweather;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.api.fpp.login.CmccLocationClient;
import com.cmcc.nqweather.contacts.ContactBean;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.http.RequestHeader;
import com.cmcc.nqweather.util.MessageHandler;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * 应用：请求头、定位与推送
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** 推送的设备标识 */
	public static String device_token;

	private CmccLocationClient mLocationClient;

	private LocationClient mBdLocationClient;

	private PushAgent mPushAgent;

	/** 读过一次的通讯录号码，没有读过时为null */
	private List<ContactBean> mContactsList;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set first so that anything started below can already reach the application
		// through getInstance.
		instance = this;
		com.zentezo.yellowpage.main.App.setAppContext(this);
		RequestHeader.init(this);

		// 设置中保存的更新频率与定位频率
		SharedPreferences prefer = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		// Saved values replace the defaults only when the keys exist; otherwise AppConstants keeps
		// its own values, e.g. 7200000 ms (two hours) for updates.
		AppConstants.UPDATE_INTERVAL = prefer.getLong("update_frequency_value", AppConstants.UPDATE_INTERVAL);
		AppConstants.LOCATION_INTERVAL = prefer.getLong("location_frequency_value", AppConstants.LOCATION_INTERVAL);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		device_token = mPushAgent.getRegistrationId();

		// 桌面插件读 cache/widget 下的皮肤：默认皮肤 s4、undersea 从 assets 解压过去
		WidgetUtil.initDefaultSkin(this);

		// 网络状态：0 未连接，1 WIFI，2 流量
		BroadcastReceiver networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				// An intent of null, no active network or a disconnected one gives 0; a connected
				// Wi-Fi gives 1; any other connected type, such as mobile data, gives 2.
				Globals.sNetworkState = info == null || !info.isConnected() ? 0
						: info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
			}
		};
		// Calling the receiver once directly fills sNetworkState before the first broadcast
		// arrives. onReceive never reads its intent, so passing null is fine.
		networkReceiver.onReceive(this, null);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// 任何页面发出 action_start_locate 即开始定位，结果由 MessageHandler 广播
		mLocationClient = new CmccLocationClient(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast starts a new request with a fresh MessageHandler on the main
				// looper, so its messages are handled on the UI thread.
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

	/**
	 * 百度定位最近一次的结果，没有时为null
	 */
	public BDLocation getBdLocation() {
		// The Baidu client is created on the first call with default options and is reused on
		// later calls.
		if (mBdLocationClient == null) {
			mBdLocationClient = new LocationClient(this, new LocationClientOption());
		}
		return mBdLocationClient.getLastKnownLocation();
	}

	public PushAgent getPushAgent() {
		return mPushAgent;
	}

	public List<ContactBean> getContactsList() {
		return mContactsList;
	}

	public void setContactsList(List<ContactBean> contactsList) {
		mContactsList = contactsList;
	}
}
