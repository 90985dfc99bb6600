/*
 * Stand-in for the Weibo SDK's RequestListener: the answer to an open-API call (the reply text,
 * JSON) or its failure.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
