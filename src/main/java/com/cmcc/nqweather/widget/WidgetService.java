/*
 * Keeps the home-screen weather widgets current by redrawing the 4x1, 4x2, 5x1 and 5x2 layouts
 * through WidgetUtil. Each start redraws them and sets a repeating alarm that restarts this same
 * service on the next whole minute. A receiver registered in onCreate updates the shared static
 * sIsScreenOn flag, so redraws are skipped while the screen is off and done at once when it turns
 * on.
 */
package com.cmcc.nqweather.widget;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cmcc.nqweather.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class WidgetService extends Service {
    /**
     * Starts true so the first start redraws before any screen broadcast has arrived; it is
     * written by the receiver and read by onStartCommand.
     */
    public static boolean sIsScreenOn = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService
        // calls, including the alarm's.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        ScreenStatusReceiver receiver = new ScreenStatusReceiver();
        // The receiver is registered in code, so it only hears screen events while this service
        // instance exists.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While the screen is off the redraw is skipped, but the alarm below is still set so the
        // minute cycle keeps going.
        if (sIsScreenOn) {
            WidgetUtil.refreshWidget4x1(this, false);
            WidgetUtil.refreshWidget4x2(this, false);
            WidgetUtil.refreshWidget5x1(this, false);
            WidgetUtil.refreshWidget5x2(this, false);
        }

        //每分钟准时刷新widget
        Date nowTime = Calendar.getInstance().getTime();
        Date nextTime = new Date();
        nextTime.setTime(nowTime.getTime() + 60 * 1000);
        String nextTimeStr = DateUtil.formatTime(nextTime.getTime(),
                "yyyy-MM-dd HH:mm:00");
        // Rounds to the next whole minute: at 10:15:42, adding 60 seconds gives 10:16:42, the
        // pattern's literal 00 seconds makes it 10:16:00, and that becomes the first trigger.
        nextTime = DateUtil.StrToDate(nextTimeStr);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        Intent it = new Intent();
        it.setClass(this, WidgetService.class);
        // The same request code and intent, with FLAG_UPDATE_CURRENT, reuse one PendingIntent, so
        // setting the alarm again replaces the earlier one instead of adding another.
        PendingIntent pi = PendingIntent.getService(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake a sleeping device; each trigger comes back to onStartCommand every 60
        // seconds.
        alarm.setRepeating(AlarmManager.RTC, nextTime.getTime(),60 * 1000, pi);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent i = new Intent(this, WidgetService.class);
        // Starting the service from its own onDestroy asks for it to run again right away.
        startService(i);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            //发送广播，启动widget服务
            Intent intent = new Intent("action_start_widget_service");
            WidgetService.this.sendBroadcast(intent);
        }
    }

    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on redraws at once, so widgets left stale while the screen was off are
            // refreshed.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                sIsScreenOn = true;
                WidgetUtil.refreshWidget4x1(WidgetService.this, false);
                WidgetUtil.refreshWidget4x2(WidgetService.this, false);
                WidgetUtil.refreshWidget5x1(WidgetService.this, false);
                WidgetUtil.refreshWidget5x2(WidgetService.this, false);
            } else {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    sIsScreenOn = false;
                }
            }
        }
    }

    /**
     * Checks up to 1000 running services and returns true if any belongs to the given package; a
     * SecurityException leaves the result false.
     */
    private boolean isServiceStarted(Context context, String PackageName) {
        boolean isStarted = false;
        int intGetTastCounter=1000;
        try {
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> mRunningService = mActivityManager.getRunningServices(intGetTastCounter);
            for (ActivityManager.RunningServiceInfo amService : mRunningService) {
                if ((amService.service.getPackageName()).compareTo(PackageName)==0) {
                    isStarted = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isStarted;
    }

}
