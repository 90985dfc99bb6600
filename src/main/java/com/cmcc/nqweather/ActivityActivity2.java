/*
 * Shows a web page in a WebView inside an activity, with a top bar for title, back and share.
 * onResume loads the page through loadActivityUrl, which adds uid and version query parameters
 * (and a validCode for logged-in users) when the intent sets isOpenAcivity. Results from the
 * contact picker and the card screen are handed back to the page as javascript: URLs, and the
 * isScriptInjected flag stops the next onResume from reloading over them. A camera result is
 * rotated, downsampled and rewritten in place at the shared static mCropFile. On pages other than
 * acUrl, a share button saves a screenshot and opens the share dialog.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.share.ShareUtil;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ActivityActivity2 extends BaseActivity implements TopBarView.OnClickListener{

	/**
	 * Static and assigned in initTitle, so it is reachable without an instance of this activity.
	 */
	public static LinearLayout rootLayout = null;
	/**
	 * Set in onCreate. The share click handler and the camera sample-size step read it as the
	 * activity context.
	 */
	public static Activity mActivity = null;
	private TopBarView topBarView = null;
	private CustomDialog mDialog;
	private WebView mWebView;
	

	private boolean isFromHomepage = false;
	private boolean isNotification = false;
	private boolean isFromOther = false;
	
	/**
	 * In the code shown, it is only read in onResume, to log its value.
	 */
	public static boolean currPageIsBroadcast = false;
	
	private PreferencesUtil preferencesUtil;
	
	/**
	 * The default page is built from two constants plus a file name. An intent "url" extra
	 * replaces it unless that extra is exactly "".
	 */
	private String mUrl = AppConstants.SHARE_VIDEO_URL + AppConstants.MEITU_IMAGE_BASE_URL + "sample.f0.mp4";
	private String mTxtTitle;
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enableSlowWholeDocumentDraw runs before setContentView inflates the WebView, because on
		// API 21+ it takes effect only before any WebView exists. It lets saveWebViewToBitmap draw
		// the whole page and not only the visible part.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//Webview硬件加速
		if (Build.VERSION.SDK_INT >= 21) {
			WebView.enableSlowWholeDocumentDraw();
		}
		
		 mActivity = this;
		setContentView(R.layout.activity_activity_activity2);
		isAds = getIntent().getBooleanExtra("isAds", false);
		if(!"".equals(getIntent().getStringExtra("url"))){
			mUrl = getIntent().getStringExtra("url");
		}
		mTxtTitle = getIntent().getStringExtra("title");
		isNotification = getIntent().getBooleanExtra("isNotification", false);
		isFromHomepage = getIntent().getBooleanExtra("fromHomepage", false);
		isFromOther = getIntent().getBooleanExtra("isFromOther", false);
		isOpenAcivity = getIntent().getBooleanExtra("isOpenAcivity", false);
		
		
		// Restores the camera output path saved in onSaveInstanceState, so a camera result that
		// arrives after the process was recreated still finds its file.
		if(savedInstanceState != null) {
			String path = savedInstanceState.getString("path");
			if(!TextUtils.isEmpty(path))
				mCropFile = new File(path);
		}
		
		// initTitle looks up mWebView, so it must run before initWebview configures it.
		initTitle();
		
		initWebview();
		preferencesUtil=PreferencesUtil.getInstance(this, "nqweather");
		// The is_new_activity flag is consumed once: after this visit it reads false.
		boolean isNewActivity=preferencesUtil.getBoolean("is_new_activity", false);
		if(isNewActivity){
			preferencesUtil.putBoolean("is_new_activity", false);
		}
	}
	
	private void initTitle(){
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		topBarView = (TopBarView) findViewById(R.id.top_bar_view);
		// The right-hand share text starts hidden. onPageFinished decides per page whether to show
		// it.
		topBarView.getRightTextView().setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.activity_view);
		if(!TextUtils.isEmpty(mTxtTitle))
			topBarView.setTitle(mTxtTitle);
		topBarView.setListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){

		
		// The dialog acts as a loading indicator from the start. onPageFinished or onReceivedError
		// dismisses it.
		mDialog = new CustomDialog(ActivityActivity2.this);
		mDialog.setCancelable(true);
		mDialog.show();
		
		 WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSupportZoom(true);
	        webSettings.setBuiltInZoomControls(true);		//设置可以被显示的屏幕控制
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setJavaScriptEnabled(true);		//设置Webview支持javascript
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
	        
	        // A fixed suffix is appended to the default user agent so the page can tell it runs
	        // inside this app.
	        webSettings.setUserAgentString(webSettings.getUserAgentString() + " HTQANDROID/3.6.0");
	        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	        mWebView.setWebChromeClient(new CustomChromeClient("activity", HostJsScope.class));
	        //为webview设置下载功能的监听
	        mWebView.setDownloadListener(new WebViewDownloadListener());
            mWebView.setWebViewClient(new CustomWebViewClient()); 
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(currPageIsBroadcast){
			LogUtil.e(TAG, "onResume()-->" +" currPageIsBroadcast="+currPageIsBroadcast);
		}
		// Runs one second later and drops any back history, so pages from before this resume can't
		// be reached with back.
		mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mWebView.canGoBack()) {
                    mWebView.clearHistory();
                }
            }
        }, 1000);
		// onActivityResult runs before onResume. If it just injected a script, a reload here would
		// wipe the page state the script set, so the reload is skipped once and the flag is reset.
		if(!isScriptInjected)
			loadActivityUrl();
		isScriptInjected = false;
	}
	
	/**
	 * Example for a logged-in user with id 42 and version code 30: acUrl = mUrl +
	 * "?uid=42&version=30&validCode=" + MD5 of "42VALID_CODE_SALT". Logged out, the uid comes from
	 * UserStatisticsUtils and validCode is omitted. Without isOpenAcivity, acUrl keeps its old
	 * value (initially ""), so onPageFinished shows the share button on every page.
	 */
	void loadActivityUrl() {
		if(isOpenAcivity){
			int vcode=UserStatisticsUtils.getInstance(this).getVersionCode();
			UserInfo userInfo=UserInfoStoreHelper.getUserInfo(this);
			if(userInfo!=null&&userInfo.userId!=null){
				userId=userInfo.userId;
				String valiCodeStr = MD5Utils.MD5(userId+"VALID_CODE_SALT");
				acUrl=mUrl+"?uid="+userId+"&version="+vcode+"&validCode="+valiCodeStr;
				mWebView.loadUrl(acUrl);
			}else{
				userId=UserStatisticsUtils.getInstance(this).getUid();
				acUrl=mUrl+"?uid="+userId+"&version="+vcode;
				mWebView.loadUrl(acUrl);
				LogUtil.e(TAG, "onResume()　acUrl====" + acUrl);
			}
		}else{
			mWebView.loadUrl(mUrl);
			LogUtil.e(TAG, "onResume()　mUrl====" + mUrl);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only url, title and isOpenAcivity are refreshed here. isNotification, isFromHomepage,
		// isFromOther and isAds keep their values from the first intent.
		setIntent(intent);
		if(!"".equals(intent.getStringExtra("url"))){
			mUrl = intent.getStringExtra("url");
		}
		mTxtTitle = intent.getStringExtra("title");
		isOpenAcivity = intent.getBooleanExtra("isOpenAcivity", false);
		if(!TextUtils.isEmpty(mTxtTitle))
			topBarView.setTitle(mTxtTitle);
		mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mWebView.canGoBack()) {
                    mWebView.clearHistory();
                }
            }
        }, 1000);
		loadActivityUrl();
		super.onNewIntent(intent);
	}
	

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			if (v.getTag().equals("LeftImageView")) {
				if (isNetworkConnected() && mWebView.canGoBack()) {
					mWebView.goBack();
				}else AppManager.getInstance().finishActivity();
			}
		}
	}
	

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	       super.onActivityResult(requestCode, resultCode, data); 
	       
	      if (requestCode == REQUEST_CONTACT) {
	          //从数据集data 中把联系人信息解析出来
	          if (resultCode == RESULT_OK && data != null) {

	            Uri contactData = data.getData();
	            // 返回的uri最后一段是联系人id，再按contact_id去电话表中查询号码
	            String contactId = contactData.getLastPathSegment();
	            String phoneNumber = getPhoneContacts(contactId);
	            if (!TextUtils.isEmpty(phoneNumber)) {
	                // Backslashes are escaped before quotes, so the backslashes added for quotes
	                // are not doubled. Example: O'1\2 becomes 'O\'1\\2' inside setPhoneNum(...).
	                mWebView.loadUrl("javascript:setPhoneNum('"+phoneNumber.replace("\\", "\\\\").replace("'", "\\'")+"')");
	                isScriptInjected = true;
	                LogUtil.e(TAG, "javascript:setPhoneNum:"+phoneNumber);
	            }else{
	            	Toast.makeText(ActivityActivity2.this, "该联系人没有号码", Toast.LENGTH_LONG).show();
	            }
	          }

	        }else if(requestCode==REQUEST_CARD){
	        	// 从贺卡界面返回后刷新抽奖次数
	        	if(resultCode==RESULT_OK&&mWebView!=null){
	        		// Calls the page's own refresh function and sets isScriptInjected, so the
	        		// following onResume keeps the page instead of reloading it.
	        		mWebView.loadUrl("javascript:queryRestShareCount()");
	        		isScriptInjected = true;
	        		LogUtil.e(TAG, "从贺卡界面返回 刷新抽奖次数");
	        	}
	        }else if (requestCode == REQUEST_CAMERA) {
	            if(resultCode==RESULT_OK){
	            	// mCropFile must already point at the captured photo. The first decode reads
	            	// only bounds, and width and height are swapped for 90 or 270 degrees.
	            	// Example: a 4000x3000 photo at 90 degrees gives mBitmapWidth 3000 and
	            	// mBitmapHeight 4000 for the sample-size calculation.
	            	int degree = ImageUtil.readPictureDegree(mCropFile.getAbsolutePath());//读取照片旋转角度
	            	mBitmapDegree = degree;
	    	            BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inJustDecodeBounds = true;
	            	String imagePath = mCropFile.getAbsolutePath();
	            	BitmapFactory.decodeFile(imagePath,options);//解码文件  
	            	
	            	if(mBitmapDegree==90 || mBitmapDegree == 270){
	            		mBitmapHeight = options.outWidth;
	            		mBitmapWidth = options.outHeight; 	
	            	}else{
	            		mBitmapHeight = options.outHeight;
	            		mBitmapWidth = options.outWidth; 	
	            	}
	            	
	            	options.inSampleSize = ImageUtil.getInSampleSize(mActivity, mBitmapWidth, mBitmapHeight, mBitmapDegree);
	            	options.inJustDecodeBounds = false;
	                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
	                degree = ImageUtil.readPictureDegree(mCropFile.getAbsolutePath());//读取照片旋转角度
	                mBitmapDegree = degree;
	                // The rotated bitmap overwrites the original file as JPEG at quality 70, so
	                // later readers of mCropFile get an upright, smaller image.
	                bitmap = ImageUtil.rotaingImageView(degree, bitmap);
	                FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imagePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
	                if (bitmap != null) {
	              bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);//以jpg格式保存到文件  
	                }
	            }
	        }
	} 
	/**
	 * Returns the number in the "data1" column of the first phone row for the contact, or "" when
	 * there is none. An exception, including one from a null cursor, also ends in "". The cursor
	 * is closed in finally.
	 */
	private String getPhoneContacts(String contactId){

        Cursor cursor = null;
        String phoneNumber = "";
        try {

            Uri uri= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            cursor = getContentResolver().query(uri, null, "contact_id=?", new String[]{contactId}, null);

            //记得一定要moveToFirst,不然下面获取不到
            if (cursor.moveToFirst()) {

              phoneNumber=cursor.getString(cursor.getColumnIndex("data1"));
            }
        } catch (Exception e) {
            phoneNumber = "";
            e.printStackTrace();
        } finally{
          if(cursor!=null)
            cursor.close();
        }



      return phoneNumber;

    }
	/**
	 * Each override only delegates to InjectedChromeClient, so its behaviour is unchanged.
	 */
	class CustomChromeClient extends InjectedChromeClient {

		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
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
	
	//回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through web history only while online. Otherwise the default handling
		// finishes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK&&mWebView.canGoBack()&&isNetworkConnected()){
				mWebView.goBack();
				return true;
			}
			
		return	super.onKeyDown(keyCode, event);
	}
	
	class CustomWebViewClient extends WebViewClient {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// The loading dialog is reshown with a message for each navigation. The URL loads in
	    	// this same WebView, and returning true keeps it from being handed to another app.
	    	if (mDialog !=null && !mDialog.isShowing()) {
	    		mDialog.setMessage("数据加载中");
	    		mDialog.show();
	    	}
	        System.out.println(url);
	        view.loadUrl(url);
	        return true;
	    }

		
	    @Override
	    public void onPageFinished(final WebView view, String url) {
	    	// Exact string match: only the page loaded as acUrl hides the share button. A redirect
	    	// or a changed query shows it.
	    	if(url.equals(acUrl)){
	    		topBarView.getRightTextView().setVisibility(View.GONE);
			}else{
		    	TextView textView = topBarView.getRightTextView();
		    	textView.setVisibility(View.VISIBLE);
		    	textView.setText("分享");
		    	textView.setTextColor(Color.WHITE);
		    	textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialog !=null && mDialog.isShowing()) {
						  mDialog.dismiss();
				        }
						File fileDir = null;
						// Screenshots go to external storage when mounted, otherwise to the app's
						// data directory. The millisecond timestamp makes names unique, so the
						// delete runs only on a collision.
						if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather/screenshots/");
						} else {
							fileDir = new File("/data/data/" + mActivity.getPackageName() + "/screenshots/");
						}
						if (!fileDir.exists())
							fileDir.mkdirs();
						final File saveFile = new File(fileDir, "cmweather" + System.currentTimeMillis() + ".jpg");
						if(saveFile.exists()){
							saveFile.delete();
						}
						// Inside the callback, saveWebViewToBitmap writes the WebView drawing to
						// the same path. The launcher icon is then written to the cache as
						// share_icon.png, and the screenshot path is passed to the share dialog as
						// both image arguments.
						ImageUtil.takeScreenshotOfAll(mActivity, saveFile.getAbsolutePath(), new Runnable() {//webkit截屏
							
							@Override
							public void run() {
								mDialog.setMessage("保存截图中");
								mDialog.show();
								saveWebViewToBitmap(view,saveFile.getAbsolutePath());
								Bitmap bb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						    	File bm = new File(mActivity.getCacheDir(), "share_icon.png");
						    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
						    	bb.compress(Bitmap.CompressFormat.PNG, 100, baos);//将分享图标保存到缓存文件中
						    	byte[] bitmapBuf = baos.toByteArray();
						    	FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(bm);
									fos.write(bitmapBuf, 0, bitmapBuf.length);
									fos.flush();
									fos.close();
									baos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								bb.recycle();
								mDialog.dismiss();
								if (shareUtil == null)
									shareUtil = new ShareUtil();
								// A share dialog that is already showing is not opened a second
								// time. A logged-out user shares with an empty uid.
								if(!shareUtil.isShowing()) {
									UserInfo userInfo=UserInfoStoreHelper.getUserInfo(mContext);
									String uid_share="";
							    	if(userInfo!=null){
							    		uid_share=userInfo.userId;
							    	}
									shareUtil.showShareDialog(uid_share,mActivity, null, view.getTitle(), saveFile.getAbsolutePath(), saveFile.getAbsolutePath());
								}
							}
						});
					}
				});
	    	}
	    	// This runs after every finished page, including pages opened through
	    	// shouldOverrideUrlLoading, so the dialog never stays up after a load.
	    	if (mDialog !=null && mDialog.isShowing()) {
			    mDialog.dismiss();
	        }
			mWebView.requestFocus();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with the bundled error page and clears history, so back
			// does not return to the failing URL.
			if (mDialog !=null && mDialog.isShowing()) {
			    mDialog.dismiss();
	        }
			Toast.makeText(ActivityActivity2.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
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
	
	class WebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            LogUtil.i(TAG, "onDownloadStart()-->" + " url=" + url);
		    // Downloads are not handled in the WebView. The URL goes to an ACTION_VIEW intent for
		    // whichever app handles it.
		    Uri uri = Uri.parse(url);    
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
		    startActivity(intent);  
        }
    }
	@Override
	public void finish() {
		  // All views are removed from the decor view before finishing. After finish,
		  // Main2Activity is started when the activity was opened from a notification or from
		  // elsewhere.
		  ViewGroup view = (ViewGroup) getWindow().getDecorView();
		  view.removeAllViews();
		super.finish();
		if(isNotification){
			startActivity(new Intent(this,Main2Activity.class));
		}
		if(isFromOther) {
			startActivity(new Intent(this,Main2Activity.class));
		}
		overridePendingTransition(R.anim.activity_exit_alpha_anim,R.anim.activity_exit_trans_anim);
		if(isFromHomepage){
			overridePendingTransition(R.anim.activity_exit_alpha_anim,R.anim.activity_exit_trans_anim);
		}
	}
	
	/**
	 * Returns false when there is no ConnectivityManager, no active network, or the network is not
	 * available. The boxed Boolean is unboxed where callers use it in &&.
	 */
	private Boolean isNetworkConnected() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conn == null){
			return false;
		}else{
			NetworkInfo networkinfo = conn.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				return false;
			} 
			return true;
		}
		
    }
	/**
	 * Created eagerly, so the null check in the share handler only matters if this field is later
	 * cleared.
	 */
	ShareUtil shareUtil = new ShareUtil();
	boolean isOpenAcivity = false;
	boolean isScriptInjected = false;//a result was just injected into the page: the next onResume keeps the page
	private String userId = null;
	/**
	 * Orientation-corrected size and rotation of the last camera photo, set in onActivityResult.
	 */
	private int mBitmapDegree;
	private int mBitmapHeight;
	private int mBitmapWidth;
	
	/**
	 * These codes must match the ones used when the contact, card and camera screens are started.
	 */
	private final int REQUEST_CONTACT = 1;
	private final int REQUEST_CARD = 2;
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_CROPPHOTO = 4;// 裁剪
	
	/**
	 * Public and static, so it is shared by every instance and by code outside this class. It
	 * survives recreation through onSaveInstanceState.
	 */
	public static File mCropFile;
	/**
	 * Holds the last URL built by loadActivityUrl. onPageFinished compares against it.
	 */
	private String acUrl="";
	
	boolean isAds = false;
	
	 @Override  
	 protected void onSaveInstanceState(Bundle outState) {  
	      super.onSaveInstanceState(outState);  
	      if(mCropFile != null)
	    	  outState.putString("path", mCropFile.getPath());
 
	 }  
	   
	 @Override  
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {  
	         super.onRestoreInstanceState(savedInstanceState);  
	 }  


	//webkit截屏
	private void saveWebViewToBitmap(WebView wb,String savePicPath) {//保存为图片截图  
		// The bitmap is sized to the full content picture, not the visible area. The WebView is
		// drawn into it and written as JPEG at quality 40, then the bitmap is recycled.
		Bitmap tempBit=Bitmap.createBitmap( wb.capturePicture().getWidth(),wb.capturePicture().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(tempBit );
		Paint paint =new Paint(Paint.ANTI_ALIAS_FLAG);
		paint .setDither( true );
		wb.draw( canvas);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tempBit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] buff = baos.toByteArray();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePicPath);
			fos.write(buff, 0, buff.length);
			fos.flush();
			fos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		tempBit.recycle();
	}
	 @Override
	protected void onPause() {
		 super.onPause();
		 // On API 11 and up, WebView.onPause pauses the page's processing while the activity is
		 // paused.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// WebView.onPause 仅在 API 11 及以上可用
				 mWebView.onPause();
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the WebView's drawing cache once the activity is destroyed.
		mWebView.destroyDrawingCache();
	}
	
}
