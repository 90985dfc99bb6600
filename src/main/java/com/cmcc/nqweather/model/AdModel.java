/*
 * Serializable header advert record with three plain string fields.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 头部广告的结构体
 */

public class AdModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String image;        // 广告图片地址
	public String url;		    // 跳转的地址
	public String title;       	// 公告标题
	
}
