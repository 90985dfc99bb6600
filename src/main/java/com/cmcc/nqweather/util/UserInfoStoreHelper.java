/*
 * Stores the signed-in user's profile as a Gson JSON string under "userInfo" in the "nqweather"
 * preferences, encoded with TripleDESUtil. getUserInfo decodes and parses it, and getNickName and
 * getUserPhone build on it. A separate boolean flag records whether the stored string is already
 * encoded; saveUserInfo clears it and getUserInfo checks it.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcc.nqweather.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserInfoStoreHelper {
	
	/**
	 * 保存用户信息
	 * @param userInfo
	 */
	public static void saveUserInfo(UserInfo userInfo, Context context){
		try {
			SharedPreferences mPrefer = context.getSharedPreferences("nqweather" , Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefer.edit();
			Gson gson = new Gson();

			// The passed object is changed in place before serializing, so the caller's headImage
			// also becomes imagePath.
			userInfo.headImage = userInfo.imagePath;
			editor.putString("userInfo",TripleDESUtil.encode(gson.toJson(userInfo)));
			editor.commit();
			// Marks the stored string as encoded so getUserInfo decodes it on the next read; any
			// exception, such as a null userInfo, is printed and nothing is saved.
			mPrefer.edit().putBoolean("is_first_v_3_6_1", false).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取用户信息
	 * @return
	 */
	public static UserInfo getUserInfo(Context context){
		UserInfo userInfo = null;
		try {
			SharedPreferences mPrefer = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			// A cleared or never-saved profile reads as "", which makes the method return null.
			String tmpUserInfo = mPrefer.getString("userInfo", "");
			Gson gson = new Gson();

			if(!TextUtils.isEmpty(tmpUserInfo)){

				/**兼容未加密保存的历史用户信息，读取后重新加密保存**/
				if(mPrefer.getBoolean("is_first_v_3_6_1",true)){
					Type type2 = new TypeToken<UserInfo>(){}.getType();
					UserInfo localUserInfo = gson.fromJson(tmpUserInfo, type2);
					saveUserInfo(localUserInfo,context);
					mPrefer.edit().putBoolean("is_first_v_3_6_1", false).commit();

				}else{
					tmpUserInfo = TripleDESUtil.decode(tmpUserInfo);
				}
				Type type = new TypeToken<UserInfo>(){}.getType();
				userInfo = gson.fromJson(tmpUserInfo, type);
			}
		} catch (Exception e) {
			// Any parse or decode failure prints only the message and returns null.
			System.out.println(e.getMessage());
		}
		return userInfo;
	}

	/**
	 * 清除用户信息
	 * @return
	 */
	public static boolean clearUserInfo(Context context){
		SharedPreferences mPrefer = context.getSharedPreferences("nqweather" , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  mPrefer.edit();
		// Clearing writes "" instead of removing the key, which getUserInfo treats as no user.
		editor.putString("userInfo", "");

		// Passes the platform name saved under "login_platform" to ThirdPartyUtils.clear before
		// the profile blank is committed.
		ThirdPartyUtils.clear(context, ThirdPartyUtils.get(context, "nqweather", "login_platform"));
		return editor.commit();
	}

	/**
	 * 获取用户电话
	 * @param context
	 * @return
	 */
	public static String getUserPhone(Context context){
		SharedPreferences mPrefer = context.getSharedPreferences("nqweather" , Context.MODE_PRIVATE);
		String tmpPhone = mPrefer.getString("userPhone","");
		String phone = "";
		// A separately stored "userPhone" wins; if it fails to decode, "" is returned without
		// falling back to the profile.
		if(StringUtil.isNotEmpty(tmpPhone)){
			try {
				phone = TripleDESUtil.decode(tmpPhone);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Without a stored phone, the profile's phone is used, which may itself be null.
			UserInfo userInfo = getUserInfo(context);
			if(null != userInfo){
				phone = userInfo.phone;
			}
		}
		return phone;
	}

	/**
	 * 获取用户昵称
	 * @param context
	 * @return
	 */
	public static String getNickName(Context context){
		UserInfo userInfo = getUserInfo(context);
		// Returns "" when no profile is stored, but a stored profile with a null nickName yields
		// null.
		String nickName = "";
		if(null != userInfo){
			nickName = userInfo.nickName;
		}
		return nickName;

	}
}
