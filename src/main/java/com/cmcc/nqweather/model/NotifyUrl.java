/*
 * Serializable notice with ID, TITLE, CONTENT, URL and an integer ISURL field.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

public class NotifyUrl implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ID;
	public int ISURL;
	public String TITLE;
	public String CONTENT;
	public String URL;
}
