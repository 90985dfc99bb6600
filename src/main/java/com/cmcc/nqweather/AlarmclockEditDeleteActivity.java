/*
 * Lists the saved alarm clocks and lets the user delete or edit them. The list is parsed from the
 * clock_info file into mClocks, and the adapter shares that list object. A delete removes from
 * mClocks, saves the file, reschedules alarms and then refreshes the list. Tapping a row's left
 * icon reveals its delete button; tapping the row body then hides it again, or opens
 * AlarmclockEditEditActivity with the row's position when no delete button is showing. The
 * header's done and add buttons open the main or add screen and close this one.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.alarmclock.AlarmClockServiceBinder;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.util.AlarmClockManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 闹钟编辑（删除）界面
 */
public class AlarmclockEditDeleteActivity extends BaseActivity implements
		OnClickListener {

	private ListView mListview;

	private ImageView mIv_header_add;

	private TextView mTv_header_done;

	private MyAdapter mAdapter;

	private ArrayList<Clock> mClocks;

	private AlarmClockManager mAlarmClockManager;
	private String mPath;
	private AlarmClockServiceBinder mAlarmClockService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_alarmclock_delete);
		// 闹钟服务绑定器
		mAlarmClockService = new AlarmClockServiceBinder(getApplicationContext());
		// Same path rule as the other alarm screens: the external nqweather folder when storage is
		// mounted, the app data directory otherwise.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mPath = Environment.getExternalStorageDirectory().getPath()+"/"+"nqweather"+"/"+"clock_info";
		}else{
			mPath = "/data/data/"+getPackageName()+"/"+"clock_info";
		}
		mAlarmClockManager = AlarmClockManager.getInstance(mPath);
		try {
			mClocks = mAlarmClockManager.parseFromFile(mPath);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// setViews must run first because it assigns mListview, which setAdapterForListview uses;
		// it also reads mClocks to decide whether the add button shows.
		setViews();
		setAdapterForListview();
	}

	/**
	 * 为listview设置适配器
	 */
	private void setAdapterForListview() {
		mAdapter = new MyAdapter(mContext, mClocks);
		mListview.setAdapter(mAdapter);

	}

	private void setViews() {

		mTv_header_done = (TextView) findViewById(R.id.tv_header_done);
		mIv_header_add = (ImageView) findViewById(R.id.iv_header_add);
		mIv_header_add.setOnClickListener(this);
		mTv_header_done.setOnClickListener(this);
		// The add button appears only for a loaded list of at most four clocks; a list of five, or
		// a failed parse, hides it.
		if (mClocks != null && 5 > mClocks.size()) {
			mIv_header_add.setVisibility(View.VISIBLE);
		}else{
			mIv_header_add.setVisibility(View.GONE);
		}
		mListview = (ListView) findViewById(R.id.listview_alarmclock);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_done:
			startActivity(new Intent(AlarmclockEditDeleteActivity.this,
					AlarmclockMainActivity.class));
			finish();
			break;
		case R.id.iv_header_add:
			startActivity(new Intent(AlarmclockEditDeleteActivity.this,
					AlarmclockAddActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {
		public Context context;
		public List<Clock> clocks;

		public MyAdapter(Context context, List<Clock> clocks) {
			this.context = context;
			this.clocks = clocks;

		}

		@Override
		public int getCount() {
			return clocks != null ? clocks.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return clocks != null && clocks.size() >= 0 ? clocks.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_item_alarmclock_layout, null);
				holderView = new HolderView();
				holderView.vLinearlayout = convertView
						.findViewById(R.id.ll_alarmclock_main);
				holderView.ivAlarmclock_layout_left = (ImageView) convertView
						.findViewById(R.id.iv_alarmclock_layout_left);
				holderView.tvAlarmclock_time = (TextView) convertView
						.findViewById(R.id.tv_alarmclock_time);
				holderView.tvAlarmclock_tag = (TextView) convertView
						.findViewById(R.id.tv_alarmclock_tag);
				holderView.tvAlarmclock_delete = (TextView) convertView
						.findViewById(R.id.tv_alarmclock_delete);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			// The wake time in milliseconds is formatted as 24-hour HH:mm in the default time
			// zone, so a wake time at 7:30 in the evening shows as 19:30.
			Date date = new Date(clocks.get(position).getWakeTimeMiliseconds());
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String strTime = dateFormat.format(date);

			holderView.tvAlarmclock_time.setText(strTime);

			holderView.tvAlarmclock_tag.setText(clocks.get(position)
					.getLabel());

			// The final copy lets the listeners below reach this row's views; all three listeners
			// are reattached on every call, so a recycled row always acts on its current position.
			final HolderView view = holderView;
			holderView.ivAlarmclock_layout_left
					.setOnClickListener(new OnClickListener() {
						// Swaps the left icon for the delete button on this row only.
						public void onClick(View v) {
							v.setVisibility(View.GONE);
							view.tvAlarmclock_delete.setVisibility(View.VISIBLE);

						}

					});
			// 删除点击
			holderView.tvAlarmclock_delete
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The adapter holds this same list object, so removing here and
							// calling notifyDataSetChanged shifts later rows up; the file is saved
							// before scheduleAlarm so the service sees the shortened list.
							mClocks.remove(position);
							mAlarmClockManager.saveToFile(mClocks, mPath);
							mAlarmClockService.scheduleAlarm();
							mAdapter.notifyDataSetChanged();
							// 隐藏删除并恢复
							if (view.tvAlarmclock_delete.isShown()) {
								view.ivAlarmclock_layout_left
										.setVisibility(View.VISIBLE);
								view.tvAlarmclock_delete
										.setVisibility(View.GONE);
							}
						}
					});

			// 点击跳入编辑页面
			holderView.vLinearlayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 如果显示
					if (view.tvAlarmclock_delete.isShown()) {
						view.ivAlarmclock_layout_left
								.setVisibility(View.VISIBLE);
						view.tvAlarmclock_delete.setVisibility(View.GONE);
						// 如果没有显示进入编辑页面
					} else {
						// 不显示删除，进入编辑页面
						Intent intent = new Intent(
								AlarmclockEditDeleteActivity.this,
								AlarmclockEditEditActivity.class);
						intent.putExtra("position", position);
						startActivity(intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}

	public class HolderView {
		public View vLinearlayout;
		public ImageView ivAlarmclock_layout_left;
		public TextView tvAlarmclock_time;
		public TextView tvAlarmclock_tag;
		public TextView tvAlarmclock_delete;

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Bound only while visible and released in onPause, so deletions made here can reschedule
		// alarms.
		mAlarmClockService.bind();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mAlarmClockService.unbind();
	}
}
