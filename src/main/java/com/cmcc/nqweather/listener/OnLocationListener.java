/*
 * Callback that is handed a CmccLocation result through onReceiveLocation.
 */
package com.cmcc.nqweather.listener;

import com.cmcc.api.fpp.bean.CmccLocation;

public interface OnLocationListener {

	public void onReceiveLocation(CmccLocation location);
}
