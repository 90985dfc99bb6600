/*
 * Keeps a single RecommentAcitvityModel in the "nqweather" preferences under "RecommentActivity".
 * Saving serializes it with Gson and passes the JSON through TripleDESUtil.encode. Reading runs
 * TripleDESUtil.decode before Gson parses it. Clearing writes an empty string, which reading
 * treats as nothing stored.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcc.nqweather.model.RecommentAcitvityModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class RecommActivityStoreHelper {
	final static String tag = RecommActivityStoreHelper.class.getSimpleName();
	
	/**
	 * 把推荐活动保存到到本地
	 * @param model
	 * @param context
	 */
	public static void saveRecommentModel(RecommentAcitvityModel model, Context context) {
		LogUtil.i(tag, "保存推荐活动信息");
		try {
			SharedPreferences  mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			// If serializing or encoding throws, the error is only logged and the previously
			// stored value stays in place.
			editor.putString("RecommentActivity",TripleDESUtil.encode(new Gson().toJson(model)) );
			editor.commit();
		} catch (Exception e) {
 			e.printStackTrace();
		}
	}

	/**
	 * 获取本地保存的用户推荐活动的信息
	 * @param context
	 * @return
	 */
	public static RecommentAcitvityModel getRcommAcitvityModel(Context context) {
		LogUtil.i(tag, "获取本地推荐活动信息");
		try {
			SharedPreferences mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			String model = mPrefer.getString("RecommentActivity", "");
			Gson gson = new Gson();
			// Returns null when nothing is stored, after clearRecommentModel, or when decoding or
			// parsing throws.
			if (!TextUtils.isEmpty(model)) {
				model = TripleDESUtil.decode(model);
				return gson.fromJson(model, new TypeToken<RecommentAcitvityModel>() {}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *	清空本地保存活动的信息
	 * @param context
	 */
	public static void clearRecommentModel(Context context) {
		SharedPreferences mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putString("RecommentActivity", "");
		editor.commit();
	}
}
