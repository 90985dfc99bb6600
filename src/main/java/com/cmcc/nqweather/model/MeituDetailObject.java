package com.cmcc.nqweather.model;

/**
 * 美图作品详情
 */
public class MeituDetailObject {

	private String userId;
	private String nickName;
	private String headImg;
	private String praiseNum;
	private String commentNum;
	private String uploadTime;
	private String address;
	private String bigUrl;
	private String turl;
	private String vurl;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public String getAddress() {
		return address;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public String getTurl() {
		return turl;
	}

	public String getVurl() {
		return vurl;
	}
}
