/*
 * Static slot for a Context shared across the module; getAppContext returns null until
 * setAppContext is called.
 */
package com.zentezo.yellowpage.main;

import android.content.Context;

/**
 * 黄页模块的应用上下文：由宿主应用的 Application 在启动时设置
 */
public class App {

	private static Context sAppContext;

	public static Context getAppContext() {
		return sAppContext;
	}

	public static void setAppContext(Context context) {
		sAppContext = context;
	}
}
