package com.cmcc.nqweather.model;

/**
 * 打开和工作页面时传给单点登录的用户信息，Gson 转成 JSON 后 AES 加密放进 euinfo 参数
 */
public class HGZUserInfo {
	private String userid;
	private String email;
	private String phone;
	private String imei;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
