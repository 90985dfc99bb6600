/*
 * Draws a 4x2 home-screen weather widget as a single bitmap and handles its taps. A skin name
 * comes from Globals or the "nqweather" preferences and falls back to "s4". That skin's JSON
 * layout array is parsed, and each entry is painted onto a scaled, mutable copy of a default
 * background: images, the time as digit images, text, clock hands, the weather icon, temperatures
 * and the city name. The result goes into a RemoteViews, and layout "click" entries map cell ids
 * to pending intents. The refresh and change-city broadcasts this class sends to itself come back
 * through onReceive. Both reload today's weather row into Globals and preferences before asking
 * WidgetUtil to redraw.
 */
package com.cmcc.nqweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.SplashActivity;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.service.GotoTopActivityService;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.util.WeatherQueryUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 *控件设置
 */
public class WeatherAppWidgetProvider4x2 extends AppWidgetProvider {
	/**
	 * Re-read from the context at the start of every entry point, so no method relies on a value
	 * left by an earlier call.
	 */
	private SharedPreferences mPrefer;
	/**
	 * Parsed layout entries for the current skin. getRemoteView parses only while this is null, so
	 * on the same instance a later skin change is picked up only when onUpdate reparses it.
	 */
	private JSONArray mWidgetViewAry;

	
	/**
	 * Resolves and validates the skin, caches its layout, and then redraws through
	 * WidgetUtil.refreshWidget4x2 rather than updating the given appWidgetIds directly.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		//处理控件点击
		WidgetUtil.initClickData(context);
		
		
    	//当前控件皮肤
    	if(TextUtils.isEmpty(Globals.sCurrentSkin)){
    		// Preferences are read only when the in-memory skin is empty, so a skin already held
    		// in Globals wins over the stored one.
    		Globals.sCurrentSkin = mPrefer.getString("skin", "s4");
    	}
        
    	LinkedHashMap<String, Map<String, String>> resultData = null;
    	//选择判断主题文件是否解析成功
    	int mwrongNum = 0;
        // Calls getLocalWidget up to three times and stops at the first non-empty map. For
        // example, null, then empty, then a filled map ends after the third call.
        while ((resultData==null || resultData.size()<=0) && mwrongNum <3 ) {
        	//获取解析的数据
        	resultData = WidgetUtil.getLocalWidget(context);
        	mwrongNum++;
		}
		// A failed read is only logged here and the method goes on.
		if(resultData==null ||  resultData.size()<=0){
			try {
				throw new Exception("Widget皮肤读取失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An empty but non-null map also lands here, because containsKey is false for every skin.
		// An unknown skin is reset to "s4" and saved, so preferences and Globals agree on the next
		// read.
		if(resultData != null && !resultData.containsKey(Globals.sCurrentSkin)){
			Globals.sCurrentSkin = "s4";
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("skin", Globals.sCurrentSkin);
			editor.commit();
		}
    	mWidgetViewAry = WidgetUtil.parseLayout(context, Globals.sCurrentSkin, "widget4x2");
    	
        WidgetUtil.refreshWidget4x2(context, true);
	}
	

	/**
	 * Builds the complete widget view. It throws when the skin list stays empty after five reads
	 * and returns null when no layout could be parsed. Otherwise it returns either the drawn
	 * weather view or the "no city" view.
	 */
	public RemoteViews getRemoteView(Context context) throws Exception {
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
    	//当前控件皮肤
    	if(TextUtils.isEmpty(Globals.sCurrentSkin)){
    		Globals.sCurrentSkin = mPrefer.getString("skin", "s4");
    	}
        
    	LinkedHashMap<String, Map<String, String>> resultData = null;
    	int num = 0;
    	// Five attempts here against three in onUpdate. Unlike onUpdate, a final failure is thrown
    	// to the caller.
    	while ((resultData==null || resultData.size()<=0) && num <5) {
        	resultData = WidgetUtil.getLocalWidget(context);
        	num ++;
		}
		if(resultData==null ||  resultData.size()<=0){
				throw new Exception("Widget皮肤读取失败");
		}

		// resultData is non-null at this point because the empty case has already thrown.
		if(!resultData.containsKey(Globals.sCurrentSkin)){
			Globals.sCurrentSkin = "s4";
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("skin", Globals.sCurrentSkin);
			editor.commit();
		}
    	String skin = Globals.sCurrentSkin;
    	if(mWidgetViewAry==null){

        	mWidgetViewAry = WidgetUtil.parseLayout(context, skin, "widget4x2");
    	}

		if(mWidgetViewAry != null) {
			RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x2);
			
			// Hides the loading and no-city texts so only the drawn image shows. The no-city
			// branch below turns its text back on.
			mRemoteViews.setViewVisibility(R.id.tvLoading_widget4x2, View.GONE);
			mRemoteViews.setViewVisibility(R.id.tvNoCity_widget4x2, View.GONE);
			mRemoteViews.setViewVisibility(R.id.iv_widget4x2, View.VISIBLE);
			
			//海底
			if(skin.equals("undersea")){
	        	Bitmap bm = WidgetUtil.getBitmap(context, skin, "bg_widget_4x2_undersea");
	        	if(bm != null){
	        		mRemoteViews.setViewVisibility(R.id.iv_widget4x2_bg, View.VISIBLE);
	        		mRemoteViews.setImageViewBitmap(R.id.iv_widget4x2_bg, bm);
	        	}
			}else{
        		mRemoteViews.setViewVisibility(R.id.iv_widget4x2_bg, View.GONE);
			}
			
			//设置按钮点击不触发点击事件
			for(int i=0; i<8; i++) {
				for(int j=0; j<10; j++) {
					int idImage = context.getResources().getIdentifier("iv" + i + j + "_widget4x2", "id", context.getPackageName());
					mRemoteViews.setOnClickPendingIntent(idImage, PendingIntent.getBroadcast(context, 0, new Intent("no_action"), 0));
				}
			}
			
			// The time is taken once, so the digit images, hour and minute text, date and clock
			// hands all show the same instant.
			long time = System.currentTimeMillis();
			String formatHour = "HH";
			String formatMinute = "mm";
			
			String formatedHour = DateUtil.formatTime(time, formatHour);
			String formatedMinute = DateUtil.formatTime(time, formatMinute);
			
			Bitmap mRGBBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_default_bg);
			// A Canvas can only draw into a mutable bitmap, hence the ARGB_8888 mutable copy
			// before drawing.
			mRGBBitmap = mRGBBitmap.copy(Bitmap.Config.ARGB_8888, true);
			float scale = context.getResources().getDisplayMetrics().density;
			LogUtil.i("Widget", "scale=" + scale);
			// Layout x/y values are pixels on this bitmap, so its size follows screen density. For
			// "s4" and "undersea", exactly 1.0, 1.5 and 2.0 give 300x192, 450x286 and 680x422, and
			// 3.0 or more gives 1020x632. Any other density, such as 2.75, keeps the decoded size.
			// Other skins use 680x422 for every density except 1.0 and 1.5, including 3.0.
			if("s4".equals(skin) || "undersea".equals(skin)){
				if(scale == 1.0f){
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 300, 192, true);
				}else if(scale == 1.5f){
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 450, 286, true);
				}else if(scale == 2.0f){
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 680, 422, true);
				} else if (scale >= 3.0f) {
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 1020, 632, true);
				}
			}else{
				if(scale == 1.5f){
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 450, 286, true);
				}else if(scale == 1.0f){
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 300, 192, true);
				}else{
					mRGBBitmap = Bitmap.createScaledBitmap(mRGBBitmap, 680, 422, true);
				}
			}
			
			Canvas mCanvas = new Canvas(mRGBBitmap);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			int pointX = 0;
			int pointY = 0;
			// First pass: decoration, time and clock hands. Each entry has its own try, so a
			// JSONException or NullPointerException skips only that entry. A "dial" entry must
			// come before the hand entries, because the hands use pointX/pointY as they stand when
			// reached, which is (0,0) before any dial.
			for(int i=0; i<mWidgetViewAry.length(); i++) {
				try {
					JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);

					//绘制背景
					if(jsonObj.getString("type").equals("image")) {
						if(jsonObj.has("bg")){
							Bitmap bm = WidgetUtil.getBitmap(context, skin, jsonObj.getString("bg"));
							// The image is resized only when both width and height are non-zero. A
							// zero in either keeps its natural size.
							if(bm != null && jsonObj.getInt("width")!=0 && jsonObj.getInt("height")!=0){
								bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
							}
							setPaintAttr(mPaint, jsonObj);
							if(bm != null)
							mCanvas.drawBitmap(bm, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
						}
					}

					//绘制数字时间 图标
					
					if("image".equals(jsonObj.getString("type")) && jsonObj.has("desc")){
						if("pictime".equals(jsonObj.getString("desc"))){
							// Hour and minute joined by "-", for example "09-45", give five
							// characters. Each character is passed as the only argument to the
							// entry's "format" to name a skin image.
							char[] mPictime = (formatedHour + "-" + formatedMinute).toCharArray();
							int px = jsonObj.getInt("x");	//起始
							int py = jsonObj.getInt("y");
							String mFmStr = jsonObj.getString("format");
							for(int b=0; b<mPictime.length; b++) {
								Bitmap bm = WidgetUtil.getBitmap(context, skin, String.format(mFmStr, mPictime[b]));
								if(jsonObj.getInt("width")!=0 && jsonObj.getInt("height")!=0){
									// A name containing "-" is the separator and is drawn at a
									// quarter of the width. px moves right by each drawn width:
									// with width 40, four digits and the separator take 4*40+10 =
									// 170 px. A missing image throws NullPointerException, which
									// ends this entry at that character.
									if(String.format(mFmStr, mPictime[b]).contains("-")){
										bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width")/4, jsonObj.getInt("height"), true);
									}else{
										bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
									}
								}
								setPaintAttr(mPaint, jsonObj);
								mCanvas.drawBitmap(bm, px, py, mPaint);
								px = px + bm.getWidth();
							}
						}
					}
					
					
					//文字
					if(jsonObj.getString("type").equals("text")) {
						String desc = jsonObj.getString("desc");
						// Text size and colour are set before desc is checked, for every text
						// entry. textColor must be a string Color.parseColor accepts, because its
						// IllegalArgumentException is not among the exceptions caught here.
						mPaint.setTextSize(jsonObj.getInt("textSize"));
						mPaint.setColor(Color.parseColor(jsonObj.getString("textColor")));
						if(desc.equals("hour")) {
							setPaintAttr(mPaint, jsonObj);
							mCanvas.drawText(formatedHour, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
						} else if(desc.equals("minute")) {
							setPaintAttr(mPaint, jsonObj);
							mCanvas.drawText(formatedMinute, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
						} else if(desc.equals("date")) {
							String df = jsonObj.getString("format");
							// Slashes in the format become dots, so "MM/dd" is formatted as
							// "MM.dd".
							String formatedDate = DateUtil.formatTime(time, df.replaceAll("/", "."));
							setPaintAttr(mPaint, jsonObj);
							mCanvas.drawText(formatedDate, jsonObj.getInt("x"),  jsonObj.getInt("y"), mPaint);
						} else if(desc.equals("week")) {
							String week = DateUtil.getWeekDay(0);
							setPaintAttr(mPaint, jsonObj);
							mCanvas.drawText(week, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
						}
					}

					//取中心点
					if(jsonObj.has("desc") && "dial".equals(jsonObj.getString("desc"))){
						// Centre of the dial. For x=20 and width=100, pointX = 20 + 50 = 70.
						pointX = jsonObj.getInt("x") + jsonObj.getInt("width") / 2;
						pointY = jsonObj.getInt("y") + jsonObj.getInt("height") / 2;
					}
					//动画
					if(jsonObj.getString("type").equals("anim")) {
						String desc = jsonObj.getString("desc");
						Bitmap bm = WidgetUtil.getBitmap(context, skin, jsonObj.getString("bg"));
						bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
						if(desc.equals("hour_point")) {
							float degree = WidgetUtil.getDegrees(1, time);
							bm = WidgetUtil.rotateBitmap(bm, degree);
							int w = bm.getWidth();
							int h = bm.getHeight();
							setPaintAttr(mPaint, jsonObj);
							mCanvas.drawBitmap(bm, pointX - w / 2, pointY - h / 2, mPaint);
						} else if(desc.equals("minute_point")) {
							float degree = WidgetUtil.getDegrees(2, time);
							bm = WidgetUtil.rotateBitmap(bm, degree);
							int w = bm.getWidth();
							int h = bm.getHeight();
							setPaintAttr(mPaint, jsonObj);
							mCanvas.drawBitmap(bm, pointX - w / 2, pointY - h / 2, mPaint);
						}
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e){
					e.printStackTrace();
				}
			}
			
			//天气图标 温度
			String weather ;
			String weatherSign ;
			String curTemp ;
			String currentCity;
			String lowTemp ;
			String highTemp ;
			
			// Globals are used only when both the show name and weather are non-empty. Otherwise
			// all six values come from preferences, so the two sources are never mixed.
			if(Globals.sCurrentCityShowName != null && Globals.sCurrentCityShowName.length() != 0 
					&& Globals.sWidget_weather != null && Globals.sWidget_weather.length() != 0){
				currentCity = Globals.sCurrentCityShowName;
				lowTemp= Globals.sWidget_lowTemp;
	        	highTemp= Globals.sWidget_highTemp;
	        	weather = Globals.sWidget_weather;
	        	weatherSign = Globals.sWidget_weatherSign;
	        	curTemp = Globals.sWidget_curTemp;
			}else{
				currentCity = mPrefer.getString("currentCityShowName", "");
	        	lowTemp= mPrefer.getString("widget_lowTemp", "");
	        	highTemp= mPrefer.getString("widget_highTemp", "");
	        	weather = mPrefer.getString("widget_weather", "");
	        	weatherSign = mPrefer.getString("widget_weatherSign", "");
	        	curTemp = mPrefer.getString("widget_curTemp", "");
			}
			// A missing current temperature is derived as the integer midpoint plus one. Low 13
			// and high 20 give 33/2+1 = 17. If either value fails to parse, it stays 10.
			if(TextUtils.isEmpty(curTemp)){
				int cur =10;
				try{
				cur =( Integer.parseInt(lowTemp)+Integer.parseInt(highTemp))/2 + 1;
				}catch(Exception e ){
					e.printStackTrace();
				}
				curTemp = cur + "";
			}
			// With no city the no-city view is returned. With a city but no weather sign, the
			// weather text, temperatures and icon are skipped, but clicks and the city name are
			// still applied.
			if(currentCity.length() != 0){
				if(weatherSign.length() != 0){
					for(int i=0; i<mWidgetViewAry.length(); i++) {
						try {
							JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
							//文字
							if(jsonObj.getString("type").equals("text")) {
								String desc = jsonObj.getString("desc");
								mPaint.setTextSize(jsonObj.getInt("textSize"));
								mPaint.setColor(Color.parseColor(jsonObj.getString("textColor")));
								if(desc.equals("temp")) {	
									// Every "l" in the format becomes the low temperature and then
									// every "h" the high one. For example, "l~h" with 12 and 20
									// gives "12~20".
									String temp = jsonObj.getString("format").replace("l", lowTemp).replace("h", highTemp);
									setPaintAttr(mPaint, jsonObj);
									mCanvas.drawText(temp, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
								} else if(desc.equals("weather")) {
									setPaintAttr(mPaint, jsonObj);
									// The "business" skin cuts the weather text to its first four
									// characters.
									if(Globals.sCurrentSkin.equals("business") && weather.length()>4){
										weather = weather.substring(0, 4);
									}
									mCanvas.drawText(weather, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
								} else if(desc.equals("curTemp")) {
									if(jsonObj.has("format")){
										// "c" in the format is replaced with the temperature, so
										// "c°" with 17 draws "17°". curTemp itself is overwritten,
										// so a second curTemp entry would format the already
										// formatted string.
										curTemp=jsonObj.getString("format").replace("c", curTemp);
									}
									setPaintAttr(mPaint, jsonObj);
									mCanvas.drawText(curTemp, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
								} else if(desc.equals("lable")) {//主题标签
									String str = jsonObj.getString("text");
									setPaintAttr(mPaint, jsonObj);
									mCanvas.drawText(str, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
								}
							}
							//图片
							if(jsonObj.getString("type").equals("image")) {
								String desc = jsonObj.getString("desc");
								if(desc.equals("weather_image")) {
									// The icon name is getWeatherImageQZ(sign) + "_" + skin. When
									// that image is missing, the entry is skipped.
									Bitmap bm = WidgetUtil.getBitmap(context, skin, WidgetUtil.getWeatherImageQZ(weatherSign) + "_" + skin);
									if(bm != null){
										bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
										setPaintAttr(mPaint, jsonObj);
										mCanvas.drawBitmap(bm, jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
									}
								}
							}
						} catch(JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				//跳回插页
				Intent intent = new Intent();
				intent.setClass(context, GotoTopActivityService.class);
				PendingIntent mPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				//设置天气界面点击
				for(int i=0; i<mWidgetViewAry.length(); i++) {
					try {
						JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
						if(jsonObj.getString("type").equals("click")) {
							String action = jsonObj.getString("action");
							if(action.equals("weather")) {
								// "btn" lists cell suffixes joined by "@". For example, "00@01@10"
								// resolves iv00_widget4x2, iv01_widget4x2 and iv10_widget4x2, and
								// their no-op intents are replaced.
								String[] btnAry = jsonObj.getString("btn").split("@");
								for(int j=0; j<btnAry.length; j++) {
									int idImage = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x2", "id", context.getPackageName());
									mRemoteViews.setOnClickPendingIntent(idImage, mPendingIntent);
								}
							}
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				
				//日历时钟点击
				mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
				String packageName = "";
				// The package comes from Globals first, then preferences.
				// getLaunchIntentForPackage returns null for an empty or uninstalled package,
				// which leaves calendar cells with the no-op intent.
				if(Globals.sCalendarPackage != null && Globals.sCalendarPackage.length() != 0){
					packageName = Globals.sCalendarPackage;
				}else{
					packageName = mPrefer.getString("calendarPackage", "");
				}
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				PendingIntent calendarPendingIntent = null;
				if(launchIntent != null){
					calendarPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				
				String clockPackageName = "";
				if( Globals.sClockPackage != null && Globals.sClockPackage.length() != 0){
					clockPackageName =  Globals.sClockPackage;
				}else{
					clockPackageName = mPrefer.getString("clockPackage", "");
				}
				Intent launchIntent2 = context.getPackageManager().getLaunchIntentForPackage(clockPackageName);
				PendingIntent clockPendingIntent = null;
				if(launchIntent2 != null){
					clockPendingIntent = PendingIntent.getActivity(context, 0, launchIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				
				//刷新点击
				Intent reflashIntent = new Intent();
				reflashIntent.setAction("my_widget_reflash");
				reflashIntent.setClass(context, WeatherAppWidgetProvider4x2.class);
				PendingIntent mPendingIntent2 = PendingIntent.getBroadcast(context, 0, reflashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				//切换城市点击
				Intent changeCIntent = new Intent();
				changeCIntent.setAction("my_widget_changecity");
				changeCIntent.setClass(context, WeatherAppWidgetProvider4x2.class);
				PendingIntent mPendingIntent3 = PendingIntent.getBroadcast(context, 0, changeCIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				for(int i=0; i<mWidgetViewAry.length(); i++) {
					try {
						JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
						if(jsonObj.getString("type").equals("click")) {
							String action = jsonObj.getString("action");
							if(action.equals("clock")) {
								if(clockPendingIntent!=null){
									String[] btnAry = jsonObj.getString("btn").split("@");
									for(int j=0; j<btnAry.length; j++) {
										int idImage = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x2", "id", context.getPackageName());
										mRemoteViews.setOnClickPendingIntent(idImage, clockPendingIntent);
									}
								}
							}else if(action.equals("calendar")) {
								if(calendarPendingIntent!=null){
									String[] btnAry = jsonObj.getString("btn").split("@");
									for(int j=0; j<btnAry.length; j++) {
										int idImage = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x2", "id", context.getPackageName());
										mRemoteViews.setOnClickPendingIntent(idImage, calendarPendingIntent);
									}
								}
							}else if(action.equals("refresh")) {
								if(mPendingIntent2!=null){
									String[] btnAry = jsonObj.getString("btn").split("@");
									for(int j=0; j<btnAry.length; j++) {
										int idImage = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x2", "id", context.getPackageName());
										mRemoteViews.setOnClickPendingIntent(idImage, mPendingIntent2);
									}
								}
							}else if(action.equals("changecity")) {
								if(mPendingIntent3!=null){
									String[] btnAry = jsonObj.getString("btn").split("@");
									for(int j=0; j<btnAry.length; j++) {
										int idImage = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x2", "id", context.getPackageName());
										mRemoteViews.setOnClickPendingIntent(idImage, mPendingIntent3);
									}
								}
							}
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				
				//写城市名
				for(int i=0; i<mWidgetViewAry.length(); i++) {
					try {
						JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
						if(jsonObj.getString("type").equals("text")) {
							String desc = jsonObj.getString("desc");
							mPaint.setTextSize(jsonObj.getInt("textSize"));
							mPaint.setColor(Color.parseColor(jsonObj.getString("textColor")));
							if(desc.equals("city")) {
								setPaintAttr(mPaint, jsonObj);
								mCanvas.drawText(StringUtil.FormatTitleCityName(StringUtil.FormatCityName(currentCity)), jsonObj.getInt("x"), jsonObj.getInt("y"), mPaint);
							}
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				
				// All drawing ends up in this one bitmap on iv_widget4x2.
				mRemoteViews.setImageViewBitmap(R.id.iv_widget4x2, mRGBBitmap);//绘制
				return mRemoteViews;
			}else{
				// No city stored: the drawn bitmap is not used. Tapping the text opens
				// Main2Activity while Globals.sInApp is set, otherwise SplashActivity.
				mRemoteViews.setViewVisibility(R.id.iv_widget4x2, View.GONE);
				mRemoteViews.setViewVisibility(R.id.tvNoCity_widget4x2, View.VISIBLE);
				
				Intent intent;
				if(Globals.sInApp){
					intent = new Intent(context, Main2Activity.class);
				}else{
					intent = new Intent(context, SplashActivity.class);
				}
				PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mRemoteViews.setOnClickPendingIntent(R.id.tvNoCity_widget4x2, mPendingIntent);
				
				return mRemoteViews;
			}
		}
		// Reached only when the layout could not be parsed.
		return null;
	}
	
	/**
	 * The same Paint is shared by every entry, so this runs before each draw and resets shadow and
	 * alignment; a previous entry's settings cannot carry over. "shadow" is "radius,dx,dy,color":
	 * "2,1,1,#80000000" means radius 2 with a 1,1 offset. Any parse error, including too few
	 * parts, clears the shadow. Alignment defaults to LEFT unless textAlign is "right" or
	 * "center".
	 */
	private void setPaintAttr(Paint mPaint, JSONObject jsobObj) throws JSONException
	{
		if(jsobObj.has("shadow")){
			try{
				String[] temp = jsobObj.getString("shadow").split(",");
				mPaint.setShadowLayer(Float.valueOf(temp[0].trim()), Float.valueOf(temp[1].trim()), Float.valueOf(temp[2].trim()), Color.parseColor(temp[3].trim()));
			}catch(Exception e){
				e.printStackTrace();
				mPaint.setShadowLayer(0, 0, 0, 0);
			}
		}else{
			mPaint.setShadowLayer(0, 0, 0, 0);
		}
		
		mPaint.setTextAlign(Paint.Align.LEFT);
		if(jsobObj.has("textAlign")){
			String textAlign = jsobObj.getString("textAlign");
			if("right".equals(textAlign)){
				mPaint.setTextAlign(Paint.Align.RIGHT);
			}else if("center".equals(textAlign)){
				mPaint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class runs the standard widget callbacks first. For ACTION_APPWIDGET_UPDATE
		// that means onUpdate runs and the branch at the end redraws again.
		super.onReceive(context, intent);
		if("my_widget_reflash".equals(intent.getAction())){
			refershWeather(context);
		}
		else if("my_widget_changecity".equals(intent.getAction())){
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			// Switching needs a current city in preferences. Without one, only a toast is shown.
			String currentCity = mPrefer.getString("currentCity", "");
			if(currentCity.length() == 0){
				Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
				return;
			}else{
				DBHelper dbHelper = new DBHelper(context);
				ArrayList<RegionObject> selected_cities = new ArrayList<RegionObject>();
				Cursor cursor = dbHelper.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
				// The one-city check runs before the list is built.
				if(cursor.getCount() == 1){//只有一个城市
					Toast.makeText(context, R.string.only_one_city, Toast.LENGTH_SHORT).show();
					cursor.close();
					dbHelper.close();
					return;
				}else{
					//当前城市
					if (TextUtils.isEmpty(Globals.sCurrentCity)) {
						Globals.sCurrentCity = mPrefer.getString("currentCity", "");
					}
					//当前城市显示名
					if (TextUtils.isEmpty(Globals.sCurrentCityShowName)) {
						Globals.sCurrentCityShowName = mPrefer.getString("currentCityShowName", "");
					}
					//当前定位城市
					if (TextUtils.isEmpty(Globals.sLocateCity)) {
						Globals.sLocateCity = mPrefer.getString("locateCity", "");
					}
					while(cursor.moveToNext()){
						String city = cursor.getString(cursor.getColumnIndex("regionName"));
						RegionObject cityObject = new RegionObject();
						cityObject.name = city;
						cityObject.showName = cursor.getString(cursor.getColumnIndex("showName"));
						
						// The located city is moved to the front of the list, and the others keep
						// cursor order.
						if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(city)) {
							selected_cities.add(0, cityObject);
						}else{
							selected_cities.add(cityObject);
						}
					}
					cursor.close();
					dbHelper.close();
					
					//跳转
					RegionObject temp = new RegionObject();
					temp.name = Globals.sCurrentCity;
					for(int i=0; i<selected_cities.size(); i++){
						if(selected_cities.get(i).name.equals(Globals.sCurrentCity)){
							if(i<selected_cities.size()-1){
								temp = selected_cities.get(i+1);
							}else{
								temp = selected_cities.get(0);
							}
							break;
						}
					}
					Globals.sCurrentCity = temp.name;
					Globals.sCurrentCityShowName = temp.showName;
					//保存
					mPrefer.edit().putString("currentCity", temp.name).putString("currentCityShowName", temp.showName).commit();
					
					//刷新当前城市
					long updateTime = selectCurrentCityWeather(context);
					// The interval defaults to 2*60*60*1000 = 7,200,000 ms. A city updated 3 hours
					// ago, or one with no row (updateTime 0), is re-queried. Otherwise all four
					// widget sizes redraw from the stored row.
					long updateDiffTime = mPrefer.getLong("update_frequency_value", 2 * 60 * 60 * 1000);
					if((System.currentTimeMillis() - updateTime) > updateDiffTime) {
						refershWeather(context);
					} else {
						// Only the 4x2 call passes true, matching the other 4x2 redraws in this
						// class.
						WidgetUtil.refreshWidget4x1(context, false);
						WidgetUtil.refreshWidget4x2(context, true);
						WidgetUtil.refreshWidget5x1(context, false);
						WidgetUtil.refreshWidget5x2(context, false);
					}
					WeatherNotification mWeatherNotification = new WeatherNotification(context);
					mWeatherNotification.notifyNotification();
				}
			}
		}else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			// Runs after the base class has already called onUpdate for this action.
			WidgetUtil.refreshWidget4x2(context, true);
		}

	}
	
	/**
	 * Reads the city from preferences, not Globals. A city other than the located one is queried,
	 * and the callback reloads its row and redraws all four sizes whether or not the query
	 * succeeded. The located city only triggers the "action_start_locate" broadcast, and nothing
	 * is redrawn here. The wait toast appears in both cases.
	 */
	private void refershWeather(Context context) {
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		String city = mPrefer.getString("currentCity", "");
		String locateCity = mPrefer.getString("locateCity", "");
		if(city.length() == 0) {
			Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
		} else {
			if(locateCity.length() == 0 || !city.equals(locateCity)) {
				LogUtil.w("test", "...widget刷新...当前城市不是定位城市");
				Globals.sCurrentCity = city;
				WeatherQueryUtil wqt = new WeatherQueryUtil(context);
				wqt.updateWeather(Globals.sCurrentCity, new WeatherQueryUtil.OnUpdateWeatherListener() {
					@Override
					public void onUpdateFinished(boolean isSuccess) {
						selectCurrentCityWeather(context);
						WidgetUtil.refreshWidget4x1(context, false);
						WidgetUtil.refreshWidget4x2(context, true);
						WidgetUtil.refreshWidget5x1(context, false);
						WidgetUtil.refreshWidget5x2(context, false);
					}
				});
			} else {
				LogUtil.w("test", "...widget刷新...当前城市是定位城市...");
				LogUtil.w("test", "...发送后台自动自动定位的广播...");
				Intent mIntent = new Intent();
				mIntent.setAction("action_start_locate");
				context.sendBroadcast(mIntent);
			}
			Toast.makeText(context, R.string.widget_wait, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Loads today's row for the current city into the globals and preferences and returns its
	 * update time. When no row exists, the fields are emptied and 0 is returned, so
	 * the caller sees stale data and queries.
	 */
	private long selectCurrentCityWeather(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {Globals.sCurrentCity, "今天"}, null);
		long updateTime=0L;
		// Only the first matching row is used.
		if(cursor.moveToFirst()) {
			Globals.sWidget_lowTemp = cursor.getString(cursor.getColumnIndex("lowTemp"));
			Globals.sWidget_highTemp = cursor.getString(cursor.getColumnIndex("highTemp"));
			Globals.sWidget_weather = cursor.getString(cursor.getColumnIndex("rtweather"));
			Globals.sWidget_weatherSign = cursor.getString(cursor.getColumnIndex("weatherSign"));
			Globals.sWidget_curTemp = cursor.getString(cursor.getColumnIndex("currentTemp"));
			updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
			
			//存储
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
			editor.putString("widget_highTemp", Globals.sWidget_highTemp);
			editor.putString("widget_weather", Globals.sWidget_weather);
			editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
			editor.putString("widget_curTemp", Globals.sWidget_curTemp);
			editor.commit();
		}else{
			Globals.sWidget_lowTemp = "";
			Globals.sWidget_highTemp = "";
			Globals.sWidget_weather = "";
			Globals.sWidget_weatherSign = "";
			Globals.sWidget_curTemp = "";
			updateTime = 0L;
			
			//存储
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
			editor.putString("widget_highTemp", Globals.sWidget_highTemp);
			editor.putString("widget_weather", Globals.sWidget_weather);
			editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
			editor.putString("widget_curTemp", Globals.sWidget_curTemp);
			editor.commit();
		}
		// The cursor and helper are closed on both branches before the notification update.
		cursor.close();
		dbHelper.close();
		
		//通知栏
		WeatherNotification mWeatherNotification = new WeatherNotification(context);
		// The notification is refreshed on every call, whether or not a row was found.
		mWeatherNotification.notifyNotification();
		
		return updateTime;
	}


	/**
	 * 第一次放置微件时触发,多个微件只触发一次
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Draws immediately when the first widget is placed, independently of onUpdate.
		WidgetUtil.refreshWidget4x2(context, true);
		WidgetUtil.showPromptDialog(context,1);
	}
}
