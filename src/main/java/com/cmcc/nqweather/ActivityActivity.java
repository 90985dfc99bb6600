/*
 * Shows a web page named in the launching intent inside a WebView, under a top bar that carries
 * the title and a back button. onCreate reads the intent extras and sets up the WebView, and
 * onResume or onNewIntent then loads the URL. When isOpenAcivity is set, that URL gets uid,
 * version and sometimes a hash added. onActivityResult handles returns from a contact picker, a
 * card screen and the camera. The first two run page JavaScript and set isScriptInjected, so the
 * next onResume skips the reload. The web clients send special links to other apps and load the
 * rest in place.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.MD5Utils;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.UserStatisticsUtils;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.cmcc.nqweather.webview.HostJsScope;
import com.cmcc.nqweather.webview.InjectedChromeClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *  加载活动页面的WebViewActivity
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class ActivityActivity extends BaseActivity implements 
				TopBarView.OnClickListener{
	private TopBarView topBarView = null;
	// Set in initTitle; being public static, it holds the layout of the most recently created
	// instance.
	public static LinearLayout rootLayout = null;
	private WebView mWebView;
	private String mUrl,mTxtTitle;
	private boolean isFromHomepage = false;
	private boolean isNotification = false;
	private boolean isFromOther = false;
	private String userId = null;
	// Request codes that onActivityResult matches; results with any other code are ignored there.
	private final int REQUEST_CONTACT=1;
	private final int REQUEST_CARD = 2;
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_CROPPHOTO = 4;
	// Set to each newly created instance in onCreate and passed to ImageUtil.getInSampleSize.
	public static Activity mActivity = null;
	// The camera image file. onSaveInstanceState saves its path under "path", and onCreate
	// restores it from there.
	public static File mCropFile;
	private String acUrl = "";
	private CustomDialog mDialog;
	// In this class it is only read, and only for a log line in onResume.
	public static boolean currPageIsBroadcast = false;//当前页面是否是广播页面

	private PreferencesUtil preferencesUtil;
	
	boolean isOpenAcivity=false;
	boolean isAds=false;
	boolean isScriptInjected=false;//a result was just injected into the page: the next onResume keeps the page
	//图片优化
	private int mBitmapDegree,mBitmapWidth,mBitmapHeight;
	
	// The extras are read before initTitle because initTitle uses mTxtTitle. Restoring "path" lets
	// a camera result that arrives after the activity is recreated still find mCropFile.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this ;
		setContentView(R.layout.activity_layout);

		isAds = getIntent().getBooleanExtra("isAds", false);
		mUrl = getIntent().getStringExtra("url");
		mTxtTitle=getIntent().getStringExtra("title");
		isNotification = getIntent().getBooleanExtra("isNotification",false);
		isFromHomepage = getIntent().getBooleanExtra("fromHomepage",false);
		isFromOther = getIntent().getBooleanExtra("isFromOther", false);
		isOpenAcivity = getIntent().getBooleanExtra("isOpenAcivity", false);
		
		if(savedInstanceState != null){
			String path = savedInstanceState.getString("path");
			if(!TextUtils.isEmpty(path)){
				mCropFile = new File(path);
			}
		}
		initTitle();
		initWebview();
		preferencesUtil=PreferencesUtil.getInstance(this,"nqweather");  
		// The value that is read only decides whether to clear the preference; it is written back
		// as false only when it was true.
		boolean isNewActivity = preferencesUtil.getBoolean("is_new_activity", false);
		if(isNewActivity){
			preferencesUtil.putBoolean("is_new_activity", false);
		}
	}

	// This must run before initWebview, which configures the mWebView found here. The title is
	// replaced only when it is non-empty; otherwise the layout's own title stays.
	private void initTitle() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		topBarView = (TopBarView) findViewById(R.id.top_bar_view);
		mWebView = (WebView) findViewById(R.id.activity_view);
		if(!TextUtils.isEmpty(mTxtTitle)){
			topBarView.setTitle(mTxtTitle);
		}
		topBarView.setListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){
		// The dialog is shown before any load. CustomWebViewClient dismisses it when a page
		// finishes or fails and shows it again for in-page navigation.
		mDialog = new CustomDialog(this);
		mDialog.setMessage("数据加载中");
		mDialog.setCancelable(true);
		mDialog.show();
		
		WebSettings webSettings = mWebView.getSettings();
		//缩放开关 
	    webSettings.setSupportZoom(true);  
	    //缩放手势
	    webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUserAgentString(webSettings.getUserAgentString()+" HTQANDROID/3.6.0");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The software layer type exists only from API 11, so older devices keep their default
		// layer.
		if (Build.VERSION.SDK_INT >= 11) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mWebView.setWebChromeClient(new CustomChromeClient("activity", HostJsScope.class));
		mWebView.setDownloadListener(new WebViewDownloadListener());
		mWebView.setWebViewClient(new CustomWebViewClient());
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(currPageIsBroadcast){
			LogUtil.e(TAG, "onResume()--> currPageIsBroadcast="	+ currPageIsBroadcast);
		}
		// One second after each resume, back history is cleared. Back in onClick and onKeyDown
		// then cannot reach pages from before this resume.
		mWebView.postDelayed(new Runnable() {  
            @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
			@SuppressWarnings("deprecation")
			@Override  
            public void run() {  
                if(mWebView.canGoBack()){  
                	mWebView.clearHistory();
                }  
            }  
        }, 1000);
		// The reload is skipped exactly once after onActivityResult ran page JavaScript, so the
		// state that script set is kept. Resetting the flag makes the following resume reload
		// again.
		if(!isScriptInjected){
			loadActivityUrl();//加载
		}
		isScriptInjected = false;
	}
	
    // The query is added with "?", so mUrl is expected to have no query of its own. Example: for
    // base P, user 42 and version 7 the result is P?uid=42&version=7&validCode= followed by the
    // MD5 of "42" plus the fixed suffix.
    void loadActivityUrl()
	{
		if(isOpenAcivity)
		{
			int major=UserStatisticsUtils.getInstance(this).getVersionCode();
			UserInfo mUserInfo=null;
			mUserInfo=UserInfoStoreHelper.getUserInfo(this);
			// Only a stored user with a non-null id gets validCode. Otherwise the statistics uid
			// is used and validCode is left out.
			if(mUserInfo != null && mUserInfo.userId != null){
				userId = mUserInfo.userId;
				String validCode=MD5Utils.MD5(userId+"VALID_CODE_SALT_PLACEHOLDER");

				acUrl =mUrl+"?uid="+userId+"&version="+major+"&validCode="+validCode+"";
				mWebView.loadUrl(acUrl);
			}else{
				userId = UserStatisticsUtils.getInstance(this).getUid();
				 acUrl =mUrl+"?uid="+userId+"&version="+major+"";
				 mWebView.loadUrl(acUrl);
				  LogUtil.e(TAG,"onResume()　acUrl====" + acUrl);
			}
		}
		else
		{
			mWebView.loadUrl(mUrl);
			LogUtil.e(TAG,"onResume()　mUrl====" + mUrl);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		mUrl = intent.getStringExtra("url");
		mTxtTitle = intent.getStringExtra("title");
		isOpenAcivity = intent.getBooleanExtra("isOpenAcivity", false);
		if(!TextUtils.isEmpty(mTxtTitle)){
			topBarView.setTitle(mTxtTitle);
		}
		mWebView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                if(mWebView.canGoBack()){  
                	mWebView.clearHistory();  
                }  
            }  
        }, 1000);
		loadActivityUrl();
		super.onNewIntent(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the view tagged "LeftImageView" is handled. It steps back through page history when
		// online and history exists, and otherwise closes the screen through AppManager.
		if(v.getTag() != null){
			if(v.getTag().equals("LeftImageView")){
				if(isNetworkConnected() && mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					AppManager.getInstance().finishActivity();
				}
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri result = null;
		String phoneName = "";
		switch (requestCode) {
		case REQUEST_CONTACT:
			if (resultCode == RESULT_OK && data != null) {
				result = data.getData();
				// The last path segment of the picked URI is used as the contact id.
				// getPhoneContacts returns the first phone number found for it.
				String phoneNumber = result.getLastPathSegment();
				phoneName = getPhoneContacts(phoneNumber);
				if(!TextUtils.isEmpty(phoneName)){
					// 转义后再拼入脚本
					String escapedName = phoneName.replace("\\", "\\\\").replace("'", "\\'");
					// For example, a\b'c becomes a\\b\'c, which keeps the single-quoted script
					// argument intact.
					mWebView.loadUrl("javascript:setPhoneNum('"+escapedName+"')");
					isScriptInjected = true;
					LogUtil.e(TAG, "javascript:setPhoneNum:"+phoneName);
				}else{
					// An empty result, whether from a lookup failure or a contact with no number,
					// only shows this toast. The flag stays unset, so the next onResume reloads
					// the page.
					Toast.makeText(this, "该联系人没有号码", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case REQUEST_CARD:
			if (resultCode == RESULT_OK) {
				if (mWebView != null) {
					// Asks the page to refresh its count after an OK return from the card screen.
					mWebView.loadUrl("javascript:queryRestShareCount()");
					isScriptInjected = true;
					LogUtil.e(TAG, "从贺卡界面返回 刷新抽奖次数");
				}
			}
			break;
		case REQUEST_CAMERA:
			// Decoding takes two passes: first only the bounds to read the size, then the full
			// image using a sample size chosen from those bounds. At 90 or 270 degrees, width and
			// height are swapped; for example, a 4000x3000 image at 90 degrees is measured as 3000
			// wide and 4000 high.
			if (resultCode == RESULT_OK) {
				//这个`Bitmap`存放了按比例计算图片大小的图片
				mBitmapDegree = ImageUtil.readPictureDegree(mCropFile.getAbsolutePath());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				String filePath = mCropFile.getAbsolutePath();
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				if(mBitmapDegree == 90 || mBitmapDegree == 270){
					mBitmapHeight = options.outWidth;
					mBitmapWidth = options.outHeight;
				}else{
					mBitmapHeight = options.outHeight;
					mBitmapWidth = options.outWidth;
				}
				options.inSampleSize = ImageUtil.getInSampleSize(mActivity,mBitmapWidth, mBitmapHeight,mBitmapDegree);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(filePath, options);
				
				mBitmapDegree = ImageUtil.readPictureDegree(mCropFile.getAbsolutePath());
				// The bitmap returned here is written as JPEG at quality 70 over the same path,
				// replacing the captured file. This case sets no flag, so the next onResume
				// reloads the page.
				bitmap = ImageUtil.rotaingImageView(mBitmapDegree, bitmap);

				FileOutputStream b = null;
				try {
					b = new FileOutputStream(filePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
				}

			}
			break;
		}
	}

	// Queries the phone rows whose CONTACT_ID equals the given id and returns NUMBER from the
	// first row. It returns "" when there is no row or any exception is thrown. A cursor that was
	// opened is closed in finally.
	private String getPhoneContacts(String phoneNumber) {
		String phoneName = "";
		Cursor cursor = null;
		try {
			// 获得联系人的ID号
			String contactId = phoneNumber;

			// 获得联系人的电话号码的cursor;
			Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursor = getContentResolver().query(phoneUri, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { contactId }, null);
			// 取得电话号码(可能存在多个号码)
			if (cursor.moveToFirst()) {

				phoneName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			}
		} catch (Exception e) {
			phoneName = "";
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean consumed = false;  
	    // Back goes back a page only while online and while history exists. Every other key, and
	    // back in any other state, goes to the default Activity handling.
	    if(keyCode== KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && isNetworkConnected()) // 点击的是返回键，同时网页中跳转页面可以返回上一页时  
	    {  
	        mWebView.goBack(); //后退  
	        consumed = true;  
	    }else {  
	        consumed = super.onKeyDown(keyCode, event);  
	    }  
	    return consumed;  
	}  
	

	@Override
	public void finish() {
		// All views are removed from the decor before finishing. Main2Activity is started when
		// isNotification or isFromOther is set. The exit animation is applied in every case, and
		// once more with the same resources for homepage launches.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
		if(isNotification){
			startActivity(new Intent(this,Main2Activity.class));
		}
		if(isFromOther){
			startActivity(new Intent(this,Main2Activity.class));
		}
		overridePendingTransition(R.anim.activity_exit_alpha_anim,R.anim.activity_exit_trans_anim);
		if (isFromHomepage) {
			overridePendingTransition(R.anim.activity_exit_alpha_anim,
					R.anim.activity_exit_trans_anim);
		}
	}
	
	/** 
     * 流量，wifi等是否可用 
     */  
    private Boolean isNetworkConnected() { 
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (null == manager) return false;  
          
        // This checks isAvailable on the active network, not whether data actually gets through.
        // It returns false when no network is active or the service is missing.
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();  
        if (networkinfo != null && networkinfo.isAvailable()) {  
            return true;  
        }  
        return false;  
    } 

	
	/**
	 * 当系统内存不够时，系统杀掉后台activity，用户再回到Activity一定是从onCreate开始，而不是从onResume
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {    
        super.onSaveInstanceState(outState);
        // Nothing is saved when no camera file has been set yet, and onCreate then leaves
        // mCropFile as it is.
        if(mCropFile != null){
        	outState.putString("path",mCropFile.getPath());
        }
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {    
       super.onRestoreInstanceState(savedInstanceState);
    }
	
	// Each override only calls InjectedChromeClient, so alerts, prompts and progress behave
	// exactly as they do in that class.
	class CustomChromeClient extends InjectedChromeClient {

		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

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

	class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.equals(AppConstants.DIRECT_CHARGE_URL)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if(url.startsWith("smsto:")){
				 // Example: smsto:123?body=hi%20there splits into smsto:123 and body=hi%20there.
				 // The text between the first and second "=" is URL-decoded to "hi there" and
				 // passed as sms_body.
				 String[] splitTempUl = url.split("\\?");
				 Intent tempI = new Intent(Intent.ACTION_VIEW,Uri.parse(splitTempUl[0])); 
				 try {
					// 短信内容参数可能不存在
					if (splitTempUl.length > 1 && splitTempUl[1].split("=").length > 1) {
						tempI.putExtra("sms_body",URLDecoder.decode(splitTempUl[1].split("=")[1],"utf-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				 try {
					// If no activity can handle the SMS intent, the exception is printed and the
					// current page stays.
					startActivity(tempI);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses the dialog shown by initWebview or by shouldOverrideUrlLoading, then gives
			// focus back to the WebView.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mWebView.requestFocus();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// After a toast, the bundled asset error page is loaded directly rather than through
			// shouldOverrideUrlLoading. History is cleared once that load is requested.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(ActivityActivity.this, R.string.connectionError,Toast.LENGTH_SHORT).show();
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

	// webview下载
	class WebViewDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			
			// Downloads are not saved in the app. The URL goes to any activity that can view it,
			// and the agent, disposition, type and length are ignored.
			LogUtil.i(TAG, "onDownloadStart()--> url=" + url);
			
			Uri uri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	
}
