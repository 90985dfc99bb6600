/*
 * Broadcast receiver holding the context passed to its constructor; each received intent, whatever
 * its action, leads to a call of showUpdateDialog.
 */
package com.obvalin.mobileframe.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver{

	
	private Context mContext;
	
	public UpdateReceiver(Context ctx){
		mContext = ctx;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		showUpdateDialog();
	}
	
	private void showUpdateDialog(){
	}

}
