/*
 * Serializable recipient record: name, contact and photo ids, a phoneID string and a phone number.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 关爱模式，紧急通知短信接收人
 */
public class CarePeople implements Serializable{
	private static final long serialVersionUID = 1L;
	public String careName;
	public long contactID;
	public String phoneID;
	public long photoID;
	public String carePhone;
}
