/*
 * Holds one shared request header with app, auth and extra sections, created once by init and then
 * read through getRequestHead. init fills only platform, version code, version name and channel
 * code, and every other field stays null until a caller sets it. toString(String) serializes the
 * header with Gson for the JSON type and returns null for any other type.
 */
package com.obvalin.mobileframe.model;

import android.content.Context;

import com.cmcc.nqweather.util.AppUtil;
import com.google.gson.Gson;

public class RequestHeader {

	private static RequestHeader mRequestHead; // 单例缓存对象
	public static final String SERIALIZER_TYPE_JSON = "JSON";
	public static final String SERIALIZER_TYPE_XML = "XML";

	public AuthInfo authInfo;
	public Context mContext;
	public AppInfo appInfo;
	public ExtInfo extInfo;

	public static synchronized void init(Context context) {
		// Calls after the first are ignored, so the Context of the first call decides the version
		// values.
		if (mRequestHead == null) {
			mRequestHead = new RequestHeader();
			mRequestHead.appInfo = mRequestHead.new AppInfo();
			mRequestHead.authInfo = mRequestHead.new AuthInfo();
			mRequestHead.extInfo = mRequestHead.new ExtInfo();
			mRequestHead.appInfo.platform = "android";
			// The int version code becomes a String by concatenation.
			mRequestHead.appInfo.verCode = AppUtil.getVersionCode(context)
					+ "";
			mRequestHead.appInfo.verName = AppUtil.getVersionName(context);
			mRequestHead.appInfo.chnlCode = AppUtil.getMetaData(context,
					"UMENG_CHANNEL");

		}
	}

	/**
	 * Returns null until init has run.
	 */
	public synchronized static RequestHeader getRequestHead() {
		return mRequestHead;
	}

	private String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * 将对象转为json字符串，其他类型返回null
	 * 
	 * @param TYPE
	 *            JSON/XML
	 */
	public String toString(String TYPE) {
		if (SERIALIZER_TYPE_JSON.equalsIgnoreCase(TYPE)) {
			return toJson();
		}
		return null;
	}

	@Override
	public String toString() {
		return "RequestHead [authInfo=" + authInfo + ", context=" + mContext
				+ ", appInfo=" + appInfo + ", extInfo=" + extInfo + "]";
	}

	public class AppInfo {
		public String platform;
		public String verCode;
		public String verName;
		public String appCode;
		public String userKey;
		public String chnlCode;

	}

	public class AuthInfo {
		public String authKey;
		public String timeStamp;

	}

	public class ExtInfo {

	}

}
