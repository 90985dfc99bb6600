/*
 * Holds one day's point of a temperature trend: date and weekday strings, high and low
 * temperatures, and day and night weather sign codes, all public and null or zero until set.
 */
package com.cmcc.nqweather.model;

public class TempTrendItemObject {
	//日期
	public String date = null;
	//星期
	public String week = null;
	//高温
	public int highTemp = 0;
	//低温
	public int lowTemp = 0;
	//白天天气标识
	public int highWeatherSign = 0;
	//夜间天气标识
	public int lowWeatherSign = 0;
	
	/**
	 * Takes no arguments; callers fill the public fields directly after construction.
	 */
	public TempTrendItemObject(){
		
	}


	@Override
	public String toString() {
		return "TempTrendItemObject [date=" + date + ", week=" + week
				+ ", highTemp=" + highTemp + ", lowTemp=" + lowTemp
				+ ", highWeatherSign=" + highWeatherSign + ", lowWeatherSign="
				+ lowWeatherSign + "]";
	}

	
}
