/*
 * Label record that serves its id and name through BaseModel's abstract getters; status and the
 * time fields are plain strings.
 */
package com.cmcc.nqweather.model;

public class ShareLableItem extends BaseModel{
	public int id;				//id
	public String status;		//状态
	public String name;		//名称
	public String createtime;	//创建时间
	public String starttime;	//启用时间
	public String endtime;		//结束时间
	
	@Override
	public String getName() {
		return name;
	}
	@Override
	public int getId() {
		return id;
	}
}
