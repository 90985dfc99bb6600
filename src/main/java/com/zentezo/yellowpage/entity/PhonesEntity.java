/*
 * Serializable holder for one phone number under a listing, with its description, sourse, type,
 * ranking and tag as strings. It is serializable so it can travel inside a serialized
 * NumberEntity.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * 黄页条目下的一个电话号码
 */
public class PhonesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	private String desc;
	private String sourse;
	private String type;
	private String ranking;
	private String tag;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSourse(String sourse) {
		this.sourse = sourse;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
