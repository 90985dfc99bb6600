/*
 * Static bridge methods let web pages in a WebView reach native features: they read the stored
 * login data (phone, nickname, invitation code, user JSON), open app screens, and start the
 * contact picker and camera. Every method takes the calling WebView first and uses its Context.
 * The picker, camera and share methods instead use static state on ActivityActivity (mActivity,
 * mCropFile, rootLayout) or GuessH5Activity (share button and share fields). That state must be
 * set before a page calls them. shareRedEventTop writes a logo PNG to external storage, then shows
 * a grid of share targets that all reuse that file and the given title and url.
 */
package com.cmcc.nqweather.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.BindPhoneOrEmailActivity;
import com.cmcc.nqweather.ChangePhoneOrEmailActivity;
import com.cmcc.nqweather.DiscoveryActivity;
import com.cmcc.nqweather.DownloadAppActivity;
import com.cmcc.nqweather.GuessH5Activity;
import com.cmcc.nqweather.LoginActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.WeatherCareActivity;
import com.cmcc.nqweather.adapter.ShareAllDialogAdapter;
import com.cmcc.nqweather.adapter.ShareDialogAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.share.ShareToWeiboUtil;
import com.cmcc.nqweather.share.ShareUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.UserStatisticsUtils;
import com.cmcc.nqweather.view.CustomDialog;
import com.google.gson.Gson;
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

/**
 * To 定义JS调用的静态方法
 */
public class HostJsScope {

	// Tag标记
	private static final String TAG = "HostJsScope";
	/**
	 * Request codes passed to startActivityForResult, so the result handler of
	 * ActivityActivity.mActivity can tell contact picks (1) from camera shots (3).
	 */
	private static final int REQUEST_CONTACT = 1;
	private static final int REQUEST_CAMERA = 3;

	/************************************** 从通讯录选择号码 ********************************************/
	/**
	 * 打开系统的联系人，从联系人获取号码
	 * @param webView
	 */
	@JavascriptInterface
    public static void getPhoneNum(WebView webView){
		// Launches the system contact picker for result on the shared ActivityActivity.mActivity,
		// not on the WebView's context. The picked contact comes back to that activity's result
		// handler with code REQUEST_CONTACT. Nothing is returned to the page from here.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.Contacts.CONTENT_URI); 
		ActivityActivity.mActivity.startActivityForResult(intent, REQUEST_CONTACT);
	}
    
	@JavascriptInterface
	public static void closeActivity(WebView webView){
		// Only finishes when the WebView sits directly in an Activity. Any other context type
		// makes this a no-op.
		if(webView.getContext() instanceof Activity){
			((Activity) webView.getContext()).finish();
		}
	}
	
	
	/*********************************** 从照相机获取图片 *********************************************/
	/**
	 * 打开系统照相机，准备照相
	 * 
	 * @param webView
	 */
	@JavascriptInterface
	public static void takePhoto(WebView webView) {
		// The crop file is stored statically before launching, so the camera's result handler can
		// find the photo that EXTRA_OUTPUT below tells the camera to write there.
		ActivityActivity.mCropFile = ImageUtil.getCropImageFile(webView
				.getContext());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(ActivityActivity.mCropFile)); // 设置照片输出路径
		ActivityActivity.mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/********************************** 跳转到流量关怀界面 **********************************************/
	/**
	 * 跳转到流量关怀界面
	 * 
	 * @param webView
	 */
	@JavascriptInterface
	public static void skipToWeatherCare(WebView webView) {
		Context context = webView.getContext();
		context.startActivity(new Intent(context, WeatherCareActivity.class));
	}

	/********************************** 分享功能 ********************************************************/
	/**
	 * 分享功能
	 */
	@JavascriptInterface
	public static void share(WebView webView, String title, String img,
			boolean isText) {
		// Text-only when isText is true. Otherwise it screenshots ActivityActivity.rootLayout and
		// attaches the file. An empty screenshot name falls back to the same text-only dialog, so
		// the page still gets a share dialog when the capture fails.
		Activity activity = ActivityActivity.mActivity;
		ShareUtil shareUtil = new ShareUtil();
		if (isText) { // 分享文本
			shareUtil.showShareDialog("", activity, title, img, null, null);
		} else { // 分享图片+文本
			String fileName = ImageUtil.takeScreenshot(activity,
					ActivityActivity.rootLayout);
			if (StringUtil.isNotEmpty(fileName)) {
				shareUtil.showShareDialog("", activity, title, img, fileName,
						null);
			} else {
				shareUtil.showShareDialog("", activity, title, img, null, null);
			}
		}
	}

