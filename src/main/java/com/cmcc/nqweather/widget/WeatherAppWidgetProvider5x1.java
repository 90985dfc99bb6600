/*
 * Draws a 5x1 home-screen weather widget as one bitmap and binds its tap targets. getRemoteView
 * takes the skin's layout, a JSON array of elements from WidgetUtil. It paints background images,
 * a digit-image clock, date and week text and rotated clock hands onto a copy of a default
 * background, then weather text, a weather icon and the city name, and returns RemoteViews showing
 * that bitmap. Weather values come from Globals static fields, or else from the "nqweather"
 * preferences; selectCurrentCityWeather fills both from the database. onReceive handles the
 * refresh and change-city broadcasts that getRemoteView binds to layout cells, plus the standard
 * update action.
 */
package com.cmcc.nqweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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
 * Each entry point re-reads the preferences itself, so it does not rely on state left on the
 * instance by an earlier call.
 */
public class WeatherAppWidgetProvider5x1 extends AppWidgetProvider {

	private static final String TAG = WeatherAppWidgetProvider5x1.class
			.getSimpleName();

	/**
	 * Reassigned from the private "nqweather" preferences at the start of every entry point before
	 * any read or write.
	 */
	private SharedPreferences mPrefer;

	/**
	 * Cached layout elements; each object carries a "type" (image, text, anim or click) plus
	 * coordinates and attributes. getRemoteView parses only while this is null, while onUpdate
	 * always re-parses it for the current skin.
	 */
	private JSONArray mWidgetViewAry;
	
	/**
	 * Loads click data, resolves and validates the skin, re-parses the layout, then asks
	 * WidgetUtil to redraw the 5x1 widget.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);

		// Click data is loaded before any drawing, on every update.
		WidgetUtil.initClickData(context);

		// ------------------解析皮肤------begin----------------
		if (TextUtils.isEmpty(Globals.sCurrentSkin))
			Globals.sCurrentSkin = mPrefer.getString("skin", "s4");// 取出皮肤
		// Retries the skin list up to three times, stopping at the first non-null, non-empty map.
		int mwrongNum=0;
		LinkedHashMap<String, Map<String, String>> resultData=null;
		while((resultData==null||resultData.size() <= 0) &&mwrongNum<3)
		{
			// 从配置文件中读取皮肤信息
			resultData = WidgetUtil.getLocalWidget(context);
			mwrongNum++;
		}
		// If the list is still null or empty, a stack trace is printed through a locally caught
		// exception and the method returns, so the widget keeps what it last showed.
		if((resultData!=null&&resultData.size() <= 0)||resultData==null)
		{
			try {
				throw new Exception("Widget皮肤读取失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// The stored skin key must exist in the skin map; if not, it falls back to "s4" and is
		// saved so later reads of "skin" agree.
		if (!resultData.containsKey(Globals.sCurrentSkin)) {
			Globals.sCurrentSkin = "s4";// 默认第一个皮肤
			Editor ed = mPrefer.edit();
			ed.putString("skin", Globals.sCurrentSkin);
			ed.commit();
		}
		// Always replaces the cached layout, so a skin change reaches the next getRemoteView on
		// this instance.
		mWidgetViewAry = WidgetUtil.parseLayout(context, Globals.sCurrentSkin, "widget5x1");
		// ------------------解析皮肤------end----------------

		WidgetUtil.refreshWidget5x1(context, true);
    }
	/**
	 * Builds the widget views and returns one of four states: a no-layout message, a low-density
	 * message, a no-city prompt, or the fully drawn bitmap with its click bindings. Throws if the
	 * skin list cannot be read after five attempts.
	 */
	public RemoteViews getRemoteView(Context context) throws Exception
	{
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);

		if (TextUtils.isEmpty(Globals.sCurrentSkin))
			Globals.sCurrentSkin = mPrefer.getString("skin", "s4");// 取出皮肤
		int mwrongNum=0;
		LinkedHashMap<String, Map<String, String>> resultData=null;
		// Five attempts here against three in onUpdate; failure is thrown to the caller instead of
		// logged.
		while((resultData==null||resultData.size() <= 0) &&mwrongNum<5)
		{
			// 从配置文件中读取皮肤信息
			resultData = WidgetUtil.getLocalWidget(context);
			mwrongNum++;
		}
		if((resultData!=null&&resultData.size() <= 0)||resultData==null)
		{
			throw new Exception("Widget皮肤读取失败");
		}

		if (!resultData.containsKey(Globals.sCurrentSkin)) {
			Globals.sCurrentSkin = "s4";// 默认第一个皮肤
			Editor ed = mPrefer.edit();
			ed.putString("skin", Globals.sCurrentSkin);
			ed.commit();
		}

