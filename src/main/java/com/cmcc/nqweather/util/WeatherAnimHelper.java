/*
 * Decides whether the main screen shows a stored city-card image or a weather animation, based on
 * today's weather sign in the weather table and a user preference, and drives the matching
 * background music. One shared instance is built by getInstance, which rebinds the context,
 * containers and listener on every call. updateAnimation does the work, either called directly or
 * through a runnable that onPageScrollStateChanged posts 700 ms after the pager settles. Most
 * animation views are cached per weather type and reused, while city cards rotate through an index
 * saved in preferences per city and day or night. A focus broadcast starts or stops the music, and
 * recycle unregisters it and frees the bitmaps.
 */
package com.cmcc.nqweather.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.view.RainAnimatioinView2;
import com.cmcc.nqweather.view.SnowView;
import com.cmcc.nqweather.view.WeatherCloudyLayout;
import com.cmcc.nqweather.view.WeatherFineView;
import com.cmcc.nqweather.view.WeatherFogFramelayout;
import com.cmcc.nqweather.view.WeatherFrameLayout;
import com.cmcc.nqweather.view.WeatherHazeLayout;
import com.cmcc.nqweather.view.WeatherOvercastView;
import com.cmcc.nqweather.view.WeatherSandyLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

/**
*
* @ClassName: WeatherAnimHelper
* @Description: 加载天气动画通用帮助类
* 
*/
public class WeatherAnimHelper{

	private static final String TAG = "WeatherAnimHelper";
	/**
	 * Replaced on every getInstance call; used for database, preference and resource access.
	 */
	private Context mContext;
	// 主界面天气动画容器
	private FrameLayout mFlAnim;
	// 天气动画模糊背景
	private FrameLayout mFlAnimBg;
	// 主界面城市名片垫底
	private ImageView mCityCardLayout;
	/**
	 * Blurred copy of the city card; displayBlurBackground drives the alpha of its drawable.
	 */
	private ImageView mCityCardLayoutBlured;
	// 当前正在运行的天气动画
	private int mCurrentWeatherAnim;
	// 用来管理天气动画的加载，反复调用的情况
	private Handler mHandler;

	/**
	 * Screen size in pixels, read once when the shared instance is first built.
	 */
	int screenWidth;

