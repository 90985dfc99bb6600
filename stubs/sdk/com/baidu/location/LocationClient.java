/*
 * Stand-in for the Baidu location SDK's LocationClient. The device's position is the Java system
 * property nqweather.location = "province,city,district,latitude,longitude" (for example
 * "北京,北京,海淀,39.96,116.30"); absent, empty or unreadable means no fix. Each requestLocation()
 * of a started client reads the setting and hands the fix (or null) to the registered listeners,
 * posted to the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;
	/** The last fix any client handed to its listeners (null before the first). */
	private static BDLocation sLastLocation;

	public LocationClient(Context context, LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = readSetting();
				if (location != null) {
					sLastLocation = location;
				}
				List<BDLocationListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** The last fix handed to listeners, or null when there was none. */
	public BDLocation getLastKnownLocation() {
		return sLastLocation;
	}

	/** The fix the setting gives, or null. */
	private static BDLocation readSetting() {
		String value = System.getProperty("nqweather.location");
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",", -1);
		if (parts.length != 5) {
			return null;
		}
		try {
			return new BDLocation(parts[0].trim(), parts[1].trim(), parts[2].trim(),
					Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[4].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
