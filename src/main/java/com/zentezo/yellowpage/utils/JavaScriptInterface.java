/*
 * Lets page JavaScript reach Android code: each call becomes a Message whose what is the code and
 * whose obj is the JSON text, posted to the constructor's Handler.
 */
package com.zentezo.yellowpage.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * 用于js调用java的方法的接口；
 *
 */
public class JavaScriptInterface{

	private Handler mHander;
	public JavaScriptInterface(Handler handler) {
		this.mHander=handler;
	}	
	
	/**
	 * js调用android接口的方法
	 * @param methodCode
	 * @param methodValue  获取的json数据
	 * @return
	 */
	@JavascriptInterface
	public String callContactInteractionInterface(int methodCode,String methodValue){
		String result = "fail";
		if(mHander !=null){
			Message msg = new Message();
			msg.what = methodCode;
			msg.obj = methodValue;
			mHander.sendMessage(msg);
			// "ok" means only that the message was queued, not that the handler recognised the
			// code.
			result = "ok";
		}
		return result;

	}
}
