/*
 * Shows the signed-in user's profile and lets them change their avatar, open the edit and binding
 * screens, or log out. onCreate loads the stored UserInfo and renders it at once. onResume then
 * asks the server for fresh data, unless the activity is returning from an avatar upload. A new
 * avatar goes through the camera or gallery, then the system crop screen, then a multipart upload.
 * These steps share the takePic file, which is kept across activity recreation through the saved
 * instance state. Server replies carry a TripleDES-encoded "json" string that is decoded before
 * parsing.
 */
package com.cmcc.nqweather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.UploadHeadParser;
import com.cmcc.nqweather.parser.UserInfoParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ThirdPartyUtils;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener {
	private ImageView mIvHead;
	private TextView mTvNickName;
	private TextView mTvGender;// 性别
	private TextView mTvBirthday;// 生日
	private TextView mTvArea;
	private TextView mTvTel;
	private TextView mTvEmail;
	private TextView mTvQQ;
	private TextView mTvWeibo;
	private TextView mTvSign, mTvTelBind, mTvEmailBind, mTvLogout, mTvQQBind, mTvWeiboBind;
	private ImageView mIvMessage;
	
	// 获取到的用户基本信息
	private UserInfo userInfo;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the three
	 * values must stay distinct.
	 */
	private static final int TAKE_PHOTO = 1;
	// 拍照
	private static final int CROP_PHOTO = 2;// 裁剪
	private static final int CHOSE_PHOTO = 3; // 选择照片

	/**
	 * The image file being captured, copied or cropped. The camera, gallery and crop steps all
	 * write to or read from this one file, and the upload sends it.
	 */
	private File takePic;
	private CustomDialog mDialog;
	/**
	 * Set to true just before an upload starts. Because onActivityResult runs before onResume,
	 * this lets the next onResume skip the server refetch once; onResume then resets it.
	 */
	private boolean mIsUploadHeadBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);

		// The camera app can run long enough for this activity to be recreated. Restoring the path
		// keeps takePic non-null when the TAKE_PHOTO result arrives.
		if (savedInstanceState != null && savedInstanceState.getString("takePic") != null) {
			takePic = new File(savedInstanceState.getString("takePic"));
		}
		userInfo = UserInfoStoreHelper.getUserInfo(this);
		initView();
		showUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (takePic != null) {
			outState.putString("takePic", takePic.getAbsolutePath());
		}
	}

	private void initView() {
		mIvHead = (ImageView) findViewById(R.id.ivHead_user_center);
		mTvNickName = (TextView) findViewById(R.id.tvNickName_user_center);
		mTvLogout = (TextView) findViewById(R.id.tvLogout_user_center);
		mTvGender = (TextView) findViewById(R.id.tvGender_user_center);
		mTvBirthday = (TextView) findViewById(R.id.tvBirthday_user_center);
		mTvArea = (TextView) findViewById(R.id.tvArea_user_center);
		mTvTel = (TextView) findViewById(R.id.tvTel_user_center);
		mTvEmail = (TextView) findViewById(R.id.tvEmail_user_center);
		mTvQQ = (TextView) findViewById(R.id.tvQQ_user_center);
		mTvWeibo = (TextView) findViewById(R.id.tvWeibo_user_center);
		mTvSign = (TextView) findViewById(R.id.tvSign_user_center);
		mTvTelBind = (TextView) findViewById(R.id.tvTelBind_user_center);
		mTvEmailBind = (TextView) findViewById(R.id.tvEmailBind_user_center);
		mIvMessage = (ImageView) findViewById(R.id.ivMessage_user_center);
		mTvQQBind = (TextView) findViewById(R.id.tvQQBind_user_center);
		mTvWeiboBind = (TextView) findViewById(R.id.tvWeiboBind_user_center);
		
		// Every clickable view routes to this activity's onClick, which switches on the view id.
		mTvLogout.setOnClickListener(this);
		mIvHead.setOnClickListener(this);
		findViewById(R.id.tvUpdatePwd_user_center).setOnClickListener(this);
		findViewById(R.id.llEmailArea_user_center).setOnClickListener(this);
		findViewById(R.id.llTelArea_user_center).setOnClickListener(this);
		findViewById(R.id.llQQArea_user_center).setOnClickListener(this);
		findViewById(R.id.llWeiboArea_user_center).setOnClickListener(this);
		findViewById(R.id.ivBack_user_center).setOnClickListener(this);
		findViewById(R.id.ivEdit_user_center).setOnClickListener(this);
		findViewById(R.id.ivMessage_user_center).setOnClickListener(this);
	
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ivHead_user_center:
			EditHeadImage();
			break;
		case R.id.ivBack_user_center:
			// Closing is left to AppManager rather than a direct finish() call.
			AppManager.getInstance().finishActivity();
			break;
		case R.id.ivEdit_user_center:// 编辑用户信息
			MobclickAgent.onEvent(mContext, "userinfo_edit");
			EventStatisticsUtil.onEvent("userinfo_edit");
			startActivity(new Intent(this, EditUserInfoActivity.class));
			break;
		case R.id.ivMessage_user_center:// 消息中心
			MobclickAgent.onEvent(mContext, "message_pv");
			EventStatisticsUtil.onEvent("message_pv");
			Intent msgIntent = new Intent(this, MessageActivity.class);
			msgIntent.putExtra("type", 0);
			startActivity(msgIntent);
			break;
		// The four binding rows open the same screen and differ only in the "flag" extra: 0 phone,
		// 1 email, 2 QQ, 3 Weibo. The current userInfo goes with it.
		case R.id.llTelArea_user_center://进入手机绑定页面
			intent = new Intent(this, PhoneOrEmailManageActivity.class);
			intent.putExtra("flag", 0);
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			break;
		case R.id.llEmailArea_user_center://进入邮箱绑定页面
			intent = new Intent(this, PhoneOrEmailManageActivity.class);
			intent.putExtra("flag", 1);
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			break;
		case R.id.llQQArea_user_center://进入QQ绑定页面
			intent = new Intent(this, PhoneOrEmailManageActivity.class);
			intent.putExtra("flag", 2);
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			break;
		case R.id.llWeiboArea_user_center://进入微博绑定页面
			intent = new Intent(this, PhoneOrEmailManageActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			break;
		case R.id.tvUpdatePwd_user_center:// 更改密码
			intent = new Intent(this, EditPasswordActivity.class);
			intent.putExtra("userid", userInfo.userId);
			startActivity(intent);
			break;
		case R.id.tvLogout_user_center:// 退出登录
			logout();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation first; everything else happens in the positive button's listener.
	 */
	private void logout(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确认退出当前账号吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stored platform code decides which third-party session to end: "0" QQ, "1"
				// Weibo, "2" nothing extra. An empty value returns before anything is cleared, so
				// the user stays logged in and the screen stays open.
				String platform = ThirdPartyUtils.get(mContext, "nqweather", "login_platform");
				if(TextUtils.isEmpty(platform)){
					return;
				}
				if(platform.equals("2")){
				
					
				}else if(platform.equals("0")){
					// qq登出
					Tencent mTencent = Tencent.createInstance(AppConstants.QQAPP_ID, getApplicationContext());
					mTencent.logout(getApplicationContext());
					
				}else if(platform.equals("1")){
					// 新浪微博登出
					Oauth2AccessToken token = new Oauth2AccessToken(ThirdPartyUtils.get(mContext, "1", "access_token"), ThirdPartyUtils.get(mContext, "1", "expires_time"));
					LogoutAPI logoutAPI = new LogoutAPI(mContext, "YOUR_WEIBO_APP_KEY", token);
					logoutAPI.logout(new RequestListener() {
						
						@Override
						public void onWeiboException(WeiboException arg0) {
							Log.e("sina logout failed", arg0.toString());
						}
						
						@Override
						public void onComplete(String arg0) {
							Log.e("sina logout success", arg0.toString());
						}
					});
				
				}
				// 账号退出，清除标识
				UserInfoStoreHelper.clearUserInfo(UserCenterActivity.this);
				ThirdPartyUtils.clear(mContext, Globals.sLoginPlatform);
				SharedPreferences sp = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
				sp.edit().remove("login_platform").commit();
				Globals.sLoginPlatform = "";
				Globals.isHaveNewComment = false;
				mPreferUtil.putBoolean("isHaveNewComment", false);
				//直接进入登录界面
				startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
				AppManager.getInstance().finishActivity(UserCenterActivity.this);
				
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            }
        });
        builder.create().show();
	}
	
	/**
	 * 点击编辑头像
	 */
	private void EditHeadImage(){
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(new String[] { "拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int which)
					{
						// The cases match the item array order: 0 camera, 1 gallery, 2 cancel.
						switch(which){
							case 0://拍照
								// A new file is created before the camera starts, and its Uri is
								// passed as EXTRA_OUTPUT so the camera writes the photo into it.
								takePic = getTakePicFile(UserCenterActivity.this);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePic));
								startActivityForResult(intent, TAKE_PHOTO);
								break;
							case 1://从相册选择
								Intent intent2 = new Intent(Intent.ACTION_PICK, null);
								intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								        "image/*");
								startActivityForResult(intent2, CHOSE_PHOTO);// 打开相册
								break;
							case 2:
								arg0.dismiss();
								break;
							default:
								break;
						}
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * 创建裁剪完成后的图片路径
	 * @param pContext
	 * @return
	 */
	public static File getTakePicFile(Context pContext){
		File dir;
		// Uses a folder under external storage when it is mounted, otherwise the app cache.
		// Directories are created if absent.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(),
					"/DCIM/Camera/cmweather/head/");
		} else {
			dir = new File(pContext.getCacheDir(), "cmweather");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		String name = "imageCrop";
		// The current millisecond time makes each name unique. For example, time 123456 gives
		// imageCrop123456.jpg.
		name += new Date().getTime() + "";
		File file = new File(dir, name + ".jpg");
		return file;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result for any request code is ignored, so a cancelled crop
		// uploads nothing.
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
			case TAKE_PHOTO:
				// Crops the photo the camera just wrote to a 100x100 square. The crop writes back
				// into the same file.
				cropImageUri(Uri.fromFile(takePic), 100, 100, CROP_PHOTO);
				break;
			case CROP_PHOTO:
				try {
					// The flag must be set before the dialog and request, because onResume runs
					// right after this method returns.
					mIsUploadHeadBack = true;
					HttpRequest httpRequest = new HttpRequest();
					
					AQueryUtil aQuery = new AQueryUtil(this);
					mDialog = new CustomDialog(this);
					mDialog.setMessage("请稍后...");
					// A non-cancelable progress dialog blocks input until the upload callback or
					// the catch block dismisses it.
					mDialog.setCancelable(false);
					mDialog.show(); 
					
					UploadHeadParser.MyRequestBody body = new UploadHeadParser.MyRequestBody();
					body.setParameter(userInfo.userId);
					
					final Map<String, File> fileParams = new HashMap<String, File>();
					// The cropped image is sent as the multipart part named "file".
					fileParams.put("file", takePic);
					
					httpRequest.excuteMutiplyFile(AppConstants.SERVER_URL, body, fileParams, aQuery, new AjaxCallback<JSONObject>(){
	
						@Override
						public void callback(String url, JSONObject response, AjaxStatus status) {
							// The dialog is dismissed first so it closes whatever the outcome of
							// the response.
							if(mDialog != null && mDialog.isShowing()){
								mDialog.dismiss();
							}
	
							if (response != null && response.has("json")) {
								try {
									String json = response.getString("json");
									Log.d("CROP_PHOTO upload json", response.toString());
									json = TripleDESUtil.decode(json);
									response = new JSONObject(json);
									UploadHeadParser paser = new UploadHeadParser(response);
	
									
									// The upload succeeds only when respCode is "2000" and the
									// body holds a userInfo. Any other reply shows the server's
									// respDesc, or the generic connection error if that is empty.
									if (!"2000".equals(paser.getResponse().mHeader.respCode)
											|| paser.getResponse().mBody == null
											|| paser.getResponse().mBody.userInfo == null) {
										
										if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
											ToastUtil.show(mContext, paser.getResponse().mHeader.respDesc);
										} else{
											ToastUtil.show(mContext, R.string.connectionError);
										}
										
									} else {
										// Adopts the server's updated profile and stores it. Only
										// the avatar view is redrawn; the other fields keep their
										// current text.
										userInfo = paser.getResponse().mBody.userInfo;
										UserInfoStoreHelper.saveUserInfo(userInfo, UserCenterActivity.this);
										Picasso.with(UserCenterActivity.this).load(userInfo.headImage.trim())
														.placeholder(R.drawable.ico_default_avater)
														.error(R.drawable.ico_default_avater)
														.into(mIvHead);
									}
	
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ToastUtil.show(mContext, R.string.connectionError);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
				break;
				
			case CHOSE_PHOTO:
				getChosePhoto(data);
				break;
			// Handles results whose request code is -1. The "flag" extra uses the same 0 phone, 1
			// email, 2 QQ, 3 Weibo codes, and only the matching row is relabelled. A missing flag
			// falls through all branches.
			case -1:
				// 0手机 1邮箱 2QQ 3微博
				int flag = data.getIntExtra("flag", -1);
				String phoneOrEmail = data.getStringExtra("phoneOrEmail");
				if(1 == flag){
					mTvEmail.setText(phoneOrEmail);
					mTvEmailBind.setText("已绑定");
				}else if(0 == flag){
					mTvTel.setText(phoneOrEmail);
					mTvTelBind.setText("已绑定");
				}else if(2 == flag){
					mTvQQ.setText(data.getStringExtra("qq"));
					mTvQQBind.setText("已绑定");
				}else if(3 == flag){
					mTvWeibo.setText(data.getStringExtra("weibo"));
					mTvWeiboBind.setText("已绑定");
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * 处理相片
	 * @param data
	 */
	private void getChosePhoto(Intent data) {
		// Finds the picked image's file path through the MediaStore DATA column. It returns
		// silently when there is no Uri, no cursor, no row, no such column, or a null path.
		if(data != null && data.getData() != null){
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}
			String picturePath = null;
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				// The cursor is closed in finally so it is released even if reading the column
				// throws.
				cursor.close();
			}
			if (picturePath == null) {
				return;
			}
			// The picked image is copied into a fresh app file. The crop then writes its output
			// into that copy, not over the gallery original.
			takePic = getTakePicFile(this);
			
			FileInputStream is = null;
			FileOutputStream os = null;
			try {
				is = new FileInputStream(picturePath);
				os = new FileOutputStream(takePic);
				byte[] buffer = new byte[4096];
				int len = 0;
				// Copies in 4096-byte chunks until read returns -1 at end of file.
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				// The crop starts only after the full copy succeeds. If any exception occurs, the
				// error is printed and nothing is cropped or uploaded.
				cropImageUri(Uri.fromFile(takePic), 100, 100, CROP_PHOTO);// 裁剪图片
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed separately so a failure closing one does not stop the
				// other from closing.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	/******************************* 裁剪图片 ******************************************************/
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri, int width, int height, int requestCode) {
		// Starts the system crop action for a 1:1 region scaled to width x height.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例,这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// EXTRA_OUTPUT points at the input Uri and return-data is false, so the cropped JPEG
		// replaces the source file rather than coming back as a bitmap in the result Intent. The
		// CROP_PHOTO handler relies on this when it uploads takePic.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 显示用户的基本信息
	 */
	private void showUserInfo() {
		// 装载头像
		if (userInfo != null&&!TextUtils.isEmpty(userInfo.headImage)) {
			// Picasso loads the trimmed URL asynchronously and shows the default avatar while
			// loading and on error.
			Picasso.with(this).load(userInfo.headImage.trim())
							.placeholder(R.drawable.ico_default_avater)
							.error(R.drawable.ico_default_avater)
							.into(mIvHead);
			Log.e("user center view size", AppUtil.px2dip(mContext, mIvHead.getMeasuredWidth()) + "");
		} else {
			mIvHead.setImageResource(R.drawable.ico_default_avater);
		}

		// 显示用户昵称
		if (!TextUtils.isEmpty(userInfo.nickName)) {
			mTvNickName.setText(userInfo.nickName);

		} else {
			mTvNickName.setText("未命名");
		}

		// 显示用户性别
		if (!TextUtils.isEmpty(userInfo.gender)) {
			mTvGender.setText(userInfo.gender);
		}

		// 显示用户生日
		if (!TextUtils.isEmpty(userInfo.birthday)) {
			// Turns a birthday such as "1990-05-12" into "1990.05.12". The value must be at least
			// ten characters, with the year at 0–3, month at 5–6 and day at 8–9.
			mTvBirthday.setText(userInfo.birthday.substring(0, 4) + "." + userInfo.birthday.substring(5, 7) + "." + userInfo.birthday.substring(8, 10));
		} else {
			mTvBirthday.setText("");
		}

		// 显示用户地区
		if (!TextUtils.isEmpty(userInfo.location)) {
			mTvArea.setText(userInfo.location);
		}

		// 显示用户电话信息
		if (!TextUtils.isEmpty(userInfo.phone)) {
			mTvTel.setText(userInfo.phone);
		} else {
			mTvTel.setText("");
		}
		
		// 显示手机的验证/绑定状态
		if(!TextUtils.isEmpty(userInfo.phone)){
			if ("1".equals(userInfo.isPhone)) {
				mTvTel.setText(userInfo.phone);
				mTvTelBind.setText("（已验证）");
			} else {
				mTvTelBind.setText("（未验证）");
			}
		}else{
			mTvTelBind.setText("（未绑定）");
		}
		
		// 显示用户账号信息/邮箱
		if (StringUtil.isNotEmpty(userInfo.userName)) {
			mTvEmail.setText(userInfo.userName);
			if("1".equals(userInfo.isEmail)){
				mTvEmailBind.setText("（已验证）");
			}else{
				mTvEmailBind.setText("（未验证）");
			}
		} else {
			mTvEmail.setText("");
			mTvEmailBind.setText("（未绑定）");
		}

		// 显示QQ信息
		if (StringUtil.isNotEmpty(userInfo.qqNum)) {
			mTvQQ.setText(userInfo.qqNum);
			if("1".equals(userInfo.isQQ)){
				mTvQQBind.setText("（已验证）");
			}else{
				mTvQQBind.setText("（未验证）");
			}
		} else {
			mTvQQ.setText("");
			mTvQQBind.setText("（未绑定）");
		}

		// 显示微博信息
		if (StringUtil.isNotEmpty(userInfo.weiboAccount)) {
			mTvWeibo.setText(userInfo.weiboAccount);
			if("1".equals(userInfo.isWeibo)){
				mTvWeiboBind.setText("（已验证）");
			}else{
				mTvWeiboBind.setText("（未验证）");
			}
		} else {
			mTvWeibo.setText("");
			mTvWeiboBind.setText("（未绑定）");
		}

		// 显示用户个性签名
		if (!TextUtils.isEmpty(userInfo.signature)) {
			mTvSign.setText(userInfo.signature);
		} else {
			mTvSign.setText("");
		}
	}

	/**
	 * 获取用户基本信息
	 * 
	 * @param userid
	 */
	private void getUserInfo(String userid) {
		HttpRequest httpRequest = new HttpRequest();

		AQueryUtil aQuery = new AQueryUtil(this);

		// The request body carries only the user id.
		UserInfoParser.MyRequestBody body = new UserInfoParser.MyRequestBody();
		body.setParameter(userid);

		httpRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if (response != null && response.has("json")) {
					try {
						String json = response.getString("json");
						json = TripleDESUtil.decode(json);
						response = new JSONObject(json);
						LogUtil.d(TAG, "加载用户信息返回：" + response.toString());
						UserInfoParser paser = new UserInfoParser(response);

						// Profile fetch succeeds only on respCode "0" with non-null data, unlike
						// the upload, which expects "2000". On success the data is saved and the
						// whole screen re-rendered.
						if (!"0".equals(paser.getResponse().mHeader.respCode) || paser.getResponse().mBody == null
								|| paser.getResponse().mBody.data == null) {

							if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								ToastUtil.show(mContext, paser.getResponse().mHeader.respDesc);
							} else {
								ToastUtil.show(mContext, R.string.connectionError);
							}

						} else {
							userInfo = paser.getResponse().mBody.data;
							UserInfoStoreHelper.saveUserInfo(userInfo, UserCenterActivity.this);
							showUserInfo();
						}

					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					ToastUtil.show(mContext, R.string.connectionError);
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// 页面回显时,更换用户的个人信息
		// 上传图片带回到时,若更换图片成功,会将最新数据存入,无需重新查询
		// 若图片信息出现：网络错误/未登录,不存入新的数值,无需查询
		if (!mIsUploadHeadBack) {
			getUserInfo(userInfo.userId);
		}
		mIsUploadHeadBack = false;
		// 有未读消息时显示未读图标
		if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
			mIvMessage.setBackgroundResource(R.drawable.ico_not_read_message_user_center);
		} else {
			mIvMessage.setBackgroundResource(R.drawable.ico_read_message_user_center);
		}
	}
	
}
