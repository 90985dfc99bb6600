/*
 * Keeps no alarm state in memory: every operation re-reads clock_info, changes it and writes it
 * back, then reschedules. Each clock maps to one PendingIntent keyed by its uid, so scheduling a
 * clock again replaces its system alarm and cancelling removes it. Each start command runs one
 * action and then asks the service to stop.
 */
package com.cmcc.nqweather.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.service.ClockService;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.cmcc.nqweather.util.LogUtil;

import java.util.ArrayList;

/**
 * 闹钟服务：按闹钟文件 clock_info 用系统的 AlarmManager 安排每个开启的闹钟的下一次响铃。
 * 闹钟到点时系统把 ACTION_ALARM_DUE（带闹钟uid）发回本服务，由 acknowledgeAlarm 交给
 * ClockService 播报，一次性闹钟随即关闭，重复闹钟安排下一次。页面通过 AlarmClockServiceBinder 绑定调用。
 */
public class AlarmClockService extends Service {

	private static final String TAG = "AlarmClockService";

	/** 闹钟到点，extra "uid" 为闹钟uid */
	public static final String ACTION_ALARM_DUE = "com.cmcc.nqweather.alarmclock.ALARM_DUE";

	private AlarmClockManager mAlarmClockManager;
	private String mPath;

	@Override
	public void onCreate() {
		super.onCreate();
		// 与闹钟页面、ClockService、DaemonService 同一个闹钟文件
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Uses the external-storage path whenever storage is mounted and the app's data
			// directory otherwise; both hold a file named "clock_info".
			mPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/" + "clock_info";
		} else {
			mPath = "/data/data/" + getPackageName() + "/clock_info";
		}
		mAlarmClockManager = AlarmClockManager.getInstance(mPath);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new stub that is handed this service, through which bound pages
		// reach the public methods here.
		return new AlarmClockInterfaceStub(getApplicationContext(), this);
	}

	/**
	 * 闹钟到点时处理该闹钟；无此动作时（如开机后启动）重新安排所有闹钟
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_ALARM_DUE.equals(intent.getAction())) {
			// A missing uid extra gives -1; find then returns null unless a clock has uid -1, and
			// nothing rings.
			acknowledgeAlarm(intent.getLongExtra("uid", -1));
		} else {
			scheduleAlarm();
		}
		// stopSelf(startId) ends the service only if no newer start has arrived. START_NOT_STICKY
		// means the system does not restart it after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private ArrayList<Clock> loadClocks() {
		try {
			return mAlarmClockManager.parseFromFile(mPath);
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure acts as an empty list, so schedule then sets and cancels nothing.
			return new ArrayList<Clock>();
		}
	}

	private PendingIntent alarmIntent(Clock clock) {
		Intent intent = new Intent(this, AlarmClockService.class);
		intent.setAction(ACTION_ALARM_DUE);
		intent.putExtra("uid", clock.getUid());
		// The request code is the uid as an int, and FLAG_UPDATE_CURRENT reuses a matching
		// PendingIntent. The cancel in schedule therefore hits the same alarm that setExact or set
		// placed.
		return PendingIntent.getService(this, (int) clock.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 开启的闹钟按下一次响铃时间设到系统闹钟，关闭的取消
	 */
	public void scheduleAlarm() {
		schedule(System.currentTimeMillis());
	}

	/**
	 * 按 from 之后的下一次响铃时间安排
	 */
	private void schedule(long from) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		for (Clock clock : loadClocks()) {
			PendingIntent pi = alarmIntent(clock);
			if (clock.getState()) {
				long wakeTime = mAlarmClockManager.getWakeTime(clock, from);
				// On API 19 and later, set may be deferred and batched, so setExact is used to
				// ring at the exact time.
				if (Build.VERSION.SDK_INT >= 19) {
					am.setExact(AlarmManager.RTC_WAKEUP, wakeTime, pi);
				} else {
					am.set(AlarmManager.RTC_WAKEUP, wakeTime, pi);
				}
				LogUtil.d(TAG, "scheduleAlarm " + clock.getLabel() + " at " + wakeTime);
			} else {
				am.cancel(pi);
			}
		}
	}

	/**
	 * 闹钟uid到点：仍开启时交给 ClockService 播报，一次性闹钟关闭并写回文件，然后重新安排
	 * （已删除或已关闭的闹钟不响）
	 */
	public void acknowledgeAlarm(long uid) {
		ArrayList<Clock> clocks = loadClocks();
		Clock due = find(clocks, uid);
		if (due == null || !due.getState()) {
			return;
		}
		Intent ring = new Intent(this, ClockService.class);
		ring.setAction("action_clock");
		ring.putExtra("clock", due);
		startService(ring);
		// Repeating clocks stay on; only one-shot clocks are switched off and saved.
		if (!due.isRepeat()) {
			due.setState(false);
			mAlarmClockManager.saveToFile(clocks, mPath);
		}
		// 从下一分钟算起，本分钟已响过的闹钟不再安排到本分钟
		long now = System.currentTimeMillis();
		// Worked example: at 08:00:30.500 the start becomes 08:01:00.000, so the next time passed
		// to getWakeTime is no earlier than the next minute.
		schedule(now - now % AlarmClockManager.ONE_MINUTE_IN_MILLIS + AlarmClockManager.ONE_MINUTE_IN_MILLIS);
	}

	/**
	 * 打开或关闭闹钟uid，写回文件并重新安排
	 */
	public void setAlarmState(long uid, boolean state) {
		ArrayList<Clock> clocks = loadClocks();
		Clock clock = find(clocks, uid);
		if (clock != null) {
			clock.setState(state);
			mAlarmClockManager.saveToFile(clocks, mPath);
		}
		// Rescheduling runs even when the uid is not found, which re-syncs every system alarm with
		// the file.
		scheduleAlarm();
	}

	private static Clock find(ArrayList<Clock> clocks, long uid) {
		for (Clock clock : clocks) {
			if (clock.getUid() == uid) {
				return clock;
			}
		}
		return null;
	}
}
