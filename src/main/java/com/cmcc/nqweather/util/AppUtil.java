package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 应用与设备信息工具类。
 */
public class AppUtil {

	/**
	 * 版本号 (versionCode)，取不到时为 0
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 版本名 (versionName)，取不到时为 ""
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 清单中 application 的 meta-data 值（例如渠道 UMENG_CHANNEL），没有时为 ""
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备 IMEI，系统不给时为 null
	 */
	public static String getIMEI(Context context) {
		return getTelephonyManager(context).getDeviceId();
	}

	/**
	 * 设备唯一标识 ud：IMEI，系统不给 IMEI 时用 ANDROID_ID
	 */
	public static String getud(Context context) {
		String ud = getIMEI(context);
		if (TextUtils.isEmpty(ud)) {
			ud = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return ud;
	}

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 dp（四舍五入）
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int deviceWidthPX(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int deviceHeightPX(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
