/*
 * Base for all pages: onCreate fills the helpers that subclasses use and pushes the page onto the
 * AppManager stack, and onDestroy takes it off again. Subclasses must call super in both methods
 * to keep the stack in step with live pages.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.PreferencesUtil;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

	protected String TAG;

	protected Context mContext;

	protected Activity mActivity;

	protected HttpRequest mRequest;

	protected PreferencesUtil mPreferUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the runtime subclass name, e.g. "AboutActivity", so each page logs under its own
		// tag.
		TAG = getClass().getSimpleName();
		mContext = this;
		mActivity = this;
		mRequest = new HttpRequest();
		mPreferUtil = PreferencesUtil.getInstance(this);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removing the page before super.onDestroy keeps destroyed pages out of the stack that
		// finishActivity reads.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
