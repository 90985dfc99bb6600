/*
 * Describes one alert carried in a weather response: title, category, time, level and detail text,
 * or a url that takes the place of the detail.
 */
package com.cmcc.nqweather.model;

public class WarningObject extends ResponseData{

	public WarningObject() {
		super();
	}

	public String title;				/*标题（例如：北京市气象台发布低温预警）*/

	public String alertType;			/*预警类别(低温预警/病虫卫士/生活指数/污染预警/灾难预警 ...)*/
	
	public String publicDate;			/*发布时间*/

	public String alertLevelType;		/*低温 黄色预警， 严重低温 白色预警*/

	public String alertDetail;			/*预警详情（例如：预计05月12日北京市区最低气温10～13℃。）*/
	
	public String url;					/*如果有url则不使用alertDetail字段*/
	
	public String data;					/*生活指数预警所属数据ID，如：sd-1300-YDSP*/
	
	/**
	 * Labels are written in Chinese, and url and data are not included in this text.
	 */
	@Override
	public String toString() {
		return "标题=" + title
				+ "; 预警类型=" + alertType
				+ "; 发布时间=" + publicDate
				+ "; 预警级别类型=" + alertLevelType
				+ "; 预警详情=" + alertDetail;
	}
	
	
	
}
