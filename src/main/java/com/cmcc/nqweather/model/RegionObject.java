/*
 * Region record with id, names, display names and a parent name. toString prints only name and
 * showName.
 */
package com.cmcc.nqweather.model;

public class RegionObject extends ResponseData {
	public String id;
	public String name;
	public String fullName;
	public String parentName;

	public String showName;

	public String parentShowName;

	@Override
	public String toString() {
		return "RegionObject [name=" + name + ", showName=" + showName + "]";
	}

}