	int screenHeight;
	// 天气动画view
	private WeatherFrameLayout[] mWeatherFrameLayouts = new WeatherFrameLayout[8];
	/**
	 * Created on the first getInstance call; later calls only rebind the views and listener on
	 * this same object.
	 */
	private static WeatherAnimHelper mInstance;
	/**
	 * Decode options for city-card files: RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private BitmapFactory.Options options;
	/**
	 * Last city name given to onPageScrollStateChanged; mRunnable reads it when it fires, not when
	 * it is posted.
	 */
	private String mTempCityName;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the first
	 * getInstance call must run on a thread with a looper, such as the UI thread.
	 */
	private WeatherAnimHelper(Context context){
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		mHandler = new Handler();
	    
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;//Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true;//For re-wake up, then system call to it.
        
        //动画执行
        mRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Reads the listener field at run time, so the listener from the most recent
				// getInstance call is the one notified.
				updateAnimation(true, mTempCityName, isAnimationListener);
			}
		};
		// The flag keeps the receiver from being registered twice; getInstance and recycle test
		// and change the same flag.
		if(!isRegistReceiver){
			context.registerReceiver(mainFocusReceiver , new IntentFilter("action_main_focus"));
			isRegistReceiver = true;
		}
	}

	/**
	 * One shared runnable, so removeCallbacks can cancel a refresh that is still pending.
	 */
	private Runnable mRunnable;
	/**
	 * True while the weather animation is shown and false while a city card is shown;
	 * displayBlurBackground uses it to choose which background to fade.
	 */
	private boolean hashAnimFlag = false;
	/**
	 * The views passed here replace the earlier ones each time, so updates always draw into the
	 * containers from the latest call.
	 */
	public static WeatherAnimHelper getInstance(Context cxt, FrameLayout fl, 
			FrameLayout flBg, ImageView cityCardLayout, ImageView cityCardLayout2, CityWeahterIsAnimationListener isAnimationListener){
		if(mInstance == null){
			mInstance = new WeatherAnimHelper(cxt);
		}
		mInstance.mContext = cxt;
		mInstance.mFlAnim = fl; // 动画容器layout
		mInstance.mFlAnimBg = flBg;
		mInstance.mCityCardLayout = cityCardLayout;
		mInstance.mCityCardLayoutBlured = cityCardLayout2;
		mInstance.isAnimationListener = isAnimationListener;
		// After recycle() clears the flag, the next getInstance call registers the receiver again
		// on the new context.
		if(!mInstance.isRegistReceiver){
			mInstance.isRegistReceiver = true;
			cxt.registerReceiver(mInstance.mainFocusReceiver , new IntentFilter("action_main_focus"));
		}
		return mInstance;
	}
	
	/**
	 * Told true when the animation is shown and false when a city card is shown.
	 */
	private CityWeahterIsAnimationListener isAnimationListener;
	
	

	public static interface CityWeahterIsAnimationListener{
	
		void isShowWeatherAnim(boolean isAnimation);
		
	}
	
	//页面滑动状态变化
	public void onPageScrollStateChanged(int state, int selectedCityListSize, String cityName) {
		// Stored before the state check so that a refresh posted now, or one already pending, uses
		// this name.
		mTempCityName = cityName;
		// State 1 cancels a pending refresh except on the first or last page. With 3 cities and
		// index 1 it cancels; with index 0 or 2 it does not. State 2 schedules a faded refresh 700
		// ms later.
		if (state == 1 && Globals.sSelectedCityIndex != 0
				&& Globals.sSelectedCityIndex != selectedCityListSize - 1) {
			//清除天气动画延迟刷新任务
			mHandler.removeCallbacks(mRunnable);
		} else if (state == 2) {
			//延迟刷新天气动画
			mHandler.postDelayed(mRunnable, 700);
		}
	}
	
    /**更新天气动画并模糊背景 
     * @param cityName void
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void updateAnimation(boolean fade, String cityName, CityWeahterIsAnimationListener isAnimationListener){
    	// An empty name returns before any view or music is changed.
    	if(StringUtil.isEmpty(cityName)){
    		return;
    	}
    	DBHelper helper = new DBHelper(mContext);
    	// Looks up today's row by Globals.sCurrentCity, not by the cityName argument; the first
    	// row in forcastDate order supplies the sign.
    	Cursor c = helper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[]{Globals.sCurrentCity, "今天"}, "forcastDate");
    	int weatherSign = 0;
    	
    	try {
    		// With no row the sign stays 0; it is read again further down and shown as the cloudy
    		// animation.
    		if(c != null && c.getCount() > 0 && c.moveToFirst()){
    			String sign = c.getString(c.getColumnIndex("weatherSign"));
    			// A non-numeric sign throws NumberFormatException; the finally block still closes
    			// the cursor and helper.
    			weatherSign = Integer.parseInt(sign);
    		}
    	} finally {
    		if(c != null){
    			c.close();
    		}
    		helper.close();
    	}
		// The card preference defaults to on when it was never set.
		boolean isOpen = PreferencesUtil.getInstance(mContext).getBoolean("isCityCardNotification", true);
		LogUtil.d(TAG, "updateAnimation()--> 是否开启城市名片=" + isOpen + "; weatherSign=" + weatherSign);
		// 雨、雪天气不显示城市名片，保持天气动画
		if(!isOpen || weatherSign == 4 || weatherSign == 104 || weatherSign == 6 || weatherSign == 106){
			// hashAnimFlag changes only when a listener is passed, so with a null listener
			// displayBlurBackground keeps the previous mode.
			if(isAnimationListener!=null){
				hashAnimFlag = true;
				isAnimationListener.isShowWeatherAnim(hashAnimFlag);
			}
			mCityCardLayout.setVisibility(View.GONE);
			mCityCardLayoutBlured.setVisibility(View.GONE);
			mCityCardLayout.setBackgroundDrawable(null);
			mCityCardLayoutBlured.setBackgroundDrawable(null);
			// Backgrounds are cleared first so the views no longer reference the bitmaps that are
			// about to be recycled.
			recycleCityCardBitmap();
			mFlAnim.setVisibility(View.VISIBLE);
			mFlAnimBg.setVisibility(View.VISIBLE);
		} else {
			LogUtil.d(TAG, "updateAnimation()--> 加载城市名片");
			if(isAnimationListener!=null){
				hashAnimFlag = false;
				isAnimationListener.isShowWeatherAnim(hashAnimFlag);
			}

			// Software layer on API 14 and above only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mCityCardLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
				
			// Normalizes the name into the key used by the card table: text after the first "-",
			// every "L" removed, "市" appended if missing. For example "A-LB" gives "B", then "B市".
			String tmpCPmpCity1 = "";
			if(cityName.contains("-")){
				int colonIndex = cityName.indexOf("-") + 1;
				int colonAfter = cityName.length();
				tmpCPmpCity1 = cityName.substring(colonIndex,colonAfter);
			}else{
				tmpCPmpCity1 = cityName;
			}
			tmpCPmpCity1 = tmpCPmpCity1.replace("L", "");
			String city = "";
			if(tmpCPmpCity1.endsWith("市")){
				city = tmpCPmpCity1;
			}else{
				city = tmpCPmpCity1.concat("市");
			}
			// 日夜标志0：白天；1：黑天
			Calendar calendar = Calendar.getInstance();
			// Hours 6 to 17 count as day (0); 18 to 5 count as night (1).
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// 0：白天；1：黑天
			int dayType = 0;
			// 6~18时为白天，其余为夜间
			if(hour >= 6 && hour < 18){
				dayType = 0;
			}else{
				dayType = 1;
			}
			DBCityCardsManager mDbCityCardManager = new DBCityCardsManager(mContext);
			// File names of the stored cards for this city and time of day; an empty list skips
			// straight to the animation fallback.
			List<String> cityCardList = mDbCityCardManager.query(city, dayType);
			LogUtil.d("citycard", "updateAnimation()--> hour=" + hour + "; dayType=" + dayType + "\n[城市名片列表]" + cityCardList+",size=="+cityCardList.size());
			if(cityCardList.size() > 0){
				int cardIndex = 0;
				// 1. 判断日夜，只区分白天和夜间
				// 上次获取城市名片的时间
				String lastPublishTime = "";
				if(dayType == 0){// 白天
					// Preference keys use the raw cityName, not the normalized city. The all-zero
					// default time means no card was shown yet, which blocks the index from
					// advancing below.
					lastPublishTime = PreferencesUtil.getInstance(mContext).getString("cityCardDayTime" + cityName, "0000-00-00 00:00:00");
					cardIndex = PreferencesUtil.getInstance(mContext).getInt("cityCardDayIndex" + cityName, 0);
				} else if(dayType == 1){// 夜间
					lastPublishTime = PreferencesUtil.getInstance(mContext).getString("cityCardNightTime" + cityName, "0000-00-00 00:00:00");
					cardIndex = PreferencesUtil.getInstance(mContext).getInt("cityCardNightIndex" + cityName, 0);
				}
				
				// 2. 从数据库获取天气预报时间
				String updateTime = "0000-00-00 00:00:00";
	            
				// Second query reads updateTime, stored as milliseconds in text, and formats it; a
				// missing row keeps the all-zero default.
				DBHelper dbHelper = new DBHelper(mContext);
				Cursor cur = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[]{Globals.sCurrentCity, "今天"}, null);
		    	try {
		    		if(cur != null && cur.getCount() > 0 && cur.moveToFirst()){
		    			String date_long = cur.getString(cur.getColumnIndex("updateTime"));
		    			String date_dateStr = DateUtil.formatTime(Long.parseLong(date_long), "yyyy-MM-dd HH:mm:ss");
		    			updateTime = date_dateStr;
		    		}
		    	} finally {
		    		if(cur != null){
		    			cur.close();
		    		}
		    		dbHelper.close();
		    	}
				
				{// 小时时间 00 或 30
					// Rounds the forecast time down to the half hour. For example "YYYY-MM-DD
					// 19:41:05" becomes "YYYY-MM-DD 19:30:00", and 19:11:00 becomes 19:00:00.
					String[] strArray = updateTime.split(" ");
					String firstStr = strArray[0]; // 2014-02-23
					String secondStr = strArray[1]; // 19:11:00
					String rptime = "";
					// 预报时间按半小时取整
					if(secondStr.contains(":")){
						String[] timestr = secondStr.split(":");
						rptime += timestr[0];
						rptime += (Integer.parseInt(timestr[1]) >= 30 ? ":30:00" : ":00:00");
					}
					updateTime = firstStr + " " + rptime;
				}
				// 根据不同日夜状态获取下标
				LogUtil.e(TAG, "updateAnimation()--> publishTime=" + updateTime+";lastPublishTime="+lastPublishTime);
				// Moves to the next card only when the forecast is newer than the last saved one
				// and a time was saved before. For example, last 08:00 and now 08:30 move index 1
				// to 2.
				if(DateUtil.afterSpecialTime(updateTime, lastPublishTime) && !lastPublishTime.equals("0000-00-00 00:00:00")){
					cardIndex ++;
				}
				// Wraps past the end, which also covers a list that shrank. With 3 cards, index 3
				// becomes 0.
				if(cardIndex > cityCardList.size() - 1){
					cardIndex = 0;
				}
				// 轮播城市名片下标和发布时间
				if(dayType == 0){// 白天
					// Saved before any file is checked, so the rotation advances even if decoding
					// fails later.
					PreferencesUtil.getInstance(mContext).putString("cityCardDayTime" + cityName, updateTime);
					PreferencesUtil.getInstance(mContext).putInt("cityCardDayIndex" + cityName, cardIndex);
				} else if(dayType == 1){// 夜间
					PreferencesUtil.getInstance(mContext).putString("cityCardNightTime" + cityName, updateTime);
					PreferencesUtil.getInstance(mContext).putInt("cityCardNightIndex" + cityName, cardIndex);
				}
				// 3、城市名片文件路径

				String path = mContext.getCacheDir().getPath();
				path += "/citycard/";
				cardFile = new File(path, cityCardList.get(cardIndex));
				bluredFile = new File(path, cityCardList.get(cardIndex) + "b");

				LogUtil.w(TAG, city + "城市名片cardIndex=" + cardIndex + "; cardPath=" + cardFile.getPath() + "; exist=" + cardFile.exists() + "; isFile=" + cardFile.isFile()+"; size=" + cardFile.length());
				LogUtil.w(TAG, city + "模糊城市名片cardIndex=" + cardIndex + "; cardPath=" + bluredFile.getPath() + "; exist=" + bluredFile.exists());

				// Both files must exist; otherwise the animation fallback below is used.
				if (cardFile.exists() && cardFile.isFile() && bluredFile.exists() && bluredFile.isFile()) {
					LogUtil.w(TAG, "BitmapFactory.decodeFile()解码城市名片");
					cityCardBitmap = BitmapFactory.decodeFile(cardFile.getPath(), options);
					bluredBitmap = BitmapFactory.decodeFile(bluredFile.getPath(), options);
					if (bluredBitmap != null && cityCardBitmap != null) {
						mCityCardLayoutBlured.setBackgroundDrawable(null);
						mCityCardLayoutBlured.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bluredBitmap));
						if (mCityCardLayoutBlured.getBackground() != null) {
							// The blurred card starts fully transparent; displayBlurBackground
							// gives it its real alpha.
							mCityCardLayoutBlured.getBackground().setAlpha(0);
						}
						mCityCardLayout.setBackgroundDrawable(null);

						// 避免闪烁
						if(mFlAnim.getChildCount() > 0){
							if(mFlAnim.getChildAt(0) instanceof WeatherFrameLayout){
								WeatherFrameLayout frameLayout = (WeatherFrameLayout) mFlAnim.getChildAt(0);
								frameLayout.recycle();
							}
						}
						mFlAnim.removeAllViews();
						mFlAnim.setVisibility(View.GONE);
						mFlAnimBg.setVisibility(View.GONE);

						mCityCardLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), cityCardBitmap));
						// Card mode has no sound: music stops and the shared track id is reset to
						// 0.
						AnimBackMusicUtil.stopMusic();
						Globals.weaAnimMusicResId = 0;
						mCityCardLayout.setVisibility(View.VISIBLE);
						mCityCardLayoutBlured.setVisibility(View.VISIBLE);
						// 模糊背景初始透明度
						displayBlurBackground();
						// Returns without touching mCurrentWeatherAnim. Because mFlAnim is now
						// empty, the repeat check below fails next time, so the animation is
						// rebuilt when needed.
						return;
					} else {
						// Either decode failed; control falls through to the animation fallback.
						hashAnimFlag = true;
					}
				}
			}
			// Reached when there is no card list, a file is missing, or decoding failed.
			if(isAnimationListener!=null){
				hashAnimFlag = true;
				isAnimationListener.isShowWeatherAnim(hashAnimFlag);
			}
			mCityCardLayout.setVisibility(View.GONE);
			mCityCardLayoutBlured.setVisibility(View.GONE);
			mCityCardLayout.setBackgroundDrawable(null);
			mCityCardLayoutBlured.setBackgroundDrawable(null);
			recycleCityCardBitmap();
			mFlAnim.setVisibility(View.VISIBLE);
			mFlAnimBg.setVisibility(View.VISIBLE);
		}
    	
    	// Reads the same row again only when the first read gave no sign.
    	if(weatherSign == 0){
    		LogUtil.e(TAG, "再次查询天气标志");
        	DBHelper tmphelper = new DBHelper(mContext);
        	Cursor c2 = tmphelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[]{Globals.sCurrentCity, "今天"}, "forcastDate");
        	try {
        		if(c2 != null && c2.getCount() > 0 && c2.moveToFirst()){
        			String sign = c2.getString(c2.getColumnIndex("weatherSign"));
        			weatherSign = Integer.parseInt(sign);
        		}
        	} finally {
        		if(c2 != null){
        			c2.close();
        		}
        		tmphelper.close();
        	}
    	}
    	
    	// Skips rebuilding only when the same non-zero sign is already running and the container
    	// still holds a view.
    	if(weatherSign == mCurrentWeatherAnim && mCurrentWeatherAnim!=0 && mFlAnim.getChildCount() != 0){
			LogUtil.w(TAG, "有相同动画在运行,不用重复加载。");
    		// 不必重复添加动画
    		return;
    	}
    	View view = null;
    	// 为了防止天气数据不可用，以至于没有动画
    	// 默认值：2
    	int animSign = weatherSign;
    	// A missing sign shows cloudy (2), but mCurrentWeatherAnim stores 0, so the check above
    	// never matches and the view is reloaded on every call.
    	if(weatherSign == 0){
    		animSign = 2;
    	}
    	// A sign with no case, such as 9, leaves view null: nothing is added and the blur alpha is
    	// not updated.
    	switch(animSign){
    	case 1:
    	case 101:// 新天气类型 101	晴
    		// Created once and reused for later updates of the same type.
    		if(mWeatherFrameLayouts[0] == null){
    			mWeatherFrameLayouts[0] = new WeatherFineView(this.mContext);
    		}
    		view = mWeatherFrameLayouts[0];
    		
            setViewBackground(mContext, R.drawable.sunny_anim_bg, mFlAnim, true);
            setViewBlur(mContext, R.drawable.sunny_anim_bg_blur, mFlAnimBg);
    		
    		break;
    	case 2:
    	case 102:// 新天气类型 102	多云
    		if(mWeatherFrameLayouts[1] == null){
    			mWeatherFrameLayouts[1] = new WeatherCloudyLayout(mContext);
    		}
    		view = mWeatherFrameLayouts[1];
    		
            // Only the blur is set here, so mFlAnim keeps whatever background the previous weather
            // gave it; rain below does the same.
            setViewBlur(mContext, R.drawable.cloudy_bg_blur, mFlAnimBg);
    			
    		break;
    	case 3:
    		// 阴
    		if(mWeatherFrameLayouts[2] == null){
    			mWeatherFrameLayouts[2] = new WeatherOvercastView(mContext);
    		}
    		view = mWeatherFrameLayouts[2];
    		
            setViewBackground(mContext, R.drawable.overcast_anim_bg, mFlAnim, true);
            setViewBlur(mContext, R.drawable.overcast_anim_bg_blur, mFlAnimBg);
    			
    		break;
    	case 4:
    	case 104:
    		// 雨
    		if(mWeatherFrameLayouts[3] == null){
			mWeatherFrameLayouts[3] = new RainAnimatioinView2(mContext);
    		}
    		view = mWeatherFrameLayouts[3];
    		
            // 模糊背景
            setViewBlur(mContext, R.drawable.rain_bg_blur, mFlAnimBg);
    			
    		break;
    	case 5:
    	case 105:
    		// 雾
    		if(mWeatherFrameLayouts[4] == null){
	    			mWeatherFrameLayouts[4] = new WeatherFogFramelayout(mContext);
    		}
    		view = mWeatherFrameLayouts[4];
    		
	        setViewBackground(mContext, R.drawable.fog_bg, mFlAnim, true);
	        setViewBlur(mContext, R.drawable.fog_bg_blur, mFlAnimBg);
    			
    		break;
    	case 6:
    	case 106:
    		// 雪
    		SnowView snowView = new SnowView(mContext);
    		view = snowView;
    		
            setViewBackground(mContext, R.drawable.snow_bg, mFlAnim, true);
            setViewBlur(mContext, R.drawable.snow_bg_blur, mFlAnimBg);
	    			
    		break;
    	case 7:
    	case 107:
    		// 沙
    		if(mWeatherFrameLayouts[6] == null){
    			mWeatherFrameLayouts[6] = new WeatherSandyLayout(mContext);
    		}
    		view = mWeatherFrameLayouts[6];
    		
            setViewBackground(mContext, R.drawable.sand_bg, mFlAnim, true);
            setViewBlur(mContext, R.drawable.sand_blur, mFlAnimBg);
    			
    		break;
    	case 8:
    	case 108:
    		// 雾霾
    		if(mWeatherFrameLayouts[7] == null){
    			mWeatherFrameLayouts[7] = new WeatherHazeLayout(mContext);
    		}
    		view = mWeatherFrameLayouts[7];
    		
            setViewBackground(mContext, R.drawable.mai_bg, mFlAnim, true);
            setViewBlur(mContext, R.drawable.mai_bg_blur, mFlAnimBg);
    			
    		break;
    	}
    	
    	
        
    	// 切换天气背景音乐
	    setWeatherSound(weatherSign);
	    
    	
   		if(view != null){
   			// 缓存当前动画
   			mCurrentWeatherAnim = weatherSign;
   			// 避免重复添加view
   			ViewParent par = view.getParent();
   			// A cached view can still be attached from an earlier add; a view may have only one
   			// parent, and addView throws IllegalStateException otherwise.
   			if(par != null){
   			    ViewGroup group = (ViewGroup)par;
   			    group.removeView(view);
   			}
   			mFlAnim.addView(view);
   			// With fade, the new view is added last and fades in, and the one below it is removed
   			// when the fade ends; without fade, the oldest child is removed at once. For example,
   			// children [old, new] lose old at index 0.
   			if(fade){
   				// 淡入动画
   				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
   				// Starts the view's own motion as well as the fade.
   				if(view instanceof WeatherFrameLayout){
   					((WeatherFrameLayout) view).startAnimation();
   				}
   				view.startAnimation(anim);
   				// 淡入结束后移除前一个动画
   				anim.setAnimationListener(new Animation.AnimationListener() {
   					
   					@Override
   					public void onAnimationStart(Animation animation) {
   						
   					}
   					
   					@Override
   					public void onAnimationRepeat(Animation animation) {
   						
   					}
   					
   					@Override
   					public void onAnimationEnd(Animation animation) {
				    	// Removal is posted so it runs after this callback returns. It removes the
				    	// child just below the newest, at count minus 2.
				    	new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								if(mFlAnim.getChildCount() > 1 && mFlAnim.getChildAt(mFlAnim.getChildCount() - 2)!=null){
				    				mFlAnim.removeViewAt(mFlAnim.getChildCount() - 2);
				    			}
							}
						});
   					}
   				});
   			}else{
   				if(mFlAnim.getChildCount() > 1){
   					mFlAnim.removeViewAt(0);
   				}
   			}
   			//设置模糊背景的透明度
   		    displayBlurBackground();
   		}
    }
    
	/**
	 * Boosts the shared alpha by 1.5 and caps it at 1, then scales it to 0 to 255. sAlpha 0.4
	 * gives 0.6, which is 153; 0.8 gives 1.2, capped to 1.0, which is 255.
	 */
	private void displayBlurBackground(){
		float alpha = Globals.sAlpha;

		alpha = Math.min(alpha * 1.5f, 1.0f);
		int tempAlpha = Math.round(255f * (alpha));
		// Animation mode fades the blur container's background; card mode fades the blurred card,
		// if it has one.
		if(hashAnimFlag){
			mFlAnimBg.getBackground().setAlpha(tempAlpha);
			mFlAnim.invalidate();
		}else{
			if(mCityCardLayoutBlured.getBackground()!=null){
				mCityCardLayoutBlured.getBackground().setAlpha(tempAlpha);
			}
		}
	}
    
	/**
	 * Starts true and is updated only by the focus broadcast.
	 */
	private boolean hasMainFocus = true;
    /**根据主界面焦点播放或停止天气背景音乐
     */
	private void playBackMusic(){
		//开始动画声音
		if(Globals.weaAnimMusicResId!=0){
			LogUtil.d(TAG,"paly->hasfocus:"+hasMainFocus);
		}
		// Plays the current shared track while the main screen has focus; otherwise stops music.
		if(hasMainFocus){
			AnimBackMusicUtil.playMusic(mContext, Globals.weaAnimMusicResId);
		}else{
			AnimBackMusicUtil.stopMusic();
		}
	}
	
	/**
	 * Shared by the constructor, getInstance and recycle so the receiver is registered at most
	 * once at a time.
	 */
	boolean isRegistReceiver = false;
    /**
     * A missing "hasFocus" extra reads as false, which stops the music.
     */
    BroadcastReceiver mainFocusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG,"hasfocus:"+intent.getBooleanExtra("hasFocus", false));
			if (intent.getAction().equals("action_main_focus")) {
				hasMainFocus = intent.getBooleanExtra("hasFocus", false);
				playBackMusic();
			}
		}
	};
    
    /**
     * Decodes a raw resource at full size, as ARGB_8888 when isTypeArgb is true and with the
     * default config otherwise, and sets it as the view's background. Each call replaces the
     * static drawableBitmap reference.
     */
    public static void setViewBackground(Context context, int background, View mView, boolean isTypeArgb) {
    	BitmapFactory.Options opts = new BitmapFactory.Options();
		if(isTypeArgb){
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		opts.inPurgeable = true;//Tell to gc that whether it needs free memory, the Bitmap can be cleared
	    opts.inInputShareable = true;//For re-wake up, then system call to it.
		InputStream is = context.getResources().openRawResource(background);  
		drawableBitmap = BitmapFactory.decodeStream(is,null,opts);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = new BitmapDrawable(context.getResources(), drawableBitmap);
		mView.setBackgroundDrawable(d);
    }
    /**
     * Shared by both background setters, so it holds only the most recent decode; recycle frees
     * just that one.
     */
    static Bitmap drawableBitmap = null;
    
    /**将本地模糊图片设为view的背景
     * @param background
     */
	public void setViewBlur(Context context,int background, View mView) {
		// Half-size RGB_565 decode: inSampleSize 2 halves each side, so 1080x1920 becomes 540x960,
		// a quarter of the pixels at 2 bytes each.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;//默认是ARGB8888 每一个像素4字节
		opt.inSampleSize = 2;
		opt.inPurgeable = true;//Tell to gc that whether it needs free memory, the Bitmap can be cleared
	    opt.inInputShareable = true;//For re-wake up, then system call to it.
		InputStream is = context.getResources().openRawResource(background);
		drawableBitmap = BitmapFactory.decodeStream(is,null,opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = new BitmapDrawable(context.getResources(), drawableBitmap);
		mView.setBackgroundDrawable(d);
	}
	
	/**
	 * Card paths from the most recent update, replaced each time a card list is found.
	 */
	File cardFile;
	File bluredFile;
	/**
	 * Decoded card bitmaps, freed by recycleCityCardBitmap or recycle and nulled so repeat calls
	 * skip them.
	 */
	Bitmap cityCardBitmap = null;
	Bitmap bluredBitmap = null;
	/**
     * 当图片不再使用的时候一定要调用该方法回收图片以释放内存
     */
    public void recycle() {
        // Clears the flag before unregistering so a later getInstance registers again; exceptions
        // from unregisterReceiver are caught and logged.
        if (mainFocusReceiver != null && isRegistReceiver) {
        	isRegistReceiver=false;
        	try{
            	mContext.unregisterReceiver(mainFocusReceiver);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        LogUtil.i(TAG, "WeatherAnimHelper回收bitmap资源");
		if(cityCardBitmap != null && !cityCardBitmap.isRecycled()){
	        cityCardBitmap.recycle();
	        cityCardBitmap = null;
		}
		// Also frees the most recent resource background, which may still be set on one of the
		// containers.
		if(drawableBitmap != null && !drawableBitmap.isRecycled()){
			drawableBitmap.recycle();
			drawableBitmap = null;
		}
		if(bluredBitmap != null && !bluredBitmap.isRecycled()){
			bluredBitmap.recycle();
			bluredBitmap = null;
		}
    }
    
    /**
     * Frees only the card bitmaps; the receiver and the resource background stay as they are.
     */
    public void recycleCityCardBitmap() {
        LogUtil.i(TAG, "WeatherAnimHelper回收城市名片资源");
		if(cityCardBitmap != null && !cityCardBitmap.isRecycled()){
	        cityCardBitmap.recycle();
	        cityCardBitmap = null;
		}
		if(bluredBitmap != null && !bluredBitmap.isRecycled()){
			bluredBitmap.recycle();
			bluredBitmap = null;
		}
    }
    
	/**设置天气音乐
     * @param weatherSign  void
     */
	public void setWeatherSound(int weatherSign) {
		// Maps each sign and its 100-plus alias to a raw track and plays or stops it by focus; 3
		// has no alias. Any other sign, including 0, only resets the id to 0 and leaves music
		// already playing untouched.
		switch (weatherSign) {
		case 1:
		case 101://晴
			Globals.weaAnimMusicResId = R.raw.sunny;
			playBackMusic();
			break;
		case 2:
		case 102:// 多云
			Globals.weaAnimMusicResId = R.raw.cloudy;
			playBackMusic();
			break;
		case 3:// 阴
			Globals.weaAnimMusicResId = R.raw.overcast;
			playBackMusic();
			break;
		case 4:
		case 104:// 雨
			Globals.weaAnimMusicResId = R.raw.rain;
			playBackMusic();
			break;
		case 5:
		case 105:// 雾
			Globals.weaAnimMusicResId = R.raw.fog;
			playBackMusic();
			break;
		case 6:
		case 106:// 雪
			Globals.weaAnimMusicResId = R.raw.snow;
			playBackMusic();
			break;
		case 7:
		case 107:// 沙
			Globals.weaAnimMusicResId = R.raw.sand;
			playBackMusic();
			break;
		case 8:
		case 108:// 雾霾
			Globals.weaAnimMusicResId = R.raw.mai;
			playBackMusic();
			break;
		default:
			//其他情况不响音乐
			Globals.weaAnimMusicResId = 0;
			break;
		}
	}
	
}
