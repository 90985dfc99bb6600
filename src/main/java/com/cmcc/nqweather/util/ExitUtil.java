package com.cmcc.nqweather.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;

/**
 * 双击退出应用.
 */
public class ExitUtil implements Runnable {
	/**
	 * Set by the first back press and cleared by run() after 2000 ms. A second press inside that
	 * window finishes every activity.
	 */
	private boolean exit;
	private Handler handler = new Handler();
	private Activity mActivity;

	public ExitUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Initiate exit., if {@code exit} var is {@code false}, it will toast and
	 * start timer ,if {@code true} then exit the application.
	 */
	public void exit() {
		if (exit) {
			if (null != mActivity) {
			    // Global state is reset before the activities are finished.
			    Globals.sScrollY = 0;
			    Globals.sInApp = false;
				AppManager.getInstance().finishAllActivity();
			}
		} else {
			exit = true;
			Toast.makeText(mActivity, R.string.exit_alert, Toast.LENGTH_SHORT)
					.show();
			// The handler runs run() on the thread that created this object.
			handler.postDelayed(this, 2000);// reset the flag after two seconds
		}

	}

	@Override
	public void run() {
		exit = false;
	}

}
