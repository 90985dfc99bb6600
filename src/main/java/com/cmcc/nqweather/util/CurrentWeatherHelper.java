/*
 * Fills a current-weather panel inside a supplied view from one day's WeatherObject. It shows an
 * air-quality badge, a warning or seasonal-health banner, temperatures drawn from per-character
 * drawables, the weather text, and a robot picture chosen by that text. setData picks the day and
 * calls showData, which finds the views, reads the local warning and city_index tables through
 * DBHelper, and renders each part. The helper is also the click listener for these areas: taps
 * open other activities, or cycle hint text beside the robot and post a delayed message 1 to the
 * caller's Handler. The cursor field cur is shared: showWarningView opens it and
 * showWarningOrRural reads its rows and count.
 */
package com.cmcc.nqweather.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.AirIndexActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.WarningActivity;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.model.RobotHints;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.model.WeatherObject;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the last shown weather, the robot hint rotation state and the rural info between calls, so
 * one instance should stay with one panel view.
 */
@SuppressLint("NewApi")
public class CurrentWeatherHelper implements OnClickListener {
	public Activity mActivity = null;
	private View mShowView = null;
	private WeatherObject mWeatherObj;
	private LinearLayout airWarningLayout;
	private LinearLayout ruralLayout;
	private TextView ruralTv;
	private RegionObject mRegionObject;
	private TextView mIndexTv = null;
	/**
	 * Time in milliseconds of the previous robot tap, compared against the next tap in showIndex.
	 */
	private long mLastTime = 0;
	private Handler mHandler = null;
	private String mDressIndex = null;
	/**
	 * Selects which hint kind the next robot tap shows and cycles 0, 1, 2, 0. Here 0 is the dress
	 * index, 1 is the function hints and 2 is the heart hints.
	 */
	private int mHintIndex = 0;
	/**
	 * Position in RobotHints.functionHints; it wraps to 0 after the last entry.
	 */
	private int mFunctionIndex = 0;
	private int mHeartIndex = 0;
	/**
	 * Opened in showWarningView and read in showWarningOrRural, including when that method runs
	 * from the rural query callback.
	 */
	private Cursor cur = null;
	private PreferencesUtil mPreferUtil;
	public RuralInfo ruralInfo;
	/**
	 * The four groups of weather words below are matched exactly against WeatherObject.rtweather
	 * to pick the robot picture. A word that is in no group leaves no picture.
	 */
	private static String[] mSmile = new String[] {"晴","多云"};
	private static String[] mUmbrella = new String[] {"阵雨","雷阵雨","冰雹","雨夹雪","小雨","中雨","大雨","冻雨","暴雨","大暴雨","特大暴雨","小到中雨","中到大雨","大到暴雨","暴雨到大暴雨","大暴到特大暴雨"};
	private static String[] mClothes = new String[] {"小雪","中雪","大雪","暴雪","阵雪","小到中雪","中到大雪","大到暴雪"};
	private static String[] mDepress = new String[] {"雾","阴","沙尘暴","浮尘","扬沙","强沙尘暴","飑","龙卷风","弱高吹雪","轻雾","霾"};
	
	/**
	 * List views over the arrays so that showRobot can test membership with contains.
	 */
	public static List<String> smile = Arrays.asList(mSmile);
	public static List<String> umbrella = Arrays.asList(mUmbrella);
	public static List<String> clothes = Arrays.asList(mClothes);
	public static List<String> depress = Arrays.asList(mDepress);
	
	/**
	 * Seasonal-health banner data. The title and url must both be non-null before the banner can
	 * replace the warning area. The start and end strings set the time window checked by
	 * DateUtil.isBetween.
	 */
	public class RuralInfo{
		public String ruralTitle;
		public String ruralUrl;
		public String ruralStart;
		public String ruralEnd;
	}
	
	/**
	 * The handler is later sent message what=1, with the hint TextView as obj, three seconds after
	 * each robot tap.
	 */
	public CurrentWeatherHelper(Activity activity, View showView,Handler handler) {
		mActivity = activity;
		mShowView = showView;
		mHandler = handler;
		ruralInfo = new RuralInfo();
	}

