/*
 * Serializable record for one yellow-page listing, holding its id, name, logo, website, the
 * categories it belongs to and its phone numbers, along with banner, address, weibo, type, path
 * and data strings. Because it and its phone entries are serializable, a whole listing can be
 * passed as one Serializable value, for example as an Intent extra.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 黄页号码条目（一个页面）：名称、所属分类、号码、图标、网址等
 */
public class NumberEntity implements Serializable {

	/**
	 * Serialized copies are checked against this value, so it must stay in step with the field
	 * layout.
	 */
	private static final long serialVersionUID = 1L;

	private String pageId;
	private String name;
	private String logo;
	private String website;
	/**
	 * One listing can sit under several categories, so the ids are kept as a list of strings; it
	 * is null until set.
	 */
	private ArrayList<String> catalogIds;
	/**
	 * A listing can carry several numbers, each a serializable PhonesEntity; null until set.
	 */
	private ArrayList<PhonesEntity> phones;
	private String banner;
	private String address;
	private String weibo;
	private String type;
	private String path;
	private String data;
	/** 数据来源，"platform" 表示黄页平台自有的条目 */
	private String dataFrom;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public ArrayList<String> getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(ArrayList<String> catalogIds) {
		this.catalogIds = catalogIds;
	}

	public ArrayList<PhonesEntity> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<PhonesEntity> phones) {
		this.phones = phones;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDataFrom() {
		return dataFrom;
	}

	public void setDataFrom(String dataFrom) {
		this.dataFrom = dataFrom;
	}
}
