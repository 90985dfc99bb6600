/*
 * Loads one region's 24 hourly forecast rows and its sunrise and sunset times from the local
 * database, and draws them into the supplied root view. The view shows 24 hour-label cells, the
 * high, low and midpoint temperatures, a trend chart, and a floating temperature label that
 * follows the horizontal scroll. Callers construct the helper and then call init(). init() loads
 * the rows before it looks up the views, and it hides the whole root view unless exactly 24 rows
 * exist. A tap on the toggle layout flips a stored "is_24_show" preference, shows or hides the
 * chart frame, and passes the new state to whichever of the three pager adapter types was given.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.Main23333Activity;
import com.cmcc.nqweather.MainActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.fragment.WeatherFragment;
import com.cmcc.nqweather.model.SunriseAnSunset;
import com.cmcc.nqweather.model.Weather24Hour;
import com.cmcc.nqweather.view.MyHorizontalScrollView;
import com.cmcc.nqweather.view.Trend24HourView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @function:24小时预报帮助类
 * */

public class Forcast24HourHelper implements View.OnClickListener{

	protected  final static String tag = Forcast24HourHelper.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance: each initSunsetRise call overwrites it, and the
	 * most recent one wins.
	 */
	private static boolean isHaveSunInfo = false; 
	
	private View rootView;
	private Context mContext;
	private LinearLayout forcastTimesLayout;
	private TextView tvHighTemp,tvRealTemp,tvLowTemp;
    private MyHorizontalScrollView forcast24hsvLayout;
    /**
     * This default is replaced in every constructor by the device width in pixels, which then
     * sizes each hour cell.
     */
    private int screenWidth=480;
    private ArrayList<Weather24Hour> weather24Hours=null;
    
    private TextView	mTvSunSetRise;
    private TextView	mTvtitleLeft;
    private TextView	mTvtitleRight;
    private TextView tvFloat;
    private SunriseAnSunset sunriseAnSunset;
    private Trend24HourView trend24HourView;
    String regionName ="";
    private LinearLayout[] 	tempttlayouts;
    /**
     * Kept as a field, so it carries the last temperature that parsed successfully from one row to
     * the next; it starts at 0.
     */
    int preTemp = 0;
    private ImageView ivShowHide;
    private RelativeLayout toggleLayout;
    private FrameLayout forcast_24_framelayout;
    private boolean is24Show;
    private SharedPreferences preferences;
    /**
     * Stored as the base PagerAdapter type; onClick uses instanceof to find which concrete
     * setIs24Show to call.
     */
    private PagerAdapter mAdapter;
    
    //adapter有2种类型,所以用2个构造函数重载
    public Forcast24HourHelper(Context context,View rootView,String regionName,Main23333Activity.WeatherPagerAdapter mAdapter) {
    	mContext= context;
    	this.rootView = rootView;
    	this.regionName = regionName;
    	this.mAdapter = mAdapter;
    	
    	screenWidth = getDeviceWidth(mContext);
	}
    
    public Forcast24HourHelper(Context context,View rootView,String regionName,WeatherFragment.WeatherPagerAdapter mAdapter) {
    	mContext= context;
    	this.rootView = rootView;
    	this.regionName = regionName;
    	this.mAdapter = mAdapter;
    	
    	screenWidth = getDeviceWidth(mContext);
	}

    public Forcast24HourHelper(Context context,View rootView,String regionName,MainActivity.WeatherPagerAdapter mAdapter) {
    	mContext= context;
    	this.rootView = rootView;
    	this.regionName = regionName;
    	this.mAdapter = mAdapter;
    	
    	screenWidth = getDeviceWidth(mContext);
	}
    
	/**
	 * Order matters: initData fills weather24Hours before init24HTemp reads it, and intViews must
	 * bind mTvSunSetRise and the other views before init24HTemp and initSunsetRise use them.
	 */
	public void init(){		
		initData(regionName);
		intViews(rootView);
		init24HTemp();
		initSunsetRise(regionName);		
	}

