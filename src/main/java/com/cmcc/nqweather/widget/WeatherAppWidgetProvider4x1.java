/*
 * Draws a 4x1 home-screen weather widget from a skin's JSON layout and routes its taps and
 * broadcasts. onUpdate loads the skin map through WidgetUtil, falls back to the "s4" skin when the
 * saved one is missing, parses the "widget4x1" layout into mWidgetViewAry and asks WidgetUtil to
 * refresh. getRemoteView paints clock, date, dial hands, weather and city onto one bitmap and
 * binds layout buttons to pending intents. onReceive handles the refresh and change-city
 * broadcasts that those intents send back to this class. State is shared through Globals static
 * fields and the "nqweather" preferences, with the preferences used when the globals are empty.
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
 * Both fields are per provider instance; mPrefer is reassigned before use in every entry point, so
 * no method relies on another having set it first.
 */
public class WeatherAppWidgetProvider4x1 extends AppWidgetProvider {
    /**
     * Parsed layout entries for the current skin: JSON objects keyed by "type" (image, text, anim,
     * click) with positions, sizes and a "desc" selector. Once set, getRemoteView keeps using it;
     * only onUpdate replaces it.
     */
    private JSONArray mWidgetViewAry;
    private SharedPreferences mPrefer;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base call is kept first so the framework's default update handling runs before the
        // skin is loaded.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        WidgetUtil.initClickData(context);
        // The preference is read only when no skin is held in memory yet; "s4" is the default when
        // none was ever saved.
        if (TextUtils.isEmpty(Globals.sCurrentSkin)) {
            Globals.sCurrentSkin = mPrefer.getString("skin", "s4");
        }

        LinkedHashMap<String, Map<String, String>> resultData = null;
        // getLocalWidget is retried until it returns a non-empty skin map, at most 3 times here
        // (getRemoteView allows 5).
        int mwrongNum = 0;
        while ((resultData == null || resultData.size() <= 0) && mwrongNum < 3) {
            resultData = WidgetUtil.getLocalWidget(context);
            mwrongNum++;
        }

