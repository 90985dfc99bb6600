/*
 * Process-wide singleton that runs one location fix at a time. start() builds a fresh client with
 * GPS and full address enabled, and the listener stops and detaches that client when the first
 * result arrives. A result with a city is saved to shared preferences and broadcast together with
 * a composed address; any other result is broadcast as a failure. The broadcast is not sticky, so
 * receivers must be registered before start() is called.
 */
package com.zentezo.yellowpage.location;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;

/**
 * 定位：每次 start() 定位一次，成功时保存定位到的省份、城市与经纬度，
 * 然后发出广播 ACTION_GET_LOCATION（isSuccess；成功时还有 location 与 address）
 */
public class LocationUtils {

	public static final String ACTION_GET_LOCATION = "android.aspire.location.GET_LOCATION";

	private static LocationUtils mInstance;

	/**
	 * Application context, so the singleton does not keep an Activity alive.
	 */
	private Context mContext;

	private LocationClient mLocationClient;

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Detaching and stopping on the first callback makes each start() a single fix.
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stop();

			Intent intent = new Intent(ACTION_GET_LOCATION);
			// The city alone decides success; province, coordinates and district are saved or used
			// as they come.
			if (location != null && location.getCity() != null) {
				YellowPageSharePreferences sp = YellowPageSharePreferences.getInstance(mContext);
				sp.locprovinceSave2SPs(location.getProvince());
				sp.loccitySave2SPs(location.getCity());
				sp.lonSave2SPs(location.getLongitude());
				sp.latSave2SPs(location.getLatitude());
				intent.putExtra("isSuccess", true);
				intent.putExtra("location", location);
				intent.putExtra("address", new Location(getAddress(location)));
			} else {
				intent.putExtra("isSuccess", false);
			}
			mContext.sendBroadcast(intent);
		}
	};

	private LocationUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized LocationUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocationUtils(context);
		}
		return mInstance;
	}

	/**
	 * 开始一次定位
	 */
	public void start() {
		// A request already in progress is left running rather than restarted.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			return;
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		// A new client is built on every start, replacing the stopped one from the previous fix.
		mLocationClient = new LocationClient(mContext, option);
		mLocationClient.registerLocationListener(mListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * 省份、城市（与省份同名时省略）与区县连成的地址
	 */
	private static String getAddress(BDLocation location) {
		StringBuilder sb = new StringBuilder();
		sb.append(location.getProvince());
		// getCity is non-null here because the listener checks it first. When city and province
		// share a name it is not repeated: province P, city P, district D gives "PD", while city C
		// gives "PCD".
		if (!location.getCity().equals(location.getProvince())) {
			sb.append(location.getCity());
		}
		sb.append(location.getDistrict());
		return sb.toString();
	}
}
