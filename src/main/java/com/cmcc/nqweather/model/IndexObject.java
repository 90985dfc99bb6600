/*
 * Response record for one index entry of a region, holding a summary, detailed content, favourable
 * and adverse notes, and dates. toString prints every field except updateTime.
 */
package com.cmcc.nqweather.model;

public class IndexObject extends ResponseData{

	public String id;			//指数id
	public int indextype;		//指数类型
	public String regionName;	//区域名称
	public String summary;
	public String content;		//详细信息
	public String date;
	public String updateTime;
	public String indexname;	//指数名称
	public String setback;		//存在问题
	public String praise;		//利好消息
	
	@Override
	public String toString() {
		return "[IndexObject] id=" + id  + "; regionName=" + regionName 
				+ "; summary=" +  summary + "; content=" + content + "; indexname=" + indexname 
				+ "; praise=" + praise + "; setback=" + setback + "; date=" + date
				+ "; indextype=" + indextype + ".";
				
		
	}

}
