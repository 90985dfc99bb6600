/*
 * Serializable work holding its thumbnail list, which starts empty rather than null, and an uptime
 * string.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 美图作品对象
 */
public class MeituWork implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public ArrayList<MeituWorkImage> workImages = new ArrayList<MeituWorkImage>(); // 作品缩略图列表对象
	public String uptime;

}