	private void intViews(View rootView){
        forcast_24_framelayout = (FrameLayout) rootView.findViewById(R.id.forcast_24_framelayout);
		forcast24hsvLayout = (MyHorizontalScrollView) rootView.findViewById(R.id.weather_forecast24_hsv);
		tvHighTemp = (TextView) rootView.findViewById(R.id.tv_high_temp);
		tvRealTemp = (TextView) rootView.findViewById(R.id.tv_realtime_temp);
		tvLowTemp = (TextView) rootView.findViewById(R.id.tv_low_temp);
		forcastTimesLayout = (LinearLayout) rootView.findViewById(R.id.forecast_times_layout);
		trend24HourView= (Trend24HourView) rootView.findViewById(R.id.trend24_view);//24小时走势图
		tvFloat = (TextView) rootView.findViewById(R.id.float_tv);
		// Clears any earlier cells so that a repeated init does not add a second set of 24.
		forcastTimesLayout.removeAllViews();
		
		tempttlayouts = new LinearLayout[24];

		mTvSunSetRise = (TextView) rootView.findViewById(R.id.sunsetAndsunrise_focast24);
		mTvtitleLeft = (TextView) rootView.findViewById(R.id.title1_focast24);
		mTvtitleRight = (TextView) rootView.findViewById(R.id.title2_focast24);
		
		for (int i=0;i<24;i++){
			// Each cell gets a distinct id, counting up by one from the base value.
			LinearLayout tempttlayout =getTemplayout(1234567890+i);
			tempttlayouts[i]=tempttlayout;
			forcastTimesLayout.addView(tempttlayout, i);
		}
		
		ivShowHide = (ImageView) rootView.findViewById(R.id.swtich_btn_focast24);
		toggleLayout = (RelativeLayout) rootView.findViewById(R.id.switch_toggle_layout);
		toggleLayout.setOnClickListener(this);
		
		preferences = mContext.getSharedPreferences("nqweather", Main23333Activity.MODE_PRIVATE);
		// Defaults to false, so the chart frame stays collapsed until the user first expands it.
		is24Show = preferences.getBoolean("is_24_show", false);
		if(is24Show){
			forcast_24_framelayout.setVisibility(View.VISIBLE);
			ivShowHide.setImageResource(R.drawable.icon_hide);
		}else{
			forcast_24_framelayout.setVisibility(View.GONE);
			ivShowHide.setImageResource(R.drawable.icon_show);
		}
	}
	
