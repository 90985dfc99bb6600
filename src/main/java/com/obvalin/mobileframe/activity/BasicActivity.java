/*
 * Base activity that fixes the setup order for subclasses: after the framework's onCreate it runs
 * four abstract hooks in sequence, so each hook can rely on what the earlier ones prepared.
 */
package com.obvalin.mobileframe.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 页面基类：onCreate 中依次调用 initAquery、getIntentParams、prepareData、initLayout
 */
public abstract class BasicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order is fixed, so views built in initLayout do not exist yet while initAquery,
		// getIntentParams and prepareData run.
		initAquery();
		getIntentParams();
		prepareData();
		initLayout();
	}

	/** 初始化网络请求工具 */
	protected abstract void initAquery();

	/** 读取 Intent 传入的参数 */
	protected abstract void getIntentParams();

	/** 准备数据（发起请求等） */
	protected abstract void prepareData();

	/** 初始化界面 */
	protected abstract void initLayout();
}
