/*
 * Takes a Clock from the start intent, switches it off in the stored clock file if no weekday
 * repeat is set, and then starts the weather voice broadcast. When the broadcaster reports the
 * clock start, alarmRing wakes the screen, lifts the keyguard and adds a floating window with two
 * buttons. Both buttons remove the window and restore the keyguard: one then opens SplashActivity,
 * and the other stops the broadcast. The wake lock is created once in onCreate and the keyguard
 * lock on the first ring, and onDestroy releases both.
 */
package com.cmcc.nqweather.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.SplashActivity;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.VoiceBroadcastUtil;

/**
 * 根据守护服务传过来的action启动闹钟
 *
 */
public class ClockService extends Service {
	/**
	 * Full wake lock that turns the screen on when acquired and keeps it on briefly after release;
	 * created in onCreate and acquired only in alarmRing.
	 */
	private PowerManager.WakeLock wakeLock;
	private VoiceBroadcastUtil	  voiceBroadcastUtil;
	/**
	 * Location of the stored clock file: external storage when it is mounted, otherwise the app's
	 * data folder; onStartCommand relies on it being set by onCreate.
	 */
	private String mPath = "";
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate() {
		LogUtil.d("ClockService", "onCreate()");
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock((PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
					"clock");
		
		mPath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/"
					+ "clock_info";
		}else{
			mPath = "/data/data/"+this.getPackageName()+"/clock_info";
		}
		
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogUtil.d("ClockService", "onStartCommand()");
		if (intent != null) {
			final Clock clock = (Clock) intent.getSerializableExtra("clock");

			// Any of the seven weekday flags makes the clock repeating; with all seven false it is
			// treated as one-shot.
			boolean isRepeat = false;
			for (int i = 0; i < 7; i++) {
				if (clock.getRepeatMode()[i]) {
					isRepeat = true;
				}
			}
			//不是重复播报，播放后关闭该闹钟
			try {
					if (!isRepeat) {
					// The file is parsed first so the manager holds the stored clocks before
					// cancelling; a failure here is only logged and the broadcast still plays.
					AlarmClockManager cm = AlarmClockManager.getInstance(mPath);
					cm.parseFromFile(mPath);
					cm.cancelClock(ClockService.this, clock, false);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			// The broadcaster is kept across start commands, but the listener is replaced each
			// time, so a ring shows the label of the most recent clock.
			if(voiceBroadcastUtil == null){
				voiceBroadcastUtil = new VoiceBroadcastUtil(this);
				voiceBroadcastUtil.setIsShowDialog(false);
			}
			voiceBroadcastUtil.setOnClockListener(new VoiceBroadcastUtil.OnClockBeginListener(){
				@Override
				public void onClock() {
					alarmRing(clock);
				}
			});
			// The global city display name is filled from preferences only when empty, before the
			// broadcast starts.
			if (TextUtils.isEmpty(Globals.sCurrentCityShowName)) {
				Globals.sCurrentCityShowName = PreferencesUtil.getInstance(ClockService.this)
						.getString("currentCityShowName", "");
			}
			voiceBroadcastUtil.playWeaVoice2();
			return super.onStartCommand(intent, flags, startId);
		} else {
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * Runs from the broadcaster's clock-start callback and shows the alarm window over whatever is
	 * on screen.
	 */
	private void alarmRing(final Clock clock) {

		if (keyguardLock == null) {
			keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
					.newKeyguardLock("unlock");
		}
		keyguardLock.disableKeyguard();
		// The 20000 ms timeout releases the lock by itself if no button is pressed.
		wakeLock.acquire(20000);

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		final FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.clock_dialog_layout, null);

		TextView titleText = (TextView) layout.findViewById(R.id.title);
		titleText.setText(clock.getLabel());

		layout.findViewById(R.id.txt_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windowManager.removeView(layout);
				keyguardLock.reenableKeyguard();

				Intent intent2 = new Intent(ClockService.this, SplashActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			}
		});

		layout.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windowManager.removeView(layout);
				keyguardLock.reenableKeyguard();
				if (voiceBroadcastUtil != null) {
					voiceBroadcastUtil.stop();
				}
			}
		});

		// 300 x 150 dp, converted to pixels for this device.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				AppUtil.dip2px(this, 300), AppUtil.dip2px(this, 150));
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.RGBA_8888;
		// Assigning replaces any default flags, so the only behaviour added is keeping the screen
		// on while the window is shown.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		windowManager.addView(layout, params);
	}

	@Override
	public void onDestroy() {
		// Restores the keyguard and frees a still-held wake lock in case the window was never
		// dismissed.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * 判断屏幕灭了没
	 * @param context
	 * @return true-灭了，false-亮着
	 */
	private boolean isScreenOn(Context context) {  
        // Returns whether the lock screen is currently restricting input.
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);   
          
        return mKeyguardManager.inKeyguardRestrictedInputMode();  
    } 
}