	//初始化24小时温度
	private void init24HTemp() {
		if(weather24Hours!=null){
			LogUtil.i(tag, "24小时数据总数："+weather24Hours.size());
		}
		// Anything other than exactly 24 rows hides the whole root view, and the scroll listener
		// and chart are never set up.
		if(weather24Hours == null || weather24Hours.size()!=24){
			rootView.setVisibility(View.GONE);
			return;
		}
		
		int size =weather24Hours == null?0:weather24Hours.size();
		
		forcast24hsvLayout.setOnScrollChaged(new MyScrollChanged(size));
		showData();
		rootView.setVisibility(View.VISIBLE);
	}
	//24小时天气查询
	private void initData(String regionname) {
		LogUtil.i(tag, "24小时天气查询");
		DBHelper dbHelper=new DBHelper(mContext);
		Cursor cursor=dbHelper.query("weather_24hour", DBHelper.WEATHER_24HOUR_PROJECTION,"regionName=?",new String[]{regionname},null);
		// With no matching rows, weather24Hours is not assigned, so on a first load it stays null.
		if(cursor!=null&&cursor.getCount()>0){
			weather24Hours=new ArrayList<Weather24Hour>();
			while(cursor.moveToNext()){
				Weather24Hour forcast=new Weather24Hour();
				forcast.forcastdate=cursor.getString(cursor.getColumnIndex("forcastdate"));
				forcast.humidity=cursor.getString(cursor.getColumnIndex("humidity"));
				forcast.temperature=cursor.getString(cursor.getColumnIndex("temperature"));
				forcast.weather=cursor.getString(cursor.getColumnIndex("weather"));
				forcast.weathersign=cursor.getString(cursor.getColumnIndex("weathersign"));
				forcast.winddirection=cursor.getString(cursor.getColumnIndex("winddirection"));
				forcast.windpower=cursor.getString(cursor.getColumnIndex("windpower"));
				weather24Hours.add(forcast);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		dbHelper.close();
	}
	//日出日落查询
	private void initSunsetRise(String regionname){
		LogUtil.i(tag,"日出日落查询");
		DBHelper dbHelper=new DBHelper(mContext);
		Cursor cursor=dbHelper.query("weather_sunrise_sunset", DBHelper.SUNRISE_SUNSET_PROJECTION,"regionName=?",new String[]{regionname},null);
		if(cursor!=null&&cursor.getCount()>0){
			sunriseAnSunset=new SunriseAnSunset();
			// Each row overwrites both fields, so if several rows match, the last one is used.
			while(cursor.moveToNext()){
				sunriseAnSunset.SUNDOWN=cursor.getString(cursor.getColumnIndex("sundown"));
				sunriseAnSunset.SUNUP=cursor.getString(cursor.getColumnIndex("sunup"));
				LogUtil.i(tag, "日出日落查询结果->日出："+sunriseAnSunset.SUNUP+",日落："+sunriseAnSunset.SUNDOWN);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		dbHelper.close();
		
		/*12点之后显示日落,之前显示日出*/
		if(sunriseAnSunset!=null){
			isHaveSunInfo = true;

			Date date = new Date(System.currentTimeMillis());
			// getHours gives the local hour from 0 to 23, so from 12:00 onward the sunset time is
			// shown.
			if(date.getHours()>=12){
				mTvSunSetRise.setText("日落  "+sunriseAnSunset.SUNDOWN);
			}else{
				mTvSunSetRise.setText("日出  "+sunriseAnSunset.SUNUP);
			}
		}else {
			isHaveSunInfo = false;
		}
	}
	
	 private void showData() {

		 if(weather24Hours == null || weather24Hours.size()!=24){
			 return;
		 }
		 
			int size = weather24Hours.size();
			List<Integer> temprature2 = new ArrayList<Integer>();
			ArrayList<String> times = new ArrayList<String>();

			for (int i = 0; i < size; i++) {
				Weather24Hour weather24Hour = weather24Hours.get(i);
				// Removes the ℃ sign before parsing, for example "25℃" becomes "25".
				String temp1 = weather24Hour.temperature.replaceAll("℃", "");
				if (i != 0) {// 第一个元素没有前一个温度，不做处理
					Weather24Hour preObj = weather24Hours.get(i - 1);
					String tt = preObj.temperature.replaceAll("℃", "");
					try {
						// If the previous row does not parse, preTemp keeps an older value, so a
						// run of bad rows repeats the last good temperature.
						preTemp = Integer.parseInt(tt);
					} catch (Exception e) {
					}
				}
				Integer ttemp = 0;
				try {
					ttemp = Integer.parseInt(temp1);
				} catch (Exception e) {
					// For example, row 5 "N" after row 4 "22℃" becomes 22; a bad row 0 gets
					// preTemp's current value, which is 0 on first use.
					ttemp = preTemp;
				}

				temprature2.add(ttemp);

				String forcastdate = weather24Hour.forcastdate;
				String time = getTimeStr(forcastdate);
				// Overwrites the model's forcastdate in place with the short time string, and this
				// is the list that the chart receives.
				weather24Hour.forcastdate = time;
				times.add(time);

				// Slot 1 is the "now" hour; if its temperature is "N", slot 0's value is copied
				// into position 1 so the max, min and chart have a number there.
				if (i == 1) {
					Weather24Hour weatherNow = weather24Hours.get(1);
					if (weatherNow.temperature == null || weatherNow.temperature.equals("N")) {
						int t0 = temprature2.get(0);
						temprature2.remove(1);
						temprature2.add(1, t0);
					}
				}
			}

			//组装出来24个小时的时间Text
			int gray = mContext.getResources().getColor(R.color.grey);
			if (tempttlayouts != null && tempttlayouts.length == 24 && times.size() == 24) {
				int len = tempttlayouts.length;
				for (int i = 0; i < len; i++) {
					TextView	tv = (TextView) tempttlayouts[i].getChildAt(0);
					String string = times.get(i);
					tv.setText(string);
					
					// Slot 0 is drawn grey, and slot 1 shows the word for "now" in place of its
					// time.
					if(i == 0){
						tv.setTextColor(gray);
					}else if(i == 1){//设置现在2个字
						tv.setText("现在");
					}
				}
			}

			int hightTemp = Collections.max(temprature2);// 24中最高温度
			int lowTemp = Collections.min(temprature2);
			// The floating label starts out showing slot 0's raw text, with ℃ swapped for °.
			tvFloat.setText(weather24Hours.get(0).temperature.replace("℃", "°"));

			tvHighTemp.setText(hightTemp + "°");// 最高温度
			tvLowTemp.setText(lowTemp + "°");// 最低温度
			// Midpoint of the extremes, not a mean of all 24 values: high 30 and low 21 give 25.5,
			// which floors to 25.
			int rtemp = (int) Math.floor((hightTemp + lowTemp) / 2f);
			tvRealTemp.setText(rtemp + "°");// 平均温度

			trend24HourView.setMargin(40);
			trend24HourView.setTemperatures(temprature2, weather24Hours);
			 
			 return;
		}
	 
	 int getDeviceWidth(Context context){
		 return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	 }
	 
	 private String getTimeStr(String src){
		 // Takes the token after the first space and cuts it at the last colon, so "d 08:30:00"
		 // becomes "08:30"; input with no space throws.
		 String string = src.split(" ")[1];
		 String sub = string.substring(0, string.lastIndexOf(":"));
		 return sub;
	 }
	 
	 /**
	  * Maps the scroll offset to a position for the floating label and to an hour index whose
	  * temperature that label shows.
	  */
	 class MyScrollChanged implements  MyHorizontalScrollView.OnScrollChaged{
		int size =0;

		public MyScrollChanged(int size) {
			this.size = size;
		}

		@Override
		public void onChanged(int left) {

			float measureWidth = forcast24hsvLayout.getChildAt(0).getMeasuredWidth();
			float scrollWidth = forcast24hsvLayout.getMeasuredWidth();
            float tvWidth = tvFloat.getMeasuredWidth();
			 
			// Fraction of the scrollable range from 0 to 1. For example, content 1200, viewport
			// 480, label 60 and left 360 give per 0.5 and offsetx 0.5 × 420 = 210.
			float per = (left)/(measureWidth-scrollWidth);
			float offsetx = per*(scrollWidth-tvWidth);
			 
			// With the same numbers, 360 × 24 / 720 = 12 gives index 12; at the far right the
			// result is 24, which the clamp below turns into 23.
			float pw = Math.abs(left*24/(measureWidth-scrollWidth));
			int index = (int)Math.floor(pw);
			 
				int pos = index>=size?size-1:index;
				Weather24Hour weather24Hour = weather24Hours.get(pos);
				// A missing or empty temperature shows "N°", and a ° is added when the text has
				// none.
				String temp ="N°";
                if(weather24Hour.temperature != null && !weather24Hour.temperature.equals("")){
                    String temp1 =weather24Hour.temperature.replaceAll("℃", "°");
                    temp = temp1.indexOf("°")!=-1?temp1:temp1+"°";
                }
                tvFloat.setText(temp);
			 
			 // The cast requires tvFloat's parent to be a LinearLayout; the label moves by
			 // changing its left margin.
			 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvFloat.getLayoutParams();
			 lp.leftMargin = (int) offsetx;
			 tvFloat.setLayoutParams(lp);
			 tvFloat.invalidate();
		}
	 };
	 
	 //每个小时的模板
	 public LinearLayout getTemplayout(int id){
			//最外层的
		 LinearLayout linearLayout = new LinearLayout(mContext);
			// Each cell is one ninth of the screen width, so about nine hours are visible at once;
			// on a 1080-pixel screen each cell is 120 pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/9,LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setId(id);
			
			//第一行
			LinearLayout.LayoutParams lptv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView one = new TextView(mContext);
			one.setLayoutParams(lptv);
			one.setGravity(Gravity.CENTER);
            one.setTextSize(12);
			one.setTextColor(mContext.getResources().getColor(R.color.white));
			linearLayout.addView(one );
			
			return linearLayout;
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_toggle_layout:
			MobclickAgent.onEvent(mContext, "24day_weather_toggle");
			// Reads the stored value, which is the state before this tap; the branches below
			// switch to the opposite state.
			is24Show= preferences.getBoolean("is_24_show", false);
			if(is24Show){
				// When collapsing, the sunrise or sunset line takes the header only if sun data
				// was loaded; otherwise the left title stays.
				if(sunriseAnSunset != null){
					mTvSunSetRise.setVisibility(View.VISIBLE);
					mTvtitleLeft.setVisibility(View.INVISIBLE);
					mTvtitleRight.setVisibility(View.VISIBLE);
				}else {
					mTvSunSetRise.setVisibility(View.INVISIBLE);
					mTvtitleLeft.setVisibility(View.VISIBLE);
					mTvtitleRight.setVisibility(View.INVISIBLE);
				}
				
				forcast_24_framelayout.setVisibility(View.GONE);
				ivShowHide.setImageResource(R.drawable.icon_show);
			}else{
				//展开24小时预报
				mTvSunSetRise.setVisibility(View.INVISIBLE);
				mTvtitleLeft.setVisibility(View.VISIBLE);
				mTvtitleRight.setVisibility(View.INVISIBLE);
				
				ivShowHide.setImageResource(R.drawable.icon_hide);
				forcast_24_framelayout.setVisibility(View.VISIBLE);
			}
			// Saves the inverted state synchronously, and the same value goes to the adapter
			// below; if the adapter is none of the three types, no adapter is told.
			preferences.edit().putBoolean("is_24_show", !is24Show).commit();
			if(mAdapter instanceof Main23333Activity.WeatherPagerAdapter){
				((Main23333Activity.WeatherPagerAdapter)mAdapter).setIs24Show(!is24Show);
			}else if(mAdapter instanceof WeatherFragment.WeatherPagerAdapter){
				((WeatherFragment.WeatherPagerAdapter)mAdapter).setIs24Show(!is24Show);
			}else if(mAdapter instanceof MainActivity.WeatherPagerAdapter){
				((MainActivity.WeatherPagerAdapter)mAdapter).setIs24Show(!is24Show);
			}
			break;

		default:
			break;
		}
	}
	
	public static boolean isHaveSunInfo(){
		return isHaveSunInfo;
	}
}
