/*
 * Broadcast receiver that returns early on boot completion and, on its own launch action, starts a
 * service by an implicit intent with the action "action_deamon_service"; any other action does
 * nothing.
 */
package com.cmcc.nqweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.nqweather.util.LogUtil;

public class ClockReceiver extends BroadcastReceiver {

	/**
	 * Action a sender must set for this receiver to start that service.
	 */
	public static final String ACTION_LAUNCH_DAEMON_CLOCK_SERVICE = "action_launch_deamonservice_receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("ClockReceiver", "onReceive");
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			return;
		}
		if (action.equals(ACTION_LAUNCH_DAEMON_CLOCK_SERVICE)) {
			Intent intent2 = new Intent("action_deamon_service");
			context.startService(intent2);
		}
	}

}
