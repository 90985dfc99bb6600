/*
 * Broadcast receiver that keeps the context it was built with and, for every intent it receives,
 * calls its private showUpdateDialog method.
 */
package com.obvalin.mobileframe.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginReceiver extends BroadcastReceiver{

	private Context mContext;
	
	public LoginReceiver(Context ctx){
		mContext = ctx;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		showUpdateDialog();
	}
	
	private void showUpdateDialog(){
		
	}

}
