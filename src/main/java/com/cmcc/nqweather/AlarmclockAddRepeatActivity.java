/*
 * Lets the user pick which weekdays an alarm repeats on, showing seven toggleable rows from Sunday
 * to Saturday. When opened from the add flow it takes a seven-slot boolean array from the intent.
 * When opened from the edit flow it loads the saved clock list from the clock_info file and edits
 * the repeat mode of the clock at the passed position. The back button hands the array back with
 * result code 1. In the edit flow it also writes the array into that clock, saves the file and
 * reschedules alarms through the service binder, which is bound while the screen is in the
 * foreground.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.alarmclock.AlarmClockServiceBinder;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.util.AlarmClockManager;

import java.util.ArrayList;

/**
 * 闹钟添加（重复）界面
 */
public class AlarmclockAddRepeatActivity extends BaseActivity implements
		OnClickListener {

	private ImageView mIvHeaderBack;
	private ListView mLvAlarmclockRepeat;
	private MyAlarmclockRepeatAdapter mAdapter;
	/**
	 * One flag per weekday, where index 0 is Sunday and index 6 is Saturday, matching the row
	 * labels in setAdapter; row taps flip it in place and back returns it.
	 */
	private boolean[] mBooleans;
	private boolean isFramAddActivity;
	private boolean isFramEditActivity;
	private ArrayList<Clock> mClocks;
	private AlarmClockManager mAlarmClockManager;
	private String mPath;
	/**
	 * Index into mClocks of the clock being edited, read only in the edit flow; -1 means no
	 * position was passed.
	 */
	private int mPosition = -1;
	private AlarmClockServiceBinder mAlarmClockService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_alarmclock_repeat);
		mAlarmClockService = new AlarmClockServiceBinder(
				getApplicationContext());
		Intent intent = getIntent();
		isFramAddActivity = intent.getBooleanExtra("isFramAddActivity", false);
		isFramEditActivity = intent
				.getBooleanExtra("isFramEditActivity", false);
		Log.i("TAG", "isFramAddActivity" + isFramAddActivity);
		Log.i("TAG", "isFramEditActivity" + isFramEditActivity);

		if (isFramEditActivity) {
			mPosition = intent.getIntExtra("position", -1);
			if (mPosition != -1) {
				// The file lives under the external storage root when it is mounted and falls back
				// to the app's data directory otherwise, so the same clock list is found either
				// way.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mPath = Environment.getExternalStorageDirectory().getPath()
							+ "/"
							+ "nqweather"
							+ "/"
							+ "clock_info";
				} else {
					mPath = "/data/data/" + getPackageName() + "/"
							+ "clock_info";
				}
				mAlarmClockManager = AlarmClockManager.getInstance(mPath);
				try {
					mClocks = mAlarmClockManager.parseFromFile(mPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed parse leaves mClocks null, and a stale position may point past the end;
				// either case closes the screen rather than indexing a missing clock.
				if (mClocks == null || mPosition >= mClocks.size()) {
					finish();
					return;
				}
				mBooleans = mClocks.get(mPosition).getRepeatMode();
			}
		} else {
			// The add flow passes the current selection; with no extra, a new array of seven false
			// flags starts with no day selected.
			mBooleans = intent.getBooleanArrayExtra("booleans");
			if (mBooleans == null) {
				mBooleans = new boolean[7];
			}
		}
		setView();
	}

	private void setView() {
		mIvHeaderBack = (ImageView) findViewById(R.id.iv_header_back);
		mIvHeaderBack.setOnClickListener(this);
		mLvAlarmclockRepeat = (ListView) findViewById(R.id.listview_alarmclock_repeat);
		setAdapter();

	}

	private void setAdapter() {
		String[] lists = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		mAdapter = new MyAlarmclockRepeatAdapter(this, lists);
		mLvAlarmclockRepeat.setAdapter(mAdapter);
		mLvAlarmclockRepeat
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position doubles as the weekday index, so tapping the third row
						// flips mBooleans[2] (Tuesday) and the redraw shows or hides its check
						// mark.
						mBooleans[position] = !mBooleans[position];
						mAdapter.notifyDataSetChanged();

					}
				});

	}

	class MyAlarmclockRepeatAdapter extends BaseAdapter {

		private Context context;
		private String[] lists;

		public MyAlarmclockRepeatAdapter(Context context, String[] lists) {
			this.context = context;
			this.lists = lists;
		}

		@Override
		public int getCount() {

			return lists != null ? lists.length : 0;
		}

		@Override
		public Object getItem(int position) {

			return lists != null && lists.length >= 0 ? lists[position]
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.lv_item_alarmclock_repeat_layout, null);
				holderView = new HolderView();
				holderView.tvListviewAlarmclockRepeat = (TextView) convertView
						.findViewById(R.id.tv_listview_alarmclock_repeat);
				holderView.ivState = (ImageView) convertView
						.findViewById(R.id.iv_listview_alarmclock_state);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			holderView.tvListviewAlarmclockRepeat.setText(lists[position]);

			// Visibility is set in both branches because recycled rows keep the state of whatever
			// day they showed before.
			if (mBooleans[position] == false) {
				holderView.ivState.setVisibility(View.GONE);
			} else {
				holderView.ivState.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class HolderView {
			public TextView tvListviewAlarmclockRepeat;
			public ImageView ivState;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			// The add flag is checked first, so it wins if both are set; with neither flag the
			// screen just closes and sets no result.
			if (isFramAddActivity) {
				Intent intent = new Intent();
				intent.putExtra("booleans", mBooleans);
				setResult(1, intent);
			} else if (isFramEditActivity) {
				// The edited flags must be saved to the file before scheduleAlarm so the service
				// schedules from the new repeat days.
				mClocks.get(mPosition).setRepeatMode(mBooleans);
				mAlarmClockManager.saveToFile(mClocks, mPath);
				mAlarmClockService.scheduleAlarm();
				Intent intent = new Intent();
				intent.putExtra("booleans", mBooleans);
				setResult(1, intent);
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause keeps the service connection limited to the time
		// the screen is visible.
		mAlarmClockService.bind();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAlarmClockService.unbind();
	}
}
