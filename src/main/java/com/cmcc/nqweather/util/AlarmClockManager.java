/*
 * Computes alarm wake times from a clock's hour, minute and weekday repeat flags, and keeps the
 * list of clocks in one serialized file. A clock is then either handed to DaemonService or
 * scheduled directly with AlarmManager. The file path lives in the static mPath. getInstance sets
 * it only on first creation, and parseFromFile and saveToFile overwrite it with whatever path they
 * are given, so later getClocks calls read whichever path was set last. Reads go through getClocks
 * into parseFromFile, and changes are made to that freshly read list and written back whole with
 * saveToFile.
 */
package com.cmcc.nqweather.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.service.DaemonService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmClockManager {
	private static AlarmClockManager mSelf;
	private static String mPath = null;
	public static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	public static final long ONE_MINUTE_IN_MILLIS = 60 * 1000;

	private AlarmClockManager() {

	}

	/**
	 * Double-checked creation: the path argument is stored only when the instance is first made;
	 * later calls return the same instance and ignore their path.
	 */
	public static AlarmClockManager getInstance(String path) {
		if (mSelf == null) {
			synchronized(AlarmClockManager.class){
				if(mSelf == null){
					mSelf = new AlarmClockManager();
					mPath = path;
				}
			}	
		}

		return mSelf;
	}

	/**
	 * Fills in the clock's next wake time and marks it on without scheduling anything; the same
	 * clock object is changed and returned.
	 */
	public Clock getClock(Context context, Clock clock, int hour, int minute) {

		boolean haveRepeat = false;
		boolean[] repeatModes = clock.getRepeatMode();
		int duration = 0;
		Calendar cToDay = Calendar.getInstance();
		cToDay.setTimeInMillis(System.currentTimeMillis());

		// Maps DAY_OF_WEEK to 1 for Monday through 7 for Sunday, so repeatModes[0] here means
		// Monday.
		int nowDay = cToDay.get(Calendar.DAY_OF_WEEK) - 1;
		if (nowDay == 0) {
			nowDay = 7;
		}

		int repeatDay = 0;

		// Only the first flagged day counts, and repeatModes needs at least seven entries.
		for (int i = 0; i < 7; i++) {
			if (repeatModes[i]) {

				haveRepeat = true;
				repeatDay = i + 1;
				break;
			}
		}

		// Days until that repeat day: today Wednesday (3) with first repeat Monday (1) gives 7 - 3
		// + 1 = 5. With no repeat the value is computed but not used.
		if (nowDay <= repeatDay) {
			duration = repeatDay - nowDay;
		} else {
			duration = 7 - nowDay + repeatDay;
		}

		Calendar cClock = Calendar.getInstance();
		// Only date, hour and minute are replaced, so seconds and milliseconds stay those of the
		// current instant; a time already past today is not moved forward here.
		cClock.set(cToDay.get(Calendar.YEAR), cToDay.get(Calendar.MONTH),
				cToDay.get(Calendar.DATE), hour, minute);

		clock.setWakeTimeMiliseconds(haveRepeat ? (cClock.getTimeInMillis() + duration
				* ONE_DAY_IN_MILLIS) : (cClock.getTimeInMillis()));
		clock.setState(true);
		return clock;
	}

	/**
	 * Same wake-time calculation as getClock, then the clock is passed to DaemonService.addClock
	 * and that service is started.
	 */
	public void setClock(Context context, Clock clock, int hour, int minute) {

		boolean haveRepeat = false;
		boolean[] repeatModes = clock.getRepeatMode();

		int duration = 0;
		Calendar cToDay = Calendar.getInstance();
		cToDay.setTimeInMillis(System.currentTimeMillis());

		int nowDay = cToDay.get(Calendar.DAY_OF_WEEK) - 1;
		if (nowDay == 0) {
			nowDay = 7;
		}

		int repeatDay = 0;

		for (int i = 0; i < 7; i++) {
			if (repeatModes[i]) {

				haveRepeat = true;
				repeatDay = i + 1;
				break;
			}
		}

		if (nowDay <= repeatDay) {
			duration = repeatDay - nowDay;
		} else {
			duration = 7 - nowDay + repeatDay;
		}

		Calendar cClock = Calendar.getInstance();
		cClock.set(cToDay.get(Calendar.YEAR), cToDay.get(Calendar.MONTH),
				cToDay.get(Calendar.DATE), hour, minute);

		clock.setWakeTimeMiliseconds(haveRepeat ? (cClock.getTimeInMillis() + duration
				* ONE_DAY_IN_MILLIS) : (cClock.getTimeInMillis()));
		clock.setState(true);
		DaemonService.addClock(clock);
		Intent alarmServiceIntent = new Intent(context, DaemonService.class);
		context.startService(alarmServiceIntent);

	}

	/**
	 * Turns the clock off and passes isRemoveFromFile through to DaemonService.removeClock.
	 */
	public void cancelClock(Context context, Clock clock, boolean isRemoveFromFile) {
		clock.setState(false);
		DaemonService.removeClock(clock, isRemoveFromFile);
	}

	/**
	 * Schedules the clock directly with AlarmManager, 40 seconds before the wake time. A clock
	 * with flagged days gets one weekly repeating alarm per flagged day, and a clock with none
	 * gets a single alarm.
	 */
	@TargetApi(19)
	public void setAlarm1(Context context, Clock clock, int hour, int minute) {
		boolean haveRepeat = false;
		boolean[] repeatModes = clock.getRepeatMode();

		int duration = 0;
		Calendar cToDay = Calendar.getInstance();
		cToDay.setTimeInMillis(System.currentTimeMillis());

		int nowDay = cToDay.get(Calendar.DAY_OF_WEEK) - 1;
		if (nowDay == 0) {
			nowDay = 7;
		}

		int repeatDay = 0;

		for (int i = 0; i < 7; i++) {
			if (repeatModes[i]) {

				haveRepeat = true;
				repeatDay = i + 1;
				break;
			}
		}

		if (nowDay <= repeatDay) {
			duration = repeatDay - nowDay;
		} else {
			duration = 7 - nowDay + repeatDay;
		}

		Calendar cClock = Calendar.getInstance();
		cClock.set(cToDay.get(Calendar.YEAR), cToDay.get(Calendar.MONTH),
				cToDay.get(Calendar.DATE), hour, minute);

		clock.setWakeTimeMiliseconds(haveRepeat ? (cClock.getTimeInMillis() + duration
				* ONE_DAY_IN_MILLIS) : (cClock.getTimeInMillis()));
		// A computed time already in the past moves on a week for repeating clocks or a day for
		// one-shot ones.
		if (clock.getWakeTimeMiliseconds() < cToDay.getTimeInMillis()) {
			clock.setWakeTimeMiliseconds(clock.getWakeTimeMiliseconds()
					+ (haveRepeat ? 7 : 1) * ONE_DAY_IN_MILLIS);
		}
		clock.setState(true);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("action_clock");
		intent.putExtra("clock", clock);
		// Request code uid is used only for the one-shot alarm; it equals the uid + 0 code that
		// cancelAlarm1 cancels.
		PendingIntent pi = PendingIntent.getService(context, (int) clock.getUid(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// day offset is counted from the first repeat day on
		haveRepeat = false;
		int tempDay = 0;
		// With flags on Monday and Thursday (indices 0 and 3), the alarms start at the wake time
		// and three days later. Each repeats every seven days under request code uid + index, so
		// each weekday has its own PendingIntent.
		for (int i = 0; i < 7; i++) {
			if (haveRepeat) {
				tempDay++;
			}
			if (repeatModes[i]) {
				haveRepeat = true;
				am.setRepeating(AlarmManager.RTC_WAKEUP, clock.getWakeTimeMiliseconds()
						+ tempDay
						* ONE_DAY_IN_MILLIS - 40 * 1000, 7*ONE_DAY_IN_MILLIS,
						PendingIntent.getService(context, (int) clock.getUid() + i, intent,
								PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}
		if (!haveRepeat) {
			// setExact is used from API 19, where plain set may be delivered late by the system.
			if(Build.VERSION.SDK_INT>=19){
				am.setExact(AlarmManager.RTC_WAKEUP, clock.getWakeTimeMiliseconds() - 40 * 1000, pi);
			}else{
				am.set(AlarmManager.RTC_WAKEUP, clock.getWakeTimeMiliseconds() - 40 * 1000, pi);
			}
		}
	}

	/**
	 * Turns the clock off, then drops it from or replaces it in the given list. Next it cancels
	 * request codes uid + 0 to uid + 6 from setAlarm1 and saves the list to mPath. Nothing happens
	 * while mPath is null or empty.
	 */
	public void cancelAlarm1(ArrayList<Clock> clocks, Clock clock, boolean isDeleteFromList,
			Context context) {
		if (!TextUtils.isEmpty(mPath)) {
			try {
				clock.setState(false);

				if (isDeleteFromList) {
					clocks.remove(clock);
				} else {
					// indexOf relies on Clock equality. If the clock is not in the list, set
					// throws and the catch below takes the exception, so no alarm is cancelled and
					// nothing is saved.
					clocks.set(clocks.indexOf(clock), clock);
				}

				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent("action_clock");
				for (int i = 0; i < 7; i++) {
					// Uses the same action and uid + i request codes as setAlarm1; extras play no
					// part in PendingIntent matching.
					am.cancel(PendingIntent.getService(context, (int) clock.getUid() + i, intent,
							PendingIntent.FLAG_CANCEL_CURRENT));
				}

				saveToFile(clocks, mPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the whole file on each call and returns the first clock with that uid, or null.
	 */
	public Clock getClock(long uid) {
		Clock result = null;

		ArrayList<Clock> clocks = getClocks();
		for (Clock clock : clocks) {
			if (clock.getUid() == uid) {
				result = clock;
				break;
			}
		}
		return result;
	}

	/**
	 * Replaces the stored clock that has the same uid, or appends the clock if none matches, then
	 * rewrites the whole file and returns the clock passed in.
	 */
	public Clock saveClock(Clock clock) {
		Clock result = clock;
		ArrayList<Clock> clocks = getClocks();
		boolean found = false;
		for (Clock _clock : clocks) {
			if (_clock.getUid() == clock.getUid()) {
				clocks.set(clocks.indexOf(_clock), clock);
				found = true;
				break;
			}
		}
		if (!found) {
			clocks.add(clock);
		}

		// Falls back to a default path when none has been set, preferring external storage when it
		// is mounted.
		if (mPath == null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/"
						+ "clock_info";
			} else {
				mPath = "/data/data/com.cmcc.nqweather/clock_info";
			}
		}
		saveToFile(clocks, mPath);
		return result;
	}

	/**
	 * Returns an empty list when reading throws, for example when mPath is still null and new
	 * File(null) throws.
	 */
	public ArrayList<Clock> getClocks() {
		ArrayList<Clock> alarms = new ArrayList<Clock>();
		try {

			alarms = parseFromFile(mPath);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarms;
	}

	/**
	 * Returns only clocks whose state is on. Their wake times are recomputed on those objects but
	 * not saved.
	 */
	public ArrayList<Clock> getEnableClocks() {
		ArrayList<Clock> result = new ArrayList<Clock>();
		ArrayList<Clock> clocks = getClocks();
		long currentTime = System.currentTimeMillis();
		for (Clock clock : clocks) {
			if (clock.getState()) {
				clock.setWakeTimeMiliseconds(getWakeTime(clock, currentTime));
				result.add(clock);
			}
		}
		return result;
	}

	/**
	 * Recomputes the wake time and sets the state of every clock with this uid, then saves the
	 * full list.
	 */
	public void setClockState(long uid, boolean state) {
		ArrayList<Clock> result = new ArrayList<Clock>();
		ArrayList<Clock> clocks = getClocks();
		long currentTime = System.currentTimeMillis();
		for (Clock clock : clocks) {
			if (clock.getUid() == uid) {
				clock.setWakeTimeMiliseconds(getWakeTime(clock, currentTime));
				clock.setState(state);
			}
		}
		saveToFile(clocks, mPath);

	}

	/**
	 * Next ring time that keeps the time of day of the clock's stored wake time. The result is
	 * snapped to the minute and then has a random 0 to 2999 ms added.
	 */
	public long getWakeTime(Clock clock, long currentTime) {
		long result = 0;
		boolean haveRepeat = false;
		boolean[] repeatModes = clock.getRepeatMode();

		Calendar cToDay = Calendar.getInstance();
		cToDay.setTimeInMillis(System.currentTimeMillis());

		// Here DAY_OF_WEEK - 1 gives 0 for Sunday through 6 for Saturday, so repeatModes[0] means
		// Sunday. The weekday comes from the system clock, not from currentTime.
		int nowDay = cToDay.get(Calendar.DAY_OF_WEEK) - 1;

		if (nowDay < 0) {
			nowDay = 0;
		}
		// 响铃时刻与当前时刻之差，均按本地时区的当天时刻
		long dayTimeDiff = (clock.getWakeTimeMiliseconds() + cToDay.getTimeZone().getOffset(clock.getWakeTimeMiliseconds()))
				% ONE_DAY_IN_MILLIS - (currentTime + cToDay.getTimeZone().getOffset(currentTime)) % ONE_DAY_IN_MILLIS;

		// Walks the days from today on, wrapping past Saturday. Example: now Wednesday 10:00,
		// stored time 08:00, flags Wednesday and Friday. dayTimeDiff is -2 h, and today's 08:00
		// has passed, so next Wednesday is kept as a fallback. Friday (i = 2) then gives now + 2
		// days - 2 h, which is Friday 08:00, and ends the loop.
		for (int i = 0; i < 7; i++) {
			int currentDay = 0;
			if (i + nowDay > 6) {
				currentDay = i + nowDay - 7;
			} else {
				currentDay = i + nowDay;
			}

			if (repeatModes[currentDay]) {

				haveRepeat = true;
				if (currentDay == nowDay) {
					long temp = currentTime + dayTimeDiff;
					if (temp > currentTime) {
						result = temp;
						break;
					} else {
						// This week-ahead value stays only if no later flagged day follows in the
						// loop.
						result = temp + ONE_DAY_IN_MILLIS * 7;
					}

				} else {
					long temp = currentTime
							+ i
							* ONE_DAY_IN_MILLIS
							+ dayTimeDiff;

					if (temp > currentTime) {
						result = temp;
						break;
					}

				}

			}
		}

		// A one-shot clock rings today if its time of day is not earlier than now, otherwise
		// tomorrow; a difference of zero counts as today.
		if (!haveRepeat) {
			long tempDay = dayTimeDiff;
			if (tempDay >= 0) {
				tempDay = currentTime + tempDay;
			} else {
				tempDay = currentTime + tempDay + ONE_DAY_IN_MILLIS;
			}
			// Drops seconds and milliseconds, then adds up to three seconds at random.
			result = ((tempDay - tempDay % ONE_MINUTE_IN_MILLIS) + (int) (Math.random() * 3000));
		} else {
			result = ((result - result % ONE_MINUTE_IN_MILLIS) + (int) (Math.random() * 3000));
		}
		return result;
	}

	/**
	 * Returns the current instant moved forward to the next flagged day after today, with Sunday
	 * as index 0, keeping the current time of day. If no other day is flagged, it returns one week
	 * ahead.
	 */
	public long getWakeTimeFix(Clock clock) {
		long result = 0;
		boolean[] repeatModes = clock.getRepeatMode();

		long currentTimeInMillis = System.currentTimeMillis();

		Calendar cToDay = Calendar.getInstance();
		cToDay.setTimeInMillis(currentTimeInMillis);
		int nowDay = cToDay.get(Calendar.DAY_OF_WEEK) - 1;

		if (nowDay < 0) {
			nowDay = 0;
		}

		for (int i = 1; i < 7; i++) {

			int currentDay = 0;
			if (i + nowDay > 6) {
				currentDay = i + nowDay - 7;
			} else {
				currentDay = i + nowDay;
			}

			if (repeatModes[currentDay]) {
				result = currentTimeInMillis + i * ONE_DAY_IN_MILLIS;
				return result;
			}
		}
		result = currentTimeInMillis + 7 * ONE_DAY_IN_MILLIS;
		return result;
	}

	/**
	 * Reads an int count followed by that many serialized Clock objects, and also stores path in
	 * mPath. A missing file or a directory gives an empty list. A read error is printed and the
	 * clocks read so far are returned.
	 */
	public synchronized ArrayList<Clock> parseFromFile(String path) throws Exception {
		mPath = path;

		ArrayList<Clock> alarms = new ArrayList<Clock>();
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {

				fis = new FileInputStream(path);
				ois = new ObjectInputStream(fis);
				int count = ois.readInt();

				for (int i = 0; i < count; i++) {
					alarms.add((Clock) ois.readObject());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return alarms;
	}

	/**
	 * Writes the same format to path + ".tmp" and then renames it over path, so a write that
	 * throws leaves the old file in place. A null list does nothing; any other list also sets
	 * mPath.
	 */
	public synchronized void saveToFile(ArrayList<Clock> clocks, String path) {
		if (clocks != null) {
			mPath = path;
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			File tmpFile = new File(path + ".tmp");
			// The old temp file is deleted because the stream below opens in append mode.
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			int count = clocks.size();

			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = new FileOutputStream(tmpFile, true);
				oos = new ObjectOutputStream(fos);
				oos.writeInt(count);
				for (int i = 0; i < count; i++) {
					oos.writeObject(clocks.get(i));

				}
				fos.flush();
				oos.flush();
				oos.close();
				// If the rename fails, the target is deleted and the rename is tried once more.
				if (!tmpFile.renameTo(file)) {
					file.delete();
					tmpFile.renameTo(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (oos != null) {
						oos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