        // When every attempt came back empty, the failure is only logged and the update stops
        // without touching the widget.
        if (resultData == null || resultData.size() <= 0) {
            try {
                throw new Exception("Widget皮肤读取失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }


        // A saved skin that is not a key of the loaded map is replaced by "s4" and written back
        // with a synchronous commit, so the next read of the preference agrees with the global.
        if (!(resultData.containsKey(Globals.sCurrentSkin))) {
            Globals.sCurrentSkin = "s4";
            SharedPreferences.Editor editor = mPrefer.edit();
            editor.putString("skin", Globals.sCurrentSkin);
            editor.commit();
        }
        // The layout must be parsed after the skin check so it matches the skin actually in use.
        mWidgetViewAry = WidgetUtil.parseLayout(context, Globals.sCurrentSkin, "widget4x1");

        WidgetUtil.refreshWidget4x1(context, false);
    }

    /**
     * Builds the widget view. Throws when no skin map loads after 5 tries and returns null when
     * the layout cannot be parsed; otherwise returns either the drawn weather bitmap or the
     * no-city prompt.
     */
    public RemoteViews getRemoteView(Context context) throws Exception {
        mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(Globals.sCurrentSkin)) {
            Globals.sCurrentSkin = mPrefer.getString("skin", "s4");
        }

        LinkedHashMap<String, Map<String, String>> resultData = null;
        int mwrongNum = 0;
        while ((resultData == null || resultData.size() <= 0) && mwrongNum < 5) {
            resultData = WidgetUtil.getLocalWidget(context);
            mwrongNum++;
        }

        if (resultData == null || resultData.size() <= 0) {
            throw new Exception("Widget皮肤读取失败");
        }


        if (!resultData.containsKey(Globals.sCurrentSkin)) {
            Globals.sCurrentSkin = "s4";
            SharedPreferences.Editor editor = mPrefer.edit();
            editor.putString("skin", Globals.sCurrentSkin);
            editor.commit();
        }
        // Drawing uses this snapshot of the skin; the weather-text truncation further down reads
        // Globals.sCurrentSkin directly.
        String currentSkin = Globals.sCurrentSkin;
        if (mWidgetViewAry == null) {
            mWidgetViewAry = WidgetUtil.parseLayout(context, currentSkin, "widget4x1");
        }

        if (mWidgetViewAry == null) {
            return null;
        }

        // The loading and no-city text views are hidden up front; the no-city branch shows its
        // text view again later.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
        remoteViews.setViewVisibility(R.id.tvLoading_widget4x1, View.GONE);
        remoteViews.setViewVisibility(R.id.tvNoCity_widget4x1, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_widget4x1, View.VISIBLE);

        // 海底皮肤
        if (currentSkin.equals("undersea")) {
            Bitmap b = WidgetUtil.getBitmap(context, currentSkin, "bg_widget_4x1_undersea");
            if (b != null) {
                remoteViews.setViewVisibility(R.id.iv_widget4x1_bg, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.iv_widget4x1_bg, b);
            }
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget4x1_bg, View.GONE);
        }
        // Resets all 40 tap targets iv00..iv39 (for example i=2, j=7 gives "iv27_widget4x1") to a
        // broadcast with action "no_action". Later loops rebind only the buttons named in click
        // entries, so unlisted buttons stay inert.
        int i, j;
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 10; j++) {
                int btnResId = context.getResources().getIdentifier("iv" + i + j + "_widget4x1", "id", context.getPackageName());
                remoteViews.setOnClickPendingIntent(btnResId, PendingIntent.getBroadcast(context, 0, new Intent("no_action"), 0));
            }
        }

        // time
        long time = System.currentTimeMillis();
        String formatHour = "HH";
        String formatMinute = "mm";
        String formatedHour = DateUtil.formatTime(time, formatHour);
        String formatedMinute = DateUtil.formatTime(time, formatMinute);

        // A mutable ARGB_8888 copy is required because a Canvas can only draw into a mutable
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_default_bg)
                .copy(Bitmap.Config.ARGB_8888, true);

        // 这里要做适配，widget
        float density = context.getResources().getDisplayMetrics().density;

        // The canvas size depends on screen density, and layout coordinates are used as raw pixels
        // on it: 1.5 gives 450x144, 1.0 gives 300x98, and any other value (2.0, 3.0, or 1.33 under
        // exact float comparison) gives 680x222.
        if (density == 1.5f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 450, 144, true);
        } else if (density == 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 98, true);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, 680, 222, true);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The dial centre stays (0,0) until a "dial" entry is reached; entries are read in array
        // order, so hands listed before the dial rotate around the top-left corner.
        int dialCenterX = 0;
        int dialCenterY = 0;
        // First pass: static images, time text and clock hands. Each entry has its own try, so a
        // missing key throws JSONException and skips only that entry; other runtime exceptions
        // leave the method.
        for (i = 0; i < mWidgetViewAry.length(); i++) {
            JSONObject jsonObj = null;
            try {
                // The Paint is shared by all entries, so alignment is reset to LEFT before each
                // one.
                paint.setTextAlign(Paint.Align.LEFT);
                jsonObj = mWidgetViewAry.getJSONObject(i);

                // A static image is scaled only when both width and height are non-zero; a zero in
                // either keeps the bitmap's own size.
                if (jsonObj.getString("type").equals("image") && jsonObj.has("bg")) {
                    Bitmap bm = WidgetUtil.getBitmap(context, currentSkin, jsonObj.getString("bg"));
                    if (bm != null && jsonObj.getInt("width") != 0 && jsonObj.getInt("height") != 0) {
                        bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
                    }
                    setPaintAttr(paint, jsonObj);
                    if (bm != null)
                    canvas.drawBitmap(bm, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                }

                if (("image").equals(jsonObj.getString("type")) && jsonObj.has("desc")) {
                    if ("pictime".equals(jsonObj.getString("desc"))) {
                        // Digit clock: 09:41 becomes the characters 0,9,-,4,1, and each character
                        // is put through the entry's String.format pattern to name its bitmap.
                        char[] pictime = (formatedHour + "-" + formatedMinute).toCharArray();
                        int x = jsonObj.getInt("x");
                        int y = jsonObj.getInt("y");
                        String format = jsonObj.getString("format");
                        for (j = 0; j < pictime.length; j++) {
                            Bitmap bm = WidgetUtil.getBitmap(context, currentSkin,
                                    String.format(format, pictime[j]));
                            if (jsonObj.getInt("width") != 0 && jsonObj.getInt("height") != 0) {
                                // The separator glyph is scaled to a quarter of the entry width.
                                // With width 40 and x starting at 20, the glyphs land at x 20, 60,
                                // 100, 110 and 150, because x advances by each drawn bitmap's
                                // width.
                                if (String.format(format, pictime[j]).contains("-")) { // 冒号图片的宽度所占比例较小
                                    bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width") / 4, jsonObj.getInt("height"), true);
                                } else {
                                    bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
                                }
                            }
                            setPaintAttr(paint, jsonObj);
                            canvas.drawBitmap(bm, x, y, paint);
                            x += bm.getWidth();
                        }
                    }
                }

                // Text size and colour are set from the entry before setPaintAttr, which only sets
                // shadow and alignment. Color.parseColor needs a value such as "#RRGGBB".
                if (jsonObj.getString("type").equals("text")) {
                    String desc = jsonObj.getString("desc");
                    paint.setTextSize(jsonObj.getInt("textSize"));
                    paint.setColor(Color.parseColor(jsonObj.getString("textColor")));
                    if (desc.equals("hour")) {
                        setPaintAttr(paint, jsonObj);
                        canvas.drawText(formatedHour, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                    } else if (desc.equals("minute")) {
                        setPaintAttr(paint, jsonObj);
                        canvas.drawText(formatedMinute, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                    } else if (desc.equals("date")) {
                        // 时间
                        String df = jsonObj.getString("format");
                        // Slashes in the layout's date format become dots, so "MM/dd" is passed to
                        // DateUtil.formatTime as "MM.dd".
                        df = df.replaceAll("/", ".");
                        String formatedDate = DateUtil.formatTime(time, df);
                        setPaintAttr(paint, jsonObj);
                        canvas.drawText(formatedDate, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                    } else if (desc.equals("week")) {
                        String week = DateUtil.getWeekDay(0);
                        setPaintAttr(paint, jsonObj);
                        canvas.drawText(week, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                    }
                }

                if (jsonObj.has("desc") && ("dial").equals(jsonObj.getString("desc"))) {
                    // Integer halves give the dial centre: x=10, width=100, y=20, height=100 gives
                    // (60, 70).
                    dialCenterX = jsonObj.getInt("x") + jsonObj.getInt("width") / 2;
                    dialCenterY = jsonObj.getInt("y") + jsonObj.getInt("height") / 2;
                }

                Bitmap bm = null;
                // Hand bitmaps are scaled unconditionally, then rotated by WidgetUtil.getDegrees,
                // called with 1 for hour_point and 2 for minute_point.
                if (jsonObj.getString("type").equals("anim")) {
                    String desc = jsonObj.getString("desc");
                    bm = WidgetUtil.getBitmap(context, currentSkin, jsonObj.getString("bg"));
                    bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
                    if (desc.equals("hour_point")) {
                        float degree = WidgetUtil.getDegrees(1, time);
                        bm = WidgetUtil.rotateBitmap(bm, degree);
                        int w = bm.getWidth();
                        int h = bm.getHeight();
                        setPaintAttr(paint, jsonObj);
                        // Subtracting half the rotated bitmap's own width and height centres the
                        // hand on the dial whatever size rotation produces.
                        canvas.drawBitmap(bm, dialCenterX - w / 2, dialCenterY - h / 2, paint);
                    } else if (desc.equals("minute_point")) {
                        float degree = WidgetUtil.getDegrees(2, time);
                        bm = WidgetUtil.rotateBitmap(bm, degree);
                        int w = bm.getWidth();
                        int h = bm.getHeight();
                        setPaintAttr(paint, jsonObj);
                        canvas.drawBitmap(bm, dialCenterX - w / 2, dialCenterY - h / 2, paint);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String currentCity;
        String widget_lowTemp;
        String widget_highTemp;
        String widget_weather;
        String widget_weatherSign;
        String widget_curTemp;
        // The globals are used only when both the show name and the weather text are non-empty.
        // Otherwise all six values come from the preferences that selectCurrentCityWeather and the
        // change-city path write, defaulting to "".
        if (Globals.sCurrentCityShowName != null && Globals.sCurrentCityShowName.length() != 0 && Globals.sWidget_weather != null
                && Globals.sWidget_weather.length() != 0) {
            currentCity = Globals.sCurrentCityShowName;
            widget_lowTemp = Globals.sWidget_lowTemp;
            widget_highTemp = Globals.sWidget_highTemp;
            widget_weather = Globals.sWidget_weather;
            widget_weatherSign = Globals.sWidget_weatherSign;
            widget_curTemp = Globals.sWidget_curTemp;
        } else {
            currentCity = mPrefer.getString("currentCityShowName", "");
            widget_lowTemp = mPrefer.getString("widget_lowTemp", "");
            widget_highTemp = mPrefer.getString("widget_highTemp", "");
            widget_weather = mPrefer.getString("widget_weather", "");
            widget_weatherSign = mPrefer.getString("widget_weatherSign", "");
            widget_curTemp = mPrefer.getString("widget_curTemp", "");
        }

        // A missing current temperature is derived as the integer mean of low and high plus one:
        // 12 and 20 give 17; -3 and 4 give 1/2 = 0, plus 1 = 1. If either value fails to parse, 10
        // is used.
        if (TextUtils.isEmpty(widget_curTemp)) {
            int curTempInt = 10; // 解析失败时的默认值
            try {
                curTempInt = (Integer.parseInt(widget_lowTemp) + Integer.parseInt(widget_highTemp)) / 2 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            widget_curTemp = curTempInt + "";
        }

        // A non-empty city gives the full render; an empty city falls through to the no-city
        // prompt, and the drawn bitmap is discarded.
        if (currentCity.length() != 0) {
            // Weather text and icon are drawn only when a weather sign is known; click bindings
            // and the city name below are applied either way.
            if (widget_weatherSign.length() != 0) {
                for (i = 0; i < mWidgetViewAry.length(); i++) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = mWidgetViewAry.getJSONObject(i);

                        if (jsonObj.getString("type").equals("text")) {

                            if (jsonObj.has("textAlign")) {
                                String textAlign = jsonObj.getString("textAlign");
                                if ("right".equals(textAlign)) {
                                    paint.setTextAlign(Paint.Align.RIGHT);
                                } else if ("center".equals(textAlign)) {
                                    paint.setTextAlign(Paint.Align.CENTER);
                                }
                            }

                            String desc = jsonObj.getString("desc");
                            paint.setTextSize(jsonObj.getInt("textSize"));
                            paint.setColor(Color.parseColor(jsonObj.getString("textColor")));

                            if (desc.equals("temp")) {
                                // Every "l" in the format is replaced by the low value and then
                                // every "h" by the high value: "l~h" with 12 and 20 gives "12~20".
                                String temp = jsonObj.getString("format").replace("l", widget_lowTemp).replace("h", widget_highTemp);
                                setPaintAttr(paint, jsonObj);
                                canvas.drawText(temp, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                            } else if (desc.equals("weather")) {
                                setPaintAttr(paint, jsonObj);

                                // For the business, s4 and undersea skins, weather text longer
                                // than 4 characters is cut to its first 4 characters followed by
                                // "...".
                                if ((Globals.sCurrentSkin.equals("business")
                                        || Globals.sCurrentSkin.equals("s4")
                                        || Globals.sCurrentSkin
                                        .equals("undersea"))
                                        && widget_weather.length() > 4) {
                                    widget_weather = widget_weather.substring(0, 4).concat("...");
                                }

                                canvas.drawText(widget_weather, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                            } else if (desc.equals("curTemp")) {
                                // Every "c" in the format is replaced by the temperature, so "c°"
                                // with 17 draws "17°". Without a format the bare number is drawn.
                                if (jsonObj.has("format")) {
                                    widget_curTemp = jsonObj.getString("format").replace("c", widget_curTemp);
                                }
                                setPaintAttr(paint, jsonObj);
                                canvas.drawText(widget_curTemp, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                            } else if (desc.equals("lable")) {
                                String lableText = jsonObj.getString("text");
                                setPaintAttr(paint, jsonObj);
                                canvas.drawText(lableText, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                            }
                        }

                        if (jsonObj.getString("type").equals("image")) {
                            // Every image entry must have "desc" here; one without it throws
                            // JSONException and is skipped by the catch.
                            String desc = jsonObj.getString("desc");
                            if (desc.equals("weather_image")) {
                                // The icon name is the WidgetUtil.getWeatherImageQZ result for the
                                // weather sign, an underscore, and the skin name, so an s4 render
                                // looks up a name ending in "_s4".
                                String imageName = String.valueOf(WidgetUtil.getWeatherImageQZ(widget_weatherSign)) + "_" + currentSkin;
                                Bitmap bm = WidgetUtil.getBitmap(context, currentSkin, imageName);
                                if (bm != null) {
                                    bm = Bitmap.createScaledBitmap(bm, jsonObj.getInt("width"), jsonObj.getInt("height"), true);
                                    setPaintAttr(paint, jsonObj);
                                    canvas.drawBitmap(bm, jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // All "weather" buttons share this one service PendingIntent for
            // GotoTopActivityService.
            Intent intent = new Intent();
            intent.setClass(context, GotoTopActivityService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            for (i = 0; i < mWidgetViewAry.length(); i++) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = mWidgetViewAry.getJSONObject(i);
                    if (jsonObj.getString("type").equals("click")) {
                        String action = jsonObj.getString("action");
                        if (action.equals("weather")) {
                            // Button lists are "@"-separated suffixes: "00@01" binds
                            // iv00_widget4x1 and iv01_widget4x1.
                            String btnAry[] = jsonObj.getString("btn").split("@");
                            for (j = 0; j < btnAry.length; j++) {
                                int btnResId = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x1", "id", context.getPackageName());
                                remoteViews.setOnClickPendingIntent(btnResId, pendingIntent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
            String calendarPackage, clockPackage;
            // The calendar and clock packages come from the globals when set, otherwise from the
            // preferences. getLaunchIntentForPackage returns null when the package has no
            // launchable activity, and then no PendingIntent is made.
            if (Globals.sCalendarPackage != null && Globals.sCalendarPackage.length() != 0) {
                calendarPackage = Globals.sCalendarPackage;
            } else {
                calendarPackage = mPrefer.getString("calendarPackage", "");
            }
            PendingIntent calendarPendingIntent = null;
            Intent calendarIntent = context.getPackageManager().getLaunchIntentForPackage(calendarPackage);
            if (calendarIntent != null) {
                calendarPendingIntent = PendingIntent.getActivity(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (Globals.sClockPackage != null && Globals.sClockPackage.length() != 0) {
                clockPackage = Globals.sClockPackage;
            } else {
                clockPackage = mPrefer.getString("clockPackage", "");
            }
            PendingIntent clockPendingIntent = null;
            Intent clockIntent = context.getPackageManager().getLaunchIntentForPackage(clockPackage);
            if (clockIntent != null) {
                clockPendingIntent = PendingIntent.getActivity(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The refresh and change-city intents target this class explicitly and differ only by
            // action, which keeps them distinct PendingIntents despite the shared request code 0.
            // onReceive dispatches on these action strings.
            Intent refreshIntent = new Intent();
            refreshIntent.setAction("my_widget_reflash");
            refreshIntent.setClass(context, WeatherAppWidgetProvider4x1.class);
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent changeCityIntent = new Intent();
            changeCityIntent.setAction("my_widget_changecity");
            changeCityIntent.setClass(context, WeatherAppWidgetProvider4x1.class);
            PendingIntent changeCityPendingIntent = PendingIntent.getBroadcast(context, 0, changeCityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // This loop runs after the weather binding loop, so a button named in both gets the
            // later binding. Unknown actions, and clock or calendar with no launch intent, leave a
            // button with whatever it was bound to earlier.
            for (i = 0; i < mWidgetViewAry.length(); i++) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = mWidgetViewAry.getJSONObject(i);
                    if (jsonObj.getString("type").equals("click")) {
                        String action = jsonObj.getString("action");
                        if (action.equals("clock") && clockPendingIntent != null) {
                            String btnAry[] = jsonObj.getString("btn").split("@");
                            for (j = 0; j < btnAry.length; j++) {
                                int btnResId = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x1", "id", context.getPackageName());
                                remoteViews.setOnClickPendingIntent(btnResId, clockPendingIntent);
                            }
                        } else if (action.equals("calendar") && calendarPendingIntent != null) {
                            String btnAry[] = jsonObj.getString("btn").split("@");
                            for (j = 0; j < btnAry.length; j++) {
                                int btnResId = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x1", "id", context.getPackageName());
                                remoteViews.setOnClickPendingIntent(btnResId, calendarPendingIntent);
                            }
                        } else if (action.equals("refresh") && refreshPendingIntent != null) {
                            String btnAry[] = jsonObj.getString("btn").split("@");
                            for (j = 0; j < btnAry.length; j++) {
                                int btnResId = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x1", "id", context.getPackageName());
                                remoteViews.setOnClickPendingIntent(btnResId, refreshPendingIntent);
                            }
                        } else if (action.equals("changecity") && changeCityPendingIntent != null) {
                            String btnAry[] = jsonObj.getString("btn").split("@");
                            for (j = 0; j < btnAry.length; j++) {
                                int btnResId = context.getResources().getIdentifier("iv" + btnAry[j] + "_widget4x1", "id", context.getPackageName());
                                remoteViews.setOnClickPendingIntent(btnResId, changeCityPendingIntent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The city name is drawn last, on top of everything else, after passing through
            // StringUtil.FormatCityName and then StringUtil.FormatTitleCityName.
            for (i = 0; i < mWidgetViewAry.length(); i++) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = mWidgetViewAry.getJSONObject(i);
                    if (jsonObj.getString("type").equals("text")) {
                        String desc = jsonObj.getString("desc");
                        paint.setTextSize(jsonObj.getInt("textSize"));
                        paint.setColor(Color.parseColor(jsonObj.getString("textColor")));
                        if (desc.equals("city")) {
                            setPaintAttr(paint, jsonObj);
                            canvas.drawText(StringUtil.FormatTitleCityName(StringUtil.FormatCityName(currentCity)),
                                    jsonObj.getInt("x"), jsonObj.getInt("y"), paint);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } else {
            // No-city prompt: the bitmap view is hidden, and tapping the text opens Main2Activity
            // while Globals.sInApp is set, otherwise SplashActivity.
            remoteViews.setViewVisibility(R.id.iv_widget4x1, View.GONE);
            remoteViews.setViewVisibility(R.id.tvNoCity_widget4x1, View.VISIBLE);

            Intent intent;
            if (Globals.sInApp) {
                intent = new Intent(context, Main2Activity.class);
            } else {
                intent = new Intent(context, SplashActivity.class);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tvNoCity_widget4x1, pendingIntent);
            return remoteViews;
        }

        // The bitmap is attached only on the full-render path.
        remoteViews.setImageViewBitmap(R.id.iv_widget4x1, bitmap);
        return remoteViews;
    }

    /**
     * Applies per-entry shadow and alignment to the shared Paint. "shadow" is
     * "radius,dx,dy,color", so "2,1,1,#80000000" gives radius 2 and offset (1,1). A malformed
     * value, or no shadow key, clears the shadow so it does not carry over from the previous
     * entry.
     */
    private void setPaintAttr(Paint paint, JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("shadow")) {
            try {
                String[] shadow = jsonObj.getString("shadow").split(",");
                paint.setShadowLayer(Float.valueOf(shadow[0].trim()), Float.valueOf(shadow[1].trim()), Float.valueOf(shadow[2].trim()),
                        Color.parseColor(shadow[3].trim()));
            } catch (Exception e) {
                e.printStackTrace();
                paint.setShadowLayer(0, 0, 0, 0);
            }
        } else {
            paint.setShadowLayer(0, 0, 0, 0);
        }

        // Alignment is reset to LEFT first; any textAlign other than "right" or "center" leaves it
        // LEFT.
        paint.setTextAlign(Paint.Align.LEFT);
        if (jsonObj.has("textAlign")) {
            String textAlign = jsonObj.getString("textAlign");
            if ("right".equals(textAlign)) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else if ("center".equals(textAlign)) {
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, so an update broadcast
        // reaches onUpdate there and then refreshWidget4x1 again in the last branch below.
        super.onReceive(context, intent);
        if ("my_widget_reflash".equals(intent.getAction())) {
            refershWeather(context);
        } else if ("my_widget_changecity".equals(intent.getAction())) {
            // Change city needs a current city in the preferences; otherwise only a toast is
            // shown.
            mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
            String currentCity = mPrefer.getString("currentCity", "");
            if (currentCity.length() == 0) {
                Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
            } else {
                DBHelper db = new DBHelper(context);
                ArrayList<RegionObject> array = new ArrayList<>();
                Cursor c = db.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
                // Any row count other than one is handled here, including zero. With zero rows
                // nothing matches, so toRegion keeps the current name and RegionObject's default
                // showName.
                if (c.getCount() != 1) {
                    mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
                    // Empty globals are filled from the preferences first, because the cycling
                    // below compares against them.
                    if (TextUtils.isEmpty(Globals.sCurrentCity)) {
                        Globals.sCurrentCity = mPrefer.getString("currentCity", "");
                    }
                    if (TextUtils.isEmpty(Globals.sCurrentCityShowName)) {
                        Globals.sCurrentCityShowName = mPrefer.getString("currentCityShowName", "");
                    }
                    if (TextUtils.isEmpty(Globals.sLocateCity)) {
                        Globals.sLocateCity = mPrefer.getString("locateCity", "");
                    }
                    while (c.moveToNext()) {
                        String city = c.getString(c.getColumnIndex("regionName"));
                        RegionObject region = new RegionObject();
                        region.name = city;
                        region.showName = c.getString(c.getColumnIndex("showName"));
                        // The located city is moved to the front of the list; other cities keep
                        // query order.
                        if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(city)) {
                            array.add(0, region);
                        } else {
                            array.add(region);
                        }
                    }
                    c.close();
                    db.close();

                    RegionObject toRegion = new RegionObject();
                    toRegion.name = Globals.sCurrentCity;
                    // Picks the city after the current one, wrapping at the end: with [A, B, C], B
                    // goes to C and C goes to A. A current city not in the list leaves toRegion
                    // unchanged.
                    for (int i = 0; i < array.size(); i++) {
                        if (array.get(i).name.equals(Globals.sCurrentCity)) {
                            if (i < array.size() - 1) {
                                toRegion = array.get(i + 1);
                            } else {
                                toRegion = array.get(0);
                            }
                            break;
                        }
                    }

                    // The new city goes to both globals and preferences, so getRemoteView sees it
                    // through either source.
                    Globals.sCurrentCity = toRegion.name;
                    Globals.sCurrentCityShowName = toRegion.showName;
                    mPrefer.edit().putString("currentCity", toRegion.name).putString("currentCityShowName", toRegion.showName).commit();

                    // 根据刷新频率决定是否重新获取天气
                    long updateTime = selectCurrentCityWeather(context);
                    long updateDiffTime = mPrefer.getLong("update_frequency_value", 7200000L);
                    if (System.currentTimeMillis() - updateTime > updateDiffTime) {
                        refershWeather(context);
                    } else {
                        //更新widget
                        WidgetUtil.refreshWidget4x1(context, false);
                        WidgetUtil.refreshWidget4x2(context, false);
                        WidgetUtil.refreshWidget5x1(context, false);
                        WidgetUtil.refreshWidget5x2(context, false);
                    }

                    WeatherNotification notification = new WeatherNotification(context);
                    notification.notifyNotification();
                } else {
                    c.close();
                    db.close();
                    // Exactly one selected city means there is nothing to switch to.
                    Toast.makeText(context, R.string.only_one_city, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            WidgetUtil.refreshWidget4x1(context, false);
        }
    }

    /**
     * Reads the city from the preferences, not the globals. When it is the located city, it
     * broadcasts "action_start_locate" instead of querying; otherwise it asks WeatherQueryUtil for
     * an update.
     */
    private void refershWeather(Context context) {
        mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        String currentCity = mPrefer.getString("currentCity", "");
        String locateCity = mPrefer.getString("locateCity", "");
        if (currentCity.length() == 0) {
            Toast.makeText(context, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
        } else {
            if (locateCity.length() != 0 && currentCity.equals(locateCity)) {
                LogUtil.w("test", "...widget刷新...当前城市是定位城市...");
                LogUtil.w("test", "...发送后台自动自动定位的广播...");
                Intent mIntent = new Intent();
                mIntent.setAction("action_start_locate");
                context.sendBroadcast(mIntent);
            } else {
                LogUtil.w("test", "...widget刷新...当前城市不是定位城市");
                Globals.sCurrentCity = currentCity;
                WeatherQueryUtil wqt = new WeatherQueryUtil(context);
                wqt.updateWeather(Globals.sCurrentCity, new WeatherQueryUtil.OnUpdateWeatherListener() {

                    @Override
                    public void onUpdateFinished(boolean isSuccess) {
                        // Runs whether or not the update succeeded: it reloads today's row into
                        // globals and preferences, then redraws all four widget sizes.
                        selectCurrentCityWeather(context);
                        WidgetUtil.refreshWidget4x1(context, false);
                        WidgetUtil.refreshWidget4x2(context, false);
                        WidgetUtil.refreshWidget5x1(context, false);
                        WidgetUtil.refreshWidget5x2(context, false);
                    }
                });
            }

            // The wait toast appears as soon as the request starts, before the callback has run.
            Toast.makeText(context, R.string.widget_wait, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads today's row ("今天") for Globals.sCurrentCity into the globals and the prefs, then
     * updates the notification. With no row, all values become "" and 0 is returned, so the
     * change-city path treats the data as stale and fetches.
     */
    private long selectCurrentCityWeather(Context context) {
        // Only the first matching row, for the current city and day "今天", is read.
        DBHelper db = new DBHelper(context);
        Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[]{
                Globals.sCurrentCity, "今天"}, null);
        long updateTime;
        if (c.moveToFirst()) {
            Globals.sWidget_lowTemp = c.getString(c.getColumnIndex("lowTemp"));
            Globals.sWidget_highTemp = c.getString(c.getColumnIndex("highTemp"));
            Globals.sWidget_weather = c.getString(c.getColumnIndex("rtweather"));
            Globals.sWidget_weatherSign = c.getString(c.getColumnIndex("weatherSign"));
            Globals.sWidget_curTemp = c.getString(c.getColumnIndex("currentTemp"));
            updateTime = c.getLong(c.getColumnIndex("updateTime"));

            mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefer.edit();
            // The preference keys written here are the ones getRemoteView falls back to when the
            // globals are empty.
            editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
            editor.putString("widget_highTemp", Globals.sWidget_highTemp);
            editor.putString("widget_weather", Globals.sWidget_weather);
            editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
            editor.putString("widget_curTemp", Globals.sWidget_curTemp);
            editor.commit();
        } else {
            // Clearing the values, rather than keeping the previous city's weather, means the
            // widget stops showing the old weather for the newly selected city.
            Globals.sWidget_lowTemp = "";
            Globals.sWidget_highTemp = "";
            Globals.sWidget_weather = "";
            Globals.sWidget_weatherSign = "";
            Globals.sWidget_curTemp = "";

            updateTime = 0L;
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

        // The notification is refreshed after the globals change, so it matches what the widget
        // will draw.
        WeatherNotification notification = new WeatherNotification(context);
        notification.notifyNotification();

        return updateTime;
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget of this provider is placed: it redraws with the flag set to
        // true and then calls WidgetUtil.showPromptDialog with 0.
        super.onEnabled(context);

        // 刷新Widget
        WidgetUtil.refreshWidget4x1(context, true);

        // 弹出Dialog
        WidgetUtil.showPromptDialog(context, 0);
    }

}
