/*
 * Keeps a shared in-memory clock list read from the clock file, polls it every 15 seconds on one
 * scheduled thread, and starts an "action_clock" service intent for each clock due in the current
 * minute. onCreate takes a partial wake lock, opens a local server socket, launches a separate
 * app_process daemon, and starts a thread that accepts the daemon's connections; when a connection
 * ends, the daemon is launched again. The static addClock and removeClock update the list and
 * write it to the file. The poller, onDestroy and both static methods hold gLock while they touch
 * gClocks.
 */
package com.cmcc.nqweather.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.task.DaemonProcess;
import com.cmcc.nqweather.task.ServiceSocketThread;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.cmcc.nqweather.util.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 闹钟的守护服务，提供检测闹钟时间到，即时响铃功能
 */
public class DaemonService extends Service {

	private static final String TAG = "DaemonService";
	
	public static final String ACTION_DAEMON_SERVICE = "action_deamon_service";
	
	/**
	 * Static so the static addClock and removeClock can save without a service instance.
	 */
	private static String sPath;
	/**
	 * Set back to null in onDestroy, which is also the exit condition of the accept loop.
	 */
	private static volatile LocalServerSocket sServerSocket = null;
	private WaitSocketThread wst;
	private LaunchDaemonThread ldt;
	private Calendar calendar;
	private ScheduledExecutorService executor;
	private PowerManager.WakeLock wakeLock;
	private boolean isRunning = false;
	private boolean isRelaunch = false;
	/**
	 * Minute number (epoch ms / 60000) of the latest poll; mRungClocks lists the clocks already
	 * rung in it. With four polls a minute, a clock would otherwise ring up to four times.
	 */
	private long mRingMinute = -1;
	private final ArrayList<Clock> mRungClocks = new ArrayList<Clock>();
	/**
	 * Time of the last daemon launch, used to ignore launches less than 2000 ms apart.
	 */
	private static volatile long sInterval = 0;
	
	private static AlarmClockManager mClockManager;
	
	private static volatile ArrayList<Clock> gClocks;
	
	private static ReentrantLock gLock = new ReentrantLock();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		
		// Taken before anything else, so the CPU stays awake while the service runs.
		acquireWakeLock();// get the wake lock.
		
		// Any failure below calls stopDaemonService, which clears isRelaunch so onDestroy sends no
		// relaunch broadcast.
		try {
			sServerSocket = new LocalServerSocket("nqweather.1");
			
			if (ldt == null) {
				ldt = new LaunchDaemonThread();
				ldt.start();
			}
			if (wst == null) {
				wst = new WaitSocketThread();
				wst.start();
			}
			
			// Set only after the socket and both threads start, so a failed start never asks to be
			// relaunched.
			isRelaunch = true;
			
			// Weekday, hour and minute checks are always computed in GMT+8, whatever the device
			// time zone.
			calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA);
			executor = Executors.newScheduledThreadPool(1);
			
			//启动前台服务
			startForeground(0, new Notification());
			
