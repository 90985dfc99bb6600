/*
 * Plain record of content, status, exename, exeid, exedname, exedid and an image id.
 */
package com.cmcc.nqweather.model;

public class AtMeObj {
	public String content;
	public String exename; // 发表人的名字
	public String exedname;
	public String status;
	public String exedid;
	public String exeid; // 发表人的id

	public long imgid; // 返回服务器的图片id
}
