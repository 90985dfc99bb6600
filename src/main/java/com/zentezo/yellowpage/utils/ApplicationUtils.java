/*
 * Static helpers for an Android app: they read device identifiers and build fields, hash text to
 * lowercase hex, check array membership, trim a city-name suffix, convert dp to pixels and place a
 * phone call. md5 and sha1 both go through one private digest routine and differ only in how a
 * missing algorithm reaches the caller. The identifier getters either delegate to AOEHelperUtils
 * or query a system service on each call and keep no state.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用与设备信息、摘要、拨号等工具
 */
public class ApplicationUtils {

	/**
	 * 设备唯一标识（保存在本地并在SD卡备份的 device_id）
	 */
	public static String getUUID(Context context) {
		return AOEHelperUtils.getAndSaveDevice_id(context);
	}

	public static String getIMEI(Context context) {
		return AOEHelperUtils.getIMEI(context);
	}

	public static String getIMSI(Context context) {
		// TelephonyManager.getSubscriberId returns null when no subscriber ID is available, and
		// the platform requires the READ_PHONE_STATE permission for it.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/**
	 * WLAN 的 MAC 地址，取不到时为 null
	 */
	public static String getLocalMacAddress(Context context) {
		// Taking the service from the application context keeps the WifiManager from holding on to
		// an Activity context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * MD5 摘要（UTF-8），32 位小写十六进制
	 */
	public static String md5(String text) {
		try {
			// md5 catches a missing algorithm and returns an empty string, while sha1 passes the
			// same exception up to its caller.
			return digest("MD5", text);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * SHA-1 摘要（UTF-8），40 位小写十六进制
	 */
	public static String sha1(String text) throws NoSuchAlgorithmException {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) throws NoSuchAlgorithmException {
		byte[] bytes;
		try {
			// The text is encoded as UTF-8 before hashing, so a non-ASCII string such as a city
			// name gives the same digest on every device. A null text throws NullPointerException
			// here.
			bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this branch is not expected; wrapping it in an
			// unchecked exception spares callers a checked exception they could never act on.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// `b & 0xff` lifts the signed byte into 0–255, so byte -1 prints as "ff" and not as a
			// sign-extended value. %02x pads 0x0a to "0a", so a 16-byte MD5 gives 32 characters
			// and a 20-byte SHA-1 gives 40.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 数组中是否已有该字符串
	 */
	public static boolean compareIsContain(String content, String[] array) {
		// The call is item.equals(content), so a null element in the array throws, while a null
		// content matches nothing. The loop returns at the first match, so duplicates make no
		// difference.
		for (String item : array) {
			if (item.equals(content)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 城市名的显示格式：去掉末尾的"市"，如 "广州市" 显示为 "广州"
	 */
	public static String CityNameFormat(String cityName) {
		// The length > 1 guard leaves a lone "市" as it is instead of returning an empty string. A
		// null name is returned as null.
		if (cityName != null && cityName.length() > 1 && cityName.endsWith("市")) {
			return cityName.substring(0, cityName.length() - 1);
		}
		return cityName;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, and 10dp at 1.5 gives 15.5, so 15 px.
		// Negative dp values are rounded toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 直接拨打电话
	 */
	public static void placeCall(Context context, String phone) {
		// ACTION_CALL starts the call at once, without the dialer step, and the platform allows it
		// only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
