/*
 * Plain holder of statistics over a span of weather data. It keeps averages and extremes of
 * temperature, air quality and wind power, each extreme paired with a time string, plus other
 * averages and counts of polluted, sunny, rainy, cloudy and other days. Each field has a getter
 * and setter that store and return the value unchanged, with no checks. Numbers start at 0 and
 * time strings at empty text, so an unset field reads the same as a real zero.
 */
package com.cmcc.nqweather.model;

public class Result {
	/**
	 * Averages are doubles, while the temperature extremes and their difference are ints, so a
	 * caller holding a fractional reading must convert it before setting.
	 */
	private double avg_temperature = 0.0; //平均气温
	private int max_temperature = 0; //最高气温
	private String max_temperature_time = "";
	private int min_temperature = 0; //最低气温
	private String min_temperature_time = "";
	/**
	 * Stored as given; nothing here derives it from the maximum and minimum temperatures or keeps
	 * them consistent.
	 */
	private int max_diff_temperature = 0; //最大温差
	private String max_diff_temperature_time = "";
	private double avg_air_quality = 0.0; //平均空气质量
	/**
	 * Air quality extremes are ints, while its average above is a double.
	 */
	private int max_air_quality = 0;
	private String max_air_quality_time = "";
	private int min_air_quality = 0;
	private String min_air_quality_time = "";
	/**
	 * The five day counts are independent; nothing here sums them or checks them against each
	 * other.
	 */
	private int contaminated_days = 0; //污染天数
	private int sunny_days = 0; //晴天天数
	private int rain_days = 0; //雨天天数
	private int cloudy_days = 0; //阴天天数
	private int other_days = 0; //其他天数
	private double avg_ultraviolet = 0.0;
	private double avg_humidity = 0.0;
	/**
	 * The wind power maximum is a double, unlike the int temperature and air quality extremes.
	 */
	private double max_wind_power = 0.0;
	private String max_wind_power_time = "";
	private double avg_pm25_1hour = 0.0;
	
	public void setAvg_temperature(double avg_temperature){
		this.avg_temperature=avg_temperature;
	}
	public double getAvg_temperature(){
		return avg_temperature;
	}
	
	/**
	 * Any int is accepted, including negative temperatures and values below the stored minimum.
	 */
	public void setMax_temperature(int max_temperature){
		this.max_temperature=max_temperature;
	}
	public int getMax_temperature(){
		return max_temperature;
	}
	
	public void setMax_temperature_time(String max_temperature_time){
		this.max_temperature_time=max_temperature_time;
	}
	public String getMax_temperature_time(){
		return max_temperature_time;
	}
	
	public void setMin_temperature(int min_temperature){
		this.min_temperature=min_temperature;
	}
	public int getMin_temperature(){
		return min_temperature;
	}
	
	public void setMin_temperature_time(String min_temperature_time){
		this.min_temperature_time=min_temperature_time;
	}
	public String getMin_temperature_time(){
		return min_temperature_time;
	}
	
	/**
	 * Accepts any int, even one that does not match the stored maximum and minimum.
	 */
	public void setMax_diff_temperature(int max_diff_temperature){
		this.max_diff_temperature=max_diff_temperature;
	}
	public int getMax_diff_temperature(){
		return max_diff_temperature;
	}
    
	public void setMax_diff_temperature_time(String max_diff_temperature_time){
		this.max_diff_temperature_time=max_diff_temperature_time;
	}
	public String getMax_diff_temperature_time(){
		return max_diff_temperature_time;
	}
	
	public void setAvg_air_quality(double avg_air_quality){
		this.avg_air_quality=avg_air_quality;
	}
	public double getAvg_air_quality(){
		return avg_air_quality;
	}
	
	public void setMax_air_quality(int max_air_quality){
		this.max_air_quality=max_air_quality;
	}
	public int getMax_air_quality(){
		return max_air_quality;
	}
	
	public void setMax_air_quality_time(String max_air_quality_time){
		this.max_air_quality_time=max_air_quality_time;
	}
	public String getMax_air_quality_time(){
		return max_air_quality_time;
	}
	
	public void setMin_air_quality(int min_air_quality){
		this.min_air_quality=min_air_quality;
	}
	public int getMin_air_quality(){
		return min_air_quality;
	}
	
	public void setMin_air_quality_time(String min_air_quality_time){
		this.min_air_quality_time=min_air_quality_time;
	}
	public String getMin_air_quality_time(){
		return min_air_quality_time;
	}
	
	/**
	 * Counts are stored as given, and negative values are not rejected.
	 */
	public void setContaminated_days(int contaminated_days){
		this.contaminated_days=contaminated_days;
	}
	public int getContaminated_days(){
		return contaminated_days;
	}
	
	public void setSunny_days(int sunny_days){
		this.sunny_days=sunny_days;
	}
	public int getSunny_days(){
		return sunny_days;
	}
	
	public void setRain_days(int rain_days){
		this.rain_days=rain_days;
	}
	public int getRain_days(){
		return rain_days;
	}
	
	public void setCloudy_days(int cloudy_days){
		this.cloudy_days=cloudy_days;
	}
	public int getCloudy_days(){
		return cloudy_days;
	}
	
	public void setOther_days(int other_days){
		this.other_days=other_days;
	}
	public int getOther_days(){
		return other_days;
	}
	
	public void setAvg_ultraviolet(double avg_ultraviolet){
		this.avg_ultraviolet=avg_ultraviolet;
	}
	public double getAvg_ultraviolet(){
		return avg_ultraviolet;
	}

	public void setAvg_humidity(double avg_humidity){
		this.avg_humidity=avg_humidity;
	}
	public double getAvg_humidity(){
		return avg_humidity;
	}
	
	/**
	 * Its time string is stored separately by setMax_wind_power_time, so the two can be set out of
	 * step.
	 */
	public void setMax_wind_power(double max_wind_power){
		this.max_wind_power=max_wind_power;
	}
	public double getMax_wind_power(){
		return max_wind_power;
	}
	
	public void setMax_wind_power_time(String max_wind_power_time){
		this.max_wind_power_time=max_wind_power_time;
	}
	public String getMax_wind_power_time(){
		return max_wind_power_time;
	}
	
	/**
	 * Stored as given, like every other setter here, with no range check.
	 */
	public void setAvg_pm25_1hour(double avg_pm25_1hour){
		this.avg_pm25_1hour=avg_pm25_1hour;
	}
	public double getAvg_pm25_1hour(){
		return avg_pm25_1hour;
	}
}
