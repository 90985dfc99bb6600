/*
 * Carries one region's weather snapshot: current conditions, daily high and low, air quality
 * readings, wind and humidity, display text pieces, and two WarningObject lists for warnings and
 * notifications. String fields start as empty strings and ints at zero, except co, no2, so2 and
 * the fields declared after toString, which start null or zero. Callers build it empty and set
 * fields, use the long constructor for the core forecast fields, or use the region-only
 * constructor.
 */
package com.cmcc.nqweather.model;

import java.util.ArrayList;

public class WeatherObject extends ResponseData{

	public String regionName = "";  /*地区名*/
	public String regionShowName = ""; /*地区显示名称*/
	public String currentTemp = "";  /*当前气温*/
	public String airQuality = "";	 /*空气质量*/
	public String publishDateTime = ""; /*发布日期 时间*/
	public String airAqi = "";		 /*空气污染指数*/
	public String pm25 = "";	     /*PM25线型浓度*/
	public String airQualityDesc = "";   /*空气质量描述*/
	public String lunar = "";        /*农历*/
	public String windDirection = "";  /*风向*/
	public String weather = "";     		/*天气情况*/
	/**
	 * An int code, like highTemp and lowTemp below; it stays zero when not provided.
	 */
	public int weatherSign = 0;           	
	public String temperature = "";			/*气温*/
	public int highTemp = 0;
	public int lowTemp = 0;
	public String relativeHumidity = "";			/*湿度*/
	public String publishDate = "";		/*发布日期*/
	public String windPower = "";			/*风力级别(例如：1-2级)*/
	public String humidity = "";			/*湿度*/
	public String forcastDate = "";		/*预报日期*/
	public String day = "";				/*星期几*/	
	public String windPowerOrg = "";
	public String windDirectionOrg = "";
	public String windPowerTopText = "";
	public String windPowerButtomText = "";
	public String windViewText = "";
	public String weatherTopText = "";
	public String weatherButtomText = "";
	public String windDirectionButtomText = "";
	
	public String rtweather = ""; //实时天气
	public String pm10 = "";
	public String o3 = "";
	
	public String co;
	public String no2;
	public String so2;
	
	/**
	 * Both lists start empty rather than null, so callers can add to or iterate them without
	 * checks, and no constructor replaces them.
	 */
	public ArrayList<WarningObject> warningList = new ArrayList<WarningObject>();
	public ArrayList<WarningObject> notificationList = new ArrayList<WarningObject>();
	public WeatherObject(){
		
	}

	/**
	 * Copies twenty arguments by position, with the argument pm going into pm25. Fields it does
	 * not take, such as regionShowName, publishDateTime, the display texts, pm10, o3 and the
	 * pollutant and rt fields, keep their defaults.
	 */
	public WeatherObject(String regionName,String currentTemp,String airQuality,String airAqi,String pm,String airQualityDesc,String lunar,
			String windDirection, String weather,int weatherSign,String temperature,int highTemp,int lowTemp,String relativeHumidity,
			String publishDate, String windPower, String humidity,String forcastDate,String day,String rtweather ) {
		super();
		this.regionName = regionName;
		this.currentTemp = currentTemp;
		this.airQuality = airQuality;
		this.airAqi = airAqi;
		this.pm25 = pm;
		this.airQualityDesc = airQualityDesc;
		this.lunar = lunar;
		this.windDirection = windDirection;
		this.weather = weather;
		this.weatherSign = weatherSign;
		this.temperature = temperature;
		this.highTemp = highTemp;
		this.lowTemp = lowTemp;
		this.relativeHumidity = relativeHumidity;
		this.publishDate = publishDate;
		this.windPower = windPower;
		this.humidity = humidity;
		this.forcastDate = forcastDate;
		this.day = day;
		this.rtweather = rtweather;
	}

	/**
	 * Sets only the region name; every other field keeps its default.
	 */
	public WeatherObject(String regionName){
		this.regionName = regionName;
	}

	/**
	 * Prints most fields for logging, including both lists, whose entries print through
	 * WarningObject.toString. publishDateTime, windPowerOrg, windDirectionOrg, rtWindDirection and
	 * rtWindPower are not printed.
	 */
	@Override
	public String toString() {
		return "WeatherObject [regionName=" + regionName + ", regionShowName="
				+ regionShowName + ", currentTemp=" + currentTemp
				+ ", airQuality=" + airQuality + ", airAqi=" + airAqi
				+ ", pm25=" + pm25 + ", airQualityDesc=" + airQualityDesc
				+ ", lunar=" + lunar + ", windDirection=" + windDirection
				+ ", weather=" + weather + ", weatherSign=" + weatherSign
				+ ", temperature=" + temperature + ", highTemp=" + highTemp
				+ ", lowTemp=" + lowTemp + ", relativeHumidity="
				+ relativeHumidity + ", publishDate=" + publishDate
				+ ", windPower=" + windPower + ", humidity=" + humidity
				+ ", forcastDate=" + forcastDate + ", day=" + day
				+ ", updateTime=" + updateTime + ", windPowerTopText="
				+ windPowerTopText + ", windPowerButtomText="
				+ windPowerButtomText + ", windViewText=" + windViewText
				+ ", weatherTopText=" + weatherTopText
				+ ", weatherButtomText=" + weatherButtomText
				+ ", windDirectionButtomText=" + windDirectionButtomText
				+ ", weatherSignTop=" + weatherSignTop
				+ ", weatherSignButtom=" + weatherSignButtom + ", rtweather="
				+ rtweather + ", co=" + co + ", no2=" + no2 + ", so2=" + so2
				+ ", pm10=" + pm10 + ", o3=" + o3 + ", warningList="
				+ warningList + ", notificationList=" + notificationList
				+ ", rtRelativeHumidity=" + rtRelativeHumidity + "]";
	}
	
	
	/**
	 * Declared after toString but still ordinary instance fields; with no initializer the strings
	 * start null and the two ints start at zero, unlike the empty-string fields above.
	 */
	public String rtRelativeHumidity;
	public String rtWindDirection;
	public String rtWindPower;
	public String updateTime;
	public int weatherSignTop;
	public int weatherSignButtom;
	
}
