/*
 * Response record for one column entry of a region. The six-argument constructor fills the column,
 * summary, url, praise and setback fields. It leaves id, regionName and updateTime null, and the
 * empty constructor leaves everything null.
 */
package com.cmcc.nqweather.model;

public class LifeObject extends ResponseData {

	public String id; 			// 区域id
	public String regionName; 	// 地区名称
	public String columnId; 	// 栏目id
	public String columnName; 	// 栏目名称
	public String summary; 		// 内容摘要
	public String praise; 		// 利好
	public String setback; 		// 有弊
	public String url; 			// 网址
	public String updateTime;

	public LifeObject(String columnId, String columnName, String summary, String url, String praise, String setback) {
		this.summary = summary;
		this.url = url;
		this.columnId = columnId;
		this.praise = praise;
		this.setback = setback;
		this.columnName = columnName;
	}

	public LifeObject() {
	}

}
