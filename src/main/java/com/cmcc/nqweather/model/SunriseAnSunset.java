/*
 * Sunrise and sunset record for one area, with ids, publish and creation dates, county, city and
 * province, all kept as strings.
 */
package com.cmcc.nqweather.model;

/**
 * 日出日落时间信息体
 */
public class SunriseAnSunset extends ResponseData {

    public String SUNUP;		// 日出
    public String SUNDOWN;		// 日落

    public String ID;
    public String IDS;
    public String PUB_DATE;
    public String COUNTY;
    public String AREA_ID;
    public String CREATE_DATE;
    public String CITY;
    public String PROVINCE;
}
