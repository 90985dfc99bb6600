package com.cmcc.nqweather.model;

/**
 * One hourly forecast slot; every value, even the hour and temperature, is a string.
 */
public class Weather24Hour {

	public String forcastdate;			/*小时数(例如：13)*/
	
	public String weather;				/*天气状况*/
	
	public String weathersign;			/*天气图片标识*/
	
	public String temperature;			/*气温*/
	
	public String windpower;			/*风力级别(例如：1-2级)*/	
	
	public String humidity;			/*湿度*/
	
	public String winddirection;		/*风向*/

}
