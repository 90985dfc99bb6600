/*
 * Builds every address from HOST at class load, so none of the final URLs change afterwards.
 * UPDATE_INTERVAL and LOCATION_INTERVAL are the only mutable values here; BaseApplication
 * overwrites them with saved settings at start.
 */
package com.cmcc.nqweather.core;

/**
 * 服务器地址与全局常量。
 * 所有地址都由 HOST 拼成：HOST 取系统属性 nqweather.host，缺省为本机的服务 http://127.0.0.1:8660。
 */
public class AppConstants {

	/**
	 * The property is read once when the class initializes; setting it later does not affect any
	 * constant here.
	 */
	public static final String HOST = System.getProperty("nqweather.host", "http://127.0.0.1:8660");

	/** 天气、用户、应用等接口 */
	public static final String SERVER_URL = HOST + "/service";

	/** 美图、视频与统计接口 */
	public static final String MEITU_SERVER_URL = HOST + "/meitu";

	/** 美图图片地址前缀 */
	public static final String MEITU_IMAGE_BASE_URL = HOST + "/files/";

	/** 页面地址前缀 */
	public static final String PAGES_URL = HOST + "/pages/";

	/**
	 * Ends in "imgurl=", so text appended directly becomes that query parameter's value.
	 */
	public static final String SHARE_URL = PAGES_URL + "fenxiang.jsp?imgurl=";

	public static final String SHARE_VIDEO_URL = PAGES_URL + "vedio/fenxiang_v.jsp?vurl=";

	/** 黄页的 JSON-RPC 接口 */
	public static final String YELLOWPAGE_URL = HOST + "/pim/jsonrpc_api.php";

	/** 黄页号码详情页，后接 pageId */
	public static final String YELLOWPAGE_NUMBER_URL = HOST + "/wap/plugs/yellow.php?type=changyong&pageId=";

	/** 短链接服务（POST url=...，回 status、tinyurl、err_msg） */
	public static final String SHORT_URL_API = HOST + "/dwz/create.php";

	/** 猜天气游戏页面 */
	public static final String GUESS_H5 = PAGES_URL + "guess/index.html";

	/** 话费直充页面（网页中点到时用外部浏览器打开） */
	public static final String DIRECT_CHARGE_URL = PAGES_URL + "directcharge.html";

	/** 话费充值：甘肃用户的页面、其他地区的积分页面 */
	public static final String CHARGE_GANSU_URL = PAGES_URL + "SJZFCS.html";

	public static final String CHARGE_POINTS_URL = PAGES_URL + "jfb40/index.html";

	/** 和工作（单点登录）页面，参数 euinfo、s */
	public static final String HGZ_SSO_URL = PAGES_URL + "htqssologin.html";

	/** 在线客服页面，参数 token */
	public static final String CUSTOMER_SERVICE_URL = PAGES_URL + "customer.html";

	/** 应用下载页（分享文字中的链接） */
	public static final String APP_DOWNLOAD_URL = PAGES_URL + "download.jsp";

	/** 天气关怀的抽奖活动页面 */
	public static final String WEATHER_CARE_ACTIVITY_URL = PAGES_URL + "activities/weatherCare.jsp";

	/** 应用商店页面（侧滑菜单“发现应用”） */
	public static final String MMSHOP_URL = PAGES_URL + "mmshop.html";

	/** 生活服务：田园生活汇、橙牛、畅读摄影的页面 */
	public static final String FARMLIFE_URL = PAGES_URL + "farmlife/specialty.html?s=1";

	public static final String CARSERVICE_URL = PAGES_URL + "carservice/hetianqiindex.html";

	/**
	 * Ends in "id=", so the id to open is appended directly.
	 */
	public static final String READHUB_ACCESS_URL = PAGES_URL + "readhub/access.html?id=";

	/** 首页“精彩推荐”页面，后接省份代码（地区id的前两位） */
	public static final String RECOMMENDCITY_LIST_URL = PAGES_URL + "recommend/list.jsp?province=";

	/** 首页推荐活动页面 */
	public static final String RECOMM_ACTIVITY_URL = PAGES_URL + "activities/activitieOne.jsp";

	/** 天气播报活动页面 */
	public static final String BROADCAST_ACTIVITY_URL = PAGES_URL + "activities/broadcast.html";

	/** 贺卡插件安装包 */
	public static final String CARDDOWNLOAD_URL = HOST + "/files/apk/greetingcard.apk";

	public static final String WXAPP_ID = "wx_nqweather";

	public static final String QQAPP_ID = "qq_nqweather";

	/** 天气更新频率（毫秒），设置中修改 */
	public static long UPDATE_INTERVAL = 7200000L;

	/** 定位频率（毫秒），设置中修改 */
	public static long LOCATION_INTERVAL = 1800000L;

	/** 发布时间的更新间隔（毫秒） */
	public static final long PUBLISHTIME_UPDATE_INTERVAL = 7200000L;

	/**
	 * Three hours, i.e. 10800000 ms, one hour more than PUBLISHTIME_UPDATE_INTERVAL's 7200000 ms.
	 */
	public static final long PUBLISHTIME_MAX_UPDATE_INTERVAL = 3 * 3600000L;
}
