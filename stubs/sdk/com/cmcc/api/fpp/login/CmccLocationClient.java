/*
 * Stand-in for the carrier location SDK's client. The device's position is the Java system
 * property nqweather.location = "province,city,district,latitude,longitude" (for example
 * "北京,北京,海淀,39.96,116.30"); absent, empty or unreadable means no fix. requestLocation()
 * works on the main looper: it reads the setting, stores the fix (null when there is none) and
 * then sends the handler what=100 (obj = the fix) on a fix, what=704 when there is none.
 */
package com.cmcc.api.fpp.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmcc.api.fpp.bean.CmccLocation;

public class CmccLocationClient {

	private static final int LOCATION_OK = 100;
	private static final int LOCATION_NONE = 704;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile CmccLocation mLocation;

	public CmccLocationClient(Context context) {
	}

	public void requestLocation(final Handler handler) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mLocation = readSetting();
				if (mLocation != null) {
					handler.sendMessage(handler.obtainMessage(LOCATION_OK, mLocation));
				} else {
					handler.sendEmptyMessage(LOCATION_NONE);
				}
			}
		});
	}

	/** The fix of the last finished request, or null. */
	public CmccLocation getLocation() {
		return mLocation;
	}

	/** The fix the setting gives, or null. */
	private static CmccLocation readSetting() {
		String value = System.getProperty("nqweather.location");
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",", -1);
		if (parts.length != 5) {
			return null;
		}
		try {
			return new CmccLocation(parts[0].trim(), parts[1].trim(), parts[2].trim(),
					Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[4].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
