package com.cmcc.nqweather.model;

/**
 * 评论的回复
 */
public class MeituReplyObject {

	private String userId;
	private String nickName;
	private String targetNickName;
	private String time;
	private String content;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTargetNickName() {
		return targetNickName;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
