/*
 * Shows the app's version name under the top bar. Clicks on the top bar's left image close the
 * page through the shared AppManager stack rather than by calling finish() here.
 */
package com.cmcc.nqweather;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.view.TopBarView;

/**
 * 关于：应用名称与版本号
 */
public class AboutActivity extends BaseActivity implements TopBarView.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		((TopBarView) findViewById(R.id.top_bar_view)).setListener(this);
		String versionName = "";
		try {
			// If the package lookup throws, the label still appears, followed by an empty version
			// name.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version_name_tv)).setText(getString(R.string.version_name) + versionName);
	}

	@Override
	public void onClick(View v) {
		// Only a view tagged "LeftImageView" closes the page; any other top-bar click is ignored.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager.getInstance().finishActivity();
		}
	}
}
