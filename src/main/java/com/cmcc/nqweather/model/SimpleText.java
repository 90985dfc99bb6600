/*
 * Serializable title and content pair, built empty or with both values given at once.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 通用的结构体
 */

public class SimpleText implements Serializable{
	
	private static final long	serialVersionUID	= 1L;
	
	public String title;
	public String content;
	
	public SimpleText(){
		
	}
	
	public SimpleText(String title, String content) {
		this.title = title;
		this.content = content;
	}

}
