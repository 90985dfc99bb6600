/*
 * Serializable holder of a user's profile strings and bound email and phone, where every field
 * starts as an empty string rather than null.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UserBean implements Serializable{

	public String userid = "";
	public String nickname = "";
	public String gender = "";
	public String brithday = "";
	public String location = "";
	public String signature = "";
	public String phone = "";
	public String email = "";
	
	public String bindEmail = "";
	public String bindPhone = "";
	
	
}
