/*
 * Runs on the given Looper and reacts to location-status message codes. For each message it reads
 * the current location from the application object and wraps it in a new location listener. Codes
 * 702, 703 and 704 show long error toasts, and every message then sends the location status.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.nqweather.BaseApplication;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.listener.CmccLocationListener;

public class MessageHandler extends Handler {

	public Context mContext = null;

	public MessageHandler(Looper looper, Context context) {
		super(looper);
		mContext = context;
	}

	public void handleMessage(Message msg) {
		
        super.handleMessage(msg);
    }
	
	@Override
	public void dispatchMessage(Message msg) {
		
		CmccLocation location = BaseApplication.getInstance().getlocation();
		
		CmccLocationListener locationListener = new CmccLocationListener(mContext,
					location);
		
		String ce;
		switch (msg.what) {
		case 100:
			ce = "lat: " + location.getLatitude()
					+ "\nlon: " + location.getLongitude()
					+ "\np: " + location.getCountrySubdivision()
					+ "\nc: " + location.getMunicipality()
					+ "\nd: "
					+ location.getMunicipalitySubdivision();
			break;

		// Codes 702 and 703 share one message string.
		case 702:
		case 703:
			Toast.makeText(mContext,
					R.string.error_code_702,
					Toast.LENGTH_LONG).show();
			break;

		case 704:
			Toast.makeText(mContext,
					R.string.error_code_704,
					Toast.LENGTH_LONG)
					.show();
			break;
		}
		// Runs for every message code, including codes with no case of their own.
		locationListener.sendLocationStatus();
		super.handleMessage(msg);
	}
}
