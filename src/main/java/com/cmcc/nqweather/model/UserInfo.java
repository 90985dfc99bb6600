/*
 * Serializable record of a user's account, profile and binding state, kept as public strings that
 * stay null until set, except where noted.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UserInfo implements Serializable{
	public String userName;		//用户登录号码
	public String userPass;		//md5后的用户密码
	public String userId; 		//用户ID
	public String headImage;	//头像文件名
	public String nickName;		//用户呢称
	public String gender;		//用户姓别	m=男 	f=女    a=其他
	public String phone;		//手机号码
	public String qqNum;		//QQ号码
	public String birthday;		//格式：2012-10-01
	public String otherid;
	public String token;
	public String location;		//用户所在地区
	public String signature;	//用户签名

	/**
	 * These four flags are strings, not booleans, so they carry whatever text was assigned.
	 */
	public String isPhone;
	public String isEmail;
	public String isQQ;
	public String isWeibo;
	
	public String weiboAccount; //新浪微博账号
	public String headurl;      //qq头像链接
	
	
	//不设置默认值为“获取验证码”
	public String pleaseCode = null;
	
	public String imagePath;	//图片本地路径地址

	/**
	 * Builds a log line of selected fields; the headImage label prints imagePath, userPass is
	 * printed as stored, and token, otherid, weiboAccount and headurl are not included.
	 */
	public String toString(){
		return "[UserInfo]"+"userId=" + userId
				+ "; userName=" + userName 
				+ "; userPass=" + userPass
				+ "; nickName=" + nickName
				+ "; phone=" + phone
				+ "; headImage=" + imagePath
				+ "; gender=" + gender  
				+ "; qqNum=" + qqNum	
				+ "; birthday=" + birthday
				+ "; location=" + location
				+ "; signature=" + signature
				+ "; isPhone=" + isPhone
				+ "; isEmail=" + isEmail
				+ "; isQQ=" + isQQ
				+ "; isWeibo=" + isWeibo
				+ "; pleaseCode=" + pleaseCode;
	}

}
