/*
 * Turns Baidu location callbacks into app-wide broadcasts. Each callback first broadcasts a
 * stop-locate intent. It then broadcasts failure, or, when province, city and district are all
 * non-empty, hands the location to the optional OnLocationListener and broadcasts success.
 */
package com.cmcc.nqweather.listener;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cmcc.nqweather.util.LBSUtil.OnLocationListener;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;

/**百度定位监听
 * 
 *
 *
 */
public class BMapLocationListener implements BDLocationListener{
	private static final String TAG =  "BMapLocationListener" ;
	private Context mContext = null ;
	private OnLocationListener mListener = null ;

	public BMapLocationListener(Context c, OnLocationListener li){
		mContext = c ;
		mListener = li ;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// 发送广播停止定位
		mContext.sendBroadcast(new Intent("action_stop_locate")) ;
		if(location == null){
			LogUtil.i(TAG, "onReceiveLocation()--> 定位失败");
			// 发送定位失败广播
			mContext.sendBroadcast(new Intent("action_locate_failure")) ;

		}else{
			// A fix missing any one of the three names is treated as a failure, the same as a null
			// location.
			if( StringUtil.isNotEmpty(location.getProvince())&&StringUtil.isNotEmpty(location.getCity())&&StringUtil.isNotEmpty(location.getDistrict()) ){// 定位成功
				LogUtil.i(TAG, "onReceiveLocation()--> 定位成功 province=" + location.getProvince() + "; city=" + location.getCity() + "; district=" + location.getDistrict());
				// The listener may be null, in which case only the success broadcast is sent; when
				// present it runs before that broadcast.
				if (null != mListener) {
					mListener.onReceiveLocation(location);
				}
				// 发送定位成功广播
				mContext.sendBroadcast(new Intent("action_locate_success")) ;
			}else{
				LogUtil.i(TAG, "onReceiveLocation()--> 定位失败");
				// 发送定位失败广播
				mContext.sendBroadcast(new Intent("action_locate_failure")) ;
			}
		}
	}
}
