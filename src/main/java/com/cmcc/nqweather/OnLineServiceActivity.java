/*
 * Shows the page named by the "url" extra in a WebView, with the "title" extra in the top bar, and
 * displays a loading dialog while pages load. CustomWebViewClient routes each navigation: one
 * configured URL goes to an external viewer, "smsto:" links open an SMS composer with the decoded
 * body, and all other URLs load in place. A load error replaces the page with a bundled error
 * page. Downloads go to an external ACTION_VIEW intent. The static mActivity and rootLayout point
 * at the live instance until it is destroyed. Back handling walks the WebView history only while a
 * network is available.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.cmcc.nqweather.webview.HostJsScope;
import com.cmcc.nqweather.webview.InjectedChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 在线服务
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class OnLineServiceActivity extends BaseActivity implements TopBarView.OnClickListener {
	private WebView mWebView;
	// Set in initTitle and reset in onDestroy; static, so it outlives the instance unless
	// onDestroy clears it.
	public static LinearLayout rootLayout = null;
	private String mUrl, mTxtTitle;
	public static Activity mActivity = null;
	private CustomDialog mDialog;
	private TopBarView topBarView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_layout);
		mUrl = getIntent().getStringExtra("url");

		mTxtTitle = getIntent().getStringExtra("title");
		initTitle();
		initWebview();
	}

	private void initTitle() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		topBarView = (TopBarView) findViewById(R.id.top_bar_view);
		mWebView = (WebView) findViewById(R.id.activity_view);

		if (!TextUtils.isEmpty(mTxtTitle)) {
			topBarView.setTitle(mTxtTitle);
		}
		topBarView.setListener(this);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		// Shown before the first load and closed in onPageFinished or onReceivedError; being
		// cancelable lets the user close it while a page is still loading.
		mDialog = new CustomDialog(this);
		mDialog.setMessage("数据加载中");
		mDialog.setCancelable(true);
		mDialog.show();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The server sees the device's default user agent followed by this marker.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " HTQANDROID/3.3.0");

		// 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// setLayerType only exists from API 11, so older devices skip it and keep the default
		// rendering.
		if (Build.VERSION.SDK_INT >= 11)
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Built with the name "activity" and HostJsScope; its behaviour comes from
		// InjectedChromeClient, since the overrides below only delegate to it.
		mWebView.setWebChromeClient(new CustomChromeClient("activity", HostJsScope.class));
		// 添加webview的Download监听，添加后能获取onDownloadStart的回调
		mWebView.setDownloadListener(new WebViewDownloadListener());
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.loadUrl(mUrl);

	}

	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals(AppConstants.DIRECT_CHARGE_URL)) {
				// 交给外部浏览器打开
				Intent laungh = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(laungh);

			}
			else if (url.startsWith("smsto:")) {
				// Splits "smsto:123?body=hi%20there" into "smsto:123" and "body=hi%20there"; the
				// text after the first '=' is decoded to "hi there" and put in sms_body.
				String[] components = url.split("\\?");
				Intent laungh = new Intent(Intent.ACTION_VIEW, Uri.parse(components[0]));
				try {
					String body = components[1].split("=")[1];
					laungh.putExtra("sms_body", URLDecoder.decode(body, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					// 链接中没有短信内容
				}
				// With no app to handle the intent, startActivity throws; the exception is caught
				// so the page stays open.
				try {
					startActivity(laungh);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

			}
			else {

				if (null != mDialog && !mDialog.isShowing()) {
					mDialog.show();
				}

				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("load:" + url);
			// Runs for every finished page, including the bundled error page, so the dialog closes
			// either way.
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mWebView.requestFocus();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			Toast.makeText(OnLineServiceActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
			// Stops the failed load, blanks the view, loads the bundled error page and then clears
			// the history list.
			view.stopLoading();
			view.clearView();
			view.loadUrl("file:///android_asset/html/error/default.html");
			view.clearHistory();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}
	}

	class CustomChromeClient extends InjectedChromeClient {
		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	}

	class WebViewDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			LogUtil.i(TAG, "onDownloadStart()--> url=" + url);
			// Any download, whatever its MIME type, is handed to an external ACTION_VIEW handler;
			// nothing is saved inside the app.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Top-bar back with network and history: URLs containing "index" or "customer" close the
		// screen, any other URL goes back one page; without network or history the screen closes.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			if (isNetworkConnected() && mWebView.canGoBack()) {
				System.out.println("click:" + mWebView.getUrl());
				if (mWebView.getUrl().contains("index") || mWebView.getUrl().contains("customer"))
					AppManager.getInstance().finishActivity();
				else
					mWebView.goBack();
			}
			else if (isNetworkConnected() && mWebView.canGoBack())
				mWebView.goBack();
			else
				AppManager.getInstance().finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back walks the WebView history only when there is history and a network;
		// otherwise the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() && isNetworkConnected()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// False when the connectivity service is missing, no network is active, or the active network
	// reports itself unavailable.
	private Boolean isNetworkConnected() {

		Context mContext = this;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;

		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo == null || !networkinfo.isAvailable())// 如果当前没有网络
			return false;

		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the statics only if they still point at this instance, so a newer instance that
		// has already replaced them keeps its references.
		if (mActivity == this) {
			mActivity = null;
			rootLayout = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
