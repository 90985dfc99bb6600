/*
 * Brings this app's current screen back to the front and stops itself right away. On creation it
 * scans up to 100 running tasks for the first whose top activity belongs to this package. It then
 * starts that activity class, or SplashActivity if none matches.
 */
package com.cmcc.nqweather;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.nqweather.util.LogUtil;

import java.util.List;

public class GotoTopActivityService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("test", "页面跳转...");
		goTopActivity(this);		
		this.stopSelf();
	}
 
	/**
	 * 跳转到本应用当前的顶层页面，默认为启动页
	 */
	public void goTopActivity(Context ctx) {

		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(100);
		String packageName = ctx.getPackageName();

		String name = packageName + ".SplashActivity";

		if (runningTaskInfos != null) {
			for (ActivityManager.RunningTaskInfo rti : runningTaskInfos) {

				ComponentName cn = rti.topActivity;

				// The first matching task wins; getRunningTasks lists the most recent first.
				if (cn.getPackageName().equals(packageName)) {
					name = cn.getClassName();
					break;
				}
			}
		}
		Intent i = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.setClassName(ctx.getPackageName(),name);
		ctx.startActivity(i);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
