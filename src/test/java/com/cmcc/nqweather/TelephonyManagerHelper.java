package com.cmcc.nqweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the phone's IMEI as the system reports it. */
final class TelephonyManagerHelper {

	private TelephonyManagerHelper() {
	}

	static void imei(String imei) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(imei);
	}
}
