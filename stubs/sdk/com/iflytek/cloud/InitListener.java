/*
 * Stand-in for the iFlytek speech SDK's InitListener: told the result code of the synthesizer's
 * start (ErrorCode.SUCCESS when it is ready).
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
