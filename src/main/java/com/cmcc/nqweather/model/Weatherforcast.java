package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 天气报告
 */
public class Weatherforcast implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String introduce;
	public String createtime;
	public int count;
	public String url;
}
