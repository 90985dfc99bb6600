/*
 * Holds one process-wide request header that HttpRequest embeds in every payload. init creates it
 * on the first call and fills the app section from AppUtil; later calls change nothing.
 * getRequestHead returns null until init has run. Both methods are synchronized on the class, so
 * readers see the finished header.
 */
package com.cmcc.nqweather.http;

import android.content.Context;

import com.cmcc.nqweather.util.AppUtil;
import com.google.gson.Gson;

public class RequestHeader {

	public static final String SERIALIZER_TYPE_JSON = "JSON";
	public static final String SERIALIZER_TYPE_XML = "XML";

	private static RequestHeader mRequestHead;

	public Context mContext;
	/**
	 * 用户信息
	 */
	public AuthInfo authInfo;
	/**
	 * 应用版本
	 */
	public AppInfo appInfo;
	/**
	 * 扩展信息
	 */
	public ExtInfo extInfo;

	/**
	 * 登记 Request header
	 * @param context
	 *            任意activity
	 */
	public synchronized static void init(Context context) {
		if (mRequestHead == null) {
			mRequestHead = new RequestHeader();
			mRequestHead.authInfo = mRequestHead.new AuthInfo();
			mRequestHead.appInfo = mRequestHead.new AppInfo();
			mRequestHead.extInfo = mRequestHead.new ExtInfo();

			// ===App信息====
			mRequestHead.appInfo.platform = "android";
			mRequestHead.appInfo.verCode = AppUtil.getVersionCode(context)
					+ "";
			mRequestHead.appInfo.verName = AppUtil.getVersionName(context);
			// The channel code comes from the UMENG_CHANNEL meta-data entry; authInfo, userKey and
			// appCode are not filled here.
			mRequestHead.appInfo.chnlCode = AppUtil.getMetaData(context,
					"UMENG_CHANNEL");
		}
	}

	/**
	 * 获取Request Header信息
	 */
	public synchronized static RequestHeader getRequestHead() {
		return mRequestHead;
	}

	private String toJson() {
		Gson gson = new Gson();
		// Gson serializes this header with its nested info objects; null fields such as an unset
		// mContext are omitted by default.
		return gson.toJson(RequestHeader.this);
	}

	/**
	 * Only "JSON" in any letter case is supported; any other type, including null, returns null.
	 */
	public String toString(String Type) {
		if (SERIALIZER_TYPE_JSON.equalsIgnoreCase(Type)) {
			return toJson();
		}

		return null;
	}

	/**
	 * 用户信息
	 */
	public class AuthInfo {
		/* 用户的安全标识号 */
		public String authKey;

		/* 请求发起时间戳 */
		public String timeStamp;
	}

	/**
	 * 应用版本信息
	 */
	public class AppInfo {
		/* 手机的唯一表示码 */
		public String userKey;
		/* 渠道唯一标识 */
		public String chnlCode;

		/* 平台标识 */
		public String appCode;

		/* 运行平台 */
		public String platform;

		/* 渠道版本，当前客户端的版本号 */
		public String verCode;

		/* 渠道版本，当前客户端的版本名 */
		public String verName;
	}

	/**
	 * 扩展头部筛选
	 */
	public class ExtInfo {

	}

	@Override
	public String toString() {
		return "RequestHead [authInfo=" + authInfo + ", context=" + mContext
				+ ", appInfo=" + appInfo + ", extInfo=" + extInfo + "]";
	}

}
