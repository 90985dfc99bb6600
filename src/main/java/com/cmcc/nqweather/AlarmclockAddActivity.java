/*
 * Lets the user create one alarm clock. On creation it loads saved clocks from a file (on external
 * storage when mounted, otherwise the app data directory). It fills two wheel pickers with
 * zero-padded 00–23 and 00–59, positioned at the current time. Repeat days and the tag come back
 * from child screens through `onActivityResult`. Save computes the first trigger time, appends a
 * new Clock, rewrites the whole list to the file, asks the alarm service binder to schedule, and
 * returns the clock with result code 1. The binder is bound in `onResume` and unbound in
 * `onPause`, so it is only used while this screen is in the foreground.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.nqweather.alarmclock.AlarmClockServiceBinder;
import com.cmcc.nqweather.listener.OnItemSelectedListener;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.cmcc.nqweather.view.LoopView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 闹钟添加activity
 *
 */
public class AlarmclockAddActivity extends BaseActivity implements View.OnClickListener {
	private LoopView mNumberpickerHour;
	private LoopView mNumberpickerMinute;
	/**
	 * The default "永不" parses to an all-false day array when saving.
	 */
	private String mRepeatText = "永不";
	private String mTagText = "闹钟";
	private View mLlAlarmclockRepeat;
	private View mLlAlarmclockTag;
	private ArrayList<String> hours = new ArrayList<String>();
	private ArrayList<String> minutes = new ArrayList<String>();
	private TextView mTvAlarmclockTag;
	private TextView mTvAlarmclockRepeat;
	/**
	 * Index 0 is Sunday, 1–6 are Monday–Saturday. It is null until the repeat screen returns or
	 * save parses `mRepeatText`.
	 */
	private boolean[] mBooleans;
	private TextView mTvHeaderSave;
	private TextView mTvHeaderCancle;
	private TextView mTvHeaderTitle;
	private String mPath;
	private ArrayList<Clock> mClocks;
	private AlarmClockManager mAlarmClockManager;
	private AlarmClockServiceBinder mAlarmClockService;
	private Calendar calendar;
	private int curHour;
	private int curMinute;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_alarmclock_edit);
		mAlarmClockService = new AlarmClockServiceBinder(getApplicationContext());

		// Clocks are kept in a file: on external storage when mounted, otherwise under the app's
		// data directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mPath = Environment.getExternalStorageDirectory().getPath() + "/nqweather/"+"clock_info";
		} else {
			mPath = "/data/data/" + getPackageName() + "/"+"clock_info";
		}
		mAlarmClockManager = AlarmClockManager.getInstance(mPath);
		try {
			// A read failure is only printed; `mClocks` then starts empty at the check below, so
			// the next save writes just the new clock to `mPath`.
			mClocks = mAlarmClockManager.parseFromFile(mPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mClocks == null) {
			mClocks = new ArrayList<Clock>();
		}
		
		// 初始化当前时间
		calendar = Calendar.getInstance();
		curHour = calendar.get(Calendar.HOUR_OF_DAY);
		curMinute = calendar.get(Calendar.MINUTE);
		
		setView();
	}

	/**
	 * 初始化view
	 */
	private void setView() {
		mTvHeaderCancle = (TextView) findViewById(R.id.tv_header_cancle);
		mTvHeaderSave = (TextView) findViewById(R.id.tv_header_save);
		mTvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);

		mNumberpickerHour = (LoopView) findViewById(R.id.numberpicker_hour);
		mNumberpickerMinute = (LoopView) findViewById(R.id.numberpicker_minute);

		mLlAlarmclockRepeat = findViewById(R.id.ll_alarmclock_repeat);
		mLlAlarmclockTag = findViewById(R.id.ll_alarmclock_tag);
		mTvAlarmclockTag = (TextView) findViewById(R.id.tv_alarmclock_tag);
		mTvAlarmclockRepeat = (TextView) findViewById(R.id.tv_alarmclock_repeat);
		// 设置事件监听
		mTvHeaderCancle.setOnClickListener(this);
		mTvHeaderSave.setOnClickListener(this);
		mLlAlarmclockRepeat.setOnClickListener(this);
		mLlAlarmclockTag.setOnClickListener(this);

		mTvHeaderTitle.setText("添加闹钟");
		mTvAlarmclockRepeat.setText(mRepeatText);
		mTvAlarmclockTag.setText(mTagText);

		// Each list index equals its numeric value, for example index 7 is "07", so the selected
		// index can be stored directly as `curHour` or `curMinute`.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hours.add(0+""+i);
				continue;
			}
			hours.add(String.valueOf(i));
		}
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minutes.add(0+""+i);
				continue;
			}
			minutes.add(String.valueOf(i));
		}
		
		mNumberpickerHour.setItems(hours);
		mNumberpickerHour.setTextSize(22);
		// The start position matches `curHour`/`curMinute` from `onCreate`, so saving without
		// scrolling uses the current time.
		mNumberpickerHour.setInitPosition(calendar.get(Calendar.HOUR_OF_DAY));
		mNumberpickerHour.setListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				curHour = index;
			}
		});

		mNumberpickerMinute.setItems(minutes);
		mNumberpickerMinute.setTextSize(22);
		mNumberpickerMinute.setInitPosition(calendar.get(Calendar.MINUTE));
		mNumberpickerMinute.setListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				curMinute = index;
			}
		});
	}

	/**
	 * Each chosen day adds one decimal digit to `count`: Sunday 1000000, Monday 100000 (10e4), and
	 * so on down to Friday 10 and Saturday 1. Whole patterns are then matched exactly. Example:
	 * Monday and Wednesday give 101000, which matches no preset, so the text is "周一,周三". The array
	 * must have at least 7 entries.
	 */
	private static String parseBooleansToRepeattext(final boolean[] booleans) {
		String result = "";
		int count = 0;
		final StringBuilder resultBuilder = new StringBuilder("");
		if (booleans[1]) {
			resultBuilder.append("周一,");
			count = count + (int)10e4;
		}
		if (booleans[2]) {
			resultBuilder.append("周二,");
			count = count + (int)10e3;
		}
		if (booleans[3]) {
			resultBuilder.append("周三,");
			count = count + (int)10e2;
		}
		if (booleans[4]) {
			resultBuilder.append("周四,");
			count = count + (int)10e1;
		}
		if (booleans[5]) {
			resultBuilder.append("周五,");
			count = count + (int)10e0;
		}
		if (booleans[6]) {
			resultBuilder.append("周六,");
			count = count + 1;
		}
		if (booleans[0]) {
			resultBuilder.append("周日,");
			count = count + (int)10e5;
		}
		// Monday–Friday alone sums to 111110, and Saturday plus Sunday to 1000001.
		if (1111111 == count) {
			result = "每天";
		} else if (111110 == count) {
			result = "工作日";
		} else if (1000001 == count) {
			result = "周末";
		} else if (0 == count) {
			result = "永不";
		} else {
			// 去掉末尾的逗号
			if (resultBuilder.charAt(resultBuilder.length() - 1) == ',') {
				resultBuilder.setLength(resultBuilder.length() - 1);
			}
			result = resultBuilder.toString();
		}
		return result;
	}

	/**
	 * Inverse of `parseBooleansToRepeattext`: the four preset words are checked first, then
	 * comma-separated day names are read. Unknown tokens are ignored, so unrecognized text yields
	 * an all-false array.
	 */
	private boolean[] parseRepeatTextToBooleans(final String text) {
		final boolean[] booleans;
		if ("永不".equals(text)) {
			booleans = new boolean[7];
		} else if ("每天".equals(text)) {
			booleans = new boolean[] { true, true, true, true, true, true, true };
		} else if ("工作日".equals(text)) {
			booleans = new boolean[7];
			booleans[1] = true;
			booleans[2] = true;
			booleans[3] = true;
			booleans[4] = true;
			booleans[5] = true;
		} else if ("周末".equals(text)) {
			booleans = new boolean[7];
			booleans[0] = true;
			booleans[6] = true;
		} else {
			booleans = new boolean[7];
			final String[] strs = text.split(",");
			for (int i = 0; i < strs.length; i++) {
				if ("周一".equals(strs[i])) {
					booleans[1] = true;
				} else if ("周二".equals(strs[i])) {
					booleans[2] = true;
				} else if ("周三".equals(strs[i])) {
					booleans[3] = true;
				} else if ("周四".equals(strs[i])) {
					booleans[4] = true;
				} else if ("周五".equals(strs[i])) {
					booleans[5] = true;
				} else if ("周六".equals(strs[i])) {
					booleans[6] = true;
				} else if ("周日".equals(strs[i])) {
					booleans[0] = true;
				}
			}
		}
		return booleans;
	}

	@Override
	public void onClick(final View button) {
		switch (button.getId()) {
		case R.id.tv_header_cancle:
			finish();
			break;
		case R.id.tv_header_save:
			int hour = curHour;
			int minute = curMinute;
			mBooleans = parseRepeatTextToBooleans(mRepeatText);

			// 计算闹钟天数差
			final long nowMili = System.currentTimeMillis();
			calendar.setTimeInMillis(nowMili);
			// `DAY_OF_WEEK` runs from Sunday=1 to Saturday=7. After subtracting 1, Sunday is
			// remapped to 7, so today uses the same Monday=1…Sunday=7 scale as `weekDay` below.
			int toDayInWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (toDayInWeek == 0) {
				toDayInWeek = 7;
			}
			boolean isRepeat = false;
			int i = 0;
			int next = 0;
			// Picks the repeat day with the smallest forward distance (`weekDay` − today + 7) % 7,
			// where today counts as 0. Example: today Wednesday (3), days Monday and Friday:
			// distances 5 and 2, so `next` is 5.
			for (; i < 7; i++) {
				if (mBooleans[i]) {
					final int weekDay = (i == 0) ? 7 : i;
					if (!isRepeat || (weekDay - toDayInWeek + 7) % 7 < (next - toDayInWeek + 7) % 7) {
						next = weekDay;
					}
					isRepeat = true;
				}
			}
			// Without repeat days `i` stays 7 after the loop, and the `day` value derived from it
			// is not used below.
			if (isRepeat) {
				i = next;
			}
			// Number of days ahead to the chosen weekday; for example, today 3 and `i` 5 give 2,
			// while today 5 and `i` 1 give 7 − 5 + 1 = 3.
			int day = 0;
			if (toDayInWeek <= i) {
				day = (i - toDayInWeek);
			} else {
				day = (7 - toDayInWeek + i);
			}

			// Sets today's date with the picked hour and minute. Seconds and milliseconds keep the
			// current time's values.
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
			long lastTimemili = calendar.getTimeInMillis();

			// Without repeat days, the date stays today unless the chosen time has already
			// passed today, in which case it moves to tomorrow.
			if (isRepeat) {
				// Adds whole 24-hour blocks, for example 2 × 86,400,000 ms for a target two days
				// ahead.
				lastTimemili = lastTimemili + day * 1000L * 60 * 60 * 24;
			} else if (lastTimemili < nowMili) {
				lastTimemili = lastTimemili + 1000L * 60 * 60 * 24;
			}
			try {
				final Clock clock = new Clock(mTagText, lastTimemili, mBooleans);
				clock.setState(true);
				mClocks.add(clock);
				// The full list, including older clocks, is rewritten before scheduling. Any
				// exception here skips `setResult` and `finish`, so the screen stays open.
				mAlarmClockManager.saveToFile(mClocks, mPath);
				
				mAlarmClockService.scheduleAlarm();

				final Intent intent = new Intent();
				intent.putExtra("result_clock", clock);
				AlarmclockAddActivity.this.setResult(1, intent);
				finish();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_alarmclock_repeat:
			final Intent repeatIntent = new Intent(this,
					AlarmclockAddRepeatActivity.class);
			// Passes the current array, which may still be null, and uses request code 1.
			repeatIntent.putExtra("booleans", mBooleans);
			repeatIntent.putExtra("isFramAddActivity", true);
			startActivityForResult(repeatIntent, 1);
			break;
		case R.id.ll_alarmclock_tag:
			final Intent intent = new Intent(this,
					AlarmclockAddTagDialogActivity.class);
			intent.putExtra("mTagText", mTagText);
			startActivityForResult(intent, 1000);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by result code, not request code: 1 carries repeat days, 2
		// carries the tag. A code-1 result without an array resets the days but leaves
		// `mRepeatText` and its label unchanged.
		if (resultCode == 1 && null != data) {
			if (null != data.getBooleanArrayExtra("booleans")) {
				mBooleans = data.getBooleanArrayExtra("booleans");
				mRepeatText = parseBooleansToRepeattext(mBooleans);
				mTvAlarmclockRepeat.setText(mRepeatText);
			} else {
				mBooleans = new boolean[7];
			}
		}
		if (resultCode == 2 && null != data) {
			mTagText = data.getStringExtra("mTagText");
			mTvAlarmclockTag.setText(mTagText);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with `unbind` in `onPause`; `scheduleAlarm` on save runs between the two.
		mAlarmClockService.bind();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAlarmClockService.unbind();
	}
}