		// The skin is captured once, so every bitmap lookup below uses the same skin name.
		final String skin = Globals.sCurrentSkin;
		// ------------------解析皮肤------begin----------------
		if (mWidgetViewAry == null)
		mWidgetViewAry = WidgetUtil.parseLayout(context, skin,
				"widget5x1");// 解析widget布局的配置文件
		float miRatio;
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget5x1);
		// Without a parsed layout, only the loading text, filled with the no-layout string, is
		// shown and the image view is hidden.
		if(mWidgetViewAry==null)
		{
			views.setViewVisibility(R.id.tvLoading_widget5x1, View.VISIBLE);
			views.setTextViewText(R.id.tvLoading_widget5x1, context.getText(R.string.widget_nolayout_5x1));
			views.setViewVisibility(R.id.iv_widget5x1,View.GONE);
			return views;
		}
		
        // Density is the display scale factor; below 2 (for example 1.5) nothing is drawn and only
        // a message is set.
        miRatio=context.getResources().getDisplayMetrics().density;
        if(miRatio<2)
        {
        	views.setViewVisibility(R.id.iv_widget5x1_skin, View.GONE);
    		views.setTextViewText(R.id.tvLoading_widget5x1, "该屏幕不支持5X1皮肤");
    		return views;
        }
        else
        {
        	views.setViewVisibility(R.id.tvLoading_widget5x1, View.GONE);
    		views.setViewVisibility(R.id.tvNoCity_widget5x1, View.GONE);
    		views.setViewVisibility(R.id.iv_widget5x1, View.VISIBLE);
        }

		// 设置背景
		if (skin.equals("undersea")) {// 海底世界
			// Only the "undersea" skin uses the extra background image view; it stays hidden if
			// the bitmap is missing. Every other skin hides it.
			Bitmap bmPub = WidgetUtil.getBitmap(context, skin, "bg_widget_5x1_undersea");
			if (bmPub != null){
				views.setViewVisibility(R.id.iv_widget5x1_skin, View.VISIBLE);
				views.setImageViewBitmap(R.id.iv_widget5x1_skin, bmPub);
			}

		}
		else {
			views.setViewVisibility(R.id.iv_widget5x1_skin, View.GONE);
		}

		// 为点击ImageView绑定广播
		for (int i = 0; i < 4; i++) {
			// Gives all 40 cells iv00 to iv39 a placeholder broadcast with action "no_action",
			// which this class does not handle. Click elements below then rebind the cells they
			// list.
			for (int j = 0; j < 10; j++) {
				views.setOnClickPendingIntent(context.getResources()
						.getIdentifier("iv" + i + j + "_widget5x1",
								"id", context.getPackageName()),
						PendingIntent.getBroadcast(context, 0, new Intent(
								"no_action"), 0));
			}
		}
		// Hour and minute are formatted once from a single timestamp, so the digit images, the
		// text and the hands all show the same moment.
		String horPattern = "HH";
		String minPattern = "mm";
		long time = System.currentTimeMillis();
		String hor = DateUtil.formatTime(time, horPattern);// 小时
		String min = DateUtil.formatTime(time, minPattern);// 分钟

		// ------------------底部背景画图 begin----------------
		BitmapFactory.Options options=null;
    	// The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only
    	// draw into a mutable one.
    	Bitmap mBgBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_default_bg,options).copy(Bitmap.Config.ARGB_8888,true);
    	// At density exactly 2 the bitmap is 720x202, at 3 or more 1080x405; between them (for
    	// example 2.625) the decoded size is kept. Layout x, y, width and height are pixels on
    	// this bitmap.
    	if(miRatio==2)
    	{
    		mBgBitmap=Bitmap.createScaledBitmap(mBgBitmap,720,202,true);
    	}
    	else if(miRatio>=3)
    	{
    		mBgBitmap=Bitmap.createScaledBitmap(mBgBitmap,1080,405,true);
    	}
    	
		Canvas canvas = new Canvas(mBgBitmap);
		Paint paint_bg = new Paint();
		paint_bg.setAntiAlias(true);// 抗锯齿      
		// 获取表盘中心点坐标
		int point_x = 0;
		int point_y = 0;
		// First pass: elements are drawn in array order, so later ones cover earlier ones. A dial
		// element must come before the hand elements, or the hands centre on the point (0,0).
		for (int i = 0; i < mWidgetViewAry.length(); i++) {
			try {
				// Alignment is reset per element; setPaintAttr also resets it before each draw.
				paint_bg.setTextAlign(Paint.Align.LEFT);
				JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
				if (jsonObj.getString("type").equals("image")) {
					if (jsonObj.has("bg")) {
						Bitmap bm = WidgetUtil.getBitmap(context, skin,
								jsonObj.getString("bg"));
						// Scaling happens only when both width and height are nonzero; a zero in
						// either keeps the bitmap's own size.
						if (bm != null && jsonObj.getInt("width") != 0
								&& jsonObj.getInt("height") != 0) {
							bm = Bitmap.createScaledBitmap(bm,
									jsonObj.getInt("width"),
									jsonObj.getInt("height"), true);
						}

						setPaintAttr(paint_bg, jsonObj);
						if (bm != null)
						canvas.drawBitmap(bm, jsonObj.getInt("x"),
								jsonObj.getInt("y"), paint_bg);
					}
				}
				// Draws the time as one bitmap per character of "HH-mm". Each character is
				// substituted into the element's format to name a resource. The dash gets a
				// quarter of the width, and x advances by each bitmap's width: with width 40,
				// "09-45" spans 4*40+10 = 170 pixels.
				if ("image".equals(jsonObj.getString("type"))
						&& jsonObj.has("desc") && "pictime".equals(jsonObj.getString("desc") )) 
				{
					String s = hor + "-" + min;
					char[] timedata = s.toCharArray();				
					int x = jsonObj.getInt("x");
					int y = jsonObj.getInt("y");	
					String format = jsonObj.getString("format");
					for (int j = 0; j < timedata.length; j++) {
						Bitmap bm = WidgetUtil.getBitmap(context, skin,
								String.format(format, timedata[j]));
						if (jsonObj.getInt("width") != 0
								&& jsonObj.getInt("height") != 0) {
							if (String.format(format, timedata[j]).contains("-")) {
								bm = Bitmap.createScaledBitmap(bm,
										jsonObj.getInt("width") / 4,
										jsonObj.getInt("height"), true);
							} else {
								bm = Bitmap.createScaledBitmap(bm,
										jsonObj.getInt("width"),
										jsonObj.getInt("height"), true);
							}
						}
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawBitmap(bm, x, y, paint_bg);
						x += bm.getWidth();
					}
				
					 
				}
				// Text elements must carry textSize and textColor; a missing key throws
				// JSONException, which skips the rest of that element only.
				if (jsonObj.getString("type").equals("text")) {
					String desc = jsonObj.getString("desc");
					paint_bg.setTextSize(jsonObj.getInt("textSize"));
					paint_bg.setColor(Color.parseColor(jsonObj.getString("textColor")));
					if (desc.equals("hour")) {
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawText(hor, jsonObj.getInt("x"),
								jsonObj.getInt("y"), paint_bg);
					} else if (desc.equals("minute")) {
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawText(min, jsonObj.getInt("x"),
								jsonObj.getInt("y"), paint_bg);
					} else if (desc.equals("date")) {
						// Slashes in the format become dots, so "MM/dd" is formatted as "MM.dd".
						String df = jsonObj.getString("format");
						df = df.replaceAll("/", ".");
						String date = DateUtil.formatTime(time, df);
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawText(date, jsonObj.getInt("x"),
								jsonObj.getInt("y"), paint_bg);
					} else if (desc.equals("week")) {
						String week = DateUtil.getWeekDay(0);// 星期
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawText(week, jsonObj.getInt("x"),
								jsonObj.getInt("y"), paint_bg);
					}
				}

				// 取出表盘中心点（寻找表盘）
				if (jsonObj.has("desc")
						&& "dial".equals(jsonObj.getString("desc"))) {
					// The dial centre uses integer halves: x 100 and width 151 give point_x 175.
					point_x = jsonObj.getInt("x") + jsonObj.getInt("width") / 2;
					point_y = jsonObj.getInt("y") + jsonObj.getInt("height") / 2;
				}
				// The hand bitmap is scaled, rotated by WidgetUtil.getDegrees (1 for the hour
				// hand, 2 for the minute hand), then centred on the dial using the rotated
				// bitmap's own size, since rotation can enlarge its bounds.
				if (jsonObj.getString("type").equals("anim")) {
					String desc = jsonObj.getString("desc");
					Bitmap bm = WidgetUtil.getBitmap(context, skin,
							jsonObj.getString("bg"));
					bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"),
							jsonObj.getInt("height"), true);
					if (desc.equals("hour_point")) {// 时针
						float degrees = WidgetUtil.getDegrees(1, time);
						bm = WidgetUtil.rotateBitmap(bm, degrees);
						int w = bm.getWidth();
						int h = bm.getHeight();
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawBitmap(bm, point_x - w / 2, point_y - h / 2,
								paint_bg);

					} else if (desc.equals("minute_point")) {// 分针
						float degrees = WidgetUtil.getDegrees(2, time);
						bm = WidgetUtil.rotateBitmap(bm, degrees);
						int w = bm.getWidth();
						int h = bm.getHeight();
						setPaintAttr(paint_bg, jsonObj);
						canvas.drawBitmap(bm, point_x - w / 2, point_y - h / 2,
								paint_bg);
					}
				}
			} catch (JSONException e) {
				// A malformed element is skipped; the loop continues with the next one.
				e.printStackTrace();
			}
		}
		// ------------------底部背景画图 end----------------

		String currentCity = "";
		// Reused below for either the service intent or the no-city activity intent.
		Intent intent = null;

		String lowTemp;// 低温
		String highTemp;// 高温
		String weather;// 天气描述
		String weatherSign;// 天气标识
		String curTemp;// 当前温度
		// Memory is used only when both the city show name and the weather text are present.
		// Otherwise all six values come from the preferences together, so the two sources are
		// never mixed.
		if (Globals.sCurrentCityShowName != null
				&& Globals.sCurrentCityShowName.length() != 0
				&& Globals.sWidget_weather != null
				&& Globals.sWidget_weather.length() != 0) {// Globals内存中有widget所需数据
			currentCity = Globals.sCurrentCityShowName;
			lowTemp = Globals.sWidget_lowTemp;
			highTemp = Globals.sWidget_highTemp;
			weather = Globals.sWidget_weather;
			weatherSign = Globals.sWidget_weatherSign;
			curTemp = Globals.sWidget_curTemp;
		} else {// Globals内存中没有widget所需数据，则从sPrefer中获取
			currentCity = mPrefer.getString("currentCityShowName", "");
			lowTemp = mPrefer.getString("widget_lowTemp", "");
			highTemp = mPrefer.getString("widget_highTemp", "");
			weather = mPrefer.getString("widget_weather", "");
			weatherSign = mPrefer.getString("widget_weatherSign", "");
			curTemp = mPrefer.getString("widget_curTemp", "");
		}
		// Without a current temperature, one is estimated as the integer mean of low and high plus
		// one: low 3 and high 10 give 13/2+1 = 7. If either fails to parse, 10 is used.
		if(TextUtils.isEmpty(curTemp))
		{
			int temp=10;
			try
			{
				temp=(Integer.parseInt(lowTemp)+Integer.parseInt(highTemp))/2+1;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			curTemp = temp+"";
		}

		// A non-empty city name selects the drawn bitmap; an empty one selects the prompt branch
		// at the end.
		if (currentCity.length() != 0) {// 当前有选中城市
			// Weather text and icon are drawn only when a weather sign exists; the city name and
			// click bindings are still set without it.
			if (weatherSign.length() != 0) {// 当前有选中城市,且有天气数据-->完整显示(如下)
				for (int i = 0; i < mWidgetViewAry.length(); i++) {
					try {
						JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
						if (jsonObj.getString("type").equals("text")) {
							// This alignment is overridden, because setPaintAttr resets alignment
							// from the same "textAlign" key before each draw.
							if(jsonObj.has("textAlign"))
							{
								String textAlign=jsonObj.getString("textAlign");
								if("right".equals(textAlign))
								{
									paint_bg.setTextAlign(Align.RIGHT);
								}
								else if("center".equals(textAlign))
								{
									paint_bg.setTextAlign(Align.CENTER);
								}
							}
							String desc = jsonObj.getString("desc");
							paint_bg.setTextSize(jsonObj.getInt("textSize"));
							paint_bg.setColor(Color.parseColor(jsonObj
									.getString("textColor")));
							if (desc.equals("temp")) {// 温度
								String format = jsonObj.getString("format");
								// Every "l" becomes the low and every "h" the high: "l~h°" with 3
								// and 10 gives "3~10°".
								format = format.replace("l", lowTemp).replace(
										"h", highTemp);
								setPaintAttr(paint_bg, jsonObj);
								canvas.drawText(format, jsonObj.getInt("x"),
										jsonObj.getInt("y"), paint_bg);
							} else if (desc.equals("weather")) {// 天气
								setPaintAttr(paint_bg, jsonObj);
								// For the business, s4 and undersea skins, text longer than four
								// characters is cut to four plus "...". The variable itself is
								// replaced, so any later weather element draws the shortened text.
								if ((Globals.sCurrentSkin.equals("business")||Globals.sCurrentSkin.equals("s4")||Globals.sCurrentSkin.equals("undersea"))
										&& weather.length() > 4)
									weather = weather.substring(0, 4)
											.concat("...");
								canvas.drawText(weather, jsonObj.getInt("x"),
										jsonObj.getInt("y"), paint_bg);
							} else if (desc.equals("curTemp"))// 当前温度
							{
								if(jsonObj.has("format"))
								curTemp = jsonObj.getString("format").replace("c", curTemp);
								setPaintAttr(paint_bg, jsonObj);
								canvas.drawText(curTemp, jsonObj.getInt("x"),
										jsonObj.getInt("y"), paint_bg);
							} 
							else if(desc.equals("lable"))
							{
								// "lable" elements draw the fixed string from their "text" key.
								String lableText = jsonObj.getString("text");
								setPaintAttr(paint_bg, jsonObj);
								canvas.drawText(lableText, jsonObj.getInt("x"),
										jsonObj.getInt("y"), paint_bg);
							}
						}
						if (jsonObj.getString("type").equals("image")) {
							String desc = jsonObj.getString("desc");
							if (desc.equals("weather_image")) {// 天气图标
								// The icon resource name is
								// WidgetUtil.getWeatherImageQZ(weatherSign), then "_", then the
								// skin name; nothing is drawn if no bitmap is found.
								Bitmap bm = WidgetUtil.getBitmap(context, skin,
										WidgetUtil
												.getWeatherImageQZ(weatherSign)
												+ "_" + skin);
								if (bm != null) {
									bm = Bitmap
											.createScaledBitmap(
													bm,
													jsonObj.getInt("width"),
													jsonObj.getInt("height"),
													true);
									setPaintAttr(paint_bg, jsonObj);
									canvas.drawBitmap(bm,
											jsonObj.getInt("x"),
											jsonObj.getInt("y"), paint_bg);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// --------------背景点击动作------begin--------
			intent = new Intent();
			// Taps on cells listed by a "weather" click element start GotoTopActivityService.
			intent.setClass(context, GotoTopActivityService.class);
			PendingIntent pendingIntent_widget4x2 = PendingIntent.getService(
					context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// "btn" is an "@"-separated list of cell suffixes: "00@01" binds iv00_widget5x1 and
			// iv01_widget5x1.
			for (int i = 0; i < mWidgetViewAry.length(); i++) {
				try {
					JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
					if (jsonObj.getString("type").equals("click")) {
						String action = jsonObj.getString("action");

						if (action.equals("weather")) {
							String[] btnStrArr = jsonObj.getString("btn").split(
									"@");
							for (int j = 0; j < btnStrArr.length; j++) {
								views.setOnClickPendingIntent(context
										.getResources().getIdentifier(
												"iv" + btnStrArr[j]
														+ "_widget5x1", "id",
												context.getPackageName()),
										pendingIntent_widget4x2);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// --------------背景点击动作------end--------

			// --------------日历和时钟点击动作------begin--------
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			// The calendar package comes from Globals when set, otherwise from preferences.
			// getLaunchIntentForPackage returns null when that package has no launch activity, and
			// then no calendar binding is made.
			String calendarPackage = "";// 日历包名
			if (Globals.sCalendarPackage != null
					&& Globals.sCalendarPackage.length() != 0) {
				calendarPackage = Globals.sCalendarPackage;
			} else {
				calendarPackage = mPrefer.getString("calendarPackage", "");
			}
			Intent calendarIntent = context.getPackageManager()
					.getLaunchIntentForPackage(calendarPackage);
			 PendingIntent CalendarPendingIntent =null;
			// A missing calendar or clock app leaves its cells with an earlier binding.
			if (calendarIntent != null) {
				CalendarPendingIntent = PendingIntent.getActivity(
						context, 0, calendarIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
			}

			String clockPackage = "";// 时钟包名
			if (Globals.sClockPackage != null
					&& Globals.sClockPackage.length() != 0) {
				clockPackage = Globals.sClockPackage;
			} else {
				clockPackage = mPrefer.getString("clockPackage", "");
			}

			Intent clockIntent = context.getPackageManager()
					.getLaunchIntentForPackage(clockPackage);
			PendingIntent ClockPendingIntent = null;
			if (clockIntent != null) {			
				ClockPendingIntent = PendingIntent.getActivity(context, 0,
						clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} 

			// --------------刷新点击动作------begin--------
			Intent talkIntent_widget5x1 = new Intent();
			// An explicit broadcast back to this class, handled by the refresh branch of
			// onReceive.
			talkIntent_widget5x1.setAction("my_widget_reflash");
			talkIntent_widget5x1.setClass(context,
					WeatherAppWidgetProvider5x1.class);
			// Both broadcasts use request code 0 with FLAG_UPDATE_CURRENT, but they stay distinct
			// PendingIntents because their actions differ.
			PendingIntent pendingIntent_widget5x1 = PendingIntent
					.getBroadcast(context, 0, talkIntent_widget5x1,
							PendingIntent.FLAG_UPDATE_CURRENT);
			// --------------刷新点击动作------end--------

			// --------------切换城市------begin--------
			Intent talkIntent_widget5x1_ = new Intent();
			talkIntent_widget5x1_.setAction("my_widget_changecity");
			talkIntent_widget5x1_.setClass(context,
					WeatherAppWidgetProvider5x1.class);
			PendingIntent pendingIntent_widget5x1_ = PendingIntent
					.getBroadcast(context, 0, talkIntent_widget5x1_,
							PendingIntent.FLAG_UPDATE_CURRENT);

			// --------------切换城市------end--------

			for (int i = 0; i < mWidgetViewAry.length(); i++) {
				try {
					JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
					if (jsonObj.getString("type").equals("click")) {
						String action = jsonObj.getString("action");

						if (action.equals("clock")&&ClockPendingIntent!=null)// 时钟
						{
							String[] btnStrArr = jsonObj.getString("btn").split(
									"@");
							for (int j = 0; j < btnStrArr.length; j++) {
								views.setOnClickPendingIntent(context
										.getResources().getIdentifier(
												"iv" + btnStrArr[j]
														+ "_widget5x1", "id",
												context.getPackageName()),
										ClockPendingIntent);
							}
						} else if (action.equals("calendar")&&CalendarPendingIntent!=null)// 日历
						{

							String[] btnStrArr = jsonObj.getString("btn").split(
									"@");
							for (int j = 0; j < btnStrArr.length; j++) {
								views.setOnClickPendingIntent(context
										.getResources().getIdentifier(
												"iv" + btnStrArr[j]
														+ "_widget5x1", "id",
												context.getPackageName()),
										CalendarPendingIntent);
							}
						} 
						else if (action.equals("refresh")&&pendingIntent_widget5x1!=null)// 刷新
						{
							String[] btnStrArr = jsonObj.getString("btn").split(
									"@");
							for (int j = 0; j < btnStrArr.length; j++) {
								views.setOnClickPendingIntent(context
										.getResources().getIdentifier(
												"iv" + btnStrArr[j]
														+ "_widget5x1", "id",
												context.getPackageName()),
										pendingIntent_widget5x1);
							}
						} 
						else if (action.equals("changecity")&&pendingIntent_widget5x1_!=null)// 切换城市
						{
							String[] btnStrArr = jsonObj.getString("btn").split(
									"@");
							for (int j = 0; j < btnStrArr.length; j++) {
								views.setOnClickPendingIntent(context
										.getResources().getIdentifier(
												"iv" + btnStrArr[j]
														+ "_widget5x1", "id",
												context.getPackageName()),
										pendingIntent_widget5x1_);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// --------------日历和时钟点击动作------end--------

			for (int i = 0; i < mWidgetViewAry.length(); i++) {
				try {
					JSONObject jsonObj = mWidgetViewAry.getJSONObject(i);
					// The city name is drawn in a last pass, so it sits above everything drawn
					// before.
					if (jsonObj.getString("type").equals("text")) {
						String desc = jsonObj.getString("desc");
						paint_bg.setTextSize(jsonObj.getInt("textSize"));
						paint_bg.setColor(Color.parseColor(jsonObj
								.getString("textColor")));
						if (desc.equals("city")) {
							setPaintAttr(paint_bg, jsonObj);
								// The stored name goes through StringUtil.FormatCityName and then
								// FormatTitleCityName before drawing.
								canvas.drawText(StringUtil.FormatTitleCityName(StringUtil.FormatCityName(currentCity)), jsonObj.getInt("x"),
										jsonObj.getInt("y"), paint_bg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The drawn bitmap is attached only in this branch.
			views.setImageViewBitmap(R.id.iv_widget5x1, mBgBitmap);
			return views;
		} 
		else {// 当前没有选中城市
			// With no city selected, the bitmap is hidden and the prompt is shown. Tapping it
			// opens Main2Activity when Globals.sInApp is set, else SplashActivity. 0x08000000 is
			// the value of PendingIntent.FLAG_UPDATE_CURRENT.
			views.setViewVisibility(R.id.iv_widget5x1, View.GONE);
			views.setViewVisibility(R.id.tvNoCity_widget5x1, View.VISIBLE);
			if (Globals.sInApp) {
				intent = new Intent(context, Main2Activity.class);
			} else
				intent = new Intent(context, SplashActivity.class);
			PendingIntent pendingIntent_no_city = PendingIntent.getActivity(
					context, 0, intent, 0x08000000);
			views.setOnClickPendingIntent(R.id.tvNoCity_widget5x1,
					pendingIntent_no_city);
			return views;
		}
	}

	/**
	 * 装载paint属性
	 */
	private void setPaintAttr(Paint paint, JSONObject jsonObj)
			throws JSONException {
		// 设置阴影
		if (jsonObj.has("shadow")) {
			// "shadow" is a comma list of radius, dx, dy and color: "2,1,1,#80000000" gives radius
			// 2 offset by (1,1). A short list, a bad number or a bad color clears the shadow
			// instead.
			try {
				String[] att = jsonObj.getString("shadow").split(",");

				paint.setShadowLayer(Float.valueOf(att[0].trim()),
						Float.valueOf(att[1].trim()),
						Float.valueOf(att[2].trim()),
						Color.parseColor(att[3].trim()));
			} catch (Exception e) {
				e.printStackTrace();
				paint.setShadowLayer(0, 0, 0, 0);
			}
		} else {
			// The same Paint serves every element, so the shadow is cleared explicitly, or one
			// element's shadow would carry over to the next.
			paint.setShadowLayer(0, 0, 0, 0);
		}
		// LEFT is the default; only "right" and "center" change it, and any other value stays
		// left.
		paint.setTextAlign(Align.LEFT);
		if (jsonObj.has("textAlign")) {
			String txtAlign = jsonObj.getString("textAlign");
			if ("right".equals(txtAlign)) {
				paint.setTextAlign(Align.RIGHT);
			} else if ("center".equals(txtAlign)) {
				paint.setTextAlign(Align.CENTER);
			}
		}

	}

	/**
	 * super.onReceive dispatches the standard widget actions to onUpdate and the other callbacks.
	 * The branches below add the two custom actions and a further 5x1 redraw on update.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if ("my_widget_reflash".equals(intent.getAction())) {// 刷新
			refershWeather(context);

		} else if ("my_widget_changecity".equals(intent.getAction())) {// 切换城市
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			// The change-city branch reads the current city from preferences, not Globals, to
			// decide whether any city is selected.
			String currentCity = mPrefer.getString("currentCity", "");
			if (currentCity.length() == 0) {
				Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
			} else {
				DBHelper mDBHelper = new DBHelper(context);
				ArrayList<RegionObject> selectedCitys = new ArrayList<RegionObject>();
				Cursor c = null;
				
				// Two or more selected cities cycle; zero rows also take this path. In that case
				// the list stays empty and the current city name is kept. Exactly one row only
				// shows a toast.
				c = mDBHelper.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
				if(c.getCount()!=1)
				{
					mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
					// 从sPrefer中获取currentCity值
					if (TextUtils.isEmpty(Globals.sCurrentCity)){
						Globals.sCurrentCity = mPrefer.getString("currentCity", "");
					}
					if(TextUtils.isEmpty(Globals.sCurrentCityShowName)){
						Globals.sCurrentCityShowName = mPrefer.getString("currentCityShowName", "");
					}
					// 从sPrefer中获取定位城市
					if (TextUtils.isEmpty(Globals.sLocateCity)){
						Globals.sLocateCity = mPrefer.getString("locateCity", "");
					}
					// The located city is inserted at the front, so the cycle order starts with
					// it.
					while (c.moveToNext()) {
						String regionName = c.getString(c.getColumnIndex("regionName"));
						RegionObject regionObj = new RegionObject();
						regionObj.name=regionName;
						regionObj.showName=c.getString(c.getColumnIndex("showName"));
						
						if(!TextUtils.isEmpty(Globals.sLocateCity)&&Globals.sLocateCity.equals(regionName)){
							selectedCitys.add(0,regionObj);
						}else{
							selectedCitys.add(regionObj);
						}
					}
					c.close();
					mDBHelper.close();
					
					RegionObject currentRegion = new RegionObject();
					currentRegion.name=Globals.sCurrentCity;
					// Picks the city after the current one and wraps around: with [A, B, C] and
					// current C, the result is A. If the current city is not found, currentRegion
					// keeps only the current name.
					for(int i=0;i<selectedCitys.size();i++){
						if(selectedCitys.get(i).name.equals(Globals.sCurrentCity)){
							if(i<selectedCitys.size()-1){
								currentRegion = selectedCitys.get(i+1);
							}else{
								currentRegion = selectedCitys.get(0);
							}
							break;
						}
					}
					Globals.sCurrentCity = currentRegion.name;// 将选中城市置为当前城市
					Globals.sCurrentCityShowName = currentRegion.showName;// 将选中城市显示名置为当前城市显示名
					
					// Both name and show name are saved, so getRemoteView's preference fallback
					// matches Globals.
					mPrefer.edit().putString("currentCity", currentRegion.name).putString("currentCityShowName", currentRegion.showName).commit();
					long updateTime = selectCurrentCityWeather(context);
					// 获取用户设定的更新天气间隔时间
					long updateDiffTime = mPrefer.getLong("update_frequency_value", 2 * 60 * 60 * 1000);
					if ((System.currentTimeMillis() - updateTime) > updateDiffTime) {// 数据过期-->联网刷新
						refershWeather(context);
					} else {// 数据未过期-->本地查询并刷新widget
						// Fresh data is redrawn locally on all four widget sizes, and only the 5x1
						// call passes true.
						WidgetUtil.refreshWidget4x1(context,false);
						WidgetUtil.refreshWidget4x2(context,false);
						WidgetUtil.refreshWidget5x1(context, true);
						WidgetUtil.refreshWidget5x2(context,false);
					}
					new WeatherNotification(context).notifyNotification();
				}
				else {
					c.close();
					mDBHelper.close();
					Toast.makeText(context, R.string.only_one_city, Toast.LENGTH_SHORT).show();
				}
			}

		}else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE
				.equals(intent.getAction())) {
			// Redraws on the standard update action in addition to super's dispatch to onUpdate.
			WidgetUtil.refreshWidget5x1(context,true);
		}
	}

	/**
	 * 5*1刷新天气
	 */
	private void refershWeather(Context context) {
		// Refresh needs a current city from preferences. If it is the located city, a
		// "action_start_locate" broadcast is sent instead of a direct query.
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		String currentCity = mPrefer.getString("currentCity", "");
		String locateCity = mPrefer.getString("locateCity", "");
		// -------------widget刷新天气 begin---------------

		if (currentCity.length() == 0) {
			Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();

		} else {
			if (locateCity.length() != 0
					&& currentCity.equals(locateCity)) {
				LogUtil.w("test", "...widget刷新...当前城市是定位城市...");
				LogUtil.w("test", "...发送后台自动自动定位的广播...");
				Intent mIntent = new Intent();
				mIntent.setAction("action_start_locate");
				context.sendBroadcast(mIntent);

			} else {
				LogUtil.w("test", "...widget刷新...当前城市不是定位城市");

				// Otherwise the city is queried in the background; the listener reloads the row
				// and redraws all four sizes whether or not the update succeeded.
				Globals.sCurrentCity = currentCity;// 将选中城市置为当前城市
				WeatherQueryUtil wqt = new WeatherQueryUtil(context);
				wqt.updateWeather(Globals.sCurrentCity,
						new WeatherQueryUtil.OnUpdateWeatherListener() {

							@Override
							public void onUpdateFinished(boolean isSuccess) {
								selectCurrentCityWeather(context);
								WidgetUtil.refreshWidget4x1(context,false);
								WidgetUtil.refreshWidget4x2(context,false);
								WidgetUtil.refreshWidget5x1(context, true);
								WidgetUtil.refreshWidget5x2(context,false);
							}
						});
			}
			// The wait toast appears at once in both branches, before any result arrives.
			Toast.makeText(context, R.string.widget_wait, Toast.LENGTH_SHORT).show();
		}
		// -------------widget刷新天气 刷新天气 end---------------
	}

	/**
	 * 选择当前城市的天气显示在widget上
	 */
	private long selectCurrentCityWeather(Context context) {
		// Loads today's row ("今天") for the current city into Globals and the preferences. With no
		// row, the fields are cleared and 0 is returned, so the caller treats the data as stale
		// and fetches.
		long updateTime;
		// Matches on both region name and the "今天" day value; the first matching row is used.
		DBHelper mDBHelper = new DBHelper(context);
		Cursor mCursor = mDBHelper.query("weather",
				DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
				new String[] { Globals.sCurrentCity, "今天" }, null);
		if (mCursor.moveToFirst()) {
			Globals.sWidget_lowTemp = mCursor.getString(mCursor
					.getColumnIndex("lowTemp"));
			Globals.sWidget_highTemp = mCursor.getString(mCursor
					.getColumnIndex("highTemp"));
			Globals.sWidget_weather = mCursor.getString(mCursor
					.getColumnIndex("rtweather"));
			Globals.sWidget_weatherSign = mCursor.getString(mCursor
					.getColumnIndex("weatherSign"));
			Globals.sWidget_curTemp = mCursor.getString(mCursor
					.getColumnIndex("currentTemp"));

			// updateTime is read in the same millisecond units as System.currentTimeMillis, which
			// the change-city staleness check needs.
			updateTime = mCursor.getLong(mCursor.getColumnIndex("updateTime"));
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			Editor et = mPrefer.edit();
			et.putString("widget_lowTemp", Globals.sWidget_lowTemp);
			et.putString("widget_highTemp", Globals.sWidget_highTemp);
			et.putString("widget_weather", Globals.sWidget_weather);
			et.putString("widget_weatherSign", Globals.sWidget_weatherSign);
			et.putString("widget_curTemp", Globals.sWidget_curTemp);
			et.commit();
		} else {
			// Cleared values are also written to preferences, so the preference fallback cannot
			// show the previous city's weather.
			Globals.sWidget_lowTemp = "";
			Globals.sWidget_highTemp = "";
			Globals.sWidget_weather = "";
			Globals.sWidget_weatherSign = "";
			Globals.sWidget_curTemp = "";
			updateTime = 0;
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			Editor et = mPrefer.edit();
			et.putString("widget_lowTemp", Globals.sWidget_lowTemp);
			et.putString("widget_highTemp", Globals.sWidget_highTemp);
			et.putString("widget_weather", Globals.sWidget_weather);
			et.putString("widget_weatherSign", Globals.sWidget_weatherSign);
			et.putString("widget_curTemp", Globals.sWidget_curTemp);
			et.commit();
		}
		mCursor.close();
		mDBHelper.close();
		// The notification is re-posted every time, whether or not a row was found.
		new WeatherNotification(context).notifyNotification();
		return updateTime;
	}

	/**
	 * When the first 5x1 instance is added, it is drawn at once and WidgetUtil.showPromptDialog is
	 * called with 2.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetUtil.refreshWidget5x1(context, true);
		WidgetUtil.showPromptDialog(context, 2);
	}
}
