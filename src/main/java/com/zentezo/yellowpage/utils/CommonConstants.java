/*
 * Holds shared constants for the app. These include the debug flag, Message.what codes for server
 * replies and view refreshes, and the channel and version strings for the SDK. They also include
 * the activity request codes used by BrowserHandle and integer tags for data types and
 * phone-number categories.
 */
package com.zentezo.yellowpage.utils;

public class CommonConstants {
	
	public static final boolean DEBUG = false;		//是否是调试模式
	
	/**
	 * 与服务器交互相关的变量
	 */
	public static final int GET_CITY_NAME_REQUEST = 1000;		//获取城市名称请求
	/**
	 * Five digits, unlike the 1000–1010 run around it, so it shares no value with its neighbors.
	 */
	public static final int GET_CITY_NAME_REQUEST2 = 10001;		//获取城市名称请求
	public static final int GET_CITY_NAME_RESPONSE = 1002;		//获取城市名称返回
	public static final int PLUGIN_IN_VIEW_REFRESH = 1003;		//插入到列表视图中的数据列表
	public static final int SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH = 1004;		//搜索历史内容添加视图
	public static final int SEARCH_HISTORY_DELETE_VIEW_REFRESH = 1005;		//搜索历史内容删除视图
	public static final int SEARCH_RESULT_VIEW_REFRESH = 1006;		//搜索视图刷新
	public static final int CHOOSE_PROVINCE_VIEW_REFRESH = 1007;		//选择省份视图刷新
	public static final int CHOOSE_CITY_VIEW_REFRESH = 1008;		//选择城市视图刷新
	public static final int MAIN_CATALOG_VIEW_REFRESH = 1009;		//主目录视图
	public static final int SEARCH_RESULT_VIEW_FIRST = 1010;		//搜索结果首次视图
	
	public static final String HY_SDK_CHANNEL = "mcontact_hy_htq_sdk"; // 渠道号
	public static final String HY_SDK_VERSION = "1.0.0"; // 版本号
	/**
	 * BrowserHandle passes these to startActivityForResult, and the receiving activity must
	 * compare against the same values to route results. They continue after
	 * SEARCH_RESULT_VIEW_FIRST, so they do not equal any view code.
	 */
	public static final int REQUEST_CODE_CHOOSE_CONTACT=1011;//联系人选择的请求码
	public static final int REQUEST_CODE_CHOOSE_CITY=1012;//城市选择的请求码

	
	/**
	 * 本地数据类型定义
	 */
	public static final int TYPE_LOCAL = 1;		//本地数据
	public static final int TYPE_H5 = 2;		//H5数据
	public static final int TYPE_DIALOG = 3;		//对话框数据
	public static final int TYPE_SMS = 4;		//发短信对话框数据
	public static final int TYPE_ADD_INTENT = 5;		//增加场景数据
	public static final int TYPE_OTHER = 6;		//其他数据
	
	/**
	 * 号码类型标识
	 */
	public static final int NUM_TYPE_AIRPLANE = 1;		//航班
	public static final int NUM_TYPE_PUBLIC = 2;		//公共交通
	public static final int NUM_TYPE_HOTEL = 3;		//酒店
	public static final int NUM_TYPE_CALLCAR = 4;		//叫车
	public static final int NUM_TYPE_CARBRAND = 5;		//汽车厂商
	public static final int NUM_TYPE_SHOPPING = 6;		//商城
	public static final int NUM_TYPE_FOOD = 7;               //餐饮
	public static final int NUM_TYPE_KUAIDI = 8;		//快递
	public static final int NUM_TYPE_AFTERSALE = 9;		//售后
	public static final int NUM_TYPE_BANK = 10;		//银行
	public static final int NUM_TYPE_INSURANCE = 11;		//保险
}
