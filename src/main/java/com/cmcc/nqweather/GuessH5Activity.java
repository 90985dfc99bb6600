/*
 * Shows a web page in a WebView and offers a share menu for it. onCreate builds the page address
 * from the device ID and the stored user ID, and onResume loads that address. initView shows a
 * loading dialog, and the WebView client hides it when a page finishes or fails. The share button
 * passes the static shareContent to shareShowoff, which writes the launcher icon to external
 * storage and opens a grid of share targets. Most targets read the static shareH5Addr, and the
 * Weibo target first shortens it through getShortUrl.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.adapter.ShareAllDialogAdapter;
import com.cmcc.nqweather.adapter.ShareDialogAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.share.ShareToWeiboUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.webview.HostJsScope;
import com.cmcc.nqweather.webview.InjectedChromeClient;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 猜一猜w界面
 */
public class GuessH5Activity extends BaseActivity{
	
	private WebView mWebView;
	/**
	 * Empty until onCreate builds it, and onResume loads whatever it holds at that point.
	 */
	private String ADDR = "";
	
	/**
	 * Static, so these can be set and read without an instance; both start empty, so sharing
	 * before they are set sends empty text and an empty link.
	 */
	public static TextView share;
	public static String shareH5Addr = "";
	public static String shareContent = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_h5);
		initView();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(GuessH5Activity.this);
		// Falls back to an empty user ID when nothing is stored, giving an address ending in
		// "&userid=".
		String userId = "";
		if(userInfo != null){
			userId = userInfo.userId;
		}
		ADDR = AppConstants.GUESS_H5+"?imei="+tm.getDeviceId()+"&userid="+userId;
	}
	
	private CustomDialog mDialog;
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 System.out.println("url>>>"+ADDR);
		 // Runs on every resume, so the page reloads from ADDR each time the user comes back, for
		 // example from a share app.
		 mWebView.loadUrl(ADDR);
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog if it is still up, so it does not outlive the activity's
		// window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		// The static field is overwritten each time an instance runs initView.
		share = (TextView)findViewById(R.id.guess_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareShowoff(shareContent);
			}
		});
		findViewById(R.id.guess_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.my_webview);
		// Shown before any URL loads. onPageFinished or onReceivedError hides it, and
		// shouldOverrideUrlLoading shows it again for in-page navigation.
		mDialog = new CustomDialog(GuessH5Activity.this);
		mDialog.setMessage("数据加载中");
		mDialog.setCancelable(true);
		mDialog.show();
		// 构造一个Html5标准的浏览器
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		
		// Lets the page use DOM storage.
		webSettings.setDomStorageEnabled(true);
		// 启用支持javascript
		webSettings.setJavaScriptEnabled(true);
		
		// Lets page script open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// The version check guards setLayerType, which only exists from API 11, and forces
		// software rendering from that level on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mWebView.setWebViewClient(new CustomWebViewClient());
		// Passes the name "activity" and the HostJsScope class to InjectedChromeClient, and the
		// overrides below defer to it.
		mWebView.setWebChromeClient(new CustomChromeClient("activity", HostJsScope.class));
	}
	
	/**
	 * 分享
	 */
	private void shareShowoff(String shareContent){
		// Any exception while writing the icon or building the menu ends in one failure toast and
		// no menu. The parameter shadows the static field of the same name, so the handlers use
		// the text captured when the menu opened, while shareH5Addr is read from the static field
		// when a target is tapped.
		try {
			final Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
			final File iconFile;
			final byte[] iconData;
			ByteArrayOutputStream bao = null;
			FileOutputStream out = null;

			// The icon goes to icon.png in an nqweather folder on external storage, so the MMS,
			// QQ, Weibo and system-intent branches can attach it by path or file URI.
			iconFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather", "icon.png");

			bao = new ByteArrayOutputStream();  
			// PNG is lossless, so the quality value 100 has no effect here.
			icon.compress(Bitmap.CompressFormat.PNG, 100, bao);
			iconData = bao.toByteArray();
			out = new FileOutputStream(iconFile);
			try {
				out.write(iconData, 0, iconData.length);
				out.flush();
			} finally {
				out.close();
			}
			bao.close();
			// Recycled once its bytes are saved; the WeChat branches decode a fresh bitmap for
			// their thumbnails.
			icon.recycle();  
			
			final Dialog dialog = new Dialog(this, R.style.ShareDialog);
	        GridView shareGv = new GridView(this);
	        shareGv.setBackgroundResource(R.drawable.bg_white_shape);
	        shareGv.setNumColumns(3);
	        shareGv.setHorizontalSpacing(10);
	        shareGv.setSelector(R.color.transparent);
	        shareGv.setPadding(0, 50, 0, 50);
			shareGv.setVerticalSpacing(50);
	        // The switch below matches the tapped position to a target: 0 MMS, 1 WeChat chat, 2
	        // QQ, 3 WeChat timeline, 4 Weibo, 5 the system share list. Any other position does
	        // nothing.
	        shareGv.setAdapter(new ShareDialogAdapter(this, true));
	        shareGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Closed first, so the early returns below leave no menu on screen.
					dialog.dismiss();
					switch (position) {
					case 0:
						// Text and link are joined with no separator.
						SmsUtil.sendMMS(mContext, getString(R.string.app_name), shareContent+shareH5Addr, iconFile.getAbsolutePath());
						break;
					case 1:
						IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, AppConstants.WXAPP_ID);
						wxApi.registerApp(AppConstants.WXAPP_ID);
						// Each check ends in a toast and a return, so no request is sent when the
						// client is missing or too old.
						if(!wxApi.isWXAppInstalled()){
							ToastUtil.show(mContext, "未发现微信客户端", false);
							return;
						}
						if(!wxApi.isWXAppSupportAPI()){
							ToastUtil.show(mContext, "微信客户端版本太低", false);
							return;
						}
						WXWebpageObject h5page = new WXWebpageObject(shareH5Addr);
						WXMediaMessage mediaObject = new WXMediaMessage();
						mediaObject.mediaObject = h5page;
						mediaObject.title = shareContent;
						mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "html5";
						req.message = mediaObject;
						// Session scene sends to a chat; case 3 builds the same message with the
						// timeline scene.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						wxApi.sendReq(req);
						break;
					case 2:
						// The QQShare is built once and cached in Globals.sQQShare for later
						// shares; if QQAuth.createInstance returns null, the branch returns with
						// no message.
						if(Globals.sQQShare == null){
							final QQAuth mTencent = QQAuth.createInstance(AppConstants.QQAPP_ID, mContext.getApplicationContext());
							if(mTencent == null){
								return;
							}
							Globals.sQQShare = new QQShare(mContext, mTencent.getQQToken());
						}
						final Bundle bundle = new Bundle();  
						bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
						//这条分享消息被好友点击后的跳转URL。
						bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareH5Addr);
						bundle.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
						//分享的内容摘要。注：PARAM_TITLE、PARAM_IMAGE_URL、PARAM_SUMMARY不能全为空，最少必须有一个是有值的。
						bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
						//分享的标题。注：PARAM_TITLE、PARAM_IMAGE_URL、PARAM_SUMMARY不能全为空，最少必须有一个是有值的。
						bundle.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.app_name));
						bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, iconFile.getAbsolutePath());
						// The share call runs on a new thread. Its listener toasts on success and
						// on error and ignores a cancel.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Globals.sQQShare.shareToQQ(mActivity, bundle, new IUiListener() {
									
									@Override
									public void onError(UiError arg0) {
										Log.e("show off qq error", arg0.errorCode+"---"+arg0.toString());
										ToastUtil.show(mActivity, "分享失败", false);
									}
									
									@Override
									public void onComplete(Object arg0) {
										ToastUtil.show(mActivity, "分享成功", false);
									}
									
									@Override
									public void onCancel() {
										
									}
								});
							}
						}).start();
						break;
					case 3:
						IWXAPI wxApi2 = WXAPIFactory.createWXAPI(mContext, AppConstants.WXAPP_ID);
						wxApi2.registerApp(AppConstants.WXAPP_ID);
						if(!wxApi2.isWXAppInstalled()){
							ToastUtil.show(mContext, "未发现微信客户端", false);
							return;
						}
						if(!wxApi2.isWXAppSupportAPI()){
							ToastUtil.show(mContext, "微信客户端版本太低", false);
							return;
						}
						WXWebpageObject h5page2 = new WXWebpageObject(shareH5Addr);
						WXMediaMessage mediaObject2 = new WXMediaMessage();
						mediaObject2.mediaObject = h5page2;
						mediaObject2.title = shareContent;
						mediaObject2.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
						SendMessageToWX.Req req2 = new SendMessageToWX.Req();
						req2.transaction = "html5";
						req2.message = mediaObject2;
						req2.scene = SendMessageToWX.Req.WXSceneTimeline;
						wxApi2.sendReq(req2);
						break;
					case 4:
						// Not cancelable, so it stays until getShortUrl calls back; on failure it
						// is only dismissed, with no message.
						final CustomDialog customDialog = new CustomDialog(GuessH5Activity.this);
						customDialog.setCancelable(false);
						customDialog.setMessage("跳转中...");
						customDialog.show();
						getShortUrl(shareH5Addr, new DiscoveryActivity.ShortUrlCallback() {
							@Override
							public void callback(String result, boolean isSuccess) {
								customDialog.dismiss();
								if(isSuccess){
									ShareToWeiboUtil.shareToWeibo2(mActivity,
											getString(R.string.app_name),
											shareContent+result,
											iconFile.getAbsolutePath());
								}
							}
						});
						break;
					case 5:
						/*相当于使用隐示intet，不指定需要分享的组件，让系统自己去找，找到了就列出来，让用户自己选择*/
						Intent it = new Intent(Intent.ACTION_SEND);
						it.setType("text/plain");
						// Collects every activity that accepts plain-text ACTION_SEND, skipping
						// any whose package name contains "bluetooth". The click handler indexes
						// resolveInfos by grid position, so the adapter must keep this order.
						List<ResolveInfo> tempResolveInfos = mContext.getPackageManager().queryIntentActivities(it, 0);
						final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
						for (ResolveInfo info : tempResolveInfos) {
							if(info.activityInfo.packageName.contains("bluetooth")){
								continue;
							}
							resolveInfos.add(info);
						}
						final AlertDialog alertDialog = new AlertDialog.Builder(GuessH5Activity.this).create();
				        GridView shareGv2 = new GridView(mContext);
				        shareGv2.setBackgroundResource(R.drawable.bg_white_shape);
				        shareGv2.setNumColumns(3);
				        shareGv2.setHorizontalSpacing(10);
				        shareGv2.setSelector(R.color.transparent);
						shareGv2.setPadding(0, 50, 0, 50);
						shareGv2. setVerticalSpacing(50);
						shareGv2.setAdapter(new ShareAllDialogAdapter(mContext, resolveInfos));
						shareGv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								alertDialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_subject));
								ActivityInfo activityInfo = resolveInfos.get(position).activityInfo;
								ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
								intent.setComponent(name);
								// For these three packages the text goes as text/plain, except the
								// ShareToTimeLineUI activity, which gets the icon as image/jpeg.
								// Every other target also gets the icon stream as image/jpeg.
								if (activityInfo.packageName.equals("com.tencent.mm") ||
										activityInfo.packageName.equals("com.tencent.mobileqq") ||
										activityInfo.packageName.equals("com.android.mms")) {
									if (!TextUtils.isEmpty(activityInfo.name) &&
											activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
										intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(iconFile));
										intent.setType("image/jpeg");
									} else {
										intent.setType("text/plain");
									}
								} else {
									intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(iconFile));
									intent.setType("image/jpeg");
								}
								// Text is only attached when shareContent is non-empty; Weibo gets
								// an extra tag appended after the link.
								if(StringUtil.isNotEmpty(shareContent)){
									if(activityInfo.packageName.equals("com.sina.weibo")){
										intent.putExtra(Intent.EXTRA_TEXT, shareContent+shareH5Addr+" @晴空播报");
									}else{
										intent.putExtra(Intent.EXTRA_TEXT, shareContent+shareH5Addr+" ");
									}
								}
								mActivity.startActivity(intent);
							}
						});
						alertDialog.setView(shareGv2);
						alertDialog.setTitle("分享到");
						// The empty listener is enough, because clicking an AlertDialog button
						// closes the dialog.
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.show();

						break;
					}
				}
			});
			
			// Centers the share menu before it is shown.
			Window dialogWindow = dialog.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        lp.gravity = Gravity.CENTER;
	        dialog.onWindowAttributesChanged(lp);
	        dialog.setContentView(shareGv);
	        dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e1) {
			ToastUtil.show(mContext, "分享失败", false);
		}
	}
	/**
	 * POSTs a url form field to SHORT_URL_API on a new thread. A reply whose status is 0 calls
	 * back with its tinyurl and true; any other status or exception calls back with "" and false,
	 * on that worker thread. If building the connection fails before the thread starts, the error
	 * is only printed and the callback never runs.
	 */
	private void getShortUrl(final String originUrl, final DiscoveryActivity.ShortUrlCallback callback){
		try {
			URL url = new URL(AppConstants.SHORT_URL_API);
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						connection.connect();
						OutputStream os = connection.getOutputStream();
						String params = URLEncoder.encode("url", "UTF-8") + "=" + URLEncoder.encode(originUrl, "UTF-8");
						os.write(params.getBytes());
						os.flush();
						InputStream is = connection.getInputStream();
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						byte data[] = new byte[1024];
				        int count = -1;
				        // Copies 1024-byte chunks until read returns -1 at end of stream, or
				        // returns 0.
				        do {
				        	count = is.read(data, 0, data.length);
				        	if (count > 0) {
				        		bao.write(data, 0, count);
				        	}
				        } while(count > 0);
				        byte[] result = bao.toByteArray();
				        bao.close();
				        is.close();
				        os.close();
						String jsonString = new String(result , "UTF-8");
						JSONObject json = new JSONObject(jsonString);
						// A non-zero status throws with the server's err_msg, which sends control
						// to the catch and the false callback.
						if(json.getInt("status") != 0){
							throw new Exception(json.getString("err_msg"));
						}
						String shortUrl = json.getString("tinyurl");
						callback.callback(shortUrl, true);
					} catch (Exception e) {
						callback.callback("", false);
						e.printStackTrace();
					} finally {
						// Runs after both the success and the failure callback.
						connection.disconnect();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(mDialog != null && !mDialog.isShowing()){
				mDialog.show();
			}
			view.loadUrl(url);
			return true;
		}
		
        @Override
        public void onPageFinished(WebView view, String url) {
        	if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
        	// Gives the page focus, so its inputs can take key events once it has loaded.
        	mWebView.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        /**
         * Hides the loading dialog, toasts, stops the failed load, loads the bundled error page
         * from assets, then clears the back/forward history.
         */
        @Override
    	public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
    		if(mDialog != null && mDialog.isShowing()){
    			mDialog.dismiss();
    		}
    		Toast.makeText(GuessH5Activity.this, R.string.connectionError , Toast.LENGTH_SHORT).show();
    		view.stopLoading();
			view.loadUrl("file:///android_asset/html/error/default.html");
			view.clearHistory();
    	}
	}
	
	/**
	 * Each override only calls the InjectedChromeClient behavior, so alerts, prompts and progress
	 * are handled there.
	 */
	class CustomChromeClient extends InjectedChromeClient{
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
}
