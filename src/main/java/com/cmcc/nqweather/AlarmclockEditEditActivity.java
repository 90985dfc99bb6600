/*
 * Edits or deletes one stored alarm clock, chosen by the "position" intent extra. onCreate picks
 * the storage file (external storage when mounted, otherwise the app data directory) and loads the
 * clock list through AlarmClockManager. setView then fills the hour and minute LoopViews, the
 * label and the repeat text from that clock. Picker listeners keep curHour and curMinute current,
 * and the label returns through onActivityResult. Save or delete writes the whole list back to the
 * same file, calls scheduleAlarm on the service binder, and hands the clock, its position and an
 * op_code (0 edit, 1 delete) back as the result; the binder is bound in onResume and unbound in
 * onPause.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.nqweather.alarmclock.AlarmClockServiceBinder;
import com.cmcc.nqweather.listener.OnItemSelectedListener;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.cmcc.nqweather.view.LoopView;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmclockEditEditActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Index into mClocks of the clock being edited, read once in onCreate (default -1) and used
	 * directly for every get and remove.
	 */
	private int mPosition;
	private String mTagText;
	/**
	 * Display text of the repeat days; on save it, not mBooleans, is turned back into the day
	 * array.
	 */
	private String mRepeatText;
	private TextView mTvHeaderCancle;
	private TextView mTvHeaderSave;
	private TextView mTvHeaderTitle;
	private LoopView mNumberpickerHour;
	private LoopView mNumberpickerMinute;
	private Calendar calendar;
	private View mLlAlarmclockRepeat;
	private View mLlAlarmclockTag;
	private TextView mTvAlarmclockTag;
	private TextView mTvAlarmclockRepeat;
	/**
	 * Seven repeat flags, with index 0 for Sunday and 1 to 6 for Monday to Saturday, as both parse
	 * methods map them.
	 */
	private boolean[] mBooleans;
	/**
	 * Hour and minute written on save; they are seeded from the clock in setView and then updated
	 * by the picker listeners.
	 */
	private int curHour,curMinute;
	 private ArrayList<Clock> mClocks;
	private String mPath;
	 private AlarmClockManager mAlarmClockManager;
	 private AlarmClockServiceBinder mAlarmClockService;
	 private Button mBtnAlarmDelete;
	 /**
	  * Zero-padded picker labels, appended in order so each list index equals its numeric value.
	  */
	 private ArrayList<String> hours = new ArrayList<String>();
	   private ArrayList<String> minutes = new ArrayList<String>();

		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_edit_alarmclock_edit);
	        mAlarmClockService = new AlarmClockServiceBinder(getApplicationContext());
		    mPosition=getIntent().getIntExtra("position",-1);
		    // Both branches end in a file named clock_info, and the same mPath is used for both
		    // loading and saving.
		    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/nqweather/" + "clock_info";
				} else {
					mPath = "/data/data/" + getPackageName()
							+ "/clock_info";
				} 
		    mAlarmClockManager = AlarmClockManager.getInstance(mPath);
			// Parse failures are only printed; a null list is replaced by an empty one below.
			try {
				mClocks = mAlarmClockManager.parseFromFile(mPath);
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(mClocks==null){
				mClocks=new ArrayList<Clock>();
			}
		    // These current-time values are overwritten in setView by the stored clock's time.
		    calendar=Calendar.getInstance();
		    curHour=calendar.get(Calendar.HOUR_OF_DAY);
	    	curMinute=calendar.get(Calendar.MINUTE);
		    setView();
		}

		private void setView() {
			mTvHeaderCancle = (TextView) findViewById(R.id.tv_header_cancle);
			mTvHeaderSave = (TextView) findViewById(R.id.tv_header_save);
			mTvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);
			mNumberpickerHour = (LoopView) findViewById(R.id.numberpicker_hour);
			mNumberpickerMinute  = (LoopView) findViewById(R.id.numberpicker_minute);
			mLlAlarmclockRepeat  = findViewById(R.id.ll_alarmclock_repeat);
			mLlAlarmclockTag  = findViewById(R.id.ll_alarmclock_tag);
			mTvAlarmclockTag= (TextView) findViewById(R.id.tv_alarmclock_tag);
			mTvAlarmclockRepeat= (TextView) findViewById(R.id.tv_alarmclock_repeat);
			mBtnAlarmDelete= (Button) findViewById(R.id.btn_alarmclock_delete);
			mBtnAlarmDelete.setVisibility(View.VISIBLE);
		    mTvHeaderCancle.setOnClickListener(this);
			mTvHeaderSave.setOnClickListener(this);
			mLlAlarmclockRepeat.setOnClickListener(this);
			mLlAlarmclockTag.setOnClickListener(this);
			mBtnAlarmDelete.setOnClickListener(this);
			mTvHeaderTitle.setText("编辑闹钟");
			// The stored wake time is split back into hour and minute through a Calendar in the
			// default time zone.
			Clock clock=mClocks.get(mPosition);
			Calendar mCalendar=Calendar.getInstance();
			mCalendar.setTimeInMillis(clock.getWakeTimeMiliseconds());
			curHour=mCalendar.get(Calendar.HOUR_OF_DAY);
	    	curMinute=mCalendar.get(Calendar.MINUTE);
	    	mTagText=clock.getLabel();
	    	mBooleans=clock.getRepeatMode();
	    	mRepeatText=parseBooleansToRepeattext(mBooleans);
	    	  // Labels run "00" to "23", so the hour itself serves as both the initial position
	    	  // and the selected index.
	    	  for (int i = 0; i < 24; i++) {
	                if (i < 10) {
	                    hours.add("0" + i);
	                } else {
	                    hours.add(String.valueOf(i));
	                }
	            }
	        // Same scheme for minutes: "00" to "59", index equals minute.
	        for (int j = 0; j < 60; j++) {
	            if (j < 10) {
	                minutes.add("0" + j);
	            } else {
	                minutes.add(String.valueOf(j));
	            }
	        }
	        mNumberpickerHour.setItems(hours);
	    	mNumberpickerHour.setTextSize(22);
	    	mNumberpickerHour.setInitPosition(mCalendar.get(Calendar.HOUR_OF_DAY));
	    	mNumberpickerHour.setListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					curHour = index;
				}
			});
	    	mNumberpickerMinute.setTextSize(22);
	    	mNumberpickerMinute.setItems(minutes);
	    	mNumberpickerMinute.setInitPosition(mCalendar.get(Calendar.MINUTE));
	    	mNumberpickerMinute.setListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					curMinute = index;
				}
			});
	    	mTvAlarmclockRepeat.setText(mRepeatText);
	    	mTvAlarmclockTag.setText(mTagText);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Result code 1 carries the repeat array under "booleans"; when it is present, the
			// flags, the text and the label all update together.
			if (resultCode == 1 && data!=null){
				if(data.getBooleanArrayExtra("booleans")!=null){
					mBooleans = data.getBooleanArrayExtra("booleans");
					mRepeatText=parseBooleansToRepeattext(mBooleans);
					mTvAlarmclockRepeat.setText(mRepeatText);
				}else{
					mBooleans=new boolean[7];
				}
			}
			// Result code 2 carries the label from the tag dialog; requestCode is not checked.
			if(resultCode == 2 && data!=null){
			     mTagText = data.getStringExtra("mTagText");
			     mTvAlarmclockTag.setText(mTagText);
			}
		}
		
		//文字转换成boolean数组
		private boolean[] parseRepeatTextToBooleans(String repeatText) {
			// Inverse of parseBooleansToRepeattext: the four summary words map to fixed arrays,
			// and any other text is split on commas, with each recognised day name setting its
			// slot and unknown tokens ignored. Example: "周一,周三" gives slots 1 and 3 true, all
			// others false.
			boolean[] mBooleans;
			if("永不".equals(repeatText)){
				mBooleans=new boolean[7];
			}else if("每天".equals(repeatText)){
				mBooleans = new boolean[]{ true, true, true, true, true, true, true };
			}else if("工作日".equals(repeatText)){
				mBooleans = new boolean[7];
				mBooleans[1]=true;
				mBooleans[2]=true;
				mBooleans[3]=true;
				mBooleans[4]=true;
				mBooleans[5]=true;
			}else if("周末".equals(repeatText)){
				mBooleans = new boolean[7];
				mBooleans[0]=true;
				mBooleans[6]=true;
			}else{
				mBooleans = new boolean[7];
				String[] split = repeatText.split(",");
				for (int i = 0; i < split.length; i++) {
					if("周一".equals(split[i])){
						mBooleans[1]=true;
					}else if("周二".equals(split[i])){
						mBooleans[2]=true;
					}else if("周三".equals(split[i])){
						mBooleans[3]=true;
					}else if("周四".equals(split[i])){
						mBooleans[4]=true;
					}else if("周五".equals(split[i])){
						mBooleans[5]=true;
					}else if("周六".equals(split[i])){
						mBooleans[6]=true;
					}else if("周日".equals(split[i])){
						mBooleans[0]=true;
					}

				}
			}
			return mBooleans;
		}
		/**
		 * Each set day appends its name and adds a distinct power of ten (Sunday 1000000, Monday
		 * 100000 down to Saturday 1), so the sum is a seven-digit pattern matched against fixed
		 * values. Example: Monday to Friday sums to 111110, giving "工作日". Other mixes list names
		 * from Monday through Sunday, e.g. Monday and Sunday give "周一,周日". The array must have at
		 * least seven entries.
		 */
		private static String parseBooleansToRepeattext(boolean[] mBooleans) {
			String mRepeatText;
			StringBuilder noticeStr = new StringBuilder("");
			int openState = 0;
			if (mBooleans[1]) {
				noticeStr.append("周一,");
				openState += 100000;
			}
			if (mBooleans[2]) {
				noticeStr.append("周二,");
				openState += 10000;
			}
			if (mBooleans[3]) {
				noticeStr.append("周三,");
				openState += 1000;
			}
			if (mBooleans[4]) {
				noticeStr.append("周四,");
				openState += 100;
			}
			if (mBooleans[5]) {
				noticeStr.append("周五,");
				openState += 10;
			}
			if (mBooleans[6]) {
				noticeStr.append("周六,");
				openState += 1;
			}
			if (mBooleans[0]) {
				noticeStr.append("周日,");
				openState += 1000000;
			}
			if (1111111 == openState) {
				mRepeatText = "每天";
			} else if (111110 == openState) {
				mRepeatText = "工作日";
			} else if (1000001 == openState) {
				mRepeatText = "周末";
			} else if (openState == 0) {
				mRepeatText = "永不";
			} else {
				// Every append ends in a comma, so in this branch the last character is always the
				// trailing comma to drop.
				if (noticeStr.charAt(noticeStr.length() - 1) == ",".toCharArray()[0]) {
					noticeStr.setLength(noticeStr.length() - 1);// 删除后面的","
				}
				mRepeatText = noticeStr.toString();
			}
			return mRepeatText;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_header_cancle:
				finish();
				break;
			case R.id.tv_header_save:
				
			    int hour = curHour;
			    int minute = curMinute;
				

				// Only hour and minute are replaced; the date, seconds and milliseconds come from
				// the current moment.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				final long time = calendar.getTimeInMillis();
				// The flags are rebuilt from the displayed text, so the text decides the saved
				// repeat days.
				mBooleans=parseRepeatTextToBooleans(mRepeatText);
				// Any exception while updating, saving or scheduling is printed, and the activity
				// stays open without setting a result.
				try {
					//更新对应闹钟数据的属性
					Clock clock=mClocks.get(mPosition);
					clock.setLabel(mTagText);
					clock.setRepeatMode(mBooleans);
					clock.setWakeTimeMiliseconds(time);
					// Saving always re-enables the clock.
					clock.setState(true);
					// The whole list is written to the file before scheduleAlarm is called.
					mAlarmClockManager.saveToFile(mClocks,mPath);
					mAlarmClockService.scheduleAlarm();
					Intent mintent=new Intent(AlarmclockEditEditActivity.this,AlarmclockMainActivity.class);
					mintent.putExtra("result_clock", clock);
					mintent.putExtra("position", mPosition);
					mintent.putExtra("op_code", 0);
					// Result code 0 with op_code 0 tells AlarmclockMainActivity that the clock at
					// this position was edited.
					setResult(0, mintent);
				finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The repeat screen is started without expecting a result and this activity finishes,
			// so the repeat choice does not return through onActivityResult here.
			case R.id.ll_alarmclock_repeat://跳转到重复界面
			    Intent mintent=new Intent(AlarmclockEditEditActivity.this,AlarmclockAddRepeatActivity.class);
			    mintent.putExtra("position", mPosition);
			    mintent.putExtra("isFramEditActivity", true);
			    startActivity(mintent);
			    finish();
				break;
			// The tag dialog is started for a result; its label arrives as result code 2.
			case R.id.ll_alarmclock_tag://跳转到标签对话框界面
				Intent mIntentTag=new Intent(AlarmclockEditEditActivity.this,AlarmclockAddTagDialogActivity.class);
				mIntentTag.putExtra("mTagText", mTagText);
				startActivityForResult(mIntentTag, 999);
				break;
			case R.id.btn_alarmclock_delete:
				// The clock is fetched before removal so it can be returned with op_code 1 and its
				// former position.
				Clock clock2=mClocks.get(mPosition);
				mClocks.remove(mPosition);
				mAlarmClockManager.saveToFile(mClocks,mPath);
				mAlarmClockService.scheduleAlarm();
				Intent mintent2=new Intent(AlarmclockEditEditActivity.this,AlarmclockMainActivity.class);
				mintent2.putExtra("result_clock", clock2);
				mintent2.putExtra("position", mPosition);
				mintent2.putExtra("op_code", 1);
				setResult(0, mintent2);
			finish();
				break;
			}
		}
		/**
		 * 绑定service
		 */
		@Override
		protected void onResume() {
			// The binder is bound only while the activity is in the foreground, which covers the
			// scheduleAlarm calls made from clicks.
			super.onResume();
			mAlarmClockService.bind();
		}
		
		/**
		 * 解绑定service
		 */
		@Override
		protected void onPause() {
			super.onPause();
			mAlarmClockService.unbind();
		}
	}
