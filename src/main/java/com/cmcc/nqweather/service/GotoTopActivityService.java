/*
 * Brings the app back to the foreground as soon as the service is created. It looks through the
 * running tasks for one whose top activity belongs to this package and relaunches that activity,
 * or SplashActivity if none is found. It then stops itself at once.
 */
package com.cmcc.nqweather.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.nqweather.util.LogUtil;

import java.util.List;

public class GotoTopActivityService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("test", "页面跳转...");
		goTopActivity(this);
		// All the work happens synchronously in onCreate, so the service stops immediately after
		// the launch.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void goTopActivity(Context context){
		
		// Up to 100 running tasks are scanned, newest first. The first task whose top activity
		// belongs to this package wins. If none does, SplashActivity is opened.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
		String packageName = context.getPackageName();
		String className = packageName + ".SplashActivity";
		if (runningTaskInfos != null) {
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
				ComponentName cn = runningTaskInfo.topActivity;
				// Each task reports its current top activity. Matching on package name finds the
				// screen the user last saw in this app.
				if (cn.getPackageName().equals(packageName)) {
					className = cn.getClassName();
					break;
				}
			}
		}
		Intent intent = new Intent();
		// NEW_TASK is needed because a Service context starts the activity. RESET_TASK_IF_NEEDED
		// lets an existing task come forward instead of a fresh stack being built.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setClassName(context.getPackageName(), className);
		context.startActivity(intent);
	}
}
