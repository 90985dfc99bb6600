/*
 * Shows a web page passed in by intent inside a WebView with a loading dialog, and offers a share
 * button that sends the page link and text to SMS, WeChat chat or moments, QQ, Weibo, or any other
 * app that accepts plain-text sends. onCreate reads the intent extras, falling back to the URL and
 * title when no share link or text is given; initView wires the views and WebView settings;
 * onResume loads the URL. The share menu first writes the icon as a PNG under external storage so
 * that the SMS, Weibo and generic send paths can attach it by file path or URI. One loading dialog
 * is shared with the page client, which shows it when a link is followed and hides it when a page
 * finishes or fails.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.adapter.ShareAllDialogAdapter;
import com.cmcc.nqweather.adapter.ShareDialogAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.share.ShareToWeiboUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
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
import java.util.ArrayList;
import java.util.List;

public class CommonH5Activity extends BaseActivity {

	private WebView mWebView;
	private CustomDialog mDialog;
	private ImageButton imgBtnShare;
	/**
	 * Start URL from the url extra; it is loaded on every onResume and doubles as the share link
	 * when share_h5_link is missing.
	 */
	private String ADDR = "";
	private String title = "";
	private TextView txtTitle;
	private String shareContent = ""; // 分享文字
	private String shareH5link = ""; // 分享的h5连接
	private int iconId = 0; // 分享图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_h5);
		ADDR = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		shareContent = getIntent().getStringExtra("shareContent");
		// A missing icon_id extra falls back to the launcher icon; this resource is decoded and
		// saved as icon.png each time the share menu opens.
		iconId = getIntent().getIntExtra("icon_id", R.drawable.ic_launcher);
		shareH5link = getIntent().getStringExtra("share_h5_link");
		// An empty or missing share link falls back to the page URL, and empty share text falls
		// back to the title.
		if (TextUtils.isEmpty(shareH5link)) {
			shareH5link = ADDR;
		}
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = title;
		}
		
		// initView must run after setContentView, since it looks up views in that layout.
		initView();
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity outright instead of stepping back through the WebView history.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so its window does not outlive the activity.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// mWebView is nulled after destroy, so nothing may touch it once onDestroy has run.
		mWebView.freeMemory();
		mWebView.destroy();
		mWebView = null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(11)
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.title_name);
		txtTitle.setText(title);
		imgBtnShare = (ImageButton) findViewById(R.id.img_report_share);
		imgBtnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(shareContent, iconId);
			}
		});
		findViewById(R.id.guess_top_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.my_webview);
		// The dialog is shown before the first load; CustomWebViewClient hides it on page finish
		// or error, and the user may also cancel it.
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

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// setLayerType only exists from API 11, so older devices skip it; newer ones render the
		// page in software.
		if (Build.VERSION.SDK_INT >= 11) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomChromeClient("activity",
				HostJsScope.class));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because loading happens in onResume, each return to the foreground reloads the start URL
		// and discards whatever page the user had navigated to.
		mWebView.loadUrl(ADDR);
	}

	class CustomWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mDialog != null) {
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
			}
			// Loading the URL here and returning true keeps every link inside this view and
			// reshows the loading dialog for each navigation.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			// Focus goes back to the page after each load so it receives key and touch input.
			mWebView.requestFocus();
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			Toast.makeText(CommonH5Activity.this, R.string.connectionError,
					Toast.LENGTH_SHORT).show();
			// The failed load is stopped and replaced by the bundled error page from the app
			// assets, then history is cleared.
			view.stopLoading();
			view.loadUrl("file:///android_asset/html/error/default.html");
			view.clearHistory();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Every override here only forwards to InjectedChromeClient, so behaviour is entirely the
	 * parent's.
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
		
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	}

	/**
	 * Builds the share grid dialog; positions 0 to 5 are handled in the switch as SMS, WeChat
	 * chat, QQ, WeChat moments, Weibo and the system send list. The parameters shadow the fields
	 * of the same name. Any exception while saving the icon or building the menu ends in a single
	 * failure toast and no dialog.
	 */
	private void share(final String shareContent, final int iconId){
		try {
			final Bitmap icon = BitmapFactory.decodeResource(getResources(), iconId);
			// If the nqweather directory does not exist, FileOutputStream throws and the catch
			// below shows the failure toast without opening the menu.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather");
			final File iconFile = new File(file, "icon.png");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        // PNG is lossless, so the quality value 100 has no effect on the output.
	        icon.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	        byte[] buffer = baos.toByteArray();
			FileOutputStream fos = new FileOutputStream(iconFile);
			fos.write(buffer, 0, buffer.length);
			fos.flush();
	        fos.close();
	        baos.close();
	        // The bitmap is recycled once its bytes are on disk; later paths use iconFile, never
	        // icon.
	        icon.recycle();
			
			final Dialog dialog = new Dialog(this, R.style.ShareDialog);

			final GridView shareGv = new GridView(this);
			shareGv.setBackgroundResource(R.drawable.bg_white_shape);
			shareGv.setNumColumns(3);
			shareGv.setHorizontalSpacing(10);
			shareGv.setSelector(R.color.transparent);
			shareGv.setPadding(0, 50, 0, 50);
			shareGv.setVerticalSpacing(50);
			shareGv.setAdapter(new ShareDialogAdapter(this, true));
			shareGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The menu closes before any target runs, including the cases that bail out
					// early.
					dialog.dismiss();
					switch (position) {
					case 0: // 短信
						// The text is shareContent followed directly by the link with no
						// separator, so "abc" and "def" give "abcdef".
						SmsUtil.sendMMS(mContext, getString(R.string.app_name), shareContent + shareH5link, iconFile.getAbsolutePath());
						break;
					case 1: // 微信好友
						IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, AppConstants.WXAPP_ID);
						// The installed check and the API-support check each end this case with a
						// toast.
						wxApi.registerApp(AppConstants.WXAPP_ID);
						if (!wxApi.isWXAppInstalled()) {
							ToastUtil.show(mContext, "未发现微信客户端", false);
							break;
						} else if (!wxApi.isWXAppSupportAPI()) {
							ToastUtil.show(mContext, "微信客户端版本太低", false);
							break;
						}
						WXWebpageObject h5page = new WXWebpageObject(shareH5link);
						WXMediaMessage mediaObject = new WXMediaMessage();
						mediaObject.mediaObject = h5page;
						mediaObject.title = title;
						mediaObject.description = shareContent;
						// The thumbnail is always the launcher icon, not the iconId image that the
						// other targets use.
						mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "html5";
						req.message = mediaObject;
						req.scene = SendMessageToWX.Req.WXSceneSession;

						wxApi.sendReq(req);
						break;
					case 2: // QQ
						// One QQShare is created and cached in Globals.sQQShare for later shares;
						// a null QQAuth silently ends the case.
						if (Globals.sQQShare == null) {
							QQAuth qqAuth = QQAuth.createInstance(AppConstants.QQAPP_ID, mContext.getApplicationContext());
							if (qqAuth == null) {
								break;
							}
							Globals.sQQShare = new QQShare(mContext, qqAuth.getQQToken());
						}

						final Bundle bundle = new Bundle();
						bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
						bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareH5link);
						bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
						bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
						bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
						// shareToQQ is called on a new thread, and the listener posts its toasts
						// through runOnUiThread instead of showing them directly; a cancel shows
						// nothing.
						new Thread(new Runnable() {

							@Override
							public void run() {

								Globals.sQQShare.shareToQQ(mActivity, bundle, new IUiListener() {

									@Override
									public void onError(UiError ue) {
										Log.e("show off qq error", ue.errorCode
												+ "---" + ue.toString());
										mActivity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ToastUtil.show(mActivity,"分享失败", false);
											}
										});
									}

									@Override
									public void onComplete(Object arg0) {
										mActivity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												ToastUtil.show(mActivity, "分享成功", false);
											}
										});
									}

									@Override
									public void onCancel() {
									}

								});
							}
						}).start();
						break;
					case 3: // 微信朋友圈
						// Same steps as case 1; only the scene differs, WXSceneTimeline here
						// instead of WXSceneSession.
						IWXAPI wxApi2 = WXAPIFactory.createWXAPI(mContext, AppConstants.WXAPP_ID);
						wxApi2.registerApp(AppConstants.WXAPP_ID);
						if (!wxApi2.isWXAppInstalled()) {
							ToastUtil.show(mContext, "未发现微信客户端", false);
							break;
						} else if (!wxApi2.isWXAppSupportAPI()) {
							ToastUtil.show(mContext, "微信客户端版本太低", false);
							break;
						}
						WXWebpageObject h5page2 = new WXWebpageObject(shareH5link);
						WXMediaMessage mediaObject2 = new WXMediaMessage();
						mediaObject2.mediaObject = h5page2;
						mediaObject2.title = title;
						mediaObject2.description = shareContent;
						mediaObject2.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
						
						SendMessageToWX.Req req2 = new SendMessageToWX.Req();
						req2.transaction = "html5";
						req2.message = mediaObject2;
						req2.scene = SendMessageToWX.Req.WXSceneTimeline;
					
						wxApi2.sendReq(req2);
						break;
					case 4: // 微博
						// This non-cancelable dialog stays up until the short-URL callback; on
						// failure it just closes, with no message.
						final CustomDialog customDialog = new CustomDialog(CommonH5Activity.this);
						customDialog.setCancelable(false);
						customDialog.setMessage("跳转中...");
						customDialog.show();
						AppUtil.getShortUrl(shareH5link, new DiscoveryActivity.ShortUrlCallback() {
							
							@Override
							public void callback(String url, boolean isSuccess) {
								customDialog.dismiss();
								if (isSuccess) {
									// The Weibo text is shareContent followed by the shortened
									// link, and the saved icon is passed by path.
									ShareToWeiboUtil.shareToWeibo2(mActivity, getString(R.string.app_name), shareContent + url, iconFile.getAbsolutePath());
								}
							}
						});
						break;
					case 5: // 其他
						Intent it = new Intent(Intent.ACTION_SEND);

						it.setType("text/plain");
						// Every activity that takes ACTION_SEND with text/plain is matched, then
						// any whose package name contains bluetooth is dropped.
						List<ResolveInfo> tempResolveInfos = mContext.getPackageManager().queryIntentActivities(it, 0);

						final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
						for (ResolveInfo resolveInfo : tempResolveInfos) {
							if (resolveInfo.activityInfo.packageName.contains("bluetooth")) {
								continue;
							}
							resolveInfos.add(resolveInfo);
						}


						final AlertDialog alertDialog = new AlertDialog.Builder(CommonH5Activity.this).create();

						final GridView gv = new GridView(mContext);
						gv.setBackgroundResource(R.drawable.bg_white_shape);
						gv.setNumColumns(3);
						gv.setHorizontalSpacing(10);
						gv.setSelector(R.color.transparent);
						gv.setPadding(0, 50, 0, 50);
						gv.setVerticalSpacing(50);
						gv.setAdapter(new ShareAllDialogAdapter(mContext, resolveInfos));
						gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								alertDialog.dismiss();

								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_subject));
								// position indexes the filtered resolveInfos, the same list
								// ShareAllDialogAdapter was built from.
								ActivityInfo activityInfo = resolveInfos.get(position).activityInfo;
								ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
								intent.setComponent(componentName);
								// These three packages get a plain-text send, except the moments
								// screen of the first, which also gets the icon as an image
								// stream; every other app gets the icon attached as image/jpeg.
								if (activityInfo.packageName.equals("com.tencent.mm") || activityInfo.packageName.equals("com.tencent.mobileqq") ||
										activityInfo.packageName.equals("com.android.mms")) {
									intent.setType("text/plain");
									if (!TextUtils.isEmpty(activityInfo.name)
											&& activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
										intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(iconFile));
										intent.setType("image/jpeg");
									}
								} else {
									intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(iconFile));
									intent.setType("image/jpeg");
								}

								// Text is added only when shareContent is non-empty, and the Weibo
								// package gets an extra suffix after the link.
								if (StringUtil.isNotEmpty(shareContent)) {
									if (activityInfo.packageName.equals("com.sina.weibo")) {
										intent.putExtra(Intent.EXTRA_TEXT, shareContent + shareH5link + " @示例应用");
									} else {
										intent.putExtra(Intent.EXTRA_TEXT, shareContent + shareH5link + " ");
									}
								}

								mActivity.startActivity(intent);
							}
						});
						alertDialog.setView(gv);

						alertDialog.setTitle("分享到");
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Nothing to do here; the AlertDialog closes itself when one of
								// its buttons is pressed.
								return;    
							}
						});
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.show();
						break;
					}
				}
			});


			// The dialog is centred through its window attributes before the grid becomes its
			// content.
			Window window = dialog.getWindow();

			WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
			wmLayoutParams.gravity = Gravity.CENTER;
			dialog.onWindowAttributesChanged(wmLayoutParams);
			dialog.setContentView(shareGv);
			dialog.setCanceledOnTouchOutside(true);// 点击对话框外部区域时取消
			dialog.show();
		} catch (Exception e) {
			// Every failure in this method, from the icon file to dialog setup, ends here with the
			// same toast.
			ToastUtil.show(mContext, "分享失败", false);
		}
	}
}
