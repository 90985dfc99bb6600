/*
 * Shows one life column's content in a WebView, under a header built from the publish time and the
 * current city. initView reads the extras and fills the top bar. Then initWebview shows a loading
 * dialog and loads the url extra either as a web address or as inline HTML. CustomWebViewClient
 * decides where each clicked link goes, re-shows the dialog for in-page loads and dismisses it
 * when a page finishes or fails. Back presses walk the WebView history before the activity closes.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LifeDetailActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener{
	
	private WebView mWebView;
	private TextView mTimeCityTv;
	private TopBarView mTopBarView;
	private LinearLayout mRootLayout;
	private String mUrl;
	private ImageView mShareIv;
	private CustomDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_details_layout);
		initView();
		initWebview();
	}
	
	
	public void initView(){
		mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
		mWebView = (WebView) findViewById(R.id.life_webview);
		mTimeCityTv = (TextView) findViewById(R.id.time_city_tv);
		mTopBarView = (TopBarView) findViewById(R.id.top_bar_view);
		// The share icon is hidden, and its click branch in onClick does nothing.
		mShareIv = mTopBarView.getRightImageView();
		if (mShareIv != null) {
			mShareIv.setVisibility(View.GONE);
		}
		mTopBarView.setListener(this);
		Intent intent = getIntent();
		String columnName = intent.getStringExtra("columnName");
		mUrl = intent.getStringExtra("url");
		String publishTime = intent.getStringExtra("publishTime");
		mTopBarView.setTitle(columnName);
		// The header text is the publish date as month.day, its weekday and the formatted city
		// name, separated by spaces.
		mTimeCityTv.setText(DateUtil.formatTime(DateUtil.StrToDate(publishTime), "MM.dd")+" "+DateUtil.getWeekDayByTime3(publishTime)+" "+StringUtil.FormatTitle(Globals.sCurrentCityShowName));
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebview() {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("数据加载中");
		// The dialog is cancelable, so the user can close it while the page is still loading.
		mDialog.setCancelable(true);
		mDialog.show();
        WebSettings webSettings = mWebView.getSettings();   
        webSettings.setDefaultTextEncodingName("utf-8");   
        webSettings.setSupportZoom(true);                                //支持缩放
        webSettings.setBuiltInZoomControls(true);                        //显示缩放工具
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // setLayerType exists only from API 11, so older devices keep the default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setWebViewClient(new CustomWebViewClient());
        // A url extra starting with http is fetched; any other non-empty value is passed to
        // loadData and rendered as UTF-8 HTML text.
        if (StringUtil.isNotEmpty(mUrl)&&mUrl.startsWith("http")) {
			mWebView.loadUrl(mUrl);
		} else {
			mWebView.loadData(mUrl, "text/html; charset=UTF-8", null);
		}
	}


	@Override
	public void onClick(View v) {
		// The top bar tags its views, so the tag tells the left back icon apart from the right
		// share icon.
		if(v.getTag() != null && v.getTag().equals("LeftImageView")){
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				AppManager.getInstance().finishActivity();
			}
		}else if (v.getTag() != null && v.getTag().equals("RightImageView")) {
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back also steps back through page history first, matching the top bar's back
		// icon.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if it is still showing, so it is not left attached to a destroyed
		// window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	class CustomWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 话费充值链接交由外部浏览器打开，短信链接跳转到短信编辑页面
			if (url.equals(AppConstants.DIRECT_CHARGE_URL)) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intent);
			}else if (url.startsWith("smsto:")) {
				// For 'smsto:123?body=a%20b', sms[0] is 'smsto:123' and param is ['body',
				// 'a%20b'], so sms_body becomes 'a b'; the parameter name itself is not checked.
				String[] sms = url.split("\\?");
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(sms[0]));
				if (sms.length > 1) {
					String[] param = sms[1].split("=");
					if (param.length > 1) {
						try {
							intent.putExtra("sms_body", URLDecoder.decode(param[1],"utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				// If no app handles the intent, the exception is only printed and the current page
				// stays.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}else {
				// Other links load in this WebView, re-showing the dialog that onPageFinished or
				// onReceivedError will dismiss.
				if (mDialog != null) {
		        	 if (!mDialog.isShowing()) {
		        		 mDialog.show();
		        	}
				}
				view.loadUrl(url);
			}
			// Returning true in all three branches means the WebView never loads a link on its
			// own; the ordinary case loads it explicitly above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mDialog != null) {
           	 if (mDialog.isShowing()) {
           		 mDialog.dismiss();
           	}
           }
           mWebView.requestFocus();
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	
        	if (mDialog != null) {
           	 if (mDialog.isShowing()) {
           		 mDialog.dismiss();
           	}
           }
        	
        	Toast.makeText(LifeDetailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
        	
         	view.stopLoading();
            view.clearView();
            // On failure the page is replaced by a bundled error page, and the back history is
            // cleared.
            view.loadUrl("file:///android_asset/html/error/default.html");//错误页面
            view.clearHistory();
		}
	}
}
