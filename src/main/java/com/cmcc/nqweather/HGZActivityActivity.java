/*
 * Shows a web page in a WebView and passes the stored user's details, as JSON encrypted with AES
 * and then URL-encoded, in the euinfo query parameter of AppConstants.HGZ_SSO_URL. The page is
 * rebuilt and reloaded in onResume and onNewIntent, and the WebView's back history is cleared one
 * second later. CustomWebViewClient sends some links to other apps and reloads the rest in place,
 * while a loading dialog covers each load until the page finishes or fails. onActivityResult
 * passes a picked contact's number to the page through JavaScript, asks the page to refresh after
 * a REQUEST_CARD result, and rotates and recompresses a camera photo in place.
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
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.cmcc.nqweather.model.HGZUserInfo;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.AESUtils;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.cmcc.nqweather.webview.HostJsScope;
import com.cmcc.nqweather.webview.InjectedChromeClient;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

@SuppressLint({ "JavascriptInterface", "NewApi" })
public class HGZActivityActivity extends BaseActivity implements TopBarView.OnClickListener {

	private String mTxtTitle;
	private TopBarView topBarView = null;
	private WebView mWebView;
	private String mUrl;
	private boolean isFromHomepage = false;
	private boolean isNotification = false;
	private boolean isFromOther = false;
	// Public static, and set in onCreate to the most recently created instance, so other classes
	// can reach the root layout and the activity.
	public static LinearLayout rootLayout = null;
	public static Activity mActivity = null;
	private PreferencesUtil preferencesUtil;
	public static boolean currPageIsBroadcast = false;
	private CustomDialog mDialog;
	// Rotation in degrees and rotation-corrected size of the last camera photo, filled in by the
	// REQUEST_CAMERA branch of onActivityResult.
	private int mBitmapDegree;
	private int mBitmapWidth;
	private int mBitmapHeight;
	// Photo file read by the camera result; its path is saved in onSaveInstanceState and rebuilt
	// in onCreate, so the result can still find the file after the activity is recreated.
	public static File mCropFile;
	private String userId = null;

	// Request codes matched in onActivityResult to tell a contact pick, a card-screen return and a
	// camera shot apart.
	private final int REQUEST_CONTACT = 1;
	private final int REQUEST_CARD = 2;
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_CROPPHOTO = 4;
	private String acUrl = "";
	boolean isOpenAcivity = false;
	boolean isAds = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_layout);

		isAds = getIntent().getBooleanExtra("isAds", false);
		// 获得标题
		mTxtTitle = getIntent().getStringExtra("title");
		// 判断是否是从通知栏进入的
		isNotification = getIntent()
				.getBooleanExtra("isNotification", false);
		// 判断是否是从主页到面点击进来的
		isFromHomepage = getIntent().getBooleanExtra("fromHomepage", false);
		// isNotification and isFromOther are read again in finish, where either one starts
		// Main2Activity after this screen closes.
		isFromOther = getIntent().getBooleanExtra("isFromOther", false);
		isOpenAcivity = getIntent().getBooleanExtra("isOpenAcivity", false);
		if (savedInstanceState != null) {
			// 恢复保存的图片路径
			String path = savedInstanceState.getString("path");

			// An empty or missing saved path leaves mCropFile as it was.
			if (!TextUtils.isEmpty(path))
				mCropFile = new File(path);
		}
		// 初始化Title内容
		initTitle();
		// 初始化WebView内容
		initWebview();
		// 初始化PreferencesUtil
		preferencesUtil = PreferencesUtil.getInstance(this, "nqweather");
		// 判断是否是首次进入
		boolean isNewActivity = preferencesUtil
				.getBoolean("is_new_activity", false);
		// 如果首次进入则将缓存flag置为false
		if (isNewActivity)
			preferencesUtil.putBoolean("is_new_activity", false);

	}

	// 初始化标题以及标题内容
	private void initTitle() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		topBarView = (TopBarView) findViewById(R.id.top_bar_view);
		// mWebView is looked up here, so initTitle must run before initWebview, which configures
		// it.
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
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {

		// The cancellable loading dialog is shown before the first load; onPageFinished and
		// onReceivedError dismiss it, and shouldOverrideUrlLoading shows it again for in-page
		// navigation.
		mDialog = new CustomDialog(this);
		mDialog.setMessage("数据加载中");
		mDialog.setCancelable(true);
		mDialog.show();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		// 判断是否支持缩放按钮
		webSettings.setBuiltInZoomControls(true);
		// 判断是否支持本地缓存
		webSettings.setDomStorageEnabled(true);
		// 判断是否支持JS交互
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Appends a fixed app token to the default user agent, which pages can read.
		webSettings.setUserAgentString(webSettings.getUserAgentString()
				+ " HTQANDROID/3.6.0");

		// 判断WebView的滚动条的风格
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// setLayerType exists only from API 11, so older devices skip the switch to software
		// rendering.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// 给WebView设置Chrome客户端
		mWebView.setWebChromeClient(new CustomChromeClient("jobclient",
				HostJsScope.class));
		// 给WebView设置下载监听器
		mWebView.setDownloadListener(new WebViewDownloadListener());
		// 给WebView设置Client
		mWebView.setWebViewClient(new CustomWebViewClient());

	}

	// 在调用onNewIntent 之后调用
	@Override
	protected void onResume() {
		super.onResume();

		// Clears back history a second after the reload starts, so that once the fresh page is
		// current, the back key and top bar close the screen instead of stepping back to earlier
		// pages.
		mWebView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mWebView.canGoBack()) {
					mWebView.clearHistory();
				}
			}
		}, 1000L);
		// The URL is rebuilt on every resume, so the current stored user is read each time the
		// screen returns.
		loadActivityUrl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	// The stored user's id, userName (set as email), phone and the device IMEI are serialised with
	// Gson and encrypted with AESUtils.AESKEY. With no stored user, euinfo stays empty and the
	// page is still loaded.
	void loadActivityUrl() {
		HGZUserInfo userinfo = new HGZUserInfo();
		UserInfo ui = UserInfoStoreHelper.getUserInfo(mActivity);
		String euinfo = "";
		if (ui != null) {
			userinfo.setUserid(ui.userId);
			userinfo.setEmail(ui.userName);
			userinfo.setPhone(ui.phone);
			userinfo.setImei(AppUtil.getIMEI(mActivity));
			Gson gson = new Gson();
			euinfo = AESUtils.aesEncrypt(gson.toJson(userinfo), AESUtils.AESKEY);
		}

		try {
			// Encoding keeps any reserved characters in the encrypted text from breaking the query
			// string.
			euinfo = URLEncoder.encode(euinfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mUrl = AppConstants.HGZ_SSO_URL + "?euinfo="
				+ euinfo + "&s=/wxjob/index";
		// 加载页面
		mWebView.loadUrl(mUrl);
		LogUtil.e(TAG, "onResume()　loadActivityUrl");
	}

	/**
	 * 
	 * 在 onResume 之前调用
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Same reload-and-clear sequence as onResume; Android then calls onResume, which runs it
		// again.
		mWebView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mWebView.canGoBack()) {
					mWebView.clearHistory();
				}
			}
		}, 1000L);
		loadActivityUrl();
		super.onNewIntent(intent);

	}

	// Only a view tagged "LeftImageView" reacts: it steps back in the WebView when online and
	// history exists, and otherwise closes the top activity through AppManager.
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned URI's last path segment is taken as the contact id, and that contact's
		// first phone number is passed to the page's setPhoneNum.
		if(requestCode == REQUEST_CONTACT){
			if (resultCode != Activity.RESULT_OK || data == null)
				return ;
			Uri result = data.getData();
			String contactId = result.getLastPathSegment();
			String contactName = getPhoneContacts(contactId);
			if(!TextUtils.isEmpty(contactName)){
				// 转义后再放入JS字符串
				String safeName = contactName.replace("\\", "\\\\").replace("'", "\\'");
				mWebView.loadUrl("javascript:setPhoneNum('"+safeName+"')");
				LogUtil.e(TAG,"javascript:setPhoneNum:" +contactName);
			}else {
				// An empty result, from a contact with no number or from a failed query, shows
				// this toast instead of calling the page.
				Toast.makeText(this, "该联系人没有号码", Toast.LENGTH_LONG).show();
			}
		}else if(requestCode == REQUEST_CARD){
			if (resultCode != Activity.RESULT_OK)
				return ;
			if(mWebView!=null){
				mWebView.loadUrl("javascript:queryRestShareCount()");
				LogUtil.e(TAG, "从贺卡界面返回 刷新抽奖次数");
			}
			
		}else if (requestCode == REQUEST_CAMERA) {// 判断请求码是否为拍照的请求码
			// mCropFile holds the full-size photo; it is decoded at a reduced size, turned upright
			// and written back over the same file as JPEG.
			if (resultCode != Activity.RESULT_OK) // 判断返回码是否为返回成功码
				return;
			// 获取图片旋转的角度
			mBitmapDegree = ImageUtil.readPictureDegree(mCropFile
					.getAbsolutePath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			// 获取图片路径
			String filePath = mCropFile.getAbsolutePath();
			BitmapFactory.decodeFile(filePath, options);
			// 获取图片高宽
			if (mBitmapDegree != 90 && mBitmapDegree != 270) {
				// For 90 or 270 degrees the sides are swapped so the sample size fits the upright
				// image; e.g. a 4000x3000 file at 90 degrees is treated as 3000 wide and 4000
				// high.
				mBitmapHeight = options.outHeight;
				mBitmapWidth = options.outWidth;
			} else {
				mBitmapHeight = options.outWidth;
				mBitmapWidth = options.outHeight;
			}
			// 获取Bitmap图片的缩放比例
			options.inSampleSize = ImageUtil.getInSampleSize(mActivity,
					mBitmapWidth, mBitmapHeight, mBitmapDegree);
			// 判断是否加载图片
			options.inJustDecodeBounds = false;
			// Second decode with pixels at the chosen sample size; the degree is read again and
			// used to rotate the bitmap upright.
			Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, options);
			mBitmapDegree = ImageUtil.readPictureDegree(mCropFile
					.getAbsolutePath());
			bitmap1 = ImageUtil.rotaingImageView(mBitmapDegree, bitmap1);

			FileOutputStream outStream = null;
			try {
				// Opening the stream truncates the original photo, so the rotated bitmap replaces
				// it at the same path at JPEG quality 70.
				outStream = new FileOutputStream(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			if (bitmap1 != null)
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			

		}
	}

	// Returns the first phone number stored for the contact id, or an empty string when there is
	// none or the query throws; the cursor is closed in every case.
	private String getPhoneContacts(String contactId) {
		Cursor phones = null;
		String name="";
		try{
			Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			// 得到游标，contactId
			phones = getContentResolver().query(phoneUri,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { contactId },
					null);
			if (phones.moveToFirst()) {
				String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				name = phoneNumber;
			}
		}catch(Exception e){
			name="";
			e.printStackTrace();
		}finally {
			if(phones!=null){
				phones.close();
			}
		}
		return name;
	}
	// The back key steps back in the WebView only when there is history and a network; otherwise
	// default key handling applies.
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

	// After closing, a screen opened from a notification or from elsewhere starts Main2Activity;
	// the exit animation is set on every close.
	@Override
	public void finish() {
		super.finish();
		
		if (isNotification) {
			startActivity(new Intent(this, Main2Activity.class));
		}
		if (isFromOther) {
			startActivity(new Intent(this, Main2Activity.class));
		}
		// 动画执行在产生的页面上
		overridePendingTransition(R.anim.activity_exit_alpha_anim,
				R.anim.activity_exit_trans_anim);
		if (isFromHomepage) {
			// 动画执行在产生的页面上
			overridePendingTransition(R.anim.activity_exit_alpha_anim,
					R.anim.activity_exit_trans_anim);
		}
	}

	// True only when ConnectivityManager exists and reports an active network that is available;
	// returned as a boxed Boolean.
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

	// Keeps the photo path so onCreate can rebuild mCropFile if the activity is recreated while
	// the camera is open.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCropFile != null)
			outState.putString("path", mCropFile.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	// Receives the interface name "jobclient" and HostJsScope from initWebview and passes them to
	// InjectedChromeClient; each override only delegates to the superclass.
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

	// Returns true for every URL, so the WebView never follows a link on its own: the
	// direct-charge URL goes to an external app, smsto links go to the SMS app, and all others
	// reload here with the loading dialog shown.
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url
					.equals(AppConstants.DIRECT_CHARGE_URL)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("smsto:")) {
				// The part before '?' becomes the SMS target, and the value after the first '=' in
				// the query is URL-decoded into sms_body; e.g. smsto:123?body=hi%20there gives
				// target 123 and text "hi there". A missing SMS app is caught and only logged.
				String[] res = url.split("\\?");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res[0]));
				if (res.length > 1 && res[1].split("=").length > 1) {
					try {
						intent.putExtra("sms_body", URLDecoder.decode(
								res[1].split("=")[1], "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// 判断更新对话框的显示
				if (mDialog != null && !mDialog.isShowing())
					mDialog.show();
				// 加载页面
				view.loadUrl(url);
			}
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
			Toast.makeText(HGZActivityActivity.this,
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

	// Hands each download URL to whatever app handles ACTION_VIEW for it, instead of downloading
	// inside the WebView.
	class WebViewDownloadListener implements DownloadListener {
		// 实现WebView下载回调方法
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			LogUtil.i(TAG, "onDownloadStart()--> url=" + url);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
