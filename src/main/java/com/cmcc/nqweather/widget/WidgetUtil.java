/*
 * Static helpers for the app's home-screen widgets: they unpack, list and delete widget skins kept
 * under the cache directory, and load a skin's density-specific JSON layout and PNG images.
 * getLocalWidgetDir is the root that every skin path is built on, so each file lookup goes through
 * it. The refresh methods rebuild one widget size's RemoteViews on a background thread and push
 * them to every placed instance. showPromptDialog shows a one-time overlay prompt, tracked through
 * flags in the "nqweather" preferences, and keeps its view, window manager and layout params in
 * static fields that later calls reuse. initClickData records which calendar and clock apps the
 * widget can launch.
 */
package com.cmcc.nqweather.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.WidgetPromptActivity;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

public class WidgetUtil {
	protected static final String TAG = "WidgetUtil";

	/**
	 * Returns every installed package whose name is longer than 11 characters, contains appname
	 * and does not contain "widget". An empty list means no match, and initClickData relies on
	 * that for its clock fallback.
	 */
	public static ArrayList<PackageInfo> listPackages(PackageManager pm, String appname) {
		ArrayList<PackageInfo> packageAry = new ArrayList<PackageInfo>();
		List<PackageInfo> apps = pm.getInstalledPackages(0);

		for (int i = 0; i < apps.size(); i++) {
			PackageInfo pi = apps.get(i);
			if ((pi.packageName.length() > 11)
					&& (pi.packageName.indexOf(appname) != -1)
					&& (pi.packageName.indexOf("widget") == -1)) {
				packageAry.add(apps.get(i));
			}
		}
		return packageAry;
	}

	/**
	 * The prompt view, window manager and layout params are shared by all calls. They are created
	 * once from the first caller's context and reused afterwards.
	 */
	private static View view = null;
	private static WindowManager winManager;
	private static WindowManager.LayoutParams params;

