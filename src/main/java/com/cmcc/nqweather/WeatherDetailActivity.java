/*
 * Shows a swipeable detail view of the selected region's forecast, one page per day, with
 * temperature, air, wind, humidity, solar and lunar dates, the almanac's yi/ji entries and dress
 * and exercise indices. onCreate loads and trims the forecast list and builds one tab title per
 * day, then initView sets up the header, background and pager. The adapter builds each page in
 * instantiateItem and hands it to showDate. showDate sets the shared mDate field that getDate and
 * setLunarData then read, so that call order must hold. The background bitmap is decoded in
 * initView and recycled in onDestroy.
 */
package com.cmcc.nqweather;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.LunarDBHelper;
import com.cmcc.nqweather.model.IndexObject;
import com.cmcc.nqweather.model.LunarObject;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.CalendarUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.cmcc.nqweather.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherDetailActivity extends BaseActivity implements View.OnClickListener{
	private String region;
	private LinearLayout mRootLayout = null;
	private TextView  mTvCityName;
	private Date  mDate;
	private Bitmap mBackgroundBitmap = null;
	private ViewPager  mViewPager;
	private List<WeatherObject>  weatherObjects;
	private ArrayList<String> titles = new ArrayList<String>();
	private PagerSlidingTabStrip	tabs;
	/**
	 * Page to open first, taken from the "click" extra; it defaults to 0 when the extra is absent.
	 */
	private int  currentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		region =this.getIntent().getStringExtra("region");
		currentIndex = this.getIntent().getIntExtra("click", 0);
		setContentView(R.layout.activity_weather_detail);
			// The list may be null; each later use checks for that, and a null list leaves the
			// pager without an adapter.
			weatherObjects = WeatherFormartUtil.getSelectedCityWeather(region, this);
			if(weatherObjects!=null){
				weatherObjects =WeatherFormartUtil.convertWeatherList(weatherObjects);
			}
			List<WeatherObject> weatherObjectsNew = new ArrayList<WeatherObject>();
			// Keeps at most the first six days: with eight entries, entries 0 to 5 are copied out,
			// then the list is cleared and refilled with them. With fewer than six entries the
			// list is left as is.
			if(weatherObjects!=null&&weatherObjects.size()>=6){
				weatherObjectsNew.clear();
				for(int w=0;w<6;w++){
					weatherObjectsNew.add(weatherObjects.get(w));
				}
				weatherObjects.clear();
				weatherObjects.addAll(weatherObjectsNew);
			}
			// One title per kept entry, in list order, so getPageTitle can index titles by page
			// position.
			for(int i=0;weatherObjects!=null&&i<weatherObjects.size();i++){
				String forcastDate =weatherObjects.get(i).forcastDate;
				String temp1=DateUtil.getWeekDayByTime2(forcastDate);
				titles.add(temp1);
			}
		
		initView();
	}

	private void initView() {
		mRootLayout =(LinearLayout) findViewById(R.id.root_layout);
		mTvCityName =(TextView) findViewById(R.id.tvCity_weather_detail);
		mTvCityName.setText(Globals.sCurrentCityShowName);
		findViewById(R.id.ivBack_edit_weather_detail).setOnClickListener(this);
		mBackgroundBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.lunar_background);
		// The bitmap is kept in a field so onDestroy can recycle it.
		mRootLayout.setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
		
		initViewPager();
	}
	private void showDate(
			ViewPagerAdapter.ViewHolder holder,WeatherObject weatherObject) {
		//获取预报日期
		
		String date = weatherObject.forcastDate.substring(0,10).replace("/", "-");
		// The forecast date's first ten characters, with slashes turned into dashes, are parsed
		// into the shared mDate field that getDate and setLunarData read. The same string also
		// feeds the lunar lookup, and the field is overwritten for each page built.
		mDate =DateUtil.StrToDate2(date);
		//日期
		getDate(holder.mTvDateAndTime,holder.mTvLunar,holder.mTvYi,holder.mTvJi,date);
		//指数
		getIndex(holder.mTvDressIndex,holder.mTvExerciseIndex,weatherObject.day);
	}
	// 日期
	private void getDate(TextView	mTvDateAndTime,
			TextView  mTvLunar,TextView  mTvYi, TextView  mTvJi, String date) {
		LunarObject  mHuangLiObject;
		// The solar date and lunar text are set only when the date parsed; the almanac lookup
		// below runs either way.
		if (mDate != null && mTvDateAndTime != null) {
			mTvDateAndTime.setText(DateUtil.formatTime(mDate, "yyyy年MM月dd日")+ "  "+ 
							DateUtil.getWeek2DayByTime(DateUtil.formatTime(mDate, "yyyy-MM-dd")));
			mTvLunar.setText(CalendarUtil.getLunarInChn(mDate));
		}
		// yi/ji
		
		mHuangLiObject = LunarDBHelper.queryLunarData(this, date);
		// Must come after the lunar text is set above, because setLunarData appends the cyclical
		// year to it.
		setLunarData(mTvLunar, mTvYi ,mTvJi, mHuangLiObject);
	}
	// 指数，判断去今天的指数
	private void getIndex( TextView	mTvDressIndex,  TextView	mTvExerciseIndex,String day) {
		// Relative day labels for today, yesterday and the day before are turned into weekday
		// names, because the index table is keyed by weekday; any other value is used as is.
		// Yesterday subtracts 86,400,000 ms and the day before subtracts 172,800,000 ms.
		long time = Calendar.getInstance().getTimeInMillis();
		if ("今天".equals(day)) {
			day = DateUtil.getWeekDayByTime();
		} else if ("昨天".equals(day)) {
			day = DateUtil.getWeekDayByTime(time - 24 * 60 * 60 * 1000);
		} else if ("前天".equals(day)) {
			day = DateUtil.getWeekDayByTime(time - 48 * 60 * 60 * 1000);
		}

		List<IndexObject> itemsData = new ArrayList<IndexObject>();
		IndexObject obj = null;
		DBHelper db = new DBHelper(this);
		// Matches rows on the current city and the resolved weekday, and copies every column of
		// each row into an IndexObject.
		Cursor c = db.query("city_index", DBHelper.INDEX_PROJECTION,
				"regionName=? and weekday=?",
				new String[] { Globals.sCurrentCity, day }, null);
		if (c.moveToFirst()) {
			for (int j = 0; j < c.getCount(); j++) {
				obj = new IndexObject();
				obj.regionName = c.getString(c
						.getColumnIndex("regionName"));
				obj.indexname = c.getString(c
						.getColumnIndex("indexName"));
				obj.indextype = c.getInt(c.getColumnIndex("indexType"));
				obj.summary = c.getString(c.getColumnIndex("summary"));
				obj.content = c.getString(c.getColumnIndex("content"));
				obj.praise = c.getString(c.getColumnIndex("praise"));
				obj.setback = c.getString(c.getColumnIndex("setback"));
				obj.updateTime = c.getString(c
						.getColumnIndex("updateTime"));
				LogUtil.e(TAG, obj.toString());
				itemsData.add(obj);
				c.moveToNext();
			}
		}
		// The cursor is closed before the helper, so the database stays open while rows are read.
		c.close();
		db.close();

		// Type 1 fills the dress index and type 4 the exercise index, and rows with empty content
		// are skipped. If several rows share a type, the last non-empty one wins; with no rows
		// both views keep their existing text.
		for (IndexObject indexObject : itemsData) {
			if (indexObject.indextype == 1
					&& !TextUtils.isEmpty(indexObject.content)) {
				mTvDressIndex.setText(indexObject.content);
			}

			if (indexObject.indextype == 4
					&& !TextUtils.isEmpty(indexObject.content)) {
				mTvExerciseIndex.setText(indexObject.content);
			}
		}
	}
	private void setLunarData(TextView mTvLunar, TextView  mTvYi, TextView   mTvJi ,
			 LunarObject obj) {
		// Requires mDate to be set; showDate sets it before getDate calls this.
		Calendar cal = Calendar.getInstance();
		cal.setTime(mDate);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		CalendarUtil.calElement(y, m, d);
		// Element 0 of calElement's result is cast to int and passed to cyclical to name the year.
		int y1 = (int) CalendarUtil.calElement(y, m, d)[0];
		mTvLunar.append("  " + CalendarUtil.cyclical(y1) + "年");
		if (obj != null) {
			// Each text is trimmed and capped at 45 characters: up to 45 shows whole, while a
			// 60-character entry shows its first 45. A null almanac row leaves both views
			// untouched.
			if (obj.yi.trim().length() < 46) {
				mTvYi.setText(obj.yi.trim());
			} else {
				mTvYi.setText(obj.yi.trim().substring(0, 45));
			}

			if (obj.ji.trim().length() < 46) {
				mTvJi.setText(obj.ji.trim());
			} else {
				mTvJi.setText(obj.ji.trim().substring(0, 45));
			}
		}
	}
	 private void initViewPager() {
		 mViewPager = (ViewPager) findViewById(R.id.vp_weather_detail);
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
			// Without forecast data no adapter is set and the tab strip is not bound to the pager.
			if(weatherObjects!=null){
				mViewPager.setAdapter(new ViewPagerAdapter(weatherObjects));
				tabs.setViewPager(mViewPager);
				mViewPager.setCurrentItem(currentIndex);
			}
		
	}
	 /**
	  * Builds each day's page fresh on demand from the given list; page views are not reused.
	  */
	 class ViewPagerAdapter extends PagerAdapter{
		 List<WeatherObject> weatherObjects;
		 LayoutInflater mInflater; //加载布局交给系统服务机制管理--LayoutInflater
		 public ViewPagerAdapter(List<WeatherObject> weatherObjects) {
			 this.weatherObjects =weatherObjects;
			mInflater=WeatherDetailActivity.this.getLayoutInflater();
		}
		 @Override
		public CharSequence getPageTitle(int position) {
			 return WeatherDetailActivity.this.titles!=null?WeatherDetailActivity.this.titles.get(position):"";
		}
		@Override
		public int getCount() {
			return weatherObjects!=null?weatherObjects.size():0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Groups one page's views so showDate and its helpers can fill them; it is not stored on
		 * the view.
		 */
		class ViewHolder {
			TextView	mTvTemp;//温度
			TextView	 mTvAir;//空气
			TextView	 mTvWind;//风
			TextView	 mTvWet;//湿度
			TextView	 mTvDateAndTime;
			TextView	 mTvLunar;
			TextView	 mTvYi;
			TextView	 mTvJi;
			TextView	 mTvDressIndex;
			TextView	 mTvExerciseIndex;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewHolder holder = new ViewHolder();
			// Inflated without a parent. The view is attached to the container below and returned
			// as the page key, which isViewFromObject compares by identity.
			View view = mInflater.inflate(R.layout.weather_detail_item, null);
			holder.mTvTemp = (TextView) view.findViewById(R.id.tvTemp_weather_detai_item);
			holder.mTvAir = (TextView) view.findViewById(R.id.tvAir_weather_detail_item);
			holder.mTvWind = (TextView) view.findViewById(R.id.tvWind_weather_detail_item);
			holder.mTvWet = (TextView) view.findViewById(R.id.tvWet_weather_detail_item);
			holder.mTvDateAndTime = (TextView) view.findViewById(R.id.tvDateAndTime_weather_detail_item);
			holder.mTvLunar = (TextView) view.findViewById(R.id.tvLunar_weather_detail_item);
			holder.mTvYi = (TextView) view.findViewById(R.id.tvYi_weather_detail_item);
			holder.mTvJi = (TextView) view.findViewById(R.id.tvJi_weather_detail_item);
			holder.mTvDressIndex = (TextView) view.findViewById(R.id.tvDressIndex_weather_detail_item);
			holder.mTvExerciseIndex = (TextView) view.findViewById(R.id.tvExerciseIndex_weather_detail_item);
			WeatherObject  weatherObject =weatherObjects.get(position);
			holder.mTvTemp.setText(weatherObject.lowTemp+"°"+"/"+weatherObject.highTemp+"°");
			if(!StringUtil.isEmpty(weatherObject.airQuality)){
				holder.mTvAir.setText("空气质量"+"  "+weatherObject.airQuality);
			}else{
				// INVISIBLE rather than GONE keeps the row's space in the layout.
				holder.mTvAir.setVisibility(View.INVISIBLE);
			}
			// Wind direction shows only when non-empty and free of "N". Wind power is then
			// appended after a space, or replaces the text if the direction trims to nothing.
			// Without a usable direction the power is not shown either.
			if(StringUtil.isNotEmpty(weatherObject.windDirectionButtomText)&&!weatherObject.windDirectionButtomText.contains("N")){
				holder.mTvWind.setText(weatherObject.windDirectionButtomText);
				if(StringUtil.isNotEmpty(weatherObject.windPowerTopText)&&!weatherObject.windPowerTopText.contains("N")){
					if(StringUtil.isNotEmpty(holder.mTvWind.getText().toString().trim())){
						holder.mTvWind.append(" "+weatherObject.windPowerTopText);
					}else{
						holder.mTvWind.setText(weatherObject.windPowerTopText);
					}
				}
			}else{
				holder.mTvWind.setVisibility(View.INVISIBLE);
			}

			// Uses the same "N" check as wind; humidity is prefixed with its label.
			if(!StringUtil.isEmpty(weatherObject.rtRelativeHumidity)&&!weatherObject.rtRelativeHumidity.contains("N")){
				holder.mTvWet.setText("湿度"+weatherObject.rtRelativeHumidity);
			}else{
				holder.mTvWet.setVisibility(View.INVISIBLE);
			}
			showDate(holder,weatherObject);
			
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the adapter signals a data
			// change.
			return POSITION_NONE;
		}

	 }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_edit_weather_detail:
			AppManager.getInstance().finishActivity();
			break;
		default:
			break;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Runs right after super.finish(), so every call to finish on this screen plays the exit
		// animations.
		overridePendingTransition(R.anim.activity_exit_alpha_anim,
				R.anim.activity_exit_trans_anim);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks keep the bitmap from being recycled twice.
		if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
	
	}
}
