/*
 * Stand-in for the Weibo SDK's WeiboAuthListener: the answer to a sign-in (the token's values in
 * a Bundle, read by Oauth2AccessToken.parseAccessToken), its failure or its cancel.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
