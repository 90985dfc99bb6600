/*
 * Stand-in for the QQ SDK's IUiListener: how QQ answers a sign-in, a share or a user-info
 * request (onComplete gets a JSONObject).
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