	@SuppressLint("NewApi")
	public static void showPromptDialog(final Context context, final int index) {
		final SharedPreferences mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		boolean isNotPrompt = mPrefer.getBoolean("widget_not_alert_prompt_dialog", false);
		boolean isShowPrompt = true;
		switch (index) {
			case 0:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_4x1_dialog", true);
				break;
			case 1:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_4x2_dialog", true);
				break;
			case 2:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_5x1_dialog", true);
				break;
			case 3:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_5x2_dialog", true);
				break;
		}
		LogUtil.e(TAG, "showPromptDialog()--> index=" + index + "; isNotPrompt=" + isNotPrompt + "; isShowPrompt=" + isShowPrompt);
		if (!isNotPrompt && isShowPrompt) {
			if(winManager == null) {
				winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
			if(params == null) {
				params = new WindowManager.LayoutParams();
				// TYPE_SYSTEM_ALERT draws above other apps. FLAG_NOT_FOCUSABLE with
				// FLAG_NOT_TOUCH_MODAL lets touches outside the small centred box reach whatever
				// is underneath.
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				params.format = PixelFormat.RGBA_8888;
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
			}
			if(view == null){
				view = View.inflate(context, R.layout.widget_prompt_dialog_layout, null);
			} else {
				// addView throws if the view is already attached, so the shared static view is
				// detached before it is shown again. isAttachedToWindow needs API 19, so older
				// releases check for a parent instead.
				if(Build.VERSION.SDK_INT >= 19 ? view.isAttachedToWindow() : view.getParent() != null) {
					winManager.removeView(view);
				}
			}
			// The listeners are set again on every call because the shared view is reused and must
			// capture this call's index and preferences.
			view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirm sets only this size's flag to false, so the other widget sizes can
					// still show their own prompt once.
					SharedPreferences.Editor editor = mPrefer.edit();
					switch(index){
						case 0:
							editor.putBoolean("widget_alert_widget_4x1_dialog", false);
							break;
						case 1:
							editor.putBoolean("widget_alert_widget_4x2_dialog", false);
							break;
						case 2:
							editor.putBoolean("widget_alert_widget_5x1_dialog", false);
							break;
						case 3:
							editor.putBoolean("widget_alert_widget_5x2_dialog", false);
							break;
					}
					editor.commit();
					winManager.removeView(view);
				}
			});
			view.findViewById(R.id.not_notify_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This sets the global opt-out that both prompt paths check first, which
					// suppresses the prompt for all sizes.
					SharedPreferences.Editor editor = mPrefer.edit();
					editor.putBoolean("widget_not_alert_prompt_dialog", true);
					editor.commit();
					winManager.removeView(view);
				}
			});
			winManager.addView(view, params);
		}
	}

	/**
	 * Applies the same preference checks as showPromptDialog, but shows the prompt as an activity
	 * that receives the size through the "widgetIndex" extra. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the context may not be an activity.
	 */
	private static void startPromptActivity(Context context, int index) {
		SharedPreferences mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		boolean isNotPrompt = mPrefer.getBoolean("widget_not_alert_prompt_dialog", false);
		boolean isShowPrompt = true;
		switch (index) {
			case 0:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_4x1_dialog", true);
				break;
			case 1:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_4x2_dialog", true);
				break;
			case 2:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_5x1_dialog", true);
				break;
			case 3:
				isShowPrompt = mPrefer.getBoolean("widget_alert_widget_5x2_dialog", true);
				break;
		}
		LogUtil.e(TAG, "startPromptActivity()--> index=" + index + "; isNotPrompt=" + isNotPrompt + "; isShowPrompt=" + isShowPrompt);
		if (!isNotPrompt && isShowPrompt) {
			Intent intent = new Intent(context, WidgetPromptActivity.class);
			intent.putExtra("widgetIndex", index);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The four refresh methods follow one pattern. No thread starts unless at least one instance
	 * of this size is placed. showDialog is not read.
	 */
	public static void refreshWidget4x1(final Context context, boolean showDialog) {
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		final int[] widgetIds_4x1 = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetProvider4x1.class));

		if (widgetIds_4x1.length > 0) {
			new Thread() {
				@Override
				public void run() {
					WeatherAppWidgetProvider4x1 weatherAppWidgetProvider4x1 = new WeatherAppWidgetProvider4x1();
					try {
						// One RemoteViews is built and sent to every instance id. A null result
						// updates nothing, and any exception is printed and dropped.
						RemoteViews views = weatherAppWidgetProvider4x1.getRemoteView(context);
						if (views != null) {
							for (int i = 0; i < widgetIds_4x1.length; i++) {
								int appWidgetId = widgetIds_4x1[i];
								widgetManager.updateAppWidget(appWidgetId, views);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	public static void refreshWidget4x2(final Context context, boolean showDialog) {
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		final int[] widgetIds_4x2 = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetProvider4x2.class));

		if (widgetIds_4x2.length > 0) {
			new Thread() {
				@Override
				public void run() {
					WeatherAppWidgetProvider4x2 weatherAppWidgetProvider4x2 = new WeatherAppWidgetProvider4x2();
					try {
						RemoteViews views = weatherAppWidgetProvider4x2.getRemoteView(context);
						if (views != null) {
							for (int i = 0; i < widgetIds_4x2.length; i++) {
								int appWidgetId = widgetIds_4x2[i];
								widgetManager.updateAppWidget(appWidgetId, views);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	public static void refreshWidget5x1(final Context context, boolean showDialog) {
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		final int[] widgetIds_5x1 = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetProvider5x1.class));

		if (widgetIds_5x1.length > 0) {
			new Thread() {
				@Override
				public void run() {
					WeatherAppWidgetProvider5x1 weatherAppWidgetProvider5x1 = new WeatherAppWidgetProvider5x1();
					try {
						RemoteViews views = weatherAppWidgetProvider5x1.getRemoteView(context);
						if (views != null) {
							for (int i = 0; i < widgetIds_5x1.length; i++) {
								int appWidgetId = widgetIds_5x1[i];
								widgetManager.updateAppWidget(appWidgetId, views);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	public static void refreshWidget5x2(final Context context, boolean showDialog) {
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		final int[] widgetIds_5x2 = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetProvider5x2.class));

		if (widgetIds_5x2.length > 0) {
			new Thread() {
				@Override
				public void run() {
					WeatherAppWidgetProvider5x2 weatherAppWidgetProvider5x2 = new WeatherAppWidgetProvider5x2();
					try {
						RemoteViews views = weatherAppWidgetProvider5x2.getRemoteView(context);
						if (views != null) {
							for (int i = 0; i < widgetIds_5x2.length; i++) {
								int appWidgetId = widgetIds_5x2[i];
								widgetManager.updateAppWidget(appWidgetId, views);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Reads <widget dir>/<skin>/<layout>-<density> and parses it as a JSON array, or returns null
	 * if reading or parsing fails. The density must match exactly: 1.0 gives mdpi, 1.5 hdpi, 2.0
	 * xhdpi, and 3.0 or more gives xxhdpi.
	 */
	public static JSONArray parseLayout(Context context, String skin, String layout) {
		JSONArray jsonAry = null;
		float scale = context.getResources().getDisplayMetrics().density;
		File file = null;
		try {
			if (scale == 1.0F) {
				file = new File(getLocalWidgetDir(context) + "/" + skin, layout + "-mdpi");
			} else if (scale == 1.5F) {
				file = new File(getLocalWidgetDir(context) + "/" + skin, layout + "-hdpi");
			} else if (scale == 2.0F) {
				file = new File(getLocalWidgetDir(context) + "/" + skin, layout + "-xhdpi");
			} else if (scale >= 3.0F) {
				file = new File(getLocalWidgetDir(context) + "/" + skin, layout + "-xxhdpi");
			}
			// Fall back to the xhdpi layout when no density-specific file exists
			if (file == null || !file.exists()) {
				file = new File(getLocalWidgetDir(context) + "/" + skin, layout + "-xhdpi");
			}
			String jsonLayout = StringUtil.readTextFile(new FileInputStream(file));
			jsonAry = new JSONArray(jsonLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonAry;
	}

	/**
	 * Maps a numeric weather code to an image name prefix, where code n and code 100 + n give the
	 * same prefix. For example, "4" and "104" both give "rainy". Unlisted numbers give "sunny",
	 * and a non-numeric string makes parseInt throw NumberFormatException.
	 */
	public static String getWeatherImageQZ(String weatherSign) {
		String imageQZ = "sunny";
		switch (Integer.parseInt(weatherSign)) {
			case 1:
			case 101:
				imageQZ = "sunny";
				break;
			case 2:
			case 102:
				imageQZ = "cloudy";
				break;
			case 3:
			case 103:
				imageQZ = "overcast";
				break;
			case 4:
			case 104:
				imageQZ = "rainy";
				break;
			case 5:
			case 105:
				imageQZ = "fog";
				break;
			case 6:
			case 106:
				imageQZ = "snow";
				break;
			case 7:
			case 107:
				imageQZ = "sand";
				break;
			case 8:
			case 108:
				imageQZ = "mai";
				break;
		}
		return imageQZ;
	}

	/**
	 * createBitmap with a matrix returns a new bitmap sized to the rotated bounds, so a 90 degree
	 * turn swaps width and height. Passing true filters the result for smoother edges.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Gives the clock-hand angle in degrees for the time mili, using the default time zone. Type 1
	 * is the hour hand, 2 the minute hand and 3 the second hand; any other type returns 0. At
	 * 3:30:15 the results are 3*30 + 30*0.5 = 105, then 30*6 = 180, then 15*6 = 90.
	 */
	public static float getDegrees(int type, long mili) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(mili));
		// HOUR is the 12-hour field (0 to 11), so 15:00 and 3:00 give the same hour-hand angle.
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		if (type == 1)
			return (float) (hour * 30 + (minute * 0.5));
		if (type == 2)
			return minute * 6;
		if (type == 3)
			return second * 6;
		return 0;
	}

	/**
	 * Decodes <widget dir>/<skin>/drawable/<name>.png. It returns null if the file is missing or
	 * cannot be decoded, and the stream is closed on every path.
	 */
	public static Bitmap getBitmap(Context cxt, String skin, String name) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			File file = new File(getLocalWidgetDir(cxt) + "/" + skin + "/drawable", name + ".png");
			is = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Removes any existing s4 and undersea entries, then unpacks the bundled widget/s4.zip and
	 * widget/undersea.zip assets into the widget directory. An IOException is printed, and if the
	 * first archive fails the second is not tried.
	 */
	public static void initDefaultSkin(Context context) {
		File widgetDir = getLocalWidgetDir(context);
		File s4Skin = new File(widgetDir, "s4");
		File undersea = new File(widgetDir, "undersea");
		if(s4Skin.exists()){
			s4Skin.delete();
		}
		if(undersea.exists()){
			undersea.delete();
		}
		try {
			ZipUtil.unCompress(context, context.getAssets().open("widget/s4.zip"), widgetDir);
			ZipUtil.unCompress(context, context.getAssets().open("widget/undersea.zip"), widgetDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one entry per skin folder from its "config" properties file, keyed by the config's
	 * "name". Folders are sorted by last-modified time first so the insertion order runs oldest to
	 * newest. A folder whose config cannot be read is skipped. If two configs share a name, the
	 * later map replaces the earlier one but keeps the key's first position.
	 */
	public static LinkedHashMap<String, Map<String, String>> getLocalWidget(Context context) {
		InputStream is = null;
		LinkedHashMap<String, Map<String, String>> resultData = null;
		File widgetDir = getLocalWidgetDir(context);
		if (widgetDir.exists()) {
			resultData = new LinkedHashMap<String, Map<String, String>>();
			File[] widgetsDir = widgetDir.listFiles();
			Arrays.sort(widgetsDir, new MyComparator());
			for (int i = 0; i < widgetsDir.length; i++) {
				try {
					File widgetConfig = new File(widgetsDir[i], "config");
					is = new FileInputStream(widgetConfig);
					Properties prop = new Properties();
					prop.load(is);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", prop.getProperty("name"));
					map.put("versionName", prop.getProperty("versionName"));
					map.put("versionCode", prop.getProperty("versionCode"));
					map.put("showName", prop.getProperty("showName"));
					// The icon path is built rather than checked, so the file it names may not
					// exist.
					map.put("iconUrl", widgetDir.getAbsolutePath() + "/"
							+ widgetsDir[i].getName()
							+ "/drawable/icon_"
							+ prop.getProperty("name") + ".jpg");
					resultData.put(prop.getProperty("name"), map);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return resultData;
	}
	
	
	/**
	 * Orders files by ascending last-modified time. It never returns 0, so files with equal times
	 * keep no defined order.
	 */
	private static class MyComparator implements Comparator<File>{
		@Override
		public int compare(File lhs, File rhs) {
			return lhs.lastModified() < rhs.lastModified() ? -1 : 1;
		}
		
	}

	/**
	 * Deletes the drawable files first, then every entry directly in the skin folder, then the
	 * drawable and skin folders. File.delete removes only empty directories, which is why the
	 * contents go first. A missing skin folder is a no-op.
	 */
	public static void deleteLocalWidget(Context context, String skinName) {
		File skinDir = new File(getLocalWidgetDir(context), skinName);
		if (skinDir.exists()) {
			File imgDir = new File(skinDir, "drawable");
			File[] files = imgDir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			File[] configFiles = skinDir.listFiles();
			for (int i = 0; i < configFiles.length; i++) {
				configFiles[i].delete();
			}
			imgDir.delete();
			skinDir.delete();
		}
	}

	/**
	 * Returns <cache dir>/widget and creates it when absent. Because the folder lives in the
	 * cache, the system may clear it, which is one case initDefaultSkin handles by unpacking skins
	 * again.
	 */
	public static File getLocalWidgetDir(Context context) {
		File widgetDir = new File(context.getCacheDir() + "/widget/");
		if (!widgetDir.exists()) {
			widgetDir.mkdirs();
		}
		return widgetDir;
	}

	/**
	 * For each of calendar and clock, the first matching package that has a launch intent is
	 * stored in Globals and in the "nqweather" preferences. If none qualifies, the earlier stored
	 * value is left unchanged.
	 */
	public static void initClickData(Context context) {
		PackageManager pm = context.getPackageManager();
		SharedPreferences mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		ArrayList<PackageInfo> mPackageList = WidgetUtil.listPackages(pm, "calendar");
		for (int i = 0; i < mPackageList.size(); i++) {
			Intent calendarIntent = pm.getLaunchIntentForPackage(mPackageList.get(i).packageName);
			if (calendarIntent == null) {
				
			} else {
				Globals.sCalendarPackage = mPackageList.get(i).packageName;
				SharedPreferences.Editor editor = mPrefer.edit();
				editor.putString("calendarPackage", Globals.sCalendarPackage);
				editor.commit();
				break;
			}
		}

		mPackageList = WidgetUtil.listPackages(pm, "clock");
		// When no package name contains "clock", the search falls back to one fixed package-name
		// fragment.
		if (mPackageList.size() == 0)
			mPackageList = WidgetUtil.listPackages(pm, "com.yulong.android.xtime");
		for (int i = 0; i < mPackageList.size(); i++) {
			Intent clockIntent = pm.getLaunchIntentForPackage(mPackageList.get(i).packageName);
			if (clockIntent == null) {
				
			} else {
				Globals.sClockPackage = mPackageList.get(i).packageName;
				SharedPreferences.Editor editor = mPrefer.edit();
				editor.putString("clockPackage", Globals.sClockPackage);
				editor.commit();
				break;
			}
		}
	}
	
	/**
	 * Checks each of the five listed skins that has a config. Any skin whose config has a
	 * versionCode other than "4" is deleted. A config without a versionCode key, or one that fails
	 * to load, leaves the skin in place.
	 */
	public static void deleteOldWidget(Context context){
		String[] skinArry = {"s4", "business", "fashion", "simple", "note2"};
		List<String> skinList = Arrays.asList(skinArry);
		for(String skinName : skinList){
			File file = new File(getLocalWidgetDir(context), skinName + "/config");
			if(file.exists()){
				Properties prop = new Properties();
				FileInputStream is = null;
				try {
					is = new FileInputStream(file);
					prop.load(is);
					if(prop.containsKey("versionCode")){
						if(!"4".equals(prop.getProperty("versionCode"))){
							deleteLocalWidget(context, skinName);
							LogUtil.e(TAG, "删除旧版本的已存在Widget皮肤:" + skinName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
	}

}