	/********************************* 获取手机号码 *********************************************/
	/**
	 * 获取手机号码
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static String getPhone(WebView webView) {
		// The encrypted value in the "nqweather" preferences is tried first. A decode exception is
		// only printed, leaving phone as "". An empty result then falls back to the stored
		// UserInfo phone, and to "" when no user is stored.
		String phone = "";
		Context context = webView.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		try {
			phone = TripleDESUtil.decode(sharedPreferences.getString("userPhone", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(StringUtil.isEmpty(phone)){
			UserInfo userInfo = UserInfoStoreHelper.getUserInfo(context);
			if(userInfo != null){
				phone = userInfo.phone;
			} else {
				phone = "";
			}
		}
		return phone;
	}
    
	/********************************** 获取用户绑定的手机号 ************************************/
	/**
	 * 获取用户绑定的手机号
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static String getBindPhone(WebView webView) 
	{
		// Unlike getPhone, this reads only the stored UserInfo and skips the encrypted preference.
		// It returns "" when no user is stored.
		String phone = "";
		Context context = webView.getContext();
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(context);
		if (userInfo != null)
		{
			phone = userInfo.phone;
		}
		LogUtil.i(TAG, "getBindPhone()-->phone=" + phone);
		return phone;
	}

	/***************************************** 调转到登陆界面 **********************************************/
	/**
	 * 调转到登陆界面
	 * @param webView
	 */
	@JavascriptInterface
	public static void login(WebView webView) 
	{
		// The boolean extra keyed "ActivityActivity" is set on the login intent so LoginActivity
		// can read that key.
		Context context = webView.getContext();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("ActivityActivity", true);
		context.startActivity(intent);
	}

	/*************************************** 用户是否登录 ***********************************************/
	/**
	 * 用户是否登录
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static boolean isLogin(WebView webView)
	{
		// Logged-in means UserInfoStoreHelper returns a non-null UserInfo. No token or server
		// check is made.
		boolean isLogin;
		Context context = webView.getContext();
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(context);
		if (userInfo != null)
		{
			isLogin = true;
			LogUtil.e(TAG, "isLogin=" + isLogin);
		} 
		else
		{
			isLogin = false;
			LogUtil.e(TAG, "isLogin=" + isLogin);
		}
		return isLogin;
	}
    
	/*********************************** 获取用户信息 ************************************/
	/**
	 * 获取用户信息（JSON格式）
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static String getUserInfo(WebView webView)
	{
		Context context = webView.getContext();
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(context);
		// When no user is stored, Gson serializes null as the text "null", so the page receives
		// that string rather than an empty object.
		Gson gson = new Gson();
		String json = gson.toJson(userInfo);
		return json;
	}

	/********************************  获取用户id号码 ***************************************/
	/**
	 * 获取用户id号码
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static String getUserId(WebView webView)
	{
		Context context = webView.getContext();
		// The id comes from the UserStatisticsUtils singleton, not from the stored UserInfo. It
		// can be present even when isLogin returns false.
		String userId = UserStatisticsUtils.getInstance(context).getUID();
		LogUtil.i(TAG, "getUserId()-->uid=" + userId);
		return userId;
	}
   
	/******************************* 获取版本 ************************************************/
	/**
	 * 获取版本
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static String getVersionName(WebView webView)
	{
		// A fixed literal is returned. It is not read from the package manager, so it must be
		// edited by hand when the app version changes.
		return "4.3.4";
	}
   
	/******************************** 获取邀请码 ***************************************************/
	/**
	 * 获取邀请码
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
	public static String getInvitationCode(WebView webView)
	{
		Context context = webView.getContext();
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(context);
		// Starts as null, so with no stored user the page receives null, unlike getBindPhone,
		// which returns "".
		String invitationCode = null;
		if (userInfo != null)
		{
			invitationCode = userInfo.pleaseCode;
		}
		LogUtil.e(TAG, "getInvitationCode() invitationCode=" + invitationCode);
		return invitationCode;
	}
    
	/********************************** 显示隐藏按钮 ********************************************/
	/**
	 * 显示隐藏按钮
	 * @param webView
	 * @param flag
	 * @param shareContent
	 * @param shareH5Addr
	 */
	@JavascriptInterface
	public static void showHiddenShareBtn(WebView webView, int flag, String shareContent, String shareH5Addr){
		// The share text and address are always stored on GuessH5Activity's static fields,
		// whatever the flag. Flag 1 shows the share view and 2 hides it. Any other value changes
		// only the stored fields. GuessH5Activity.share must already be set, or the visibility
		// call fails.
		LogUtil.d("showHiddenShareBtn", flag+"");
		GuessH5Activity.shareContent = shareContent;
		GuessH5Activity.shareH5Addr = shareH5Addr;
		
		if(flag == 1){
			GuessH5Activity.share.setVisibility(View.VISIBLE);
		}else if(flag == 2){
			GuessH5Activity.share.setVisibility(View.GONE);
		}
	}