			if (mClockManager == null){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					sPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/" +"clock_info";
				} else {
					sPath = "/data/data/" + this.getPackageName() + "/clock_info";
				}
				mClockManager = AlarmClockManager.getInstance(sPath);
			}
			
			// 从文件中读取闹钟列表
			if (gClocks == null) {
				LogUtil.d(TAG, "initiate the gClocks");
				// Loaded only while gClocks is null, so clocks added through addClock before
				// onCreate are kept; a null parse result becomes an empty list.
				gClocks = mClockManager.parseFromFile(sPath);
				if (gClocks == null) {
					gClocks = new ArrayList<Clock>();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopDaemonService();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		try {
			// Stops repeated start commands from scheduling a second poller.
			if (isRunning) {
				LogUtil.d(TAG, "already started");
				return Service.START_STICKY;
			}
			isRunning = true;
			judgeClocks();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isRelaunch ? Service.START_STICKY : Service.START_NOT_STICKY;
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		
		//将闹钟的状态写入到文件中
		gLock.lock();
		try {
			if (mClockManager != null) {
				// Saved before the list is cleared below, otherwise an empty list would be
				// written.
				mClockManager.saveToFile(gClocks, sPath);
			}
		} finally {
			gLock.unlock();
		}
		
		if (executor != null){
			// No new polls are run after shutdown; a poll already running may still finish.
			executor.shutdown();
			executor = null;
		}
		
		gLock.lock();
		try {
			if(gClocks != null){
				gClocks.clear();
				gClocks = null;
			}
		} finally {
			gLock.unlock();
		}
		
		mClockManager = null;

		// The field is set to null before closing, so the accept loop sees null and leaves once
		// accept fails.
		LocalServerSocket serverSocket = sServerSocket;
		sServerSocket = null;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		isRunning = false;

		// isRelaunch is false after a failed onCreate or after stopDaemonService, so only an
		// unexpected destroy sends the relaunch broadcast.
		if (isRelaunch) {
			/**
			 * 发送广播，重新开启守护服务
			 */
			Intent intent = new Intent("action_launch_deamonservice_receiver");
			if (Build.VERSION.SDK_INT >= 12 /*VERSION_CODES.HONEYCOMB_MR1*/) {
				/**
				 *  FLAG_INCLUDE_STOPPED_PACKAGES  if set, this intent can also match components of
	                packages that are stopped.  By default, it only matches explicit
	                component names in these cases.
				 */ 
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			sendBroadcast(intent);
		}
		
		releaseWakeLock();//获取到WakeLock后，必须调用该方法以释放之，以免耗尽系统资源
		super.onDestroy();
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "");
			if (wakeLock != null) {
				Log.d(TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.d(TAG, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Adds any missing system library folders to the current value; for example "/foo" becomes
	 * "/foo:/vendor/lib:/system/lib", and an unset variable gives "/vendor/lib:/system/lib".
	 */
	private static String getEnvLibPath() {
		String env = System.getenv("LD_LIBRARY_PATH");
		if (env == null) {
			env = "/vendor/lib:/system/lib";
		} else {
			if (!env.contains("/vendor/lib")) {
				env += ":/vendor/lib";
			}

			if (!env.contains("/system/lib")) {
				env += ":/system/lib";
			}
		}
		return env;
	}

	private static Process startShell() throws IOException {
		// Starts a plain shell whose standard input then receives the launch commands.
		java.lang.ProcessBuilder pb = new java.lang.ProcessBuilder("sh").redirectErrorStream(false);
		Map<String, String> env = pb.environment();
		env.put("LD_LIBRARY_PATH", getEnvLibPath());
		Process p = pb.start();
		return p;
	}

	private static synchronized void startDaemonProcess(String codePath, String pkg) throws Exception {
		long now = System.currentTimeMillis();
		// Synchronized, so the launch thread and several monitor threads share one throttle; a
		// call within 2000 ms of the previous launch does nothing.
		if (now - sInterval > 2000) {
			sInterval = now;
			Process p = startShell();
			StringBuilder cmd = new StringBuilder();
			cmd.append("export CLASSPATH=");
			cmd.append(codePath).append("\n");

			OutputStream os = p.getOutputStream();
			os.write(cmd.toString().getBytes());

			cmd.setLength(0);
			// The shell exports the APK path as CLASSPATH and then runs DaemonProcess through
			// app_process in the background, passing the number 32555, the package name and the
			// APK path.
			cmd.append("exec /system/bin/app_process /data/app ");

			cmd.append(DaemonProcess.class.getName()).append(" ");
			cmd.append(32555).append(" ");
			cmd.append(pkg).append(" ");
			cmd.append(codePath).append(" &\n");
			os.write(cmd.toString().getBytes());
			os.flush();
			os.close();
			Log.d(TAG, "startDaemonProcess called");
		}
	}

	private class WaitSocketThread extends Thread {
		@Override
		public void run() {
			// Each accepted connection gets its own monitor thread, so one daemon connection never
			// blocks the next accept.
			while (sServerSocket != null) {
				try {
					LocalSocket localSocket = sServerSocket.accept();
					Log.d(TAG, "here comes socket!");
					new Thread(new MonitorDaemonProcessRunnable(localSocket)).start();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "WaitSocketThread exception====" + e.toString());
				}
			}

		}
	}

	private class LaunchDaemonThread extends Thread {
		@Override
		public void run() {
			try {
				DaemonService.startDaemonProcess(getPackageCodePath(), getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "LaunchDaemonThread exception====" + e.toString());
			}

		}
	}

	private class MonitorDaemonProcessRunnable implements Runnable {
		LocalSocket socket = null;

		public MonitorDaemonProcessRunnable(LocalSocket ls) {
			this.socket = ls;
		}

		@Override
		public void run() {
			
			try {
				// Blocks until the daemon sends a byte, closes the connection or fails; each of
				// these ends in a relaunch below, which the 2 s throttle limits.
				socket.getInputStream().read();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 连接断开后重新启动守护进程
				try {
					DaemonService.startDaemonProcess(getPackageCodePath(), getPackageName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 启动ServerSocket线程
	 */
	private void startServerSocket() {
		Log.d(TAG, "startServerSocket");
		new Thread(new ServiceSocketThread()).start();
	}

	/**
	 * 在子线程中简单的启动DaemonProcess
	 * startDaemonProcess
	 */
	private void startDaemonProcess() {
		Log.d(TAG, "startDaemonProcess");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Process localProcess = Runtime.getRuntime().exec("/system/bin/sh");
					DataOutputStream localDataOutputStream = new DataOutputStream(
							localProcess.getOutputStream());
					String str1 = getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
					localDataOutputStream.writeBytes("export CLASSPATH=" + str1 + " \n");
					localDataOutputStream.writeBytes("exec app_process /data/app "
							+ DaemonProcess.class.getName() + " \n");
					localDataOutputStream.flush();
					localDataOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 对于新添加的闹钟，我们更新gClocks，同时将其写入文件中
	 * @param clock
	 * addClock
	 */
	public static void addClock(Clock clock){
		try {
			// Created here when missing, because this static method can run before any service
			// instance exists.
			if (gLock == null) {
				gLock = new ReentrantLock();
			}
			gLock.lock();
			
			if (gClocks == null) {
				gClocks = new ArrayList<Clock>();
			} 
			
			// Uses Clock.equals: an equal clock already in the list is replaced in place,
			// otherwise the clock is appended, and then the whole list is written out.
			if (gClocks.contains(clock)) {//修改
				int index = gClocks.indexOf(clock);
				gClocks.set(index, clock);
			} else {//添加
				gClocks.add(clock);
			}
			
			if (mClockManager == null){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					sPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/"
							+ "clock_info";
				} else {
					// No Context exists in this static method, so the data folder is built from
					// the literal package name.
					sPath = "/data/data/" + "com.cmcc.nqweather" + "/clock_info";
				}
				mClockManager = AlarmClockManager.getInstance(sPath);
			}
			
			mClockManager.saveToFile(gClocks, sPath);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			gLock.unlock();
		}
	}
	
	/**
	 * 对于删除的或者关闭的闹钟，我们更新其状态，同时将其更改写入文件中
	 * @param clock
	 * removeClock
	 */
	public static void removeClock(Clock clock, boolean isRemoveFromFile) {
		try {
			if (gLock == null) {
				gLock = new ReentrantLock();
			}
			gLock.lock();
			
			// With no list or an empty one, nothing is written; the finally block still releases
			// the lock.
			if(gClocks == null || gClocks.isEmpty()){
				return;
			}
			
			int index = gClocks.indexOf(clock);
			// The clock is switched off and stored back first; with isRemoveFromFile it is then
			// taken out of the list before saving.
			clock.setState(false);
			gClocks.set(index, clock);
			
			if (isRemoveFromFile) {
				gClocks.remove(clock);
			}
			
			if (mClockManager == null){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					sPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/"
							+ "clock_info";
				} else {
					sPath = "/data/data/" + "com.cmcc.nqweather" + "/clock_info";
				}
				mClockManager = AlarmClockManager.getInstance(sPath);
			}
			
			mClockManager.saveToFile(gClocks, sPath);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			gLock.unlock();
		}
	}
	
	private void stopDaemonService() {
		isRelaunch = false;
		isRunning = false;
		stopSelf();// 先把服务关掉，普通的stop service的方式。
	}

	private void judgeClocks() {
		// Polls every 15 s starting immediately. A one-shot clock is switched off on its first
		// match. A repeating clock stays on and rings once within its minute.
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					if(gLock == null){
						gLock = new ReentrantLock();
					}
					gLock.lock();
					
					// An empty list stops the whole service from inside the poller; the return
					// still unlocks through finally.
					if (gClocks == null || gClocks.isEmpty()) {
						stopDaemonService();
						return;
					}
					
					int size = gClocks.size();
					// Example: 1,700,000,030,000 ms / 60000 gives 28,333,333; the next minute
					// number clears the set of rung clocks.
					long minute = System.currentTimeMillis() / (60 * 1000);
					if (minute != mRingMinute) {
						mRingMinute = minute;
						mRungClocks.clear();
					}

					for (int i = 0; i < size; i++) {
						LogUtil.d("judgeClocks", size + "");
						Clock clock = gClocks.get(i);
						if (isRinging(clock) && !mRungClocks.contains(clock)) {
							mRungClocks.add(clock);
							ringTheClock(clock);
						}
					}
					
				} catch (Exception e){
					e.printStackTrace();
				} finally{
					gLock.unlock();
				}
			}
		}, 0, 15 * 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * A clock rings when its stored wake time's hour and minute, and a matching weekday, equal the
	 * current ones; switched-off clocks never ring.
	 */
	private boolean isRinging(Clock clock) {
		boolean isRing = false;
		if (clock.getState()) {
			
			long curTimeInMillis = System.currentTimeMillis();
			long tarTimeInMillis = clock.getWakeTimeMiliseconds();
			
			LogUtil.d(String.valueOf(curTimeInMillis), String.valueOf(tarTimeInMillis));
			
			boolean isRepeat = false; // 是否是重复闹钟
			boolean[] repeatMode = clock.getRepeatMode();
			for (int i = 0; i < 7; i++) {
				if (repeatMode[i]) {
					
					isRepeat = true;
					
					calendar.setTimeInMillis(curTimeInMillis);
					//DAY_OF_WEEK中1表示星期日，换算成1-7代表星期一到星期日
					int curDayInWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					if (curDayInWeek == 0) {
						curDayInWeek = 7;
					}
					int curHour = calendar.get(Calendar.HOUR_OF_DAY);
					int curMin = calendar.get(Calendar.MINUTE);
					
					//闹钟设定的时间
					calendar.setTimeInMillis(tarTimeInMillis);
					//repeatMode的下标0-6代表星期日到星期六（与重复设置页一致）
					int tarDayInWeek = i == 0 ? 7 : i;
					int tarHour = calendar.get(Calendar.HOUR_OF_DAY);
					int tarMin = calendar.get(Calendar.MINUTE);
					if (curDayInWeek == tarDayInWeek && curHour == tarHour && curMin == tarMin) {
						isRing = true;
						break;
					}
				}
			}
			// The stored wake time's weekday is compared, not its date. On a match the clock is
			// switched off and the list is saved, so later polls skip it.
			if (!isRepeat) { // 一次性闹钟，按设定时间所在的星期几判断
				calendar.setTimeInMillis(curTimeInMillis);
				int curDayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
				int curHour = calendar.get(Calendar.HOUR_OF_DAY);
				int curMin = calendar.get(Calendar.MINUTE);

				calendar.setTimeInMillis(tarTimeInMillis);
				int tarDayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
				int tarHour = calendar.get(Calendar.HOUR_OF_DAY);
				int tarMin = calendar.get(Calendar.MINUTE);
				
				if (curDayInWeek == tarDayInWeek && curHour == tarHour && curMin == tarMin) {
					isRing = true;
					clock.setState(false);// 一次性的设定为关闭
					
					// Runs while the poller holds gLock, so the list cannot change during the
					// write.
					mClockManager.saveToFile(gClocks, sPath);
				}
			}
		}
		return isRing;
	}

	private void ringTheClock(Clock clock) {
		Log.d(TAG, "ringTheClock");
		// Started through an implicit action, with the clock passed as the "clock" extra.
		Intent intent = new Intent("action_clock");
		intent.putExtra("clock", clock);
		startService(intent);
	}
}
