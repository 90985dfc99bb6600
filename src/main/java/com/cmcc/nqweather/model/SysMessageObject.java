/*
 * Holds one system message as public string fields, all null until set, on top of the shared
 * ResponseData base.
 */
package com.cmcc.nqweather.model;

public class SysMessageObject extends ResponseData{

	public String id = null;
	public String title = null;
	public String publishTime = null;
	public String content = null;
	public String publisher = null;
	public String flag = null;
	
	/**
	 * Joins five fields with commas and leaves flag out; any unset field prints as null.
	 */
	public String toString(){
		return id + "," + title + "," + publishTime + "," + content + "," + publisher;
	}
	
}
