/*
 * Stores string values per third-party platform, using the platform string as the name of its own
 * private preferences file.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 第三方sharepreference help类
 * 
 * 
 */
public class ThirdPartyUtils {
    public static void save(Context context, String platform, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(platform, Context.MODE_PRIVATE);
        preferences.edit().putString(name, value).commit();
    }

    /**
     * Returns an empty string when the name was never saved or the file was cleared.
     */
    public static String get(Context context, String platform, String name) {
        return context.getSharedPreferences(platform, Context.MODE_PRIVATE).getString(name, "");
    }

    /**
     * Removes every entry for that platform; other platforms' files are left untouched.
     */
    public static void clear(Context context, String platform) {
        SharedPreferences sp = context.getSharedPreferences(platform, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
}
