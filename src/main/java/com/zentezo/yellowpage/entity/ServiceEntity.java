/*
 * Serializable description of one service: an id, a name and subname, a logo, a display type,
 * free-form data, a description, a link type and path that decide how it opens, and the category
 * ids it is listed under. Every field except the category list is a string, so codes such as
 * showType must be compared as text, for example "1" rather than 1.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 业务（服务）：showType 为 "1" 的是快捷服务；type 为链接类型（yecx 余额查询、llcx 流量查询、
 * telbill 话费查询，其他为网页），path 为网页地址
 */
public class ServiceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String subName;
	private String logo;
	private String showType;
	private String data;
	private String desc;
	private String path;
	private String type;
	/**
	 * A service can appear under several categories; null until set.
	 */
	private ArrayList<String> catalogIds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(ArrayList<String> catalogIds) {
		this.catalogIds = catalogIds;
	}
}
