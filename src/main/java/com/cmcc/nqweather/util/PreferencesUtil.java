/*
 * Wraps one SharedPreferences file opened in private mode and exposes typed getters and setters.
 * Each setter opens its own editor and commits at once, so a later get on any wrapper of the same
 * file sees the value. Wrappers are not cached: every getInstance call builds a new one.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类。默认文件为 "nqweather"，写入后立即提交。
 */
public class PreferencesUtil {

	/** 应用默认的配置文件名 */
	private static final String PREFERENCES_NAME = "nqweather";

	private SharedPreferences mPreferences;

	public PreferencesUtil(Context context) {
		this(context, PREFERENCES_NAME);
	}

	private PreferencesUtil(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 默认配置文件 "nqweather"
	 */
	public static PreferencesUtil getInstance(Context context) {
		return new PreferencesUtil(context);
	}

	/**
	 * 指定名称的配置文件
	 */
	public static PreferencesUtil getInstance(Context context, String name) {
		return new PreferencesUtil(context, name);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() writes before returning, on the caller's thread, and its boolean result is
		// ignored.
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * 未保存过时返回 0
	 */
	public long getLong(String key) {
		// The default is fixed at 0L, so a stored 0 cannot be told apart from a key that was never
		// saved.
		return mPreferences.getLong(key, 0L);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
