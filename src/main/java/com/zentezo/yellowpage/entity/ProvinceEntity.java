/*
 * Serializable value object for a province: its name, numeric id and a municipality flag, all read
 * and written through plain getters and setters. Both numeric fields start at 0 until a setter
 * runs.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class ProvinceEntity implements Serializable {

	private static final long serialVersionUID = 7807129540063084902L;
	private String name;
	/**
	 * Kept as an int flag, not a boolean. The accessors drop the "is" prefix.
	 */
	private int isMunicipality = 0;
 	private int provinceId = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMunicipality() {
		return isMunicipality;
	}

	public void setMunicipality(int type) {
		this.isMunicipality = type;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int id) {
		this.provinceId = id;
	}

	@Override
	public String toString() {
		// The id is printed under the label "id", not "provinceId".
		return "ProvinceEntity [name=" + name + ", isMunicipality="
				+ isMunicipality + ", id=" + provinceId + "]";
	}

}
