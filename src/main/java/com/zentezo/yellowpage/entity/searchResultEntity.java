/*
 * Holds one nearby-search hit filled through setters; the coordinates are doubles that stay 0.0
 * until set, so an unset point reads as 0,0.
 */
package com.zentezo.yellowpage.entity;

/**
 * 附近搜索的一条结果：号码、名称、地址与经纬度
 */
public class searchResultEntity {

	private String number;
	private String name;
	private String address;
	private double longitude;
	private double latitude;

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
