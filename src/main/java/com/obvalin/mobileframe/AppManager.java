/*
 * Calls RequestHeader.init with this application when the application is created.
 */
package com.obvalin.mobileframe;

import android.app.Application;

import com.obvalin.mobileframe.model.RequestHeader;

/**
 * 框架的 Application：启动时生成请求头
 */
public class AppManager extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RequestHeader.init(this);
	}
}
