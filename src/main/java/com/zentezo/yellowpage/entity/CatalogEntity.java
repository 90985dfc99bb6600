/*
 * Plain data holder for a business category: an id, a display name, a logo and a parent id that
 * links second-level categories to their top-level one, all as strings.
 */
package com.zentezo.yellowpage.entity;

/**
 * 业务分类：顶级分类的 pId 为 "0"，二级分类的 pId 为所属顶级分类的 catalogId
 */
public class CatalogEntity {

	private String catalogId;
	private String name;
	private String logo;
	private String pId;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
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

	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}
}
