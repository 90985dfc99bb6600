/*
 * Displays a web page whose address comes from the "url" intent extra, with JavaScript and zoom
 * enabled. It exposes to the page a JavaScript object named "activity" whose getPhone method
 * returns the user's phone number. A loading dialog shown in initView is dismissed when a page
 * finishes, when loading fails, or when the activity is destroyed. Links on the same host as the
 * starting URL stay in the WebView and others are handed to an external viewer. Back, by key or
 * title-bar button, walks the WebView history before leaving.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.util.TripleDESUtil;

public class RecommendActivity extends BaseActivity implements OnClickListener {

    private WebView mWebView = null;
    private String mUrl = null;
    private TextView mTitleTv = null;
    private CustomDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mUrl is also the host reference that MyWebViewClient compares links against.
        mUrl = getIntent().getStringExtra("url");
        
        setContentView(R.layout.recommend_layout);

        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mDialog = new CustomDialog(this);
        mDialog.setMessage("数据加载中");
        // The user may cancel the dialog; otherwise the web client dismisses it.
        mDialog.setCancelable(true);
        mDialog.show();
        
        mTitleTv = (TextView) findViewById(R.id.tvTitle_secondtitle);
        mTitleTv.setText(R.string.order_recommend_business);
        mWebView = (WebView)findViewById(R.id.recommend_webview);
        findViewById(R.id.ibtnAddCity_secondtitle).setOnClickListener(this);

        WebSettings settings = mWebView.getSettings(); 
        settings.setJavaScriptEnabled(true); 
        settings.setSupportZoom(true); 
        settings.setBuiltInZoomControls(true); 
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        mWebView.setWebViewClient(new MyWebViewClient());
        
        // Page scripts call this as activity.getPhone().
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getPhone() {
                String phone = "";
                UserInfo user = UserInfoStoreHelper.getUserInfo(RecommendActivity.this);
                if (user != null) {
                    phone = user.phone;
                }
                // When the stored user has no phone, it falls back to the "userPhone" preference
                // decoded with TripleDESUtil; if decoding throws, the trace is printed and the
                // earlier value is returned.
                if (StringUtil.isEmpty(phone)) {
                    SharedPreferences prefs = getSharedPreferences("nqweather", MODE_PRIVATE);
                    try {
                        phone = TripleDESUtil.decode(prefs.getString("userPhone", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return phone;
            }
        }, "activity");
        
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the key only while there is history; otherwise default back handling closes the
        // activity.
        if((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); 
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
        // This title-bar button acts as back: history first, then finish.
        if(v.getId() == R.id.ibtnAddCity_secondtitle){
            if(mWebView.canGoBack()) {
                mWebView.goBack();
            }else {
                finish();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only hosts are compared, so a different path on the same host stays in the WebView.
            // Returning true in both branches means the WebView never loads the URL by itself.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This also runs for the error page, so the dialog is cleared after a failure too.
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            mWebView.setVisibility(View.VISIBLE);
            mWebView.requestFocus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(RecommendActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            // The failed load is stopped and the bundled asset error page is loaded in its place;
            // its onPageFinished then shows and focuses the view.
            view.stopLoading();
            view.clearView();
            view.loadUrl("file:///android_asset/html/error/default.html");
        }
        
    }

}
