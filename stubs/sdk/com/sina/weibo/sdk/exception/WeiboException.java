/*
 * Stand-in for the Weibo SDK's WeiboException: a failed Weibo call, handed to the listener.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
