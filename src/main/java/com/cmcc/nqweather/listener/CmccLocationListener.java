/*
 * Turns one located position into broadcasts and a shared province value. The constructor only
 * keeps the context and the location. sendLocationStatus always broadcasts a stop-locating action
 * first. It then broadcasts success if province, city and district all pass StringUtil.isNotEmpty,
 * and failure otherwise. A null location takes the NullPointerException branch and also broadcasts
 * failure.
 */
package com.cmcc.nqweather.listener;

import android.content.Context;
import android.content.Intent;

import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;

/***
 * 处理定位结果
 * 主要用于修改当前全局变量中的定位的值，并广播定位状态
 *
 */
public class CmccLocationListener {
	private Context mContext;
	private final String	TAG	= "CmccLocationListener";
	public CmccLocationListener(Context context, CmccLocation locationBDL) {
		super();
		this.mContext = context;
		
		if(locationBDL == null){
			LogUtil.i("zp", "CmccLocationListener 构造函数里面的location对象是null");
			return;
		}
		
		this.mLocation = locationBDL;
	}
	
	/**
	 * Instance initializers run before the constructor body, so this "= null" cannot undo the
	 * assignment made there, even though it is declared later.
	 */
	CmccLocation mLocation = null;
	public void sendLocationStatus() {
		mContext.sendBroadcast(new Intent("action_stop_locate"));
		try {
			String province = mLocation.getCountrySubdivision();
			String city = mLocation.getMunicipality();
			String district = mLocation.getMunicipalitySubdivision();
			if(!StringUtil.isNotEmpty(province) || !StringUtil.isNotEmpty(city)
					|| !StringUtil.isNotEmpty(district)) {
				LogUtil.i(TAG, "onReceiveLocation()--> 定位失败");
				mContext.sendBroadcast(new Intent("action_locate_failure"));
			} else {
				LogUtil.i(TAG, "onReceiveLocation()--> 定位成功 province=" + province
								+ "; city=" +  city + "; district=" + district);
				// Only reached with a non-empty province, so Globals.sCurrentProvince ends up
				// equal to the located province.
				if (Globals.sCurrentProvince.equals("") || 
						!Globals.sCurrentProvince.equals(mLocation.getCountrySubdivision())) {
					Globals.sCurrentProvince = mLocation.getCountrySubdivision();
				}
				
				mContext.sendBroadcast(new Intent("action_locate_success"));
			}
		} catch (NullPointerException e) {
			mContext.sendBroadcast(new Intent("action_locate_failure"));
		}
		
	}
}