	/*********************************** 绑定手机号 *********************************************/
	/**
	 * 绑定手机号
	 * @param webView
	 * @param userid
	 * @param fromFlag
	 */
	@JavascriptInterface
	public static void skipToBindPhone(WebView webView, String userid, int fromFlag){
		// An empty or null userid skips the launch silently. fromFlag is forwarded unchanged as
		// "flag" for the bind screen.
		if(!StringUtil.isEmpty(userid)){
			Context context = webView.getContext();
			Intent intent = new Intent(context, BindPhoneOrEmailActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("flag", fromFlag);
			context.startActivity(intent);
		}
	}
	
	/************************** 修改手机号码 *****************************************/
	/**
	 * 修改手机号码
	 * @param webView
	 * @param fromFlag
	 */
	@JavascriptInterface
	public static void skipToChangePhone(WebView webView, int fromFlag){
		// Only a stored user opens the change screen. The whole UserInfo is put in the intent, so
		// it must be a type Intent.putExtra accepts.
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(webView.getContext());
		if(userInfo != null){
			Context context = webView.getContext();
			Intent intent = new Intent(context, ChangePhoneOrEmailActivity.class);
			intent.putExtra("userinfo", userInfo);
			intent.putExtra("flag", fromFlag);
			context.startActivity(intent);
		}
	}
    
   
	/*********************************** 跳转到下载界面 **********************************************/
	/**
	 * 跳转到下载界面
	 * @param webView
	 * @param downUrl
	 * @param versionCode
	 */
	@JavascriptInterface
	public static void skipToDownload(WebView webView, String downUrl, int versionCode) {
		// Both checks must pass: an empty url, or a versionCode of 31 or below, does nothing. For
		// example, 32 opens DownloadAppActivity and 31 is ignored.
		if (StringUtil.isNotEmpty(downUrl)) {
			if (versionCode > 31) {
				Context context = webView.getContext();
				Intent intent = new Intent(context, DownloadAppActivity.class);
				intent.putExtra("downloadUrl", downUrl);
				intent.putExtra("versionCode", versionCode);
				context.startActivity(intent);
			}
		}
	}
    
	/************************** 获取用户昵称 *****************************************/
	/**
	 * 获取用户昵称
	 * @param webView
	 * @return
	 */
	@JavascriptInterface
    public static String getNickName(WebView webView) 
	{
		// Names longer than 6 characters are cut to the first 6 plus "...". For example,
		// "abcdefgh" becomes "abcdef...", while "abcdef" is returned as is. Null or empty is
		// returned unchanged.
		String userName = null;
		Context context = webView.getContext();
		userName = UserInfoStoreHelper.getNickName(context);
		if(StringUtil.isNotEmpty(userName))
		{
			if(userName.length() > 6)
			{
				userName = userName.substring(0, 6) + "...";
			}
		}
		LogUtil.i(TAG, "getUserName()-->userName=" + userName);
		return userName;
	}
    
	/**************************** 我们这里相当于发送了一个分享的Event ****************************************/
	/**
	 * 显示分享对话框，将红包活动分享到短信、微信、QQ、朋友圈、微博或其他应用
	 * 
	 * @param webView
	 * @param title
	 * @param url
	 */
	public static void shareRedEventTop(final WebView webView, final String title, final String url) {
		LogUtil.d("shareRedEventTop", "OK!");
		final Context context = webView.getContext();
		try {
			// Copies a drawable into icon.png under the "nqweather" folder of external storage, so
			// MMS, Weibo and the "more" targets can attach a real file path. If that folder does
			// not exist, FileOutputStream throws. The catch at the end then shows a failure toast,
			// and no dialog appears.
			Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_get_gprs);
			final File iconFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather", "icon.png");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			logoBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] buf = baos.toByteArray();
			FileOutputStream fos = new FileOutputStream(iconFile);
			fos.write(buf, 0, buf.length);
			fos.flush();
			fos.close();
			baos.close();
			logoBmp.recycle();
		
			// The first-level picker is a 3-column grid in a Dialog. Its item order comes from
			// ShareDialogAdapter(context, true) and must match the position cases below.
			final Dialog dialog = new Dialog(context, R.style.ShareDialog);
			GridView gridView = new GridView(context);
			gridView.setBackgroundResource(R.drawable.bg_white_shape);
			
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(10); // 设置行或列间距
			gridView.setSelector(R.color.transparent);
			gridView.setPadding(0, 50, 0, 50);
			gridView.setVerticalSpacing(50);
			ShareDialogAdapter adapter = new ShareDialogAdapter(context, true); // 创建适配器
			gridView.setAdapter(adapter); // 设置适配器
			// 设置列表监听
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog is dismissed before dispatching, so the early returns in the
					// cases below leave no dialog open.
					dialog.dismiss();
					switch (position) {
					case 0: // 短信
						 // The MMS gets the app name as subject, title plus url as text, and the
						 // saved icon file as attachment.
						 SmsUtil.sendMMS(context,
						 context.getResources().getString(R.string.app_name), title
						 + url, iconFile.getAbsolutePath());
						break;
					case 1: // 微信
						// Each WeChat share creates and registers a fresh API instance. It stops
						// with a toast when the client is missing or too old to support the API.
						IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants.WXAPP_ID);
						api.registerApp(AppConstants.WXAPP_ID);
						if (!api.isWXAppInstalled()) {
							ToastUtil.show(context, "未发现微信客户端", false);
							return;
						}
						if (!api.isWXAppSupportAPI()) {
							ToastUtil.show(context, "微信客户端版本太低", false);
							return;
						}
						WXWebpageObject webpage = new WXWebpageObject(url);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = webpage;
						msg.description = title;
						msg.title = "和天气-流量红包";
						Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
						msg.setThumbImage(thumb);
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "html5";
						req.message = msg;
						// WXSceneSession sends to a chat. Case 3 is the same except for
						// WXSceneTimeline.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						break;
					case 2: // qq
							// The QQShare instance is created once and cached in Globals.sQQShare
							// for later shares. If QQAuth creation returns null, the click does
							// nothing.
							if (Globals.sQQShare == null) {
								QQAuth qqAuth = QQAuth.createInstance(
										AppConstants.QQAPP_ID,
										context.getApplicationContext());
								if (qqAuth == null) {
									return;
								}
								Globals.sQQShare = new QQShare(context, qqAuth.getQQToken());
							}
							final Bundle bundle = new Bundle();
							bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getResources().getString(R.string.app_name));
							bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
							bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
							bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, title);
							bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "和天气-流量红包");
							// shareToQQ runs on a new thread with the app's current activity. Its
							// callbacks post their toasts back through webView.post, since toasts
							// must be shown on the UI thread. Cancel shows nothing.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Activity mActivity = AppManager.getInstance().getCurrActivity();
									Globals.sQQShare.shareToQQ(mActivity, bundle, new IUiListener() {
										@Override
										public void onError(UiError error) {
											Log.e("show off qq error", error.errorCode + "---" + error.toString());
											webView.post(new Runnable() {
												@Override
												public void run() {
													ToastUtil.show(context, "分享失败", false);
												}
											});
										}
										@Override
										public void onComplete(Object response) {
											webView.post(new Runnable() {
												@Override
												public void run() {
													ToastUtil.show(context, "分享成功", false);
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
						IWXAPI api1 = WXAPIFactory.createWXAPI(context, AppConstants.WXAPP_ID);
						api1.registerApp(AppConstants.WXAPP_ID);
						if (!api1.isWXAppInstalled()) {
							ToastUtil.show(context, "未发现微信客户端", false);
							return;
						}
						if (!api1.isWXAppSupportAPI()) {
							ToastUtil.show(context, "微信客户端版本太低", false);
							return;
						}
						WXWebpageObject webpage1 = new WXWebpageObject(url);
						WXMediaMessage msg1 = new WXMediaMessage();
						msg1.mediaObject = webpage1;
						msg1.description = title;
						msg1.title = "和天气-流量红包";
						Bitmap thumb1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
						msg1.setThumbImage(thumb1);

						SendMessageToWX.Req req1 = new SendMessageToWX.Req();
						req1.transaction = "html5";
						req1.message = msg1;
						req1.scene = SendMessageToWX.Req.WXSceneTimeline;
						api1.sendReq(req1);
						break;
					case 4: // 新浪微博
						 // A blocking progress dialog covers the URL-shortening call. When
						 // shortening fails, the dialog closes and nothing is shared. On success,
						 // Weibo receives title plus the short url and the icon file.
						 final CustomDialog customDialog = new CustomDialog(context);
						 customDialog.setCancelable(false);
						 customDialog.setMessage("跳转中...");
						 customDialog.show();
						 AppUtil.getShortUrl(url, new DiscoveryActivity.ShortUrlCallback() {
							 @Override
							 public void callback(String result, boolean isOk) {
								 customDialog.dismiss();
								 if (isOk) {
									 Activity mActivity = AppManager.getInstance().getCurrActivity();
									 ShareToWeiboUtil.shareToWeibo2(mActivity,
									 		context.getResources().getString(R.string.app_name), title + result, iconFile.getAbsolutePath());
									 return;
								 }
							 }
						 });
						break;
					case 5: // 更多
						// Lists every activity that accepts a plain-text ACTION_SEND. Any whose
						// package name contains "bluetooth" is dropped, so the grid positions
						// index resolveInfos after filtering.
						Intent intent1 = new Intent(Intent.ACTION_SEND);
						intent1.setType("text/plain");
						// 分别调用系统方法，得到可以分享的应用数据
						PackageManager packageManager = context.getPackageManager();
						List<ResolveInfo> tempResolveInfos = packageManager
								.queryIntentActivities(intent1, 0);
						// 去除包含bluetooth的应用
						final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();;
						for (ResolveInfo resolveInfo : tempResolveInfos) {
							ActivityInfo activityInfo = resolveInfo.activityInfo;
							if (activityInfo.packageName.contains("bluetooth")) {
								continue;
							}
							resolveInfos.add(resolveInfo);
						}
						
						// 每个图标点击后的动作
						final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
						GridView gridView = new GridView(context);
						gridView.setBackgroundResource(R.drawable.bg_white_shape);
						
						gridView.setNumColumns(3);
						gridView.setHorizontalSpacing(10); // 设置行或列间距
						gridView.setSelector(R.color.transparent);
						gridView.setPadding(0, 50, 0, 50);
						gridView.setVerticalSpacing(50);
						// 创建适配器
						final ShareAllDialogAdapter adapter1 = new ShareAllDialogAdapter(context, resolveInfos);
						gridView.setAdapter(adapter1); // 设置适配器
						
						// 设置列表监听
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								alertDialog.dismiss();
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								
								// 授予读取权限并设置分享主题
								shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
								ActivityInfo activityInfo = resolveInfos.get(position).activityInfo;
								
								ComponentName comp = new ComponentName(activityInfo.packageName, activityInfo.name);
								shareIntent.setComponent(comp);
								
								// The WeChat, QQ and MMS packages get text only, except the WeChat
								// timeline activity, which is sent the icon as image/jpeg. Every
								// other package gets the icon image plus text.
								if (activityInfo.packageName.equals("com.tencent.mm") || activityInfo.packageName.equals("com.tencent.mobileqq")
										|| activityInfo.packageName.equals("com.android.mms")) { // 微信、QQ和短信
									if (!TextUtils.isEmpty(activityInfo.name) && activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) { // 朋友圈
										shareIntent.putExtra(Intent.EXTRA_STREAM,
												Uri.fromFile(iconFile));
										shareIntent.setType("image/jpeg");
									} else {
										shareIntent.setType("text/plain");
									}
								} else {
									shareIntent.putExtra(Intent.EXTRA_STREAM,
											Uri.fromFile(iconFile));
									shareIntent.setType("image/jpeg");
								}
								// Text is added only when title is non-empty. Weibo's text gets an
								// extra mention suffix, and the rest get title plus url and a
								// space.
								if (StringUtil.isNotEmpty(title)) {
									// 分享过程中的标题，不同的渠道页目不同
									if (activityInfo.packageName.equals("com.sina.weibo")) {
										shareIntent.putExtra(Intent.EXTRA_TEXT, title + url + " @示例账号");
									} else {
										shareIntent.putExtra(Intent.EXTRA_TEXT, title + url + " ");
									}
								}
								// 跳转到分享界面
								context.startActivity(shareIntent);
							}
						});
						alertDialog.setView(gridView);
						alertDialog.setTitle("分享到");
						// The cancel button's listener is empty. The button only closes the
						// dialog, which AlertDialog does by itself.
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog.setCanceledOnTouchOutside(true); // 设置点击空白处是否取消
						alertDialog.show();
						break;
					}
				}
			});
			// Window gravity is set to CENTER before content is set and the dialog is shown, so
			// the grid appears mid-screen.
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			dialog.onWindowAttributesChanged(lp);
			dialog.setContentView(gridView);
			dialog.setCanceledOnTouchOutside(true); // 设置点击空白可以取消
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(context, "分享失败", false);
		}
	}
}
