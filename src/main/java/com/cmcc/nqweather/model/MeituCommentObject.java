package com.cmcc.nqweather.model;

import java.util.List;

/**
 * 美图评论
 */
public class MeituCommentObject {

	private int id;
	private String userId;
	private String nickName;
	private String headImg;
	private String content;
	private String time;
	private List<MeituReplyObject> replys;

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public List<MeituReplyObject> getReplys() {
		return replys;
	}
}
