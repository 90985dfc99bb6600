package com.cmcc.nqweather.model;

/**
 * 美图横幅
 */
public class MeituBannerItem {

	public int id;
	public String name;
	public String starttime;
	public String endtime;
	public String status;
	public String createtime;
	public String introll;
	public String url1;
	public String url2;
	public String ruge1;
	public String ruge2;
}
