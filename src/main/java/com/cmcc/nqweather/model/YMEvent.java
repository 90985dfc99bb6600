/*
 * Serializable pair of an event id and its click trigger parameter.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

public class YMEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 事件编号
	 */
	public String id;
	
	/**
	 * 事件触发参数（点击）
	 */
	public String click;
		
}
