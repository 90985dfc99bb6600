/*
 * Shows a phone top-up web page and picks one of two charge URLs by the user's province. If
 * Globals.sCurrentProvince already contains 甘肃, the Gansu URL loads at once. Otherwise startLocate
 * broadcasts a location request, and mReceiver, registered in onCreate and unregistered in
 * onDestroy, loads the Gansu or points URL from the result. Each load made through loadUrl shows
 * the loading dialog, which CustomWebViewClient dismisses when the page finishes or fails.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.cmcc.nqweather.webview.InjectedChromeClient;

/**
 * 
 * 手机充值
 *
 */
public class HtmlChargeActivity extends BaseActivity implements TopBarView.OnClickListener {

	private String mTxtTitle;
	private TopBarView topBarView = null;
	private WebView mWebView;
	public static LinearLayout rootLayout = null;
	/**
	 * Public static, and set in onCreate to the most recently created instance.
	 */
	public static Activity mActivity = null;
	private CustomDialog mDialog;
	/**
	 * Shown while waiting for a location result; mReceiver dismisses it on success or failure.
	 */
	private CustomDialog locationDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_layout);
		// 获得标题
		mTxtTitle = getIntent().getStringExtra("title");
		// 初始化Title内容
		initTitle();
		// 初始化WebView内容
		initWebview();
		// Registered before startLocate broadcasts its request, so the receiver is in place for
		// either result.
		IntentFilter intentFilter = new IntentFilter("action_locate_success");
		intentFilter.addAction("action_locate_failure");
		registerReceiver(mReceiver, intentFilter);
		
		// E.g. a province of "甘肃省" skips locating and loads CHARGE_GANSU_URL directly, while an
		// empty or other province triggers a fresh location request.
		if("".equals(Globals.sCurrentProvince)||!Globals.sCurrentProvince.contains("甘肃"))
			startLocate();
		else{
			loadUrl(AppConstants.CHARGE_GANSU_URL);
		}
	}
	
	/**
	 * Shows a cancellable locating dialog and broadcasts action_start_locate; nothing is loaded
	 * until mReceiver gets a result.
	 */
	private void startLocate(){
		locationDialog = new CustomDialog(this);
		locationDialog.setMessage("定位中");
		locationDialog.setCancelable(true);
		locationDialog.show();
		sendBroadcast(new Intent("action_start_locate"));
	}
	
	// 初始化标题以及标题内容
	private void initTitle() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		topBarView = (TopBarView) findViewById(R.id.top_bar_view);
		mWebView = (WebView) findViewById(R.id.activity_view);
		// 判断标题是否为空
		if (!TextUtils.isEmpty(mTxtTitle)) {
			// 给TopBarView设置标题
			topBarView.setTitle(mTxtTitle);
		}
		// 设置返回事件
		topBarView.setListener(this);
	}

	// 初始化WebView及相关设置
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {

		// Created but not shown here; loadUrl shows it for each load it starts.
		mDialog = new CustomDialog(this);
		mDialog.setMessage("数据加载中");
		mDialog.setCancelable(true);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		// 判断是否支持缩放按钮
		webSettings.setBuiltInZoomControls(true);
		// 判断是否支持本地缓存
		webSettings.setDomStorageEnabled(true);
		// 判断是否支持JS交互
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Appends the same fixed app token to the default user agent that pages can read.
		webSettings.setUserAgentString(webSettings.getUserAgentString()
				+" HTQANDROID/3.6.0");

		// 判断WebView的滚动条的风格
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// setLayerType exists only from API 11.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mWebView.setWebViewClient(new CustomWebViewClient());

	}
	
	/**
	 * On KitKat and later the load goes through runOnUiThread, which runs it at once on the main
	 * thread and posts it otherwise; older versions call loadUrl directly. The dialog is shown
	 * after the load is requested.
	 */
	void loadUrl(final String url){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl(url);
				}
			});
		}else{
			mWebView.loadUrl(url);
		}
		mDialog.show();
	}
	
	/**
	 * Only the view tagged "LeftImageView" reacts: it steps back in the WebView when online and
	 * history exists, and otherwise closes the top activity.
	 */
	@Override
	public void onClick(View v) {
		// 判断用户点击的Tag是否为LeftImageView
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			// 如果网络可用并且界面可回退则退出界面
			if (isNetworkConnected() && mWebView.canGoBack()) {
				// 界面回退
				mWebView.goBack();
			} else {
				// 关闭当前activity
				AppManager.getInstance().finishActivity();
			}
		}

	}

	/**
	 * The back key steps back in the WebView only when there is history and a network; otherwise
	 * default key handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// 监听安卓手机返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
				&& isNetworkConnected()) {
			mWebView.goBack();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	public void finish() {
		super.finish();
		
		// 动画执行在产生的页面上
		overridePendingTransition(R.anim.activity_exit_alpha_anim,
				R.anim.activity_exit_trans_anim);
	}

	/**
	 * True only when an active network exists and is available.
	 */
	private Boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Boolean isNetworkConnected = false;
		if (connectivityManager == null)
			isNetworkConnected = false;
		else {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				isNetworkConnected = true;
			} else {
				isNetworkConnected = false;
			}
		}
		return isNetworkConnected;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate and runs before super.onDestroy.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	class CustomChromeClient extends InjectedChromeClient {
		public CustomChromeClient(String interfaceName, Class injectedCls) {
			// 调用接口注册方法
			super(interfaceName, injectedCls);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	/**
	 * Every link loads in this same WebView; unlike loadUrl, this path does not show the loading
	 * dialog.
	 */
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// 界面加载结束
		@Override
		public void onPageFinished(WebView view, String url) {
			// 判断更新对话框是否存在并在显示状态
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			// 将焦点给Webview
			mWebView.requestFocus();
		}

		// WebView界面加载错误
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 判断更新对话框是否存在并在显示状态
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();

			// On a load error the dialog is dismissed, a toast is shown and the bundled error page
			// is loaded, and history is then cleared.
			Toast.makeText(HtmlChargeActivity.this,
					R.string.connectionError, Toast.LENGTH_SHORT).show();
			view.stopLoading();
			view.clearView();
			view.loadUrl("file:///android_asset/html/error/default.html");
			view.clearHistory();
		}
		// 界面加载开始
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
	
	/**
	 * Dismisses the locating dialog first. On success, the province from the application's
	 * CmccLocation picks the Gansu or points URL, and on failure the points URL loads. A success
	 * with no stored location loads nothing.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(locationDialog!=null&&locationDialog.isShowing())
				locationDialog.dismiss();
			if ("action_locate_success".equals(action)) {
				CmccLocation location = ((BaseApplication)getApplication()).getlocation();
				if(location!=null){
					String province = location.getCountrySubdivision();
					if(!"".equals(province)&&province.contains("甘肃")){
						loadUrl(AppConstants.CHARGE_GANSU_URL);
					}else{
						loadUrl(AppConstants.CHARGE_POINTS_URL);
					}
						
				}
			} else if ("action_locate_failure".equals(action)) {
				loadUrl(AppConstants.CHARGE_POINTS_URL);
			}
		}
	};

}
