/*
 * Shows the fixed update-log layout; its only behavior is closing when the top bar's left image,
 * tagged "LeftImageView", is clicked.
 */
package com.cmcc.nqweather;

import android.os.Bundle;
import android.view.View;

import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.view.TopBarView;

/**
 * 和天气日志：各版本的更新内容
 */
public class AppLogActivity extends BaseActivity implements TopBarView.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_log_layout);
		((TopBarView) findViewById(R.id.top_bar_view)).setListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			// Ends the activity at the top of the AppManager stack and removes it from that stack.
			AppManager.getInstance().finishActivity();
		}
	}
}
