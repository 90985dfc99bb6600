package com.cmcc.nqweather.core;

/**
 * 服务器地址与全局常量。
 * 所有地址都由 HOST 拼成：HOST 取系统属性 nqweather.host，缺省为本机的服务 http://127.0.0.1:8660。
 */
public class AppConstants {

	public static final String HOST = System.getProperty("nqweather.host", "http://127.0.0.1:8660");

	/** 天气、用户、应用等接口 */
	public static final String SERVER_URL = HOST + "/service";

	/** 美图、视频与统计接口 */
	public static final String MEITU_SERVER_URL = HOST + "/meitu";

	/** 美图图片地址前缀 */
	public static final String MEITU_IMAGE_BASE_URL = HOST + "/files/";

	/** 页面地址前缀 */
	public static final String PAGES_URL = HOST + "/pages/";

	public static final String SHARE_URL = PAGES_URL + "fenxiang.jsp?imgurl=";

	public static final String SHARE_VIDEO_URL = PAGES_URL + "vedio/fenxiang_v.jsp?vurl=";

	public static final String WXAPP_ID = "wx_nqweather";

	public static final String QQAPP_ID = "qq_nqweather";

	/** 天气更新频率（毫秒），设置中修改 */
	public static long UPDATE_INTERVAL = 7200000L;

	/** 定位频率（毫秒），设置中修改 */
	public static long LOCATION_INTERVAL = 1800000L;

	/** 发布时间的更新间隔（毫秒） */
	public static final long PUBLISHTIME_UPDATE_INTERVAL = 7200000L;

	public static final long PUBLISHTIME_MAX_UPDATE_INTERVAL = 3 * 3600000L;
}
