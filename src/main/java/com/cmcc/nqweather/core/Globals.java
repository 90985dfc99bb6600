/*
 * Holds process-wide mutable state as public static fields. This covers login status and platform,
 * the located and current city names, the selected city index, network and SIM state, new-message
 * flags, widget text, calendar and clock package names, and an ads switch. There are no accessors
 * and no locking, and each field keeps its value until it is reassigned or the process ends.
 */
package com.cmcc.nqweather.core;

import com.cmcc.nqweather.model.UserInfo;
import com.tencent.connect.share.QQShare;

/**
 * 全局变量
 *
 */
public class Globals {
	@Deprecated
	public static UserInfo mUserInfo;
	
	public static QQShare sQQShare;
	
	public static int  sLoginStatus = 0;///登录状态1：已登录  0：未登录  -1:未知
	public static String sLoginPlatform = "";//登录的渠道
	
	/**
	 * 定位获取到的省+L
	 */
	public static String sLocateCity;
	/**
	 * 定位获取到的市+L
	 */
	public static String sLocateCityShowName;
	/**
	 * 定位获到的纯市名（不带L）
	 */
	public static String sCurrentCityShowName;
	/**
	 * 当前城市的省
	 */
	public static String sCurrentProvince = "";
	/**
	 * 当前城市的市
	 */
	public static String sCurrentCity = ""; //包含L，例如：济南市L
	/**
	 * 不含L的城市
	 */
	@Deprecated
	public static String sCurrentCityWithoutL = sCurrentCity.endsWith("L") ? sCurrentCity.substring(0, sCurrentCity.length() - 1) : sCurrentCity;
	/**
	 * 当前选中的index
	 */
	public static int sSelectedCityIndex = 0;
	/**
	 * As a static final boolean this is a compile-time constant that javac inlines into every
	 * class reading it, so a change takes effect only after those classes are recompiled.
	 */
	public static final boolean DEBUG = false;
	/**
	 * 当前是否处于和天气App的界，true：是；false：不是。
	 */
	public static  boolean sInApp = false;
	public static String sWeatherPublicTime = "";//天气的发布时间
	public static String sCurrentSkin = "";//天气皮肤
	
	public static int sScrollY = 0;
	public static float sAlpha = 0;
	
	public static int weaAnimMusicResId = 0; //晴雨动画指示声音id
	
	/**
	 * 网络状态
	 */
	public static int sNetworkState = 0;// 0：未连接；1：WIFI；2：流量
	
	/**
	 * 检测SIM卡是否有效
	 */
	public static boolean sSimVaild = false; //true：SIM卡有效；false：SIM卡无效或没有插入SIM卡。
	
	/**
	 * 是否有新消息
	 */
	public static boolean isHaveNewMessage = false;
	/**
	 * 是否有新私信
	 */
	public static boolean isHaveNewPriMsg = false;
	/**
	 * 是否有新的评论
	 */
	public static boolean isHaveNewComment = false;
	
	/**
	 * The widget fields start as null, unlike the string fields above that get an initial value,
	 * so anything reading them has to cope with null before the first assignment.
	 */
	public static String sWidget_weatherSign;//6
	public static String sWidget_weather;//7 晴
	public static String sWidget_highTemp;//8
	public static String sWidget_curTemp;//9
	public static String sWidget_lowTemp;//10
	
	public static String sCalendarPackage; //日历包名
	public static String sClockPackage;//时钟包名
	
	public static boolean isShowAds = true;///是否显示广告
	
	public static long startTime=0;
}
