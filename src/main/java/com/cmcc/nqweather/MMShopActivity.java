/*
 * Full-screen web page for the app store. It loads MMSHOP_URL with JavaScript on and keeps link
 * navigation inside the same WebView. The back key walks back through page history before it
 * leaves the page.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.nqweather.core.AppConstants;

/**
 * 发现应用：侧滑菜单进入的应用商店页面
 */
public class MMShopActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mmshop);
		findViewById(R.id.mmshop_back).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.mmshop_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 商店里的页面都在本页面内打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps links from opening in an external
				// browser.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(AppConstants.MMSHOP_URL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mmshop_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// With no page history left, the key falls through to default handling, which closes the
		// page.
		return super.onKeyDown(keyCode, event);
	}
}
