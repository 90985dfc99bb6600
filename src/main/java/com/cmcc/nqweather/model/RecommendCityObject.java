/*
 * Recommended region entry with id, name and link; toString prints all three fields.
 */
package com.cmcc.nqweather.model;

public class RecommendCityObject extends ResponseData {
	public String regionId;
	public String name;
	public String linkUrl;

	@Override
	public String toString() {
		return "RecommendCityObject [regionId=" + regionId + ", name=" + name
				+ ", linkUrl=" + linkUrl + "]";
	}

}
