/*
 * Serializable activity record with text content, an image and start and end time strings.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

public class RecommentAcitvityModel implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String content;
	public String image;
	public String startTime;
	public String endTime;

}
