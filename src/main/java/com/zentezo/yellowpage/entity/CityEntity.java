/*
 * Plain data holder for one city record: numeric ids for its province and for itself, a region
 * code and a display name, all stored through setters with no checks.
 */
package com.zentezo.yellowpage.entity;

/**
 * 城市：所属省份编号、城市编号、行政区划代码与名称
 */
public class CityEntity {

	private int provinceId;
	private int cityId;
	private int regionCode;
	private String name;

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(int regionCode) {
		this.regionCode = regionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
