/*
 * Stores and reads app settings in one private SharedPreferences file. These cover search history,
 * channel, chosen and located city and province, coordinates, screen size, usage days,
 * registration flags and the last data update time. getInstance creates one shared instance on its
 * first call, and the private constructor sets the static file handle once. Each setter writes one
 * key and commits at once, and each getter returns a fixed default when its key is absent.
 */
package com.zentezo.yellowpage.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentezo.yellowpage.main.App;

/**
 * 采用单例模式，存储一些配置数据
 * 功能：配置信息的存取。
 */
public class YellowPageSharePreferences {

	private static final String spName = "aspire_yellowpage";
		
	/**
	 * Opened once and shared by every caller; later getInstance calls reuse it whatever context
	 * they pass.
	 */
	private static SharedPreferences sp;
	private static YellowPageSharePreferences yPageSharePreferences = null;
	
	/**
	 * A null context falls back to App.getAppContext(), so the first caller may pass null.
	 */
	private YellowPageSharePreferences(Context context){
		if(context == null){
			context = App.getAppContext();
		}
		if(sp == null){
			sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		}
	}
	
	public static YellowPageSharePreferences getInstance(Context context){
		
		if(yPageSharePreferences == null){
			yPageSharePreferences = new YellowPageSharePreferences(context);
		}
		return yPageSharePreferences;
	}
	
	/** 
	 * 保存历史搜索记录
	 */
	public void historySave2SPs(String saveString) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("history", saveString);
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}
	
	/**
	 * 获取历史搜索记录
	 */
	public String historyGetfromSPs() {
		// An empty string means no history has been saved.
		return sp.getString("history", "");
	}
	
	/**
	 * 保存频道要求的数据到SharedPreferences
	 */
	public void channelSave2SPs(String channel) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("channel", channel);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取出频道的数据
	 */
	public String channelGetfromSPs() {
		return sp.getString("channel", "");
	}
	
	/** 
	 * 保存选择的城市数据到SharedPreferences
	 */
	public void citySave2SPs(String city) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("city", city);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取出城市需要的数据
	 */
	public String cityGetfromSPs(){
		// Defaults to 广州 when no city has been chosen; the province getters likewise default to
		// 广东省.
		return sp.getString("city", "广州");
	}
	
	/** 
	 * 保存位置城市数据到SharedPreferences
	 */
	public void loccitySave2SPs(String loc_city) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loc_city", loc_city);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取定位城市需要的数据
	 */
	public String loccityGetfromSPs(){
		return sp.getString("loc_city", "广州");
	}
	/** 
	 * 保存选择的省份数据到SharedPreferences
	 */
	public void provinceSave2SPs(String province) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("province", province);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取省份需要的数据
	 */
	public String provinceGetfromSPs(){
		return sp.getString("province", "广东省");
	}
	
	/** 
	 * 保存定位的省份数据到SharedPreferences
	 */
	public void locprovinceSave2SPs(String loc_province) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loc_province", loc_province);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取定位省份需要的数据
	 */
	public String locprovinceGetfromSPs(){
		return sp.getString("loc_province", "广东省");
	}
	
	/** 
	 * 保存是否是第一次打开黄页的数据到SharedPreferences
	 */
	public void isFirstOpenYPSave2SPs(boolean isFirstOpenYP) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirstOpenYP", isFirstOpenYP);
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取是否是第一次打开黄页的数据
	 */
	public boolean isFirstOpenYPGetfromSPs(){
		// Returns true until false is saved, so a fresh install reads as a first open.
		return sp.getBoolean("isFirstOpenYP", true);
	}
	
	/**
	 * 保存经度到SharedPreferences
	 */
	public void lonSave2SPs(double longitude) {
		SharedPreferences.Editor editor = sp.edit();
		// Coordinates are kept as decimal strings: 113.26 is stored as "113.26" and read back with
		// Double.parseDouble.
		editor.putString("longitude", longitude + "");
		editor.commit();
	}
	
	/**
	 * 从SharedPreferences中提取经度
	 */
	public double lonGetFromSPs() {
	    // A missing key yields "0", so the result is 0.0 before any location has been saved.
	    String lon = sp.getString("longitude", "0");
	    return Double.parseDouble(lon);
	}
	
	/**
	 * 保存纬度到SharedPreferences
	 */
	public void latSave2SPs(double latitude) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("latitude", latitude + "");
		editor.commit();
	 }
	
	/**
	 * 从SharedPreferences中提取纬度
	 */
	public double latGetFromSPs() {
	       String lac = sp.getString("latitude", "0");
	       return Double.parseDouble(lac);
	}
	
	/**
	 * 保存屏幕宽度数据
	 */
	public void widthSave2SPs(int width) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("width", width);
		editor.commit();
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public int widthGetFromSPs() {
		// 720 is returned until a width is saved; the adapters treat any value above 500 as a wide
		// screen.
		return sp.getInt("width", 720);
	}
	
	/** 
	 * 保存屏幕高度
	 */
	public void heightSave2SPs(int height) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("height", height);
		editor.commit();
	}
	
	/**
	 * 获取屏幕高度
	 */
	public int heightGetFromSPs() {
		return sp.getInt("height", 720);
	}
	
	/** 
	 * 保存平台使用天数
	 */
	public void usingLogsDaysSave2SPs(long usingdays) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("usinglogsdays", usingdays);
		editor.commit();
	}
	
	/**
	 * 获取平台使用天数
	 */
	public long usingLogsDaysFromSPs() {
		// 0 until a day count is saved.
		return sp.getLong("usinglogsdays", 0);
	}
	/** 
	 * 保存设备是否已经注册
	 */
	public void hasRegisterDeviceSave2SPs(boolean isRegistered) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasRegisterDevice", isRegistered);
		editor.commit();
	}
	
	/**
	 * 获取设备是否已经注册
	 */
	public boolean hasRegisterDeviceFromSPs() {
		// Both registration flags read false until they are set.
		return sp.getBoolean("hasRegisterDevice", false);
	}
	
	/** 
	 * 保存设备是否已经注册到黄页平台
	 */
	public void hasRegisterDevice2YPSave2SPs(boolean isRegistered) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasRegisterDevice2YP", isRegistered);
		editor.commit();
	}
	
	/**
	 * 获取设备是否已经注册到黄页平台
	 */
	public boolean hasRegisterDevice2YPFromSPs() {
		return sp.getBoolean("hasRegisterDevice2YP", false);
	}
	
	/**
	 * 保存上一次更新黄页数据的时间到shareprefence中
	 */
	public void lastUpdateDataTimeSave2SP(long lastSyncTime) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("lastUpdateDataTime", lastSyncTime);
		editor.commit();
	}

	/**
	 * 获取上一次更新黄页数据的时间
	 */
	public long lastUpdateDataTimeFromSPs() {
		// 0 means no update time has been saved yet.
		return sp.getLong("lastUpdateDataTime", 0);
	}
}
