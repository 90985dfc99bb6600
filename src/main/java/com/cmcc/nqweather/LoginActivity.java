/*
 * Android login screen that signs a user in with account, password and captcha against the app
 * server, or through the QQ, WeChat or Weibo SDKs. onCreate picks a destination class from boolean
 * intent extras. login(), and sendUserInfo() after a QQ sign-in, post a request through mRequest.
 * On success they set the Globals login fields, persist the user, and then either open that
 * destination or just finish. Third-party tokens and profile fields go through ThirdPartyUtils
 * under platform keys "0" (QQ) and "1" (Weibo), with "nqweather" holding login_platform; the QQ
 * profile step reads values back by Globals.sLoginPlatform, so that field must already be "0".
 */
package com.cmcc.nqweather;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.parser.LoginAuthCodeRequest;
import com.cmcc.nqweather.parser.LoginParser;
import com.cmcc.nqweather.parser.OtherLoginParser;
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
import com.cmcc.nqweather.view.ReboundScrollView;
import com.cmcc.nqweather.view.TopBarView;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener, TopBarView.OnClickListener {
	/**
	 * Destination opened after a successful login, set once in onCreate; both success handlers
	 * compare its simple name to decide whether to start it or only finish this screen.
	 */
	private Class cls = null;
	private EditText mAccountEt, mPasswordEt, mAuthCodeEt;
	private boolean showPassword = false;
	private TextView mShowPswTv;
	/**
	 * Matches 11-digit mobile numbers by prefix, e.g. "13812345678" passes via ^13[4-9] followed
	 * by eight digits; it contains no email branch, so email accounts are accepted only through
	 * regExpIsMail.
	 */
	private static final String RULE_PHONE_EMAIL = "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$";
	private static final String regExpIsMail = "^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$"; // 邮箱验证的规则

	private ReboundScrollView scrollView;
	private CustomDialog mDialog;
	private Context mContext;
	private Tencent mTencent;
	private IUiListener mTencentLoginCallback;
	private IWXAPI mWXapi;
	private AuthInfo mWeiboAuthInfo;
	private SsoHandler mWeiboHandler;
	private WeiboAuthListener mWeiboCallback;
	private IRequestListener mTencentRequestListener;
	private TextView mTxtAuthCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			
			// Extras are tested in this order and the first true one wins; with none set, the
			// destination falls back to UserCenterActivity.
			if (getIntent().getBooleanExtra("SuggestionActivity", false)) {
				cls = Class
						.forName("com.cmcc.nqweather.SuggestionActivity");
			} else if (getIntent().getBooleanExtra("MessageActivity", false)) {
				cls = Class
						.forName("com.cmcc.nqweather.MessageActivity");
			} else if (getIntent().getBooleanExtra("ActivityActivity", false)) {
				cls = Class
						.forName("com.cmcc.nqweather.ActivityActivity");
			} else if (getIntent()
					.getBooleanExtra("MeituShareActivity", false)) {
				cls = Class
						.forName("com.cmcc.nqweather.MeituShareActivity");
			} else if (getIntent().getBooleanExtra("MeituDetailActivity",
					false)) {
				cls = Class
						.forName("com.cmcc.nqweather.MeituDetailActivity");
			} else if (getIntent().getBooleanExtra("MeituWorkActivity",
					false)) {
				cls = Class
						.forName("com.cmcc.nqweather.MeituWorkActivity");
			} else {
				cls = Class
						.forName("com.cmcc.nqweather.UserCenterActivity");
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.e(TAG, "cls=" + cls.getSimpleName());
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		scrollView = (ReboundScrollView) findViewById(R.id.login_outer_scorllview);
		mAccountEt = (EditText) findViewById(R.id.phone_email_et);
		mAccountEt.setOnTouchListener(this);
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		mPasswordEt.setOnTouchListener(this);
		mAuthCodeEt = (EditText) findViewById(R.id.authcode_et);
		mAuthCodeEt.setOnTouchListener(this);
		mShowPswTv = (TextView) findViewById(R.id.show_password_tv);
		mTxtAuthCode = (TextView) findViewById(R.id.txt_authcode);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.show_password_tv).setOnClickListener(this);
		findViewById(R.id.forget_password_tv).setOnClickListener(this);
		findViewById(R.id.txt_qq_login).setOnClickListener(this);
		findViewById(R.id.txt_wx_login).setOnClickListener(this);
		mTxtAuthCode.setOnClickListener(this);
		((TopBarView) findViewById(R.id.top_bar_view)).setListener(this);

		// Prefills the account field when the caller passes a non-empty "account" extra.
		String account = getIntent().getStringExtra("account");
		if (account != null && !"".equals(account))
			mAccountEt.setText(account);



		// Bounds are set by hand because setCompoundDrawables, used in onClick, draws a drawable
		// only within bounds it already has; both icons are sized to their minimum width and
		// height.
		radioNormalDrawable = getResources().getDrawable(
				R.drawable.ico_radio_normal);
		radioNormalDrawable.setBounds(0, 0,
				radioNormalDrawable.getMinimumWidth(),
				radioNormalDrawable.getMinimumHeight());
		radioSelectDrawable = getResources().getDrawable(
				R.drawable.ico_radio_pressed);
		radioSelectDrawable.setBounds(0, 0,
				radioSelectDrawable.getMinimumWidth(),
				radioSelectDrawable.getMinimumHeight());

	}

	private Drawable radioNormalDrawable, radioSelectDrawable;

	/**
	 * When the input method is active, scrolls by the view's maximum scroll amount so the lower
	 * fields and buttons can be reached above the keyboard.
	 */
	private void handleSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// make it ok to scroll after soft-KeyBoard popup
			scrollView.smoothScrollBy(0, scrollView.getMaxScrollAmount());
		}

	}

	@Override
	public void onClick(View v) {
		// The top bar reports its back image through this same method with the tag
		// "LeftImageView"; that closes the current activity via AppManager, and every other click
		// is dispatched by view id.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager
			.getInstance().finishActivity();
		} else
		switch (v.getId()) {
		case R.id.txt_authcode:
			getAuthCode();
			break;
		case R.id.show_password_tv:
			// The selection is saved because changing the input type can move the cursor; it is
			// restored after the switch so the user keeps their place.
			int start = mPasswordEt.getSelectionStart();
			int stop = mPasswordEt.getSelectionEnd();
			if (showPassword) {
				showPassword = false;
				mShowPswTv
						.setCompoundDrawables(radioNormalDrawable, null, null, null);
				mPasswordEt
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				showPassword = true;
				mShowPswTv
						.setCompoundDrawables(radioSelectDrawable, null, null, null);
				// Shown mode sets only the visible-password variation, while hidden mode combines
				// TYPE_CLASS_TEXT with the password variation.
				mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			mPasswordEt.setSelection(start, stop);
			break;
		case R.id.forget_password_tv:
			MobclickAgent.onEvent(mContext, "dlforgetpw_pv");
			EventStatisticsUtil.onEvent("dlforgetpw_pv");
			startActivity(new Intent(mActivity, FindPwdActivity.class));
			break;
		case R.id.login_btn:
			MobclickAgent.onEvent(mContext, "dldenglu_pv");
			EventStatisticsUtil.onEvent("dldenglu_pv");
			login();
			break;
		case R.id.register_btn:
			MobclickAgent.onEvent(mContext, "dlzhuce_pv");
			EventStatisticsUtil.onEvent("dlzhuce_pv");
			startActivity(new Intent(mActivity, RegistActivity.class));
			break;
		case R.id.txt_qq_login:
			loginViaQQ();
			break;
		case R.id.txt_wx_login:
			loginViaWX();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates in a fixed order: account empty, account format, password empty, captcha empty.
	 * Only the first failure is reported, and the request is sent only when all four checks pass.
	 */
	private void login() {
	String username = mAccountEt.getText().toString().trim();

	/** 判断电话号码或者邮箱地址是否为空 */
	if (TextUtils.isEmpty(username)) {
		ToastUtil.show(this, "您还未输入用户名");
		mAccountEt.requestFocus();
	}
	/** 判断电话号码或者邮箱地址是否合法 */
	else if (!StringUtil.regExpVerify(username, RULE_PHONE_EMAIL)
			&& !StringUtil.regExpVerify(username, regExpIsMail)) {
		ToastUtil.show(this, "填写用户名有误");
	} else {
	
	String pwd = mPasswordEt.getText().toString().trim();

	/** 判断密码是否为空 */
	if (TextUtils.isEmpty(pwd)) {
		ToastUtil.show(this, "您还未输入密码");
		mPasswordEt.requestFocus();
	} else {
		// Unlike the account and password, the captcha text is not trimmed before it is checked
		// and sent.
		String authCode = mAuthCodeEt.getText().toString();
		if (TextUtils.isEmpty(authCode)) {
			ToastUtil.show(this, "请输入验证码");
			mAuthCodeEt.requestFocus();
		} else {

		// A non-cancelable progress dialog blocks further taps until the callback dismisses it or
		// the back key is handled in onBackPressed.
		mDialog = new CustomDialog(this);
		mDialog.setMessage("正在登录");
		mDialog.setCancelable(false);
		mDialog.show();
		AQueryUtil aQuery = new AQueryUtil(this);
		LoginParser.MyRequestBody body = new LoginParser.MyRequestBody();
		body.setParameter(username, pwd, authCode,
				AppUtil.getIMEI(mContext),
				username.indexOf("@") < 0 ? "0" : "1");
		mRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						Log.e("response",
								(response == null ? "null" : response
										.toString()));
									

						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// The server wraps its reply in a "json" field that is TripleDES-encoded;
						// it is decoded into a new JSONObject before parsing, and a null reply or
						// a missing field is treated as a connection error.
						if (response != null && response.has("json")) {
							/** 有返回值，登录请求成功 */
							try {
								
								JSONObject response1 = new JSONObject(
										TripleDESUtil.decode(response
												.getString("json")));
								LogUtil.d(TAG, "login()::callback()--> data="
										+ response1.toString());

								LoginParser paser = new LoginParser(response1);

								// respCode "0" means success; platform "2" marks a password login,
								// and it is stored as login_platform so later launches can tell
								// how the user signed in.
								if ("0".equals(paser.getResponse().mHeader.respCode)) {

									Globals.sLoginPlatform = "2";
									Globals.sLoginStatus = 1;
									UserInfoStoreHelper.saveUserInfo(
											paser.getResponse().mBody.data,
											mContext);
									ThirdPartyUtils.save(
											LoginActivity.this.mContext,
											"nqweather", "login_platform",
											Globals.sLoginPlatform);
									AppUtil.grayRelease(mContext);
									// A null destination, MeituDetailActivity or ActivityActivity
									// only finish this screen, returning to the caller; any other
									// destination is started first and then this screen is
									// finished.
									if (cls != null
											&& cls.getSimpleName().equals(
													"MeituDetailActivity")) {
										AppManager.getInstance().finishActivity(LoginActivity.this);

									} else {
										if (cls != null && !cls.getSimpleName().equals("ActivityActivity")) {
											startActivity(new Intent(mContext,
													cls));
											AppManager
													.getInstance()
													.finishActivity(LoginActivity.this);
										} else {
											AppManager.getInstance().finishActivity(LoginActivity.this);
										}
									}
								} else if (!TextUtils.isEmpty(paser
										.getResponse().mHeader.respDesc)) {

									// Server-supplied failure text is shown as is; the generic
									// connection error is used only when respDesc is empty.
									ToastUtil.show(mContext, paser
											.getResponse().mHeader.respDesc);

								} else {
									ToastUtil
											.show(mContext,
													R.string.connectionError);
								}
							} catch (Exception e) {
								// Decode, JSON or parser failures all end in the same generic
								// connection-error toast.
								e.printStackTrace();
								ToastUtil.show(mContext, R.string.connectionError);
							}
						} else {
							/** 返回值为空或无数据，请求失败 */
							ToastUtil.show(mContext, R.string.connectionError);
							LogUtil.d(TAG, "" + status.getMessage());
						}
					}
				});
	}
		}
}
	}

	@Override
	public void onBackPressed() {
		// The progress dialog is dismissed first so it does not stay attached to a window that is
		// closing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key release closes the current activity through AppManager, and the event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All three fields react the same way on ACTION_UP, and false is returned so the EditText
		// still gets the touch to take focus and open the keyboard.
		switch (v.getId()) {
		case R.id.phone_email_et:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handleSoftKeyboard();
			}

			break;
		case R.id.password_et:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handleSoftKeyboard();
			}

			break;
		case R.id.authcode_et:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handleSoftKeyboard();
			}

			break;
		default:
			break;
		}

		return false;
	}

	@Override
	protected void onStop() {
		// Shows a toast when this stop happened because another app's activity is now in front.
		if (isApplicationBroughtToBackground(this)) {
			 ToastUtil.show(mContext,
			 "温馨提示：和天气已切换至后台运行!");
		}
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are forwarded so the QQ and Weibo SDKs can deliver login results to
		// their listeners; each one is forwarded only if it has been created.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mWeiboHandler != null) {
			mWeiboHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The Tencent instance and its listener are created lazily and reused; when the existing
	 * session is still valid, no login is started at all.
	 */
	private void loginViaQQ() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AppConstants.QQAPP_ID, getApplicationContext());
		}
		if (!mTencent.isSessionValid()) {
			if (mTencentLoginCallback == null) {
				mTencentLoginCallback = new IUiListener() {

					@Override
					public void onError(UiError error) {
						Log.e("qq login onError()", error.errorMessage + ","
								+ error.errorDetail + "," + error.errorCode);
					}

					@Override
					public void onComplete(Object response) {
						try {
							Log.e("qq login onComplete()", "complete");
							// The platform is set to "0" before anything is saved, because
							// getQQUserInfo reads the stored values back using
							// Globals.sLoginPlatform as the key.
							Globals.sLoginPlatform = "0";
							JSONObject result = (JSONObject) response;
							// Only ret 0 counts as success; any other value leaves storage
							// untouched and the profile step is skipped.
							if (result.getInt("ret") == 0) {
								String token = result
										.getString("access_token");
								String openId = result.getString("openid");
								ThirdPartyUtils.save(LoginActivity.this.mContext,
										"0", "access_token", token);
								ThirdPartyUtils.save(LoginActivity.this.mContext,
										"0", "openid", openId);
								ThirdPartyUtils.save(LoginActivity.this.mContext,
										"nqweather", "login_platform",
										Globals.sLoginPlatform);
								getQQUserInfo();
							}
						} catch (Exception e) {
							Log.e("exception", e.toString());
						}
					}

					@Override
					public void onCancel() {
						Log.e("qq login onCancel()", "cancel");
					}

				};
			}
			mTencent.login(mActivity, "https://openmobile.qq.com/",
					mTencentLoginCallback);
		}
	}

	/**
	 * Fetches the QQ profile with the token held by mTencent, then forwards the identity to the
	 * app server through sendUserInfo.
	 */
	private void getQQUserInfo() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AppConstants.QQAPP_ID, getApplicationContext());
		}
		UserInfo userInfo = new UserInfo(getApplicationContext(),
				mTencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError error) {
				Log.e("QQ user info onError", error.errorMessage + ","
						+ error.errorDetail + "," + error.errorCode);
			}

			@Override
			public void onComplete(Object response) {
				try {
					Log.e("QQ user info onComplete", response.toString());
					JSONObject result = (JSONObject) response;
					if (result.getInt("ret") == 0) {
						String nickName = result.getString("nickname");
						String figureurl = result.getString("figureurl");
						ThirdPartyUtils.save(LoginActivity.this.mContext, "0",
								"nickname", nickName);
						ThirdPartyUtils.save(LoginActivity.this.mContext, "0",
								"figureurl", figureurl);
						// The nickname and avatar just saved under "0" are read back with the
						// platform key and sent with the type "qq", together with the stored
						// openid and token.
						sendUserInfo(
								ThirdPartyUtils.get(LoginActivity.this.mContext,
										Globals.sLoginPlatform, "openid"),
								ThirdPartyUtils.get(LoginActivity.this.mContext,
										Globals.sLoginPlatform, "access_token"), "qq",
								ThirdPartyUtils.get(LoginActivity.this.mContext,
										Globals.sLoginPlatform, "nickname"),
								ThirdPartyUtils.get(LoginActivity.this.mContext,
										Globals.sLoginPlatform, "figureurl"));
					} else {
						// When the profile call reports a nonzero ret, only the openid is sent,
						// with empty token, type, nickname and photo fields.
						sendUserInfo(
								ThirdPartyUtils.get(LoginActivity.this.mContext,
										Globals.sLoginPlatform, "openid"), "", "", "",
								"");
					}
				} catch (Exception e) {
					Log.e("exception", e.toString());
				}
			}

			@Override
			public void onCancel() {

			}

		});
	}

	/**
	 * Creates and registers the WeChat API once, then sends an auth request with the snsapi_base
	 * scope; no listener for its reply is set up in this class.
	 */
	private void loginViaWX() {
		if (mWXapi == null) {
			mWXapi = WXAPIFactory.createWXAPI(this, AppConstants.WXAPP_ID, false);
			mWXapi.registerApp(AppConstants.WXAPP_ID);
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_base";
		req.state = "none";
		mWXapi.sendReq(req);
	}

	/**
	 * Builds the Weibo AuthInfo, listener and SSO handler once and reuses them; the result comes
	 * back through onActivityResult into authorizeCallBack.
	 */
	private void loginViaWeibo() {
		if (mWeiboAuthInfo == null) {
			mWeiboAuthInfo = new AuthInfo(
					LoginActivity.this,
					"YOUR_WEIBO_APP_KEY",
					"http://www.weibo.com",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		if (mWeiboCallback == null) {
			mWeiboCallback = new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					Log.e("sina login error", e.toString());
				}

				@Override
				public void onComplete(Bundle values) {
					Oauth2AccessToken token = Oauth2AccessToken
							.parseAccessToken(values);
					// An invalid token is ignored. A valid one sets platform "1", marks the user
					// logged in and stores the token fields under "1" before the profile is
					// fetched.
					if (token.isSessionValid()) {
						Globals.sLoginPlatform = "1";
						Globals.sLoginStatus = 1;
						String tokenString = token.getToken();
						String uid = token.getUid();
						String refreshTokenString = token.getRefreshToken();
						// The expiry time is stored as its decimal string form, because
						// ThirdPartyUtils.save takes strings.
						long expiresIn = token.getExpiresTime();
						ThirdPartyUtils.save(LoginActivity.this.mContext, "1",
								"access_token", tokenString);
						ThirdPartyUtils.save(LoginActivity.this.mContext, "1",
								"uid", uid);
						ThirdPartyUtils.save(LoginActivity.this.mContext, "1",
								"refresh_token", refreshTokenString);
						ThirdPartyUtils.save(LoginActivity.this.mContext, "1",
								"expires_time", String.valueOf(expiresIn));
						ThirdPartyUtils.save(LoginActivity.this.mContext,
								"nqweather", "login_platform",
								Globals.sLoginPlatform);
						getWeiboUserInfo(token);
					}
				}

				@Override
				public void onCancel() {

				}
			};
		}
		if (mWeiboHandler == null) {
			mWeiboHandler = new SsoHandler(this, mWeiboAuthInfo);
		}
		mWeiboHandler.authorizeClientSso(mWeiboCallback);
	}

	private void getWeiboUserInfo(Oauth2AccessToken accessToken) {
		UsersAPI userApi = new UsersAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY",
				accessToken);
		// The uid string is parsed as a long, so a non-numeric uid throws NumberFormatException
		// here, outside the listener.
		userApi.show(Long.parseLong(accessToken.getUid()),
				new RequestListener() {

					@Override
					public void onWeiboException(WeiboException e) {
						Log.e("sina userinfo error", e.toString());
					}

					@Override
					public void onComplete(String response) {
						Log.e("sina user infor", response);
						// Saves the screen name and HD avatar under "1" when the body is not
						// empty; unlike the QQ path, nothing is sent on to the app server.
						if (!TextUtils.isEmpty(response)) {
							User user = User.parse(response);
							ThirdPartyUtils.save(LoginActivity.this.mContext,
									"1", "screen_name", user.screen_name);
							ThirdPartyUtils.save(LoginActivity.this.mContext,
									"1", "avatar_hd", user.avatar_hd);
						}
					}
				});
	}

	/**
	 * Posts a third-party identity to the app server; success here is respCode "2000", not the "0"
	 * used by the password login.
	 */
	public void sendUserInfo(String openid, String token, String type,
			String nickname, String photoUrl) {
		mDialog = new CustomDialog(LoginActivity.this);
		mDialog.setMessage("正在登录");
		mDialog.setCancelable(false);
		mDialog.show();
		AQueryUtil aQuery = new AQueryUtil(this);
		OtherLoginParser.MyRequestBody body = new OtherLoginParser.MyRequestBody();
		body.setParameter(openid, token, type, nickname, photoUrl);
		mRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						Log.e("ohterlogin response",
								(response == null ? "null" : response
										.toString()));
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						LogUtil.d("sendUserInfo()",
								(response == null ? "null" : response
										.toString()));
						if (response != null) {
							try {
								OtherLoginParser paser = new OtherLoginParser(
										response);
								if ("2000".equals(paser.getResponse().mHeader.respCode)) {
									Globals.sLoginStatus = 1;
									com.cmcc.nqweather.model.UserInfo user = paser.getResponse().mBody.data;
									// The saved user's token and head URL are overwritten with the
									// values stored under the current platform; "figureurl" is the
									// key written by the QQ profile step.
									user.token = ThirdPartyUtils.get(LoginActivity.this.mContext, Globals.sLoginPlatform, "access_token");
									user.headurl = ThirdPartyUtils.get(LoginActivity.this.mContext, Globals.sLoginPlatform, "figureurl");
									UserInfoStoreHelper.saveUserInfo(user,
											mContext);
									// Uses the same routing as the password login, but
									// finishActivity() is called without an argument, so
									// AppManager closes whatever activity it treats as current.
									if (cls != null
											&& cls.getSimpleName().equals(
													"MeituDetailActivity")) {
										AppManager.getInstance().finishActivity();

									} else {
										if (cls != null && !cls.getSimpleName().equals("ActivityActivity")) {
											startActivity(new Intent(mContext,
													cls));

											AppManager
													.getInstance()
													.finishActivity();
										} else {
											AppManager.getInstance().finishActivity();
										}
									}

								} else if (!TextUtils.isEmpty(paser
										.getResponse().mHeader.respDesc)) {

									ToastUtil.show(mContext, paser
											.getResponse().mHeader.respDesc);
								} else {
									ToastUtil
											.show(mContext,
													R.string.connectionError);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.show(mContext, R.string.connectionError);
							}
						} else {
							ToastUtil.show(mContext, R.string.connectionError);
							LogUtil.d(TAG, "" + status.getMessage());
						}
					}
				});
	}

	/**
	 * Requests a captcha from /user/jcaptcha for the typed account; the returned code is written
	 * into mTxtAuthCode, and the user then types it into mAuthCodeEt.
	 */
	private void getAuthCode() {
		String username = mAccountEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(LoginActivity.this, "请输入用户名",
					Toast.LENGTH_SHORT).show();
		} else {

			AQueryUtil aQuery = new AQueryUtil(LoginActivity.this);
			LoginAuthCodeRequest request = new LoginAuthCodeRequest();
			request.setApi("/user/jcaptcha");
			LoginAuthCodeRequest.Parameter parameter = request.new Parameter();
			parameter.userId = username;
			request.setParameter(parameter);

			mRequest.excuteJson(AppConstants.SERVER_URL, request, aQuery,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							try {
								LogUtil.d(
										"getAuthCode()",
										(object == null ? "null" : object
												.toString()));
								
					// Each nesting level is checked with isNull, so a reply missing
					// mobileRespBody, data or code leaves the captcha text unchanged; parsing
					// exceptions are only printed.
					if (object != null
								&& !object.isNull("mobileRespBody")) {
							JSONObject body = object
									.getJSONObject("mobileRespBody");
							if (!body.isNull("data")) {
								JSONObject data = body.getJSONObject("data");
								if (!data.isNull("code")) {
									String authCode = data.getString("code");
									mTxtAuthCode.setText(authCode);
								}

							}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		}
	}

	/**
	 * Clears the stored user, then shows a non-cancelable warning on AppManager's current activity
	 * whose only button kills this process.
	 */
	private void forceExit() {
		UserInfoStoreHelper.clearUserInfo(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AppManager.getInstance().getCurrActivity());
		builder.setTitle("警告");
		builder.setMessage("当前版本为内测版本，您无权使用");
		builder.setCancelable(false);
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.create().setCanceledOnTouchOutside(false);
		builder.show();
	}
}
