/*
 * Builds the home-screen widget image for the 5x2 size and handles its refresh and change-city
 * taps. A skin layout, a JSON array of element descriptors, is read through WidgetUtil.
 * getRemoteView paints those elements onto one bitmap: background, clock text, clock hands,
 * weather and city. It then binds click targets from the same array and returns the RemoteViews.
 * Weather values come from Globals and fall back to the "nqweather" preferences. onReceive handles
 * the custom refresh and change-city broadcasts. selectCurrentCityWeather copies today's database
 * row into both Globals and preferences, so later redraws can read it.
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

public class WeatherAppWidgetProvider5x2 extends AppWidgetProvider {

	/**
	 * Parsed layout elements for the current skin; onUpdate replaces it, while getRemoteView only
	 * parses when it is still null.
	 */
	private JSONArray mWidgetViewAry;
	/**
	 * Handle to the "nqweather" preferences, re-fetched at the start of each entry point instead
	 * of being created once.
	 */
	private SharedPreferences mPrefer;

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);

		// Sets up WidgetUtil's click data first; then the current skin is restored from
		// preferences with "s4" as the default when Globals holds no skin yet.
		WidgetUtil.initClickData(context);
		if (TextUtils.isEmpty(Globals.sCurrentSkin)) {
			Globals.sCurrentSkin = mPrefer.getString("skin", "s4");
		}

		// Loading the installed skins can come back empty, so the load is retried up to three
		// times before giving up.
		LinkedHashMap<String, Map<String, String>> resultData = null;
		int mwrongNum = 0;
		// 获取皮肤布局 最多3次
		while ((resultData == null || resultData.size() <= 0) && mwrongNum < 3) {
			resultData = WidgetUtil.getLocalWidget(context);
			mwrongNum++;
		}
		// An empty skin list is only logged here, and the update goes on; getRemoteView instead
		// throws in the same case.
		if (resultData == null || resultData.size() <= 0) {
			try {
				throw new Exception("Widget皮肤读取失败");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When the stored skin isn't among the loaded skins, it falls back to "s4" and saves that
		// choice, so later reads agree.
		if (resultData != null && !resultData.containsKey(Globals.sCurrentSkin)) {
			Globals.sCurrentSkin = "s4";
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("skin", Globals.sCurrentSkin);
			editor.commit();
		}

		// Re-parses the layout on every update so a skin change takes effect, then asks WidgetUtil
		// to redraw the 5x2 widget.
		mWidgetViewAry = WidgetUtil.parseLayout(context, Globals.sCurrentSkin, "widget5x2");
		WidgetUtil.refreshWidget5x2(context, true);
	}

	/**
	 * Renders the whole widget. It resolves the skin, paints the time layer, then the weather
	 * layer, then the click bindings, then the city name onto one bitmap. With no layout it
	 * returns a loading message. With no city it returns a prompt that opens the app. Throws only
	 * when no skin can be loaded after five tries.
	 */
	public RemoteViews getRemoteView(final Context context) throws Exception {

		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);

		if (TextUtils.isEmpty(Globals.sCurrentSkin)) {
			Globals.sCurrentSkin = mPrefer.getString("skin", "s4");
		}

		LinkedHashMap<String, Map<String, String>> resultData = null;
		int mwrongNum = 0;
		// 获取皮肤布局 最多5次
		while ((resultData == null || resultData.size() <= 0) && mwrongNum < 5) {
			resultData = WidgetUtil.getLocalWidget(context);
			mwrongNum++;
		}

		if (resultData == null || resultData.size() <= 0) {
			throw new Exception("Widget皮肤读取失败");
		}
		// Same fallback as in onUpdate: an unknown skin key is replaced by "s4" and persisted
		// before the layout is parsed.
		if (!resultData.containsKey(Globals.sCurrentSkin)) {
			Globals.sCurrentSkin = "s4";
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("skin", Globals.sCurrentSkin);
			editor.commit();
		}

		String sSkin = Globals.sCurrentSkin;
		// The layout is cached on the instance and only parsed here when no earlier call filled
		// it.
		if (mWidgetViewAry == null) {
			mWidgetViewAry = WidgetUtil.parseLayout(context, sSkin, "widget5x2");
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget5x2);

		// Without a parsed layout there is nothing to draw, so only the "no layout" text is shown
		// and the method returns early.
		if (mWidgetViewAry != null) {
			views.setViewVisibility(R.id.tvLoading_widget5x2, View.GONE);
			views.setViewVisibility(R.id.tvNoCity_widget5x2, View.GONE);
			views.setViewVisibility(R.id.iv_widget5x2, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.tvLoading_widget5x2, View.VISIBLE);
			views.setTextViewText(R.id.tvLoading_widget5x2, context.getText(R.string.widget_nolayout_5x2));
			views.setViewVisibility(R.id.iv_widget5x2, View.GONE);
			return views;
		}

		// Every cell of the 8-by-10 grid of click targets is first given a do-nothing broadcast.
		// Cells that the skin doesn't bind later then carry no earlier action.
		for (int i = 0; i < 8; i++)
			// 8行
		{
			for (int j = 0; j < 10; j++)
				// 10列
			{
				// Ids are looked up by name, for example row 3 and column 7 give "iv37_widget5x2".
				int intId = context.getResources().getIdentifier("iv" + i + j + "_widget5x2", "id",
						context.getPackageName());
				views.setOnClickPendingIntent(
						intId,
						PendingIntent.getBroadcast(context, 0, new Intent("no_action"), 0));
			}
		}

		// One timestamp is taken for the whole render, so the hour, minute, date and hand angles
		// all agree.
		long mTime = System.currentTimeMillis();
		String mHours = DateUtil.formatTime(mTime, "HH");
		String mMins = DateUtil.formatTime(mTime, "mm");

		// The default background is decoded and copied as a mutable ARGB_8888 bitmap, because a
		// Canvas can only draw into a mutable bitmap.
		Bitmap mDialBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_default_bg).copy(Bitmap.Config.ARGB_8888, true);
		float sc = context.getResources().getDisplayMetrics().density;

		// The canvas size depends on screen density: 1.5 gives 450x286, 1.0 gives 300x192, and any
		// other density gives 760x422. Layout coordinates are drawn in these pixels.
		if (sc == 1.5f) {
			mDialBitmap = Bitmap.createScaledBitmap(mDialBitmap, 450, 286, true);
		} else if (sc == 1.0f) {
			mDialBitmap = Bitmap.createScaledBitmap(mDialBitmap, 300, 192, true);
		} else {
			mDialBitmap = Bitmap.createScaledBitmap(mDialBitmap, 760, 422, true);
		}
		Canvas c = new Canvas(mDialBitmap);
		Paint p = new Paint();
		p.setAntiAlias(true);

		// Centre of the dial, filled in by the element whose desc is "dial". Hands drawn before
		// that element would be centred on 0,0.
		int mcx = 0;
		int mcy = 0;
		for (int i = 0; i < mWidgetViewAry.length(); i++) {
			try {
				JSONObject jObj = mWidgetViewAry.getJSONObject(i);
				// Image elements with a "bg" key are drawn at their x and y. They are scaled only
				// when both width and height are non-zero; otherwise the bitmap keeps its own
				// size.
				if (jObj.getString("type").equals("image") && jObj.has("bg")) {
					Bitmap bm = WidgetUtil.getBitmap(context, sSkin, jObj.getString("bg"));
					if (jObj.getInt("width") != 0 && jObj.getInt("height") != 0) {
						bm = Bitmap.createScaledBitmap(bm, jObj.getInt("width"), jObj.getInt("height"), true);
					}
					setPaintAttr(p, jObj);
					c.drawBitmap(bm, jObj.getInt("x"), jObj.getInt("y"), p);
				}

				// Text elements in this first pass draw only the time fields: hour, minute, date
				// and week. Weather text is drawn in a later pass.
				if (jObj.getString("type").equals("text")) {
					String desc = jObj.getString("desc");
					p.setTextSize(jObj.getInt("textSize"));
					p.setColor(Color.parseColor(jObj.getString("textColor")));
					setPaintAttr(p, jObj);
					if (desc.equals("hour")) {
						c.drawText(mHours, jObj.getInt("x"), jObj.getInt("y"), p);
					} else if (desc.equals("minute")) {
						c.drawText(mMins, jObj.getInt("x"), jObj.getInt("y"), p);
					} else if (desc.equals("date")) {
						// Any slashes in the skin's date format are turned into dots before
						// formatting.
						c.drawText(DateUtil.formatTime(mTime, jObj.getString("format").replaceAll("/", ".")), jObj.getInt("x"), jObj.getInt("y"), p);
					} else if (desc.equals("week")) {
						c.drawText(DateUtil.getWeekDay(0), jObj.getInt("x"), jObj.getInt("y"), p);
					}
				}

				// The dial centre is half its size from its top-left corner, for example x 10 and
				// width 200 give mcx 110.
				if (jObj.has("desc") && "dial".equals(jObj.getString("desc"))) {
					mcx = jObj.getInt("x") + jObj.getInt("width") / 2;
					mcy = jObj.getInt("y") + jObj.getInt("height") / 2;
				}

				// Anim elements are clock hands. The hand bitmap is scaled and rotated by
				// WidgetUtil.getDegrees, using 1 for the hour hand and 2 for the minute hand, then
				// centred on the dial.
				if (jObj.getString("type").equals("anim")) {
					String desc = jObj.getString("desc");
					Bitmap bm = Bitmap.createScaledBitmap(WidgetUtil.getBitmap(context, sSkin, jObj.getString("bg")),
							jObj.getInt("width"), jObj.getInt("height"), true);
					if (desc.equals("hour_point") || desc.equals("minute_point")) {
						bm = WidgetUtil.rotateBitmap(bm, WidgetUtil.getDegrees(desc.equals("hour_point") ? 1 : 2, mTime));
						setPaintAttr(p, jObj);
						// The rotated bitmap can be larger than the scaled one, so it is centred
						// with its own size. A 40-pixel-wide hand on a centre of 110 starts at 90.
						c.drawBitmap(bm, mcx - bm.getWidth() / 2, mcy - bm.getHeight() / 2, p);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		// Weather values are read from Globals first. If the city or weather text there is empty,
		// all of them are read again from the saved preference copies.
		String cityShowName = Globals.sCurrentCityShowName;
		String lowTemp = Globals.sWidget_lowTemp;
		String highTemp = Globals.sWidget_highTemp;
		String weather = Globals.sWidget_weather;
		String weatherSign = Globals.sWidget_weatherSign;
		String currentTemp = Globals.sWidget_curTemp;
		if (cityShowName != null && cityShowName.length() != 0 && weather != null && weather.length() != 0) {

		} else {
			cityShowName = mPrefer.getString("currentCityShowName", "");
			lowTemp = mPrefer.getString("widget_lowTemp", "");
			highTemp = mPrefer.getString("widget_highTemp", "");
			weather = mPrefer.getString("widget_weather", "");
			weatherSign = mPrefer.getString("widget_weatherSign", "");
			currentTemp = mPrefer.getString("widget_curTemp", "");
		}
		// When no current temperature is stored, one is derived from the range: low 12 and high 20
		// give (12+20)/2+1 = 17. If either value can't be parsed, it stays 10.
		if (TextUtils.isEmpty(currentTemp)) {
			int tempIns = 10;
			try {
				tempIns = (Integer.parseInt(lowTemp) + Integer.parseInt(highTemp)) / 2 + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentTemp = +tempIns + "";
		}
		// An empty city name means no city has been set up, which leads to the prompt branch at
		// the end.
		if (cityShowName.length() != 0) // 布置配置城市天气
		{

			// 以下显示正确天气
			if (weatherSign.length() != 0) {
				// Second pass: draws the weather text and icon. It runs only when a weather sign
				// exists, but click binding and the city name below still run without one.
				for (int i = 0; i < mWidgetViewAry.length(); i++) {
					try {
						JSONObject jObj = mWidgetViewAry.getJSONObject(i);
						if (jObj.getString("type").equals("text")) {
							String desc = jObj.getString("desc");
							p.setTextSize(jObj.getInt("textSize"));
							p.setColor(Color.parseColor(jObj.getString("textColor")));
							if (desc.equals("temp")) {
								String tempStr = jObj.getString("format");
								// Letters in the format are template slots: with a format of
								// "l~h", low 12 and high 20 become "12~20". The replacements act
								// on every "l" and "h" in the format.
								String showTempStr = tempStr.replace("l", lowTemp).replace("h", highTemp);
								setPaintAttr(p, jObj);
								c.drawText(showTempStr, jObj.getInt("x"), jObj.getInt("y"), p);
							} else if (desc.equals("weather")) {
								setPaintAttr(p, jObj);
								// The "business" skin keeps only the first four characters of the
								// weather text.
								if (Globals.sCurrentSkin.equals("business")) {
									if (weather.length() > 4) {
										weather = weather.substring(0, 4);
									}
								}
								c.drawText(weather, jObj.getInt("x"), jObj.getInt("y"), p);
							} else if (desc.equals("curTemp")) {
								if (jObj.has("format")) {
									String tempStr = jObj.getString("format");
									// The "c" slot in a curTemp format is replaced by the current
									// temperature; without a format the number is drawn bare.
									currentTemp = tempStr.replace("c", currentTemp);
								}
								setPaintAttr(p, jObj);
								c.drawText(currentTemp, jObj.getInt("x"), jObj.getInt("y"), p);
							} else if (desc.equals("lable")) {
								String text = jObj.getString("text");
								setPaintAttr(p, jObj);
								c.drawText(text, jObj.getInt("x"), jObj.getInt("y"), p);
							}
						}

						if (jObj.getString("type").equals("image")) {
							String desc = jObj.getString("desc");
							if (desc.equals("weather_image")) {
								// The icon name is built from the weather sign's prefix plus "_"
								// and the skin key. If no bitmap comes back, the icon is simply
								// not drawn.
								Bitmap bm = WidgetUtil.getBitmap(
										context,
										sSkin,
										WidgetUtil.getWeatherImageQZ(weatherSign) + "_" + sSkin);
								if (bm != null) {
									bm = Bitmap.createScaledBitmap(bm, jObj.getInt("width"),
											jObj.getInt("height"), true);
									setPaintAttr(p, jObj);
									c.drawBitmap(bm, jObj.getInt("x"), jObj.getInt("y"), p);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Targets with the action "weather" open GotoTopActivityService when tapped.
			Intent intent = new Intent();
			intent.setClass(context, GotoTopActivityService.class);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			for (int i = 0; i < mWidgetViewAry.length(); i++) {
				try {
					JSONObject jObj = mWidgetViewAry.getJSONObject(i);
					if (jObj.getString("type").equals("click")) {
						String action = jObj.getString("action");
						if (action.equals("weather")) {
							// The btn value lists grid cells separated by "@", so "12@13" binds
							// both iv12_widget5x2 and iv13_widget5x2.
							String[] btns = jObj.getString("btn").split("@");
							for (int j = 0; j < btns.length; j++) {
								int intId = context.getResources().getIdentifier("iv" + btns[j] + "_widget5x2",
										"id", context.getPackageName());
								views.setOnClickPendingIntent(intId, pendingIntent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			String selectedCalendarPackage = "";
			// The calendar and clock apps come from Globals, or from preferences when Globals is
			// empty. If the package has no launch intent, that tap action is not bound.
			if (Globals.sCalendarPackage != null && Globals.sCalendarPackage.length() != 0) {
				selectedCalendarPackage = Globals.sCalendarPackage;
			} else {
				selectedCalendarPackage = mPrefer.getString("calendarPackage", "");
			}
			Intent intent_calen = context.getPackageManager().getLaunchIntentForPackage(
					selectedCalendarPackage);
			// 设置点击事件（日历）
			PendingIntent pendingIntent_calen = null;
			if (intent_calen != null) {
				pendingIntent_calen = PendingIntent.getActivity(context, 0, intent_calen,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// 设置点击事件（时钟）
			String selectedClockPackage = "";
			if (Globals.sClockPackage != null && Globals.sClockPackage.length() != 0) {
				selectedClockPackage = Globals.sClockPackage;
			} else {
				selectedClockPackage = mPrefer.getString("clockPackage", "");
			}

			Intent intent_clock = context.getPackageManager().getLaunchIntentForPackage(selectedClockPackage);
			PendingIntent pendingIntent_clock = null;
			if (intent_clock != null) {
				pendingIntent_clock = PendingIntent.getActivity(context, 0, intent_clock,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// 设置点击事件（刷新）
			Intent intent_update = new Intent();
			// The refresh and change-city intents differ only by action. That keeps their
			// broadcast PendingIntents separate even though both use request code 0.
			intent_update.setAction("my_widget_reflash");
			intent_update.setClass(context, WeatherAppWidgetProvider5x2.class);
			PendingIntent pendingIntent_update = PendingIntent.getBroadcast(context, 0, intent_update,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置点击事件（换城市）
			Intent intent_nextcity = new Intent();
			intent_nextcity.setAction("my_widget_changecity");
			intent_nextcity.setClass(context, WeatherAppWidgetProvider5x2.class);
			PendingIntent pendingIntent_nextcity = PendingIntent.getBroadcast(context, 0, intent_nextcity,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Binds the remaining tap actions from the skin. An action whose PendingIntent could
			// not be built leaves its cells on the do-nothing broadcast set earlier.
			for (int i = 0; i < mWidgetViewAry.length(); i++) {
				try {
					JSONObject jObj = mWidgetViewAry.getJSONObject(i);
					if (jObj.getString("type").equals("click")) {
						String action = jObj.getString("action");
						if (action.equals("clock") && pendingIntent_clock != null) {
							String[] btns = jObj.getString("btn").split("@");
							for (int j = 0; j < btns.length; j++) {
								int intId = context.getResources().getIdentifier("iv" + btns[j] + "_widget5x2",
										"id", context.getPackageName());
								views.setOnClickPendingIntent(intId, pendingIntent_clock);
							}
						} else if (action.equals("calendar") && pendingIntent_calen != null) {
							String[] btns = jObj.getString("btn").split("@");
							for (int j = 0; j < btns.length; j++) {
								int intId = context.getResources().getIdentifier("iv" + btns[j] + "_widget5x2",
										"id", context.getPackageName());
								views.setOnClickPendingIntent(intId, pendingIntent_calen);
							}
						} else if (action.equals("refresh") && pendingIntent_update != null) {
							String[] btns = jObj.getString("btn").split("@");
							for (int j = 0; j < btns.length; j++) {
								int intId = context.getResources().getIdentifier("iv" + btns[j] + "_widget5x2",
										"id", context.getPackageName());
								views.setOnClickPendingIntent(intId, pendingIntent_update);
							}
						} else if (action.equals("changecity") && pendingIntent_nextcity != null) {
							String[] btns = jObj.getString("btn").split("@");
							for (int j = 0; j < btns.length; j++) {
								int intId = context.getResources().getIdentifier("iv" + btns[j] + "_widget5x2",
										"id", context.getPackageName());
								views.setOnClickPendingIntent(intId, pendingIntent_nextcity);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The city name is drawn last, after the cleaned-up name is passed through
			// StringUtil's two formatters.
			for (int i = 0; i < mWidgetViewAry.length(); i++) {
				try {
					JSONObject jObj = mWidgetViewAry.getJSONObject(i);
					if (jObj.getString("type").equals("text")) {
						// 城市
						String desc = jObj.getString("desc");
						p.setTextSize(jObj.getInt("textSize"));
						p.setColor(Color.parseColor(jObj.getString("textColor")));
						if (desc.equals("city")) {
							setPaintAttr(p, jObj);
							c.drawText(StringUtil.FormatTitleCityName(StringUtil.FormatCityName(cityShowName)),
									jObj.getInt("x"), jObj.getInt("y"), p);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The fully painted bitmap goes into the single image view; all visible content comes
			// from this one bitmap.
			views.setImageViewBitmap(R.id.iv_widget5x2, mDialBitmap);
			return views;
		} else // 无数据时配置状态
		{
			// With no city configured, the bitmap is hidden and a tap on the prompt opens
			// Main2Activity while Globals.sInApp is set, otherwise SplashActivity.
			views.setViewVisibility(R.id.iv_widget5x2, View.GONE);
			views.setViewVisibility(R.id.tvNoCity_widget5x2, View.VISIBLE);
			Intent intent;
			if (Globals.sInApp) {
				intent = new Intent(context, Main2Activity.class);
			} else {
				intent = new Intent(context, SplashActivity.class);
			}
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.tvNoCity_widget5x2, pi);
			return views;
		}
	}

	/**
	 * Applies per-element shadow and alignment to the shared Paint. Both are set on every call, so
	 * no value carries over from the element drawn before.
	 */
	private void setPaintAttr(Paint p, JSONObject jObj) throws JSONException {
		if (jObj.has("shadow")) {
			try {
				String shadow = jObj.getString("shadow");
				String[] attrs = shadow.split(",");
				// The shadow string is "radius,dx,dy,color", for example "2,1,1,#80000000". A
				// missing part or a bad number or colour clears the shadow.
				p.setShadowLayer(Float.valueOf(attrs[0].trim()), Float.valueOf(attrs[1].trim()),
						Float.valueOf(attrs[2].trim()), Color.parseColor(attrs[3].trim()));
			} catch (Exception e) {
				e.printStackTrace();
				p.setShadowLayer(0, 0, 0, 0);
			}
		} else {
			p.setShadowLayer(0, 0, 0, 0);
		}
		// 设置字体对齐方式
		p.setTextAlign(Paint.Align.LEFT);
		// Alignment defaults to LEFT; only "right" and "center" change it, and any other value
		// keeps left.
		if (jObj.has("textAlign")) {
			String textAlign = jObj.getString("textAlign");
			if ("right".equals(textAlign)) {
				p.setTextAlign(Paint.Align.RIGHT);
			} else if ("center".equals(textAlign)) {
				p.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts, such as calling onUpdate for
		// APPWIDGET_UPDATE, before the custom actions below are checked.
		super.onReceive(context, intent);
		String action = intent.getAction();

		if ("my_widget_reflash".equals(intent.getAction())) // 刷新
		{
			refershWeather(context);

		} else if ("my_widget_changecity".equals(action)) // 切换城市
		{
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			// Changing city needs a current city in preferences; otherwise the user is only told
			// that none is selected.
			String currentCity = mPrefer.getString("currentCity", "");
			if (currentCity.length() == 0) {
				Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
			} else {
				DBHelper db = new DBHelper(context);
				RegionObject regionObject = new RegionObject();
				ArrayList<RegionObject> regionsList = new ArrayList<RegionObject>();
				Cursor c = db.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
				// With just one saved city there is nothing to switch to, so the cursor and
				// database are closed and a message is shown.
				if (c.getCount() == 1) // 只有一个城市
				{
					c.close();
					db.close();
					Toast.makeText(context, R.string.only_one_city, Toast.LENGTH_SHORT).show();
				} else // 多个城市
				{
					// 切换时判断当前城市是否为定位城市
					if (TextUtils.isEmpty(Globals.sCurrentCity)) {
						// Globals may be empty after the process restarts, so the current, display
						// and located cities are restored from preferences before the list is
						// built.
						Globals.sCurrentCity = mPrefer.getString("currentCity", "");
					}
					if (TextUtils.isEmpty(Globals.sCurrentCityShowName)) {
						Globals.sCurrentCityShowName = mPrefer.getString("currentCityShowName", "");
					}
					if (TextUtils.isEmpty(Globals.sLocateCity)) {
						Globals.sLocateCity = mPrefer.getString("locateCity", "");
					}

					while (c.moveToNext()) {
						String regionName = c.getString(c.getColumnIndex("regionName"));
						RegionObject ro = new RegionObject();
						ro.name = regionName;
						String showName = c.getString(c.getColumnIndex("showName"));
						ro.showName = showName;
						// 将定位城市放在表头
						if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(regionName)) {
							// The located city is put at the front, so the cycle order starts with
							// it.
							regionsList.add(0, ro);
						} else {
							regionsList.add(ro);
						}
					}
					c.close();
					db.close();
					// 切换时获取当前城市名

					String currentCityName = Globals.sCurrentCity;
					// The next city is the one after the current city, wrapping around. With the
					// list [A, B, C], current B moves to C and current C moves to A. If the
					// current city isn't in the list, the name stays unchanged.
					regionObject.name = currentCityName;
					// 之后选择城市并作为当前城市存储
					for (int i = 0; i < regionsList.size(); i++) {
						String curRegionName = regionsList.get(i).name;
						if (curRegionName.equals(currentCityName)) {
							if (i < regionsList.size() - 1) {
								regionObject = regionsList.get(i + 1);
							} else {
								regionObject = regionsList.get(0);
							}
							break;
						}
					}

					Globals.sCurrentCity = regionObject.name;
					Globals.sCurrentCityShowName = regionObject.showName;
					mPrefer.edit().putString("currentCity", regionObject.name)
							.putString("currentCityShowName", regionObject.showName).commit();

					// Loads the new city's cached weather and takes its update time. With the
					// default frequency of 7200*1000 ms, data older than two hours triggers a
					// network refresh; otherwise all four widget sizes are redrawn from the cache.
					long updateTime = selectCurrentCityWeather(context);
					long updateDiffTime = mPrefer.getLong("update_frequency_value", 7200 * 1000);
					// 检查是否超过更新频率
					boolean isOverUpdateDiffTime = System.currentTimeMillis() - updateTime > updateDiffTime;

					if (isOverUpdateDiffTime) {
						refershWeather(context);
					} else {
						WidgetUtil.refreshWidget4x1(context, false);
						WidgetUtil.refreshWidget4x2(context, false);
						WidgetUtil.refreshWidget5x1(context, false);
						WidgetUtil.refreshWidget5x2(context, true);
					}
					// The notification is refreshed after the switch, on both the refresh path and
					// the cached path.
					WeatherNotification weatherNotification = new WeatherNotification(context);
					weatherNotification.notifyNotification();
				}
			}
		} else if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
			// Also redraws on the standard update broadcast, in addition to the onUpdate call made
			// by the base class.
			WidgetUtil.refreshWidget5x2(context, true);
		}
	}

	/**
	 * Starts a weather refresh for the saved current city. If it is the located city, a broadcast
	 * starting location is sent instead. Otherwise WeatherQueryUtil updates it, and its callback
	 * reloads the data and redraws all four widget sizes.
	 */
	private void refershWeather(final Context context) {

		mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		final String currentCity = mPrefer.getString("currentCity", "");
		final String locateCity = mPrefer.getString("locateCity", "");
		if (currentCity.length() != 0) {
			// 先判断当前城市是否是定位城市
			if (locateCity.length() != 0 && currentCity.equals(locateCity)) {
				LogUtil.w("test", "...widget刷新...当前城市是定位城市...");
				LogUtil.w("test", "...发送后台自动自动定位的广播...");
				// 如果是定位城市，执行自动定位
				Intent mIntent = new Intent();
				mIntent.setAction("action_start_locate");
				context.sendBroadcast(mIntent);
			} else {
				// 如果不是，继续执行刷新当前城市方式
				LogUtil.w("test", "...widget刷新...当前城市不是定位城市");
				// The listener reads Globals.sCurrentCity through selectCurrentCityWeather, so it
				// is set from preferences before the query starts.
				Globals.sCurrentCity = currentCity;
				WeatherQueryUtil wqt = new WeatherQueryUtil(context);
				wqt.updateWeather(Globals.sCurrentCity, new WeatherQueryUtil.OnUpdateWeatherListener() {

					@Override
					public void onUpdateFinished(boolean isSuccess) {
						selectCurrentCityWeather(context);
						WidgetUtil.refreshWidget4x1(context, false);
						WidgetUtil.refreshWidget4x2(context, false);
						WidgetUtil.refreshWidget5x1(context, false);
						WidgetUtil.refreshWidget5x2(context, true);
					}
				});
			}
			// The wait message is shown right away for both paths, before either finishes.
			Toast.makeText(context, R.string.widget_wait, Toast.LENGTH_SHORT).show();
		} else {
			// 此处需要用户选择城市
			Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the current city's row for today, where the day column is "今天". It copies its values
	 * into the Globals widget fields and mirrors them into preferences, then refreshes the
	 * notification and returns the row's update time.
	 */
	private long selectCurrentCityWeather(Context context) {
		DBHelper db = new DBHelper(context);
		Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {
				Globals.sCurrentCity, "今天" }, null);
		long updateTime = 0;
		// Only the first matching row is used if more than one exists.
		if (c.moveToFirst()) {
			Globals.sWidget_lowTemp = c.getString(c.getColumnIndex("lowTemp"));
			Globals.sWidget_highTemp = c.getString(c.getColumnIndex("highTemp"));
			Globals.sWidget_weather = c.getString(c.getColumnIndex("rtweather"));
			Globals.sWidget_weatherSign = c.getString(c.getColumnIndex("weatherSign"));
			Globals.sWidget_curTemp = c.getString(c.getColumnIndex("currentTemp"));
			updateTime = c.getLong(c.getColumnIndex("updateTime"));
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
			editor.putString("widget_highTemp", Globals.sWidget_highTemp);
			editor.putString("widget_weather", Globals.sWidget_weather);
			editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
			editor.putString("widget_curTemp", Globals.sWidget_curTemp);
			editor.commit();
		} else {
			Globals.sWidget_lowTemp = "";
			Globals.sWidget_highTemp = "";
			Globals.sWidget_weather = "";
			Globals.sWidget_weatherSign = "";
			Globals.sWidget_curTemp = "";
			// When no row exists, the fields are blanked and 0 is returned. The caller then
			// treats the data as stale and refreshes.
			updateTime = 0;
			mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
			editor.putString("widget_highTemp", Globals.sWidget_highTemp);
			editor.putString("widget_weather", Globals.sWidget_weather);
			editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
			editor.putString("widget_curTemp", Globals.sWidget_curTemp);
			editor.commit();
		}
		c.close();
		db.close();
		WeatherNotification weatherNotification = new WeatherNotification(context);
		weatherNotification.notifyNotification();
		return updateTime;
	}

	/**
	 * When the first widget of this size is added, it is drawn at once and WidgetUtil's prompt
	 * dialog is shown with the value 3.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetUtil.refreshWidget5x2(context, true);
		WidgetUtil.showPromptDialog(context, 3);
	}

}
