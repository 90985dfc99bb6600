/*
 * Shows the current city's weather warnings, or its forecast for up to three days when there are
 * no warnings, using rows read from the local database. It also lists the contacts saved for that
 * city, each with call, SMS and delete actions. onCreate runs a fixed sequence: read the launch
 * parameters, bind views, open the database, resolve the display region, build the weather panel
 * and SMS text, set the tip text, then load contacts. Globals.sCurrentCity is shared static state
 * that keys every query, and several methods rewrite it. Adding a contact goes through
 * ContactsActivity with request code 16, and the list reloads when that activity returns
 * RESULT_OK.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.CarePeople;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Activity that acts as its own click listener for the back, add and description buttons; warning
 * rows and contact rows get separate listeners.
 */
public class WeatherCareActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * 地区
	 */
	private TextView tvRegion;

	/**
	 * Warnings for the current city, newest publish date first, filled by getFurtherWeather. It
	 * stays null when the city has no warnings, and the warning click listener reads it.
	 */
	private ArrayList<WarningObject> mlist;

	/**
	 * Display name of the city, used in the header, the tip text and the first line of the SMS
	 * body. It stays null when the notification path finds no matching selected_city row.
	 */
	private String region = null;

	/**
	 * Region key taken from the "currentCity" extra or, when that is empty, from
	 * Globals.sCurrentCity. The notification path matches it against regionName.
	 */
	private String mCurrentRegion = null;

	/**
	 * weatherInfo
	 */
	private LinearLayout futureWeatherLayout;

	/**
	 * Rebuilt on every loadCarePeople call; list positions equal the tags set on each row's
	 * buttons.
	 */
	private ArrayList<CarePeople> carePeoples;

	private LinearLayout carePeopleLayout;

	/**
	 * initCarePeople and initWithoutCarePeople toggle these two so that one is visible and the
	 * other gone.
	 */
	private View careView;
	private View nocareView;

	/**
	 * Both get the same highlighted prompt from initTipText.
	 */
	private TextView care_tv1;
	private TextView care_tv2;

	/**
	 * Hidden once five contacts are listed.
	 */
	private ImageButton addBtn;

	/**
	 * Replaced in onActivityResult and closed in onDestroy.
	 */
	private DBHelper dbHelper = null;

	/**
	 * Built once by getFurtherWeather; each SMS body starts with it.
	 */
	private String weatherBody;
	
	/**
	 * Sent to ContactsActivity as the "UserPhone" extra.
	 */
	private String mPhone;

	/**
	 * When true, the city is resolved against the selected_city table, and finish writes the city
	 * back to preferences.
	 */
	private boolean isFromNotify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before modifyCurrentCity, which reads isFromNotify and mCurrentRegion.
		getParams(savedInstanceState);
		setContentView(R.layout.weather_care_layout);
		initViews();
		// Opened before the three calls below, because each of them queries the database.
		dbHelper = new DBHelper(this);
		// Sets region and may rewrite Globals.sCurrentCity, so it runs before the queries keyed on
		// that value.
		modifyCurrentCity();
		getFurtherWeather();
		initTipText();
		loadCarePeople();

	}

	/**
	 * Reads intent extras first; on recreation, the values saved by onSaveInstanceState override
	 * all three, even when a saved value is null.
	 */
	private void getParams(Bundle savedInstanceState) {
		isFromNotify = getIntent().getBooleanExtra("isFromNotify", false);
		mCurrentRegion = getIntent().getStringExtra("currentCity");
		if (StringUtil.isEmpty(mCurrentRegion)) {
			mCurrentRegion = Globals.sCurrentCity;
		}

		if (savedInstanceState != null) {
			isFromNotify = savedInstanceState.getBoolean("isFromNotify", false);
			// Restores the static city key under the same bundle key that onSaveInstanceState
			// writes.
			Globals.sCurrentCity = savedInstanceState
					.getString("Globals.sCurrentCity");
			mCurrentRegion = savedInstanceState.getString("mCurrentRegion");
			LogUtil.e(TAG, "savedInstanceState--> isFromNotify="
					+ isFromNotify + "; mCurrentRegion=" + mCurrentRegion
					+ "; Globals.sCurrentCity=" + Globals.sCurrentCity);
		}

	}

	private void initViews() {
		tvRegion = (TextView) findViewById(R.id.tv_region_name);
		futureWeatherLayout = (LinearLayout) findViewById(R.id.future_weather_layout);
		carePeopleLayout = (LinearLayout) findViewById(R.id.care_people_layout);
		careView = findViewById(R.id.care_people_view);
		nocareView = findViewById(R.id.nocare_people_view);
		care_tv1 = (TextView) findViewById(R.id.tv_care_tip1);
		care_tv2 = (TextView) findViewById(R.id.tv_care_tip2);
		addBtn = (ImageButton) findViewById(R.id.btn_add_care_people2);

		addBtn.setOnClickListener(this);
		findViewById(R.id.iv_back_edit).setOnClickListener(this);

		findViewById(R.id.btn_add_care_people).setOnClickListener(this);
		findViewById(R.id.tv_function_des).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back_edit:
			finish();
			break;
		// Both add buttons take the same path; request code 16 is the one onActivityResult checks
		// for.
		case R.id.btn_add_care_people:
		case R.id.btn_add_care_people2:
			MobclickAgent.onEvent(mContext, "weather_care_add_contact_pv");
			EventStatisticsUtil.onEvent("weather_care_add_contact_pv");
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("UserPhone", mPhone);
			startActivityForResult(intent, 16);
			break;
		case R.id.tv_function_des:
			MobclickAgent.onEvent(mContext, "weather_care_intro_pv");
			EventStatisticsUtil.onEvent("weather_care_intro_pv");
			showFunctionDesDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * On the notification path, scans every selected_city row and stops at the first whose
	 * regionName equals mCurrentRegion. That row's regionName and showName become the globals and
	 * the region. With no match, region stays null and the globals keep their old values.
	 * Otherwise the region is simply the global show name.
	 */
	void modifyCurrentCity() {
		if (isFromNotify) {
			Cursor c = dbHelper.query("selected_city",
					DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					String city = c.getString(c
							.getColumnIndex("regionName"));
					if (mCurrentRegion.equals(city)) {
						Globals.sCurrentCity = city;
						Globals.sCurrentCityShowName = c.getString(c
								.getColumnIndex("showName"));
						region = Globals.sCurrentCityShowName;
						break;
					}
				} while (c.moveToNext());

			}
			c.close();
		} else {
			region = Globals.sCurrentCityShowName;
		}
	}

	/**
	 * 获取天气和预警信息
	 */
	void getFurtherWeather() {
		// Accumulates the SMS body: the region line, then either every warning detail or one line
		// per forecast day found.
		StringBuilder sb = new StringBuilder();
		if (!StringUtil.isEmpty(region)) {
			sb.append(region + "\n");
			tvRegion.setText(region);
		}

		String selection = "regionName=?";
		// Warnings are filtered by the current city key and ordered newest first.
		String order = "publicDate desc";
		// 查询预警信息
		Cursor cur = dbHelper.query("warning", null, selection,
				new String[] { Globals.sCurrentCity }, order);
		LogUtil.e(TAG, "cur = " + cur.getCount());
		// Warning branch: every row becomes a WarningObject and adds its detail to the body. For
		// two warnings A and B the body ends "Region\nA\nB", with no newline after the last one.
		if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
			mlist = new ArrayList<WarningObject>();
			for (int i = 0, len = cur.getCount(); i < len; i++) {
				WarningObject warnObj = new WarningObject();
				warnObj.title = cur.getString(cur
						.getColumnIndex("title"));
				warnObj.publicDate = cur.getString(cur
						.getColumnIndex("publicDate"));
				warnObj.alertLevelType = cur.getString(cur
						.getColumnIndex("alertLevelType"));
				warnObj.alertDetail = cur.getString(cur
						.getColumnIndex("alertDetail"));
				mlist.add(warnObj);

				// Only the final row omits the trailing newline.
				if (i == len - 1) {
					sb.append(cur.getString(cur
							.getColumnIndex("alertDetail")));
				} else {
					sb.append(
							cur.getString(cur
									.getColumnIndex("alertDetail")))
							.append("\n");
				}

				// The loop counts rows by index, so the cursor must be advanced by hand.
				cur.moveToNext();
			}
			cur.close();

			// 更新预警信息项
			initWaringInfo(mlist);

		} else {
			if (cur != null) {
				cur.close();
			}
			// 显示三日内天气
			LogUtil.e("",
					"getFurtherWeather()--> Globals.sCurrentCity="
							+ Globals.sCurrentCity + "; mCurrentRegion="
							+ mCurrentRegion);
			// Forecast branch: three separate queries for the stored labels today, tomorrow and
			// the day after. A day with no row is simply skipped.
			Cursor c = dbHelper.query("weather",
					DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
					new String[] { Globals.sCurrentCity, "今天" }, null);

			// Holds only the days that were found, in day order, so it has zero to three entries.
			ArrayList<WeatherObject> weatherObjects = new ArrayList<WeatherObject>();
			if (c.moveToFirst()) {
				WeatherObject weatherObj1 = new WeatherObject();
				// Today keeps its label; the other two days are labelled by DateUtil.getWeekDay
				// with offsets 1 and 2.
				weatherObj1.day = "今天";
				weatherObj1.weatherSign = c.getInt(c
						.getColumnIndex("weatherSign"));
				weatherObj1.highTemp = c.getInt(c
						.getColumnIndex("highTemp"));
				weatherObj1.lowTemp = c.getInt(c
						.getColumnIndex("lowTemp"));
				weatherObj1.weather = c.getString(c
						.getColumnIndex("weather"));
				String forcastDate = c.getString(c
						.getColumnIndex("forcastDate"));
				// The stored forecast date is parsed and reformatted with the "M月d日" pattern.
				String date = DateUtil.formatTime(
						DateUtil.StrToDate(forcastDate), "M月d日");
				// Each line is date, weather, then low°~high°; for a low of 18 and a high of 25 it
				// ends "18°~25°；" followed by a newline.
				sb.append(date + "，" + weatherObj1.weather + "，"
						+ weatherObj1.lowTemp + "°~" + weatherObj1.highTemp
						+ "°；\n");
				weatherObjects.add(weatherObj1);
			}
			c.close();
			c = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION,
					"regionName=? and day=?",
					new String[] { Globals.sCurrentCity, "明天" }, null);
			if (c.moveToFirst()) {
				WeatherObject weatherObj2 = new WeatherObject();
				weatherObj2.day = DateUtil.getWeekDay(1);
				weatherObj2.weatherSign = c.getInt(c
						.getColumnIndex("weatherSign"));
				weatherObj2.highTemp = c.getInt(c
						.getColumnIndex("highTemp"));
				weatherObj2.lowTemp = c.getInt(c
						.getColumnIndex("lowTemp"));
				weatherObj2.weather = c.getString(c
						.getColumnIndex("weather"));
				String forcastDate = c.getString(c
						.getColumnIndex("forcastDate"));
				String date = DateUtil.formatTime(
						DateUtil.StrToDate(forcastDate), "M月d日");
				sb.append(date + "，" + weatherObj2.weather + "，"
						+ weatherObj2.lowTemp + "°~" + weatherObj2.highTemp
						+ "°；\n");
				weatherObjects.add(weatherObj2);
			}
			c.close();

			c = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION,
					"regionName=? and day=?",
					new String[] { Globals.sCurrentCity, "后天" }, null);
			if (c.moveToFirst()) {
				WeatherObject weatherObj3 = new WeatherObject();
				weatherObj3.day = DateUtil.getWeekDay(2);
				weatherObj3.weatherSign = c.getInt(c
						.getColumnIndex("weatherSign"));
				weatherObj3.highTemp = c.getInt(c
						.getColumnIndex("highTemp"));
				weatherObj3.lowTemp = c.getInt(c
						.getColumnIndex("lowTemp"));
				weatherObj3.weather = c.getString(c
						.getColumnIndex("weather"));
				String forcastDate = c.getString(c
						.getColumnIndex("forcastDate"));
				String date = DateUtil.formatTime(
						DateUtil.StrToDate(forcastDate), "M月d日");

				// The third day closes the body with a full stop instead of a newline.
				sb.append(date + "，" + weatherObj3.weather + "，"
						+ weatherObj3.lowTemp + "°~" + weatherObj3.highTemp
						+ "°。");

				weatherObjects.add(weatherObj3);
			}
			c.close();
			// 更新三日天气
			initThreeDaysWeather(weatherObjects);

		}
		// Set in both branches, so the SMS body always begins with the region line when a region
		// is known.
		weatherBody = sb.toString();
	}

	/**
	 * Shows at most three warnings: five warnings give three rows, two give two. Existing children
	 * are removed first so the rows are not added twice. Every row shares one listener, which
	 * shows the details of all warnings in mlist.
	 */
	void initWaringInfo(ArrayList<WarningObject> mlist) {
		if (mlist != null && mlist.size() > 0) {
			if (futureWeatherLayout.getChildCount() > 0) {
				futureWeatherLayout.removeAllViews();
			}

			LayoutInflater inflater = getLayoutInflater();
			
			int count = 3;
			
			int num = mlist.size();
			if(num <= 3){
				count = num;
			}
			
			for (int i = 0; i < count; i++) {
				View child = inflater.inflate(R.layout.weather_care_waring,
						null);
				ImageView iv = (ImageView) child.findViewById(R.id.waring_iv);
				TextView tv = (TextView) child.findViewById(R.id.waring_tv);

				child.setTag(i);
				child.setOnClickListener(waringOnclick);
				WarningObject rd = mlist.get(i);

				iv.setImageResource(ImageUtil.getWarnIcon(mContext,
						rd.alertLevelType, true));
				tv.setText(rd.title);
				futureWeatherLayout.addView(child, i);
			}

		} else {
			return;
		}

	}
	
	/**
	 * Built on the first warning click and reused afterwards; mlist is filled only during
	 * onCreate.
	 */
	private String waringBody = "";

	OnClickListener waringOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Joins the detail of every warning, not just the three shown, each followed by a
			// newline.
			if(StringUtil.isEmpty(waringBody)){
				StringBuilder sb = new StringBuilder();
				sb.append("");
				for(int i=0;i<mlist.size();i++){
					sb.append(mlist.get(i).alertDetail + "\n");
				}
				waringBody = sb.toString();
			}
			
			showWaringInfo(waringBody);
		}
	};

	/**
	 * Replaces the panel with one row per forecast day found. Each row shows the day with its
	 * weekday prefix shortened, the weather, low then high temperature, and an icon chosen from
	 * the converted weather sign.
	 */
	void initThreeDaysWeather(ArrayList<WeatherObject> weatherObjects) {
		if (weatherObjects != null && weatherObjects.size() > 0) {

			if (futureWeatherLayout.getChildCount() > 0) {
				futureWeatherLayout.removeAllViews();
			}

			LayoutInflater inflater = getLayoutInflater();

			StringBuilder weatherTemp = new StringBuilder();
			for (int i = 0; i < weatherObjects.size(); i++) {
				View child = inflater.inflate(R.layout.weather_futrue_layout,
						null);
				TextView tvday = (TextView) child.findViewById(R.id.fw_tv_day);
				TextView tvweather = (TextView) child
						.findViewById(R.id.fw_weather_info);
				TextView tvtemp = (TextView) child.findViewById(R.id.fw_temp);
				ImageView iv = (ImageView) child.findViewById(R.id.fw_iv);

				WeatherObject item = weatherObjects.get(i);

				// Replaces the weekday prefix "星期" with the shorter "周".
				tvday.setText(item.day.replace("星期", "周"));
				tvweather.setText(item.weather);
				tvtemp.setText(item.lowTemp + "°  " + item.highTemp + "°");
				iv.setImageResource(ImageUtil.getTrendWeatherDayIcon(2,
						WeatherFormartUtil.convertWeather(item).weatherSignButtom));

				weatherTemp.append(item.day + "," + item.weather + ","
						+ item.lowTemp + "°~" + item.highTemp + "° \n");
				futureWeatherLayout.addView(child, i);
			}

		} else {
			return;
		}
	}

	/*
	 * 加载关心人列表
	 */
	void loadCarePeople() {

		// Rebuilds the list from weather_care rows whose region equals the current city key. Rows
		// with an empty phone number are skipped.
		if (carePeoples != null) {
			carePeoples.clear();
		}
		carePeoples = new ArrayList<CarePeople>();
		Cursor cursor = dbHelper.query("weather_care",
				DBHelper.WEATHER_CARE_PROJECTION, "region=?",
				new String[] { Globals.sCurrentCity }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String careName = cursor.getString(cursor
						.getColumnIndex("displayName"));
				String carePhone = cursor.getString(cursor
						.getColumnIndex("phoneNumber"));
				String phoneID = cursor.getString(cursor
						.getColumnIndex("phoneId"));
				if (!TextUtils.isEmpty(carePhone)) {
					// photoID and contactId must hold numeric text; otherwise Long.parseLong
					// throws NumberFormatException.
					long photoID = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("photoID")));
					
					long contactID =Long.parseLong(cursor.getString(cursor.getColumnIndex("contactId")));

					CarePeople cp = new CarePeople();
					cp.careName = careName;
					cp.carePhone = carePhone;
					cp.photoID = photoID;
					cp.contactID = contactID;
					cp.phoneID = phoneID;
					carePeoples.add(cp);
				}
			}
			cursor.close();
		}
		// Chooses which panel is shown, depending on whether any usable contact remained.
		if (carePeoples.size() > 0) {
			initCarePeople();
		} else {
			initWithoutCarePeople();
		}
	}

	void initWithoutCarePeople() {
		careView.setVisibility(View.GONE);
		nocareView.setVisibility(View.VISIBLE);

	}

	/**
	 * Puts the region between two prompt strings and marks it blue at 1.2 times the size. If the
	 * first prompt is 4 characters long and the region 2, the spans cover characters 4 and 5. When
	 * region is null, the text views keep their layout text.
	 */
	void initTipText() {
		if (region != null) {
			String promt1 = getString(R.string.care_prompt_1);
			String promt2 = getString(R.string.care_prompt_2);
			String promtContent = promt1 + region + promt2;

			SpannableStringBuilder span = new SpannableStringBuilder(
					promtContent);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.blue)), promt1.length(), promt1.length()
					+ region.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(1.2f), promt1.length(),
					promt1.length() + region.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			care_tv1.setText(span);
			care_tv2.setText(span);
		}
	}

	/**
	 * Shows the contact panel and rebuilds one row per contact. The add button hides at exactly
	 * five contacts. Each row's call, SMS and delete buttons are tagged with the row index and get
	 * listener types 1, 2 and 3.
	 */
	void initCarePeople() {
		careView.setVisibility(View.VISIBLE);
		nocareView.setVisibility(View.GONE);
		if (carePeopleLayout.getChildCount() > 0) {
			carePeopleLayout.removeAllViews();
		}

		int size = carePeoples.size();

		if (size == 5) {
			addBtn.setVisibility(View.GONE);
		} else {
			addBtn.setVisibility(View.VISIBLE);
		}

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels; this one instance is shared by every row.
		lp.bottomMargin = 10;
		for (int i = 0; i < size; i++) {

			View view = inflater.inflate(R.layout.weather_care_people_layout,
					null);
			ImageView head = (ImageView) view.findViewById(R.id.care_people_head);
			TextView nametv = (TextView) view.findViewById(R.id.care_people_name_tv);
			TextView mobiletv = (TextView) view.findViewById(R.id.care_people_tel_tv);
			ImageView call = (ImageView) view.findViewById(R.id.iv_call);
			ImageView sms = (ImageView) view.findViewById(R.id.iv_sms);
			ImageView del = (ImageView) view.findViewById(R.id.iv_del);

			call.setTag(i);
			sms.setTag(i);
			del.setTag(i);

			call.setOnClickListener(new ItemClickListener(1));
			sms.setOnClickListener(new ItemClickListener(2));
			del.setOnClickListener(new ItemClickListener(3));

			CarePeople people = carePeoples.get(i);
			long contactID = people.contactID;
			long photoID = people.photoID;
			// A photo is loaded only when both ids are positive. The stream comes from the
			// contacts provider, the decoded bitmap is rounded, and a failed decode leaves the
			// layout's default head image.
			if (photoID > 0 && contactID > 0) {

				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactID);
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(getContentResolver(), uri);

				Bitmap bmp = BitmapFactory.decodeStream(input);
				// The stream is closed after decoding; a close failure is only logged.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						LogUtil.e(TAG, "photo stream close failed: " + e);
					}
				}
				if (bmp != null) {
					Bitmap contactBmp = ImageUtil.toRoundedImage(bmp);
					head.setImageBitmap(contactBmp);
				}
			}
			nametv.setText(people.careName);
			mobiletv.setText(people.carePhone);

			view.setLayoutParams(lp);
			carePeopleLayout.addView(view);
		}
	}

	/**
	 * Listener type selects the action: 1 dials, 2 opens SMS, 3 asks to delete. The view tag
	 * selects the contact.
	 */
	class ItemClickListener implements OnClickListener {

		int type;

		public ItemClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// The tag was stored as an Integer, so parsing its string form gives back the list
			// index.
			int tag = Integer.parseInt(v.getTag().toString());
			CarePeople carePeople = carePeoples.get(tag);
			switch (type) {
			case 1:
				MobclickAgent.onEvent(mContext, "weather_care_dial_pv");
				EventStatisticsUtil.onEvent("weather_care_dial_pv");
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in, rather
				// than placing the call.
				Intent call = new Intent(Intent.ACTION_VIEW,
						Uri.parse("tel:" + carePeople.carePhone));
				startActivity(call);
				break;
			case 2:
				MobclickAgent.onEvent(mContext, "weather_care_sms_pv");
				EventStatisticsUtil.onEvent("weather_care_sms_pv");
				// SMSTO opens a messaging app addressed to the contact, with the weather text and
				// a short link string prefilled as "sms_body".
				Intent sms = new Intent(Intent.ACTION_SENDTO, 
						Uri.parse("smsto:" + carePeople.carePhone));
				sms.putExtra("sms_body", weatherBody + getString(R.string.weather_short_link));
				startActivity(sms);

				break;
			case 3:
				deleteCareContact(tag);
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the add-contact screen opened with code 16 triggers a
		// reload. The helper is first replaced by a new one on the application context.
		if (resultCode == RESULT_OK && requestCode == 16) {
			if (dbHelper != null) {
				dbHelper.close();
			}
			dbHelper = new DBHelper(getApplicationContext());
			loadCarePeople();
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes whichever helper is current, including one replaced in onActivityResult.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// On the notification path, the resolved city key and show name are written to the
		// "nqweather" preferences with a synchronous commit.
		if (isFromNotify) {
			SharedPreferences mPrefer = getSharedPreferences("nqweather", MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("currentCity", Globals.sCurrentCity);
			editor.putString("currentCityShowName",
					Globals.sCurrentCityShowName);
			editor.commit();
		}
		// The exit animation is applied after every finish, whatever the launch path.
		overridePendingTransition(R.anim.activity_exit_alpha_anim,
				R.anim.activity_exit_trans_anim);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones getParams reads back.
		outState.putString("mCurrentRegion", mCurrentRegion);
		outState.putString("Globals.sCurrentCity", Globals.sCurrentCity);
		outState.putBoolean("isFromNotify", isFromNotify);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Nothing extra is restored here; getParams reads the bundle during onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 删除关心的联系人
	 * 
	 * @param position
	 */
	void deleteCareContact(final int position) {
		// Returns at once when there is nothing to delete.
		if (carePeoples == null || carePeoples.size() == 0)
			return;
		String careName = carePeoples.get(position).careName;
		// Captured as a final so the confirm listener deletes the row that was tapped.
		final String phoneId = carePeoples.get(position).phoneID;

		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.delete_contact_dialog_layout);

		TextView contentTv = (TextView) dialog
				.findViewById(R.id.dialog_content_tv);
		contentTv.setText(getString(R.string.is_delete) + careName
				+ getString(R.string.is_delete2));

		dialog.findViewById(R.id.cancel_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.confirm_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes every weather_care row with this phoneId, whatever its region.
						dbHelper.delete("weather_care", "phoneId=?",
								new String[] { phoneId });

						dialog.dismiss();
						carePeoples.remove(position);
						// Reloading rebuilds the list from the database and redraws the panel, so
						// the indexes match the rows again.
						loadCarePeople();
						MobclickAgent.onEvent(mContext,
								"weather_care_delete_contact_pv");
						EventStatisticsUtil.onEvent(
								"weather_care_delete_contact_pv");
					}
				});
		dialog.show();
	}

	/**
	 * Shows the feature description dialog, which has only a close button.
	 */
	void showFunctionDesDialog() {

		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_weather_care_details);

		dialog.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();

	}
	
	/**
	 * Shows the given warning text in a dialog that is dismissed by its close button.
	 */
	void showWaringInfo(String text){
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_weather_warding_details);
		
		TextView tv = (TextView) dialog.findViewById(R.id.waring_detail_tv);
		tv.setText(text);

		dialog.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}
}