	/**
	 * A null regionObject keeps the earlier region. If listData is null or empty, mWeatherObj
	 * keeps its earlier value and showData redraws that. Any exception from the lookup or the
	 * drawing is caught and printed, so the panel is not updated.
	 */
	public void setData(RegionObject regionObject,
			List<WeatherObject> listData, List<String> recommendCityList) {
		if (regionObject != null) {
			mRegionObject = regionObject;
		}

		try {
			if (listData != null && listData.size() > 0) {
				// Entry 1 is used when its day label is "今天" (today); otherwise entry 2 is taken
				// as today. The list therefore needs at least three entries in that case.
				if ("今天".equals(listData.get(1).day)) {
					mWeatherObj = listData.get(1);
				} else {
					mWeatherObj = listData.get(2);
				}
			}

			showData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示当前天气信息
	 */
	private void showData() {
		// Nothing is drawn until both the panel view and a weather entry exist.
		if (mShowView == null || mWeatherObj == null) {
			return;
		}

		final LinearLayout aqLayout = (LinearLayout) mShowView
				.findViewById(R.id.air_quality_layout);
		TextView airqTv = (TextView) mShowView.findViewById(R.id.air_quality_tv);
		airWarningLayout = (LinearLayout) mShowView.findViewById(R.id.air_warning_layout);
		ruralLayout = (LinearLayout) mShowView.findViewById(R.id.rural_recomment_layout);
		ruralTv = (TextView) mShowView.findViewById(R.id.rural_tv);
		ruralLayout.setOnClickListener(this);
		
		final ImageView currTemperatureIv = (ImageView) mShowView
				.findViewById(R.id.real_time_temperature_iv);
		TextView currWeatherTv = (TextView) mShowView
				.findViewById(R.id.real_time_weather_tv);
		ImageView highArrowIv = (ImageView) mShowView.findViewById(R.id.high_temp_arrow_iv);
		ImageView lowArrowIv = (ImageView) mShowView.findViewById(R.id.low_temp_arrow_iv);
		final ImageView highTemperatureIv = (ImageView) mShowView.findViewById(R.id.high_temperature_iv);
		final ImageView lowTemperatureIv = (ImageView) mShowView.findViewById(R.id.low_temperature_iv);
		ImageView robotIv = (ImageView) mShowView.findViewById(R.id.robot_iv);
		mIndexTv = (TextView) mShowView.findViewById(R.id.rabot_index_iv);
		robotIv.setOnClickListener(this);

		mPreferUtil = PreferencesUtil.getInstance(mActivity);
		String quality = "";
		// 显示空气质量和PM2.5
		String airQuality = mWeatherObj.airQuality;
		if (StringUtil.isNotEmpty(airQuality)) {
			aqLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(
					ImageUtil.getAqBackground(airQuality)));

			// Quality labels longer than two characters go on a new line under the PM2.5 value.
			// For example, "轻度污染" becomes "\n轻度污染", while "良" becomes " 良".
			if (airQuality.length() > 2) {
				quality = "\n" + airQuality;
			} else {
				quality = " " + airQuality;
			}
		}
		
		String pm25 = mWeatherObj.pm25;
		if (StringUtil.isNotEmpty(pm25)) {
			String s = pm25;
			// Strips the unit, so "75μg/m³" with quality "良" is shown as "75 良".
			if (pm25.contains("μg/m³")) {
				s = pm25.replace("μg/m³", "");
			}
			String pm25str = s + quality;
			airqTv.setText(pm25str);
			aqLayout.setOnClickListener(this);
			aqLayout.setVisibility(View.VISIBLE);
			
		} else if (StringUtil.isNotEmpty(mWeatherObj.airAqi)) {
			String pm2 = quality;
			airqTv.setText(pm2);
			aqLayout.setVisibility(View.VISIBLE);
			aqLayout.setOnClickListener(this);
		} else {
			aqLayout.setVisibility(View.GONE);
		}

		// 预警或节气养生区域及内容
		showWarningView(airWarningLayout, ruralLayout);
		// 实时温度
		if (!TextUtils.isEmpty(mWeatherObj.currentTemp)) {
			currTemperatureIv.setImageBitmap(getNumBerBitmap(mWeatherObj.currentTemp + "°"));
			currTemperatureIv.setVisibility(View.VISIBLE);
		} else {
			// Without a live temperature, the value is estimated from high and low. With integer
			// temperatures 30 and 20 this gives (30+20)/2+1 = 26, shown as "26°".
			currTemperatureIv.setImageBitmap(getNumBerBitmap((mWeatherObj.highTemp + mWeatherObj.lowTemp) / 2 + 1 + "°"));
			currTemperatureIv.setVisibility(View.VISIBLE);
		}
		currWeatherTv.setText(mWeatherObj.rtweather);
		highArrowIv.setVisibility(View.VISIBLE);
		lowArrowIv.setVisibility(View.VISIBLE);
		final Bitmap highImg = getTempNumBerBitmap(mWeatherObj.highTemp + "°");
		final Bitmap lowImg = getTempNumBerBitmap(mWeatherObj.lowTemp + "°");
		highTemperatureIv.setImageBitmap(highImg);
		lowTemperatureIv.setImageBitmap(lowImg);
		// Posting runs this after layout, so the temperature view has a measured height. Both the
		// high and low images are scaled by the ratio taken from the high image. For example, a 90
		// px view and a 100 px bitmap give 0.9, the same value used when the height is still 0.
		highArrowIv.post(new Runnable() {
			@Override
			public void run() {
				int viewHeight = highTemperatureIv.getHeight();
				float ratio;
				if (viewHeight != 0) {
					ratio = (float)viewHeight / (float)highImg.getHeight();
				} else { //Default ratio
				    ratio = 0.9f;
				}
				
			    Matrix matrix = new Matrix();
			    matrix.postScale(ratio, ratio);
			    
			    Bitmap scaleHigheBmp = Bitmap.createBitmap(highImg, 0, 0, highImg.getWidth(), highImg.getHeight(), matrix, true);
			    Bitmap scaleLowBmp = Bitmap.createBitmap(lowImg, 0, 0, lowImg.getWidth(), lowImg.getHeight(), matrix, true);
			    
			    highTemperatureIv.setImageBitmap(scaleHigheBmp);
	            lowTemperatureIv.setImageBitmap(scaleLowBmp);
			}
		});
		

		// The robot is shown by default and uses picture style 1 unless the preferences say
		// otherwise.
		boolean showrobot = mPreferUtil.getBoolean("isShowRobot" , true);
		int type = mPreferUtil.getInt("robotType", 1);
		showRobot(mActivity,showrobot,type,mWeatherObj,robotIv);
		// 获取友情提示语数据
		getIndexDatas(robotIv);
	}
	
	/**
	 * Static, so it can run without a helper instance. Type 0 and type 1 choose between two
	 * picture sets. For any other type the current drawable is left in place, but the view is
	 * still made visible.
	 */
	public static void showRobot(Context mContext,boolean showrobot,int type,WeatherObject weatherObject,ImageView robotIv){
		if (showrobot) {
			String rtweather = weatherObject.rtweather;
			if (type == 0) {
				// Cleared first, so weather text that matches no group leaves an empty but visible
				// robot view.
				robotIv.setImageDrawable(null);
				if (smile.contains(rtweather)) {			//晴和多云
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_sunny));
				} else if (umbrella.contains(rtweather)) {  //雨，雪加上打伞的机器人
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_rain));
				} else if (clothes.contains(rtweather)) {
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_snow));
				} else if (depress.contains(rtweather)) {
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_cloudy));
				}
			} else if(type == 1){
				robotIv.setImageDrawable(null);
				if (smile.contains(rtweather)) { 			//晴和多云
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_sunny1));
				} else if (umbrella.contains(rtweather)) {	//雨和雪加上打伞的机器人
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_rain1));
				} else if (clothes.contains(rtweather)) {
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_snow1));
				} else  if (depress.contains(rtweather)) {
					robotIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.robot_cloudy1));
				}
			}
			robotIv.setVisibility(View.VISIBLE);
		} else {
			robotIv.setImageDrawable(null);
			robotIv.setVisibility(View.GONE);
		}
	}

    /**
     * Reads this region's warnings from the "warning" table, oldest first. When there are none, it
     * starts a rural-info query whose callback stores the result and renders again. It also
     * renders at once with the rural info it already holds. The finally block closes the cursor,
     * the database and the helper whatever happens.
     */
    private void showWarningView(final LinearLayout llWarningArea, final LinearLayout ruralLayout) {

        llWarningArea.removeAllViews();

        String selection = "regionName=?";
        // String.valueOf turns a null region name into the text "null" rather than passing null as
        // an argument.
        String[] selectionArgs = new String[]{String.valueOf(mWeatherObj.regionName)};

        DBHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            String order = "publicDate asc";
            dbHelper = new DBHelper(mActivity);
            db = dbHelper.getReadableDatabase();
            cur = dbHelper.query("warning", null, selection,
                    selectionArgs, order);
            if (cur.getCount() == 0) {
                RuralQueryUtil ruralQueryUtil = new RuralQueryUtil();
                ruralQueryUtil.setOnQueryDone(new RuralQueryUtil.OnQueryDone() {

                    @Override
                    public void queryDone(RuralInfo info) {
                        ruralInfo = info;
                        showWarningOrRural(llWarningArea, ruralLayout);
                    }
                }, ruralInfo);
                ruralQueryUtil.QueryRuralInfo(mActivity);

            }
            showWarningOrRural(llWarningArea, ruralLayout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

    }

    /**
     * The warning branch is taken when warnings exist or when the rural title or URL is missing.
     * Otherwise the banner branch runs. The branch choice relies on the count of the shared
     * cursor.
     */
    private void showWarningOrRural(LinearLayout llWarningArea, LinearLayout ruralLayout) {
        if (cur.getCount() != 0 || ruralInfo.ruralTitle == null
                || ruralInfo.ruralUrl == null) {
            // 有警报或城市没有节气养生信息
            ruralLayout.setVisibility(View.GONE);
            llWarningArea.setVisibility(View.VISIBLE);
            WarningObject warnObj = new WarningObject();
            // The loop keeps only the last row. With the ascending publicDate order, that is the
            // most recent warning. With zero rows the icon is still added, using null fields.
            while (cur.moveToNext()) {
                warnObj.title = cur.getString(cur
                        .getColumnIndex("title"));
                warnObj.publicDate = cur.getString(cur
                        .getColumnIndex("publicDate"));
                warnObj.alertLevelType = cur.getString(cur
                        .getColumnIndex("alertLevelType"));
                warnObj.alertDetail = cur.getString(cur
                        .getColumnIndex("alertDetail"));
            }
            ImageView imgView = new ImageView(mActivity);
            // The fixed id and the WarningObject tag let other code find this icon and read the
            // warning it shows.
            imgView.setId(333);
            imgView.setImageResource(ImageUtil.getWarnIcon(mActivity,
                    warnObj.alertLevelType, false));
            imgView.setTag(warnObj);
            llWarningArea.addView(imgView);
            llWarningArea.setOnClickListener(this);

            // A number badge is added only for two or more warnings. For example, 3 rows show a
            // single icon followed by "3".
            if (cur.getCount() > 1) {
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.leftMargin = 10;
                TextView countTv = new TextView(mActivity);
                countTv.setLayoutParams(tvParams);
                countTv.setText(cur.getCount() + "");
                countTv.setTextSize(20);
                countTv.setTextColor(mActivity.getResources().getColor(
                        R.color.white));
                countTv.setBackgroundResource(R.drawable.bg_warning_number);
                countTv.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                llWarningArea.addView(countTv);
            }
        } else {
            // 没警报并且城市有节气养生url
            if (ruralInfo.ruralTitle != null) {
                ruralTv.setText(ruralInfo.ruralTitle);
            }
            // The banner is shown only inside its start–end window. Outside it, neither layout's
            // visibility is changed here.
            if (DateUtil.isBetween(DateUtil.getcurrentTime(),
                    ruralInfo.ruralStart, ruralInfo.ruralEnd)) {
                ruralLayout.setVisibility(View.VISIBLE);
                llWarningArea.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Looks up the city_index row for Globals.sCurrentCity, today's weekday and indexType "1",
	 * which may differ from the weather entry's region. Its content becomes the text for hint 0.
	 * If no row is found, mDressIndex keeps any earlier value.
	 */
	private void getIndexDatas(ImageView robot) {
		DBHelper dbHelper = new DBHelper(mActivity);
		Cursor cursor = dbHelper.query("city_index", DBHelper.INDEX_PROJECTION
				, "regionName=? and weekday=? and indexType=?", 
				new String[]{Globals.sCurrentCity, DateUtil.getWeekDayByTime(), "1"}, null);
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
			robot.setVisibility(View.VISIBLE);
			robot.setOnClickListener(this);
			mDressIndex = cursor.getString(cursor.getColumnIndex("content"));
		}
		if(cursor != null){
			cursor.close();
		}
		dbHelper.close();
	}

	/**
	 * 将字符串转换成数字类型的Bitmap
	 */
	private Bitmap getNumBerBitmap(String numbers) {
		// The canvas has one slot per character, each as wide as the "number0" drawable, and
		// character i is drawn at x = i × that width. If the string holds any "N", the canvas is
		// only two slots wide. For example, "-5°" gives three slots: the minus at x = 20, the 5 at
		// one width and the degree sign at two widths.
		Bitmap temp1 = null;
		Bitmap bitmap = null;
		if (!numbers.contains("N")) {
			temp1 = BitmapFactory.decodeResource(mActivity.getResources(),
					ImageUtil.getDrawableId("number" + 0));
			bitmap = Bitmap.createBitmap(temp1.getWidth() * numbers.length(),
					temp1.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			temp1 = BitmapFactory.decodeResource(mActivity.getResources(),
					ImageUtil.getDrawableId("number" + "n"));
			bitmap = Bitmap.createBitmap(temp1.getWidth() * 2, temp1.getHeight(),
					Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		char[] number = numbers.toCharArray();
		for (int i = 0; i < number.length; i++) {
			String temNumber = String.valueOf(number[i]);
			Bitmap numberBitmap = null;
			// Maps each character to a drawable name: "°" to numbero, "-" to number_minus, "N" to
			// numbern, and anything else to "number" plus the character itself.
			if ("°".equals(temNumber)) {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil.getDrawableId("numbero"));
			} else if ("-".equals(temNumber)) {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil.getDrawableId("number_minus"));
			} else if ("N".equals(temNumber)) {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil.getDrawableId("number"+"n"));
			}else {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil
						.getDrawableId("number" + temNumber));
			}
			// The minus sign is shifted 20 px right within its slot.
			if("-".equals(temNumber)){
				canvas.drawBitmap(numberBitmap, temp1.getWidth() * i + 20, 0f,
						paint);
			} else {
				canvas.drawBitmap(numberBitmap, temp1.getWidth() * i, 0f,
						paint);
			}
		}
		return bitmap;
	}
	/**
	 * Works the same way as getNumBerBitmap but uses the "tmpnumber" drawables, which set the slot
	 * width, and applies no offset to the minus sign.
	 */
	private Bitmap getTempNumBerBitmap(String numbers) {
		Bitmap temp1 = null;
		Bitmap bitmap = null;
		if (!numbers.contains("N")) {
			temp1 = BitmapFactory.decodeResource(mActivity.getResources(),
					ImageUtil.getDrawableId("tmpnumber" + 0));
			bitmap = Bitmap.createBitmap(temp1.getWidth() * numbers.length(),
					temp1.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			temp1 = BitmapFactory.decodeResource(mActivity.getResources(),
					ImageUtil.getDrawableId("tmpnumber" + "n"));
			bitmap = Bitmap.createBitmap(temp1.getWidth() * 2, temp1.getHeight(),
					Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		char[] number = numbers.toCharArray();
		for (int i = 0; i < number.length; i++) {
			String temNumber = String.valueOf(number[i]);
			Bitmap numberBitmap = null;
			if ("°".equals(temNumber)) {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil.getDrawableId("tmpnumbero"));
			} else if ("-".equals(temNumber)) {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil.getDrawableId("tmpnumber_minus"));
			} else if("N".equals(temNumber)){
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil.getDrawableId("tmpnumber" + "n"));
			}else {
				numberBitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), ImageUtil
						.getDrawableId("tmpnumber" + temNumber));
			}
			if("-".equals(temNumber)){
				canvas.drawBitmap(numberBitmap, temp1.getWidth() * i + 0, 0f,
						paint);
			} else {
				canvas.drawBitmap(numberBitmap, temp1.getWidth() * i, 0f,
						paint);
			}
		}
		return bitmap;
	}

	/**
	 * Cases that break end by starting the built intent with the enter animations. The rural
	 * banner with an empty URL and the robot return without starting anything.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.air_quality_layout:
			MobclickAgent.onEvent(mActivity, "PM2_5_pv");
			EventStatisticsUtil.onEvent("PM2_5_pv");
			intent.setClass(mActivity, AirIndexActivity.class);
			break;
		case R.id.air_warning_layout:
			MobclickAgent.onEvent(mActivity, "alarm_pv");
			EventStatisticsUtil.onEvent("alarm_pv");
			intent.setClass(mActivity, WarningActivity.class);
			// WarningActivity receives the globally current city, not the region of the displayed
			// weather entry.
			intent.putExtra("currentRegion", Globals.sCurrentCity);
			break;
		case R.id.rural_recomment_layout:
			if(ruralInfo.ruralUrl != null && !"".equals(ruralInfo.ruralUrl)){
				intent.setClass(mActivity, ActivityActivity.class);
				intent.putExtra("url", ruralInfo.ruralUrl);
				intent.putExtra("title", "节气·养生");
				intent.putExtra("fromHomepage", true);
			} else {
				return;
			}
			break;
		case R.id.recommend_more_iv:
			intent.setClass(mActivity, ActivityActivity.class);
			// The URL is built from the first two characters of the region id, so mRegionObject
			// must have been set by setData and its id must hold at least two characters.
			intent.putExtra("url", AppConstants.RECOMMENDCITY_LIST_URL
					+ mRegionObject.id.substring(0, 2));
			intent.putExtra("title", "精彩推荐");
			intent.putExtra("fromHomepage", true);
			break;
		case R.id.robot_iv:
			showIndex();
			MobclickAgent.onEvent(mActivity, "weather_robot_pv");
			EventStatisticsUtil.onEvent("weather_robot_pv");
			return;
		default:
			break;
		}
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.activity_enter_trans_anim,
				R.anim.activity_enter_alpha_anim);
	}
	
	private void showIndex(){
		long currTime = System.currentTimeMillis();
		long delat = currTime - mLastTime;
		
		// Each tap hides the text first, so a hint kind with no content leaves it hidden for that
		// tap.
		mIndexTv.setVisibility(View.GONE);
		switch(mHintIndex){
		case 0:
			if(StringUtil.isNotEmpty(mDressIndex)){
				mIndexTv.setText(mDressIndex);
				mIndexTv.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if(RobotHints.functionHints.size()>0)
			{
				mIndexTv.setVisibility(View.VISIBLE);
				mIndexTv.setText(RobotHints.functionHints.get(mFunctionIndex));
				// Wraps the position after the last hint. With three hints, successive shows use
				// 0, 1, 2, 0.
				if(mFunctionIndex==RobotHints.functionHints.size()-1){
					mFunctionIndex = 0;
				}else
				{
					mFunctionIndex++;
				}
			}
			
			break;
		case 2:
			if(RobotHints.heartHints.size()>0)	
			{
				mIndexTv.setVisibility(View.VISIBLE);
				mIndexTv.setText(RobotHints.heartHints.get(mHeartIndex));
				if(mHeartIndex==RobotHints.heartHints.size()-1){
					mHeartIndex = 0;
				}else
				{
					mHeartIndex++;
				}
			}
			
			break;
		}
		// The kind advances on every tap even when nothing was shown. A tap sequence therefore
		// always cycles dress, function, heart.
		mHintIndex++;
		if(mHintIndex >= 3){
			mHintIndex = 0;
		}
		// A tap within 3000 ms of the previous one drops that tap's pending message, so only the
		// newest message remains queued for the handler.
		if(delat < 3000){
			mHandler.removeMessages(1);
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = mIndexTv;
		mHandler.sendMessageDelayed(msg, 3000);
		mLastTime = currTime;
		
	}
	
}
