/*
 * Maps weather codes, wind codes, alert codes and air-quality text to drawable ids by building
 * resource names. Names are resolved by reflection on R.drawable or by Resources.getIdentifier,
 * and both give 0 when the image is missing. Screenshots are drawn onto a Bitmap and written as
 * JPEG through saveBitmap. The remaining methods transform bitmaps: scale, rotate, round-crop,
 * choose a decode sample size and blur.
 */
package com.cmcc.nqweather.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.view.ContentScrollView;
import com.cmcc.nqweather.view.RefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 图片工具类：天气、风向、预警、空气质量图标，截图，缩放、旋转、圆形与模糊处理
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** 天气页截图时动画背景以外的底色 */
	private static final int SCREENSHOT_BACKGROUND = 0xff3a8fd4;

	/**
	 * 按名字取 R.drawable 中的图片id，没有时为0
	 */
	public static int getDrawableId(String name) {
		try {
			// Reflection looks up the public static field with that name; a missing name throws,
			// and the method returns 0.
			Field field = R.drawable.class.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			LogUtil.e(TAG, "no drawable " + name);
			return 0;
		}
	}

	/**
	 * 天气标识对应的图片名前缀：1晴 2多云 3阴 4雨 5雾 6雪 7沙尘 8霾，其他按多云
	 */
	private static String weatherName(int sign) {
		// Code 2 has no case of its own and shares the default "cloudy" with unknown codes.
		switch (sign) {
		case 1:
			return "sunny";
		case 3:
			return "overcast";
		case 4:
			return "rainy";
		case 5:
			return "fog";
		case 6:
			return "snow";
		case 7:
			return "sand";
		case 8:
			return "mai";
		default:
			return "cloudy";
		}
	}

	/**
	 * 白天的趋势天气图标，style为0、1、2三种样式
	 */
	public static int getTrendWeatherDayIcon(int style, int sign) {
		// For example, sign 4 with style 1 looks up "rainy_trend1".
		return getDrawableId(weatherName(sign) + "_trend" + style);
	}

	/**
	 * 夜间的趋势天气图标：晴和多云有夜间图，其他天气同白天
	 */
	public static int getTrendWeatherNightIcon(int style, int sign) {
		String name = weatherName(sign);
		// The check uses the mapped name, so unknown codes, which map to cloudy, also get the
		// night image.
		if ("sunny".equals(name) || "cloudy".equals(name)) {
			return getDrawableId(name + "_trend_night" + style);
		}
		return getTrendWeatherDayIcon(style, sign);
	}

	/**
	 * 天气大图标
	 */
	public static int getWeatherIcon(int sign) {
		return getDrawableId("weathericon_" + weatherName(sign));
	}

	/**
	 * 天气背景图
	 */
	public static int getBackground(int sign) {
		// These names differ from weatherName: sunny and overcast use animated backgrounds, and
		// rain is "rain_bg", not "rainy".
		switch (sign) {
		case 1:
			return getDrawableId("sunny_anim_bg");
		case 3:
			return getDrawableId("overcast_anim_bg");
		case 4:
			return getDrawableId("rain_bg");
		case 5:
			return getDrawableId("fog_bg");
		case 6:
			return getDrawableId("snow_bg");
		case 7:
			return getDrawableId("sand_bg");
		case 8:
			return getDrawableId("mai_bg");
		default:
			return getDrawableId("cloudy_bg");
		}
	}

	/**
	 * 风向图标，style为0（已过去）、1（今天）、2（以后）三种样式。windDirection是
	 * WeatherFormartUtil.convertWeather换算的风向代码：0无持续风向 1西 2北 3东 4南 5西北 6西南 7东北 8东南
	 */
	public static int getTrendWindDirectionIcon(int style, String windDirection) {
		String[] names = { "nowind", "western", "north", "east", "south", "northwest", "southwest",
				"northeast", "southeast" };
		int code = 0;
		try {
			// A null or non-numeric value ends up as 0 through the catch. For example, " 5 " trims
			// to 5 and gives "wind_northwest" plus the style.
			code = Integer.parseInt(windDirection.trim());
		} catch (Exception e) {
			code = 0;
		}
		// Codes outside 0–8 fall back to the no-wind image instead of overrunning the array.
		if (code < 0 || code >= names.length) {
			code = 0;
		}
		return getDrawableId("wind_" + names[code] + style);
	}

	/**
	 * 预警图标。alertLevelType 首位是级别（0蓝 1黄 2橙 3红），其后是预警类型。
	 * 大图为 alerticon+级别+类型，小图为 alerticon+类型+级别字母(a~d)+2
	 */
	public static int getWarnIcon(Context context, String alertLevelType, boolean isBig) {
		if (alertLevelType == null || alertLevelType.length() < 2) {
			return 0;
		}
		String name;
		if (isBig) {
			name = "alerticon" + alertLevelType;
		} else {
			// The level digit becomes a letter: '0' gives 'a' and '3' gives 'd'. For "211", the
			// small icon is "alerticon11c2" and the big one is "alerticon211".
			char level = (char) ('a' + (alertLevelType.charAt(0) - '0'));
			name = "alerticon" + alertLevelType.substring(1) + level + "2";
		}
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 空气质量背景：优、良、轻度污染、中度污染、重度污染、严重污染
	 */
	public static int getAqBackground(String airQuality) {
		String[] levels = { "优", "良", "轻度", "中度", "重度", "严重" };
		// Without a match, or with null text, index stays 1 ("优"). The first match wins, so "轻度污染"
		// gives index 3, "air_quality_03".
		int index = 1;
		for (int i = 0; i < levels.length; i++) {
			if (airQuality != null && airQuality.contains(levels[i])) {
				index = i + 1;
				break;
			}
		}
		return getDrawableId("air_quality_0" + index);
	}

	/**
	 * 把图片缩放到给定宽高
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Each axis is scaled independently, so the aspect ratio can change: 200x100 to 100x100
		// scales x by 0.5 and y by 1.0.
		matrix.postScale(((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * 取图片中间的正方形裁成圆形
	 */
	public static Bitmap toRoundedImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The side is the shorter edge, and the crop is centred: a 300x200 image gives side 200,
		// left 50, top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// SRC_IN keeps source pixels only where the white oval was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 读取照片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把图片旋转给定角度
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// With a 90 or 270 degree matrix, createBitmap produces an image with width and height
		// swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按屏幕大小算出解码图片的采样率（旋转90或270度时宽高互换）
	 */
	public static int getInSampleSize(Activity activity, int width, int height, int degree) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = width;
		int h = height;
		// Dimensions are swapped so the image is measured as it will appear after rotation.
		if (degree == 90 || degree == 270) {
			w = height;
			h = width;
		}
		int sample = 1;
		// The rate doubles while both halved sides still cover the screen. A 3000x4000 image on a
		// 1080x1920 screen passes at 2 (1500, 2000) and stops at 4 (750 < 1080), giving 2.
		while (w / (sample * 2) >= dm.widthPixels && h / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 截图保存的目录：有SD卡时为 /sdcard/nqweather/screenshots，否则为应用私有目录
	 */
	private static File getScreenshotDir(Context context) {
		File dir;
		// Uses the external path only while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/nqweather/screenshots/");
		} else {
			dir = new File(context.getApplicationInfo().dataDir, "screenshots");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 拍照时照片的保存文件
	 */
	public static File getCropImageFile(Context context) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather/camera/");
		} else {
			dir = new File(context.getFilesDir(), "camera");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp gives each capture a new file name.
		return new File(dir, "crop" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把图片以给定文件名存到截图目录，返回路径，失败时为null
	 */
	public static String getBitmapPath(String fileName, Bitmap bitmap) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/nqweather/screenshots/");
		} else {
			dir = new File("/data/data/com.cmcc.nqweather/screenshots/");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// An existing file with the same name is overwritten.
		return saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	private static boolean saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Written as JPEG at quality 90. The method returns true once opening and flushing the
			// stream throw no IOException.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Bitmap drawView(View view) {
		// Clamped to at least 1 because createBitmap rejects zero dimensions, which a view that is
		// not yet laid out reports.
		int w = Math.max(view.getWidth(), 1);
		int h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill gives the view's transparent areas a white backdrop in the image.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 截取一个视图，存到截图目录，返回路径，失败时为null
	 */
	public static String takeScreenshot(Activity activity, View view) {
		File file = new File(getScreenshotDir(activity), "cmweather" + System.currentTimeMillis() + ".jpg");
		return saveBitmap(drawView(view), file) ? file.getAbsolutePath() : null;
	}

	/**
	 * 截取天气页：（显示中的）动画背景上画出标题栏和整个滚动内容（实况与详细天气），存到path，
	 * 存好后在主线程运行callback（调用者先弹出“保存截图中...”，callback里关掉）
	 */
	public static void takeScreenshot2(String path, Activity activity, FrameLayout animLayout,
			RefreshScrollView pageView, Runnable callback) {
		View title = pageView.getTitleLayout();
		ContentScrollView scrollView = pageView.getScrollView();
		// Drawing the scroll view's first child, rather than the scroll view, captures its full
		// height, including parts scrolled off screen.
		View content = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : scrollView;
		int w = Math.max(pageView.getWidth(), 1);
		int titleHeight = title.getHeight();
		int h = Math.max(titleHeight + content.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Base colour for whatever the animation layer does not cover or when it is hidden.
		canvas.drawColor(SCREENSHOT_BACKGROUND);
		if (animLayout != null && animLayout.getVisibility() == View.VISIBLE) {// 城市名片显示时动画层已隐藏
			animLayout.draw(canvas);
		}
		title.draw(canvas);
		// Translating by the title height draws the content below the title. restore undoes the
		// shift for later drawing.
		canvas.save();
		canvas.translate(0, titleHeight);
		content.draw(canvas);
		canvas.restore();
		// The save result is ignored, so the callback is posted whether or not the file was
		// written.
		saveBitmap(bitmap, new File(path));
		// The bitmap's pixel memory is released right after saving, since nothing else uses it.
		bitmap.recycle();
		// Posting to the main looper lets the callback touch views even when this runs on a worker
		// thread.
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/**
	 * 截取整个界面存到path，存好后在主线程运行callback
	 */
	public static void takeScreenshotOfAll(Activity activity, String path, Runnable callback) {
		// The decor view is the window's root, so the whole screen content is captured.
		saveBitmap(drawView(activity.getWindow().getDecorView()), new File(path));
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/**
	 * 模糊处理：先缩小再做三遍水平、垂直的盒式模糊，radius为模糊半径
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, float radius) {
		// The radius is truncated to an int with a minimum of 1, and work is done at quarter size.
		// For example, a 1080x1920 image is blurred at 270x480, and radius 20 becomes a box radius
		// of 5.
		int r = Math.max(1, (int) radius);
		int scale = 4;
		int w = Math.max(1, sentBitmap.getWidth() / scale);
		int h = Math.max(1, sentBitmap.getHeight() / scale);
		// Copied to a mutable ARGB_8888 bitmap so setPixels can write into it.
		Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int br = Math.max(1, r / scale);
		// Three box passes per axis approximate a Gaussian blur.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, w, h, br, true);
			boxBlur(pix, w, h, br, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		// Scaled back to the original size with filtering, which smooths the enlarged pixels
		// further.
		return Bitmap.createScaledBitmap(bitmap, sentBitmap.getWidth(), sentBitmap.getHeight(), true);
	}

	/**
	 * 一遍盒式模糊：每个点取前后radius个点的平均值
	 */
	private static void boxBlur(int[] pix, int w, int h, int radius, boolean horizontal) {
		// A horizontal pass walks h rows of w pixels; a vertical pass walks w columns of h pixels.
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// Each line's channels are copied out first, so every average uses the line's unblurred
		// values rather than ones already overwritten.
		int[] a = new int[len];
		int[] rs = new int[len];
		int[] gs = new int[len];
		int[] bs = new int[len];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int p = pix[horizontal ? line * w + i : i * w + line];
				// The unsigned shift keeps alpha in 0–255 instead of sign-extending it.
				a[i] = p >>> 24;
				rs[i] = (p >> 16) & 0xff;
				gs[i] = (p >> 8) & 0xff;
				bs[i] = p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// The window is clamped at the line ends, so edge pixels average fewer samples:
				// radius 2 at i = 0 averages 3 pixels.
				int from = Math.max(0, i - radius);
				int to = Math.min(len - 1, i + radius);
				int sa = 0, sr = 0, sg = 0, sb = 0;
				for (int k = from; k <= to; k++) {
					sa += a[k];
					sr += rs[k];
					sg += gs[k];
					sb += bs[k];
				}
				int n = to - from + 1;
				// Integer division truncates each channel mean before the four channels are packed
				// back into one ARGB int.
				pix[horizontal ? line * w + i : i * w + line] = ((sa / n) << 24) | ((sr / n) << 16)
						| ((sg / n) << 8) | (sb / n);
			}
		}
	}
}
