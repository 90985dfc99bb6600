/*
 * Response record for a user's message, with status, q, a, imagePath, title and replyTime strings.
 */
package com.cmcc.nqweather.model;

public class PrivateMsgObject extends ResponseData {

	private static final long serialVersionUID = 1L;

	public String userId;
	public String status;
	public String q;
	public String a;
	public String imagePath;
	public String title;
	public String replyTime;
}
