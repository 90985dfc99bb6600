/*
 * Registers a new user by phone number or email over three server round-trips. getVerifyCode sends
 * the account, then stores the returned id in tempId and the account in tempAccount.
 * checkVerifyCode validates the form and submits the code, and the token in its successful
 * response triggers regist, which creates the account and logs the user in. A Handler runs a
 * per-second countdown on the get-code button between requests. In phone mode an invitation-code
 * dialog appears while no code has been entered, and the entered code goes out with the
 * registration request.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.RegistForYZParser;
import com.cmcc.nqweather.parser.RegistParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ThirdPartyUtils;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;

import org.json.JSONObject;

/**
 * <pre>
 * 功能说明：注册
 * </pre>
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener,
		TopBarView.OnClickListener {
	private Button mBtnRegist, mBtnGetVerifyCode;
	private EditText mEtAccount, mEtVerifyCode, mEtRepeatPsw, mEtInputPsw;
	private CustomDialog mDialog;
	/**
	 * Whether both password fields currently show plain text; flipped by the show-password toggle.
	 */
	private boolean showPsw = false;
	/**
	 * Account mode: true for phone, false for email. It selects the input filter, hint, validation
	 * regex, error wording and the invitation dialog.
	 */
	private boolean isPhone = true;
	private TextView mTvPhoneOrEmail, mTvShowPsw;
	private Drawable radioNormalDrawable, radioSelectDrawable;
	/**
	 * Account the last code request was sent for; registValidate rejects the form if the account
	 * field no longer matches it.
	 */
	private String tempAccount = null;
	/**
	 * Id returned as respDesc by a successful send-code response, passed on to both the code check
	 * and the registration request.
	 */
	private String tempId = "";
	/**
	 * Format string filled with the remaining seconds on each countdown tick.
	 */
	private String mVerifyTimeFormat;
	/**
	 * mTime is the countdown length in seconds started after a code is sent successfully.
	 */
	private final int mTime = 120,mWhatTime =0;
	/**
	 * Last remaining-seconds value written by the countdown handler.
	 */
	private int tempTime = mTime;
	/**
	 * Set by the first non-null send-code response; checkVerifyCode refuses to submit while it is
	 * false.
	 */
	private boolean isGot =false;
	private Dialog mInvitationDialog;
	private EditText mEtInvitationCode;
	/**
	 * Invitation code sent with the registration; stays empty if the dialog is skipped.
	 */
	private String mInvitationCode ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist);
		mVerifyTimeFormat = getString(R.string.some_second_after);
		initView();
	}

	private void initView() {
		mBtnRegist = (Button) findViewById(R.id.btnRegist_user_regist);
		mBtnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode_user_regist);
		mEtAccount = (EditText) findViewById(R.id.etAccount_user_regist);
		mEtVerifyCode = (EditText) findViewById(R.id.etInputVerifyCode_user_regist);
		mEtRepeatPsw = (EditText) findViewById(R.id.etRepeatPwd_user_regist);
		mEtInputPsw = (EditText) findViewById(R.id.etInputPwd_user_regist);
		mTvPhoneOrEmail = (TextView) findViewById(R.id.tvPhoneOrEmail_user_regist);
		mTvShowPsw = (TextView) findViewById(R.id.tvShowPsw_user_regist);

		mBtnRegist.setOnClickListener(this);
		mBtnGetVerifyCode.setOnClickListener(this);
		mTvPhoneOrEmail.setOnClickListener(this);
		mTvShowPsw.setOnClickListener(this);
		((TopBarView) findViewById(R.id.top_bar_view)).setListener(this);
		((TopBarView) findViewById(R.id.top_bar_view)).setTitle("手机注册");

		// 为选中/反选图片设置大小
		radioNormalDrawable = getResources().getDrawable(
				R.drawable.ico_radio_normal);
		// setCompoundDrawables draws with the bounds already set on the drawable, so both radio
		// icons are given their own minimum size here.
		radioNormalDrawable.setBounds(0, 0,
				radioNormalDrawable.getMinimumWidth(),
				radioNormalDrawable.getMinimumHeight());

		radioSelectDrawable = getResources().getDrawable(
				R.drawable.ico_radio_pressed);
		radioSelectDrawable.setBounds(0, 0,
				radioSelectDrawable.getMinimumWidth(),
				radioSelectDrawable.getMinimumHeight());
		// The dialog must exist before showInvitationDialog, which shows it directly.
		initInvitatinDialog();
		showInvitationDialog();
	}
	
	private void initInvitatinDialog(){
		mInvitationDialog = new Dialog(this, R.style.ShareDialog);
		mInvitationDialog.setContentView(R.layout.dialog_invitation_code);
		mInvitationDialog.setCanceledOnTouchOutside(false);
		mEtInvitationCode = (EditText) mInvitationDialog.findViewById(R.id.etCode_invitation_code);
		mInvitationDialog.findViewById(R.id.ivDone_invitation_code).setOnClickListener(this);
		mInvitationDialog.findViewById(R.id.ivStepOut_invitation_code).setOnClickListener(this);
	}
	
	private void showInvitationDialog(){
		// Shown only in phone mode and only while no invitation code has been accepted, so
		// switching back to phone mode after one was entered does not ask again.
		if(isPhone&&StringUtil.isEmpty(mInvitationCode)){
		mInvitationDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// The top bar's back image is recognised by its tag rather than its id, so it is checked
		// before the id switch and closes the screen.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager.getInstance().finishActivity();
			return;
		}
		switch (v.getId()) {
		case R.id.ivStepOut_invitation_code:
			// Skipping leaves mInvitationCode as it was, normally empty, and regist then sends
			// that value.
			mInvitationDialog.cancel();
			mInvitationDialog.dismiss();
			break;
		case R.id.ivDone_invitation_code:
			// The text is stored even when empty, but the dialog only closes once something has
			// been entered.
			mInvitationCode = mEtInvitationCode.getText().toString();
			if(!StringUtil.isNotEmpty(mInvitationCode)){
				ToastUtil.show(this, "请填写邀请码");
			}else{
				mInvitationDialog.dismiss();
			}
			break;
		case R.id.tvShowPsw_user_regist:
			// The repeat field's selection is saved so it can be restored after its input type
			// changes.
			int start = mEtRepeatPsw.getSelectionStart();
			int stop = mEtRepeatPsw.getSelectionEnd();
			if (showPsw) {
				showPsw = false;
				mTvShowPsw.setCompoundDrawables(radioNormalDrawable, null, null,
						null);
				mEtInputPsw.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mEtRepeatPsw.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				showPsw = true;
				mTvShowPsw.setCompoundDrawables(radioSelectDrawable, null, null,
						null);
				mEtInputPsw.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mEtRepeatPsw.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			// Only the repeat field's selection is restored; the first password field is not.
			mEtRepeatPsw.setSelection(start, stop);
			break;
		case R.id.tvPhoneOrEmail_user_regist:
			// Switching to email mode allows up to 30 characters with an email keyboard; the else
			// branch goes back to phone mode with an 11-character limit and a phone keypad.
			if (isPhone) { 
				mTvPhoneOrEmail.setText(getString(R.string.regist_use_phone));
				mEtAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30)});
				mEtAccount.setHint(getString(R.string.input_china_mobile_email_number_hint)); 
				mEtAccount.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				((TopBarView) findViewById(R.id.top_bar_view))
					.setTitle("邮箱注册");
				isPhone = false;
			} else {
				mTvPhoneOrEmail.setText(getString(R.string.regist_use_email));
				mEtAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
				mEtAccount
						.setHint(getString(R.string.input_china_mobile_phone_number_hint));
				mEtAccount.setInputType(EditorInfo.TYPE_CLASS_PHONE);
				((TopBarView) findViewById(R.id.top_bar_view))
				.setTitle("手机注册");
				isPhone = true;
			}
			// After a mode change the form is reset: the fields are cleared, any running countdown
			// is stopped and the get-code button is enabled again.
			showInvitationDialog();
			mEtAccount.setText("");
			mEtInputPsw.setText("");
			mEtRepeatPsw.setText("");
			mEtVerifyCode.setText("");
			mHandler.removeMessages(0);
			mBtnGetVerifyCode.setEnabled(true);
			mBtnGetVerifyCode.setText("获取验证码");
			mEtAccount.requestFocus();
			break;
		case R.id.btnRegist_user_regist:// 注册
			checkVerifyCode();
			break;
		case R.id.btnGetVerifyCode_user_regist:// 获取验证码
			getVerifyCode();
			break;
		}
	}

	// 验证码倒计时，arg1 为剩余秒数
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// Each tick shows arg1, then reposts itself one second later with arg1 minus one.
			// Starting from 120 the button reads 120, 119 … 0, and the message after 0 computes
			// -1, which shows the re-get text and re-enables the button. Sending arg1 0 therefore
			// ends the countdown at once.
			if (msg.what == 0) {
				// Ticks that arrive while the activity is finishing are dropped, so the chain
				// stops and views are not touched.
				if (isFinishing()) {
					return;
				}
				int time = msg.arg1;
				mBtnGetVerifyCode.setText(String.format(mVerifyTimeFormat,
						time));
				time -= 1;
				tempTime = time;
				if (time < 0) {
					mBtnGetVerifyCode.setText(R.string.reget);
					mBtnGetVerifyCode.setEnabled(true);
				} else {
					mBtnGetVerifyCode.setEnabled(false);
					Message message = new Message();
					message.what = 0;
					message.arg1 = time;
					mHandler.sendMessageDelayed(message, 1000);
				}
			}
		}
	};

	/**
	 * Checks the inputs in this order: account present, code present, registValidate, then a code
	 * must have been requested. Only then does it send the code to the server with tempId and the
	 * account. A "0" respCode leads on to regist with the returned token.
	 */
	public  void checkVerifyCode() {
		String verifyCode = mEtVerifyCode.getText().toString().trim();
		String account = mEtAccount.getText().toString().trim();
		String pwd1 = mEtInputPsw.getText().toString().trim();
		String pwd2 = mEtRepeatPsw.getText().toString().trim();
		if (isPhone) {
			if (StringUtil.isEmpty(account)) { 
				ToastUtil.show(mContext, "请输入中国移动手机号");
				return;
			} 
		} else {
			if (StringUtil.isEmpty(account)) {
				ToastUtil.show(mContext, "请输入邮箱");
				return; 
			} 
		}
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(this, "请输入验证码");
		} else {
			if (registValidate(pwd1, pwd2, account)) {
				// registValidate runs before this check, so its toasts appear even when no code
				// has been requested yet.
				if(!isGot){
					ToastUtil.show(this, "请先获取验证码");
				}else{
				mDialog = new CustomDialog(this);
				mDialog.setMessage("验证码校验中...");
				mDialog.setCancelable(false);
				mDialog.show();
				HttpRequest httpRequest = new HttpRequest();
				final RegistForYZParser.MyRequestBody body = new RegistForYZParser.MyRequestBody();
				String phoneOrEmail = mEtAccount.getText().toString().trim();
				// The account type flag is worked out from the text itself: "0" when it has no
				// '@', "1" otherwise. For example "13812345678" gives "0".
				body.setParameter(tempId,phoneOrEmail,phoneOrEmail.indexOf("@")<0?"0":"1",verifyCode);
				AQueryUtil aQuery = new AQueryUtil(this);
				httpRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject response,
									AjaxStatus status) {
								try {
									// The progress dialog is dismissed first, so it closes on
									// every outcome, including a null response or an exception.
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
									}
									LogUtil.d("checkVerifyCode()",
											response == null ? "null" : response
													.toString());
									if (response != null) {
										RegistForYZParser paser = new RegistForYZParser(
												response);
										String respCode = paser.getResponse().mHeader.respCode;
										if ("0".equals(respCode)) {
											// Once the code is accepted, pending ticks are cleared
											// and a tick with 0 seconds ends the countdown,
											// leaving the button on re-get.
											mHandler.removeMessages(0);
											mHandler.obtainMessage(0,0,0).sendToTarget();
											//to regist
											if(!response.isNull("mobileRespBody")){
												JSONObject body = response.getJSONObject("mobileRespBody");
												if(!body.isNull("data")){
													JSONObject data = body.getJSONObject("data");
													if(!data.isNull("token")){
														String token = data.getString("token");
														regist(token);
													}
												}
											}
										} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
											/* 错误类型，如果为空，显示系统繁忙 */
												ToastUtil.show(mContext, paser.getResponse().mHeader.respDesc);
										} else {
												ToastUtil.show(mContext, R.string.connectionError);
											}
										} else {
											ToastUtil.show(mContext, R.string.connectionError);
										}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.show(mContext, R.string.connectionError);
								}
							}

						});
				}
			}
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getVerifyCode() {
		String phoneOrEmail = mEtAccount.getText().toString().trim();
		if (isPhone) {
			if (TextUtils.isEmpty(phoneOrEmail)) {
				ToastUtil.show(this, "请输入11位中国移动手机号");
				return;
			}
			 // 判断手机号码是否正确
            String phoneRegExp = "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$";
            
            // Accepts 11-digit numbers starting with 134–139, 150–152, 157–159, 182–184, 187, 188
            // or 147. For example "13812345678" passes, while "13012345678" fails and shows the
            // toast below.
            boolean verify = StringUtil.regExpVerify(phoneOrEmail, phoneRegExp);
            
            if (!verify) {
                ToastUtil.show(this, "请输入正确的11位中国移动手机号");
                return;
            }
		} else {
			if (TextUtils.isEmpty(phoneOrEmail)) {
				ToastUtil.show(this, "请输入邮箱");
				return;
			}
			 // 判断邮箱是否正确
            String emailReg = "^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$"; 
            boolean verify = StringUtil.regExpVerify(phoneOrEmail, emailReg);
            
            if (!verify) {
                ToastUtil.show(this, "请输入正确的邮箱");
                return;
            }
		}
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍等");
		mDialog.setCancelable(false);
		mDialog.show();
		// The account is recorded before the request is sent, so a later edit of the field is
		// caught by registValidate even if this request fails.
		tempAccount = phoneOrEmail;
		HttpRequest httpRequest = new HttpRequest();
		final SendCodeParser.MyRequestBody body = new SendCodeParser.MyRequestBody();
		// The first field is sent empty here; the id comes back in respDesc and is kept in tempId.
		body.setParameter("", phoneOrEmail,phoneOrEmail.indexOf("@")<0?"0":"1");
		AQueryUtil aQuery = new AQueryUtil(this);
		httpRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						LogUtil.d(
								"getVerifyCode()",
								response == null ? "null" : response
										.toString());
						if (response != null) {
							// isGot becomes true for any non-null response, whatever its respCode.
							isGot = true;
							SendCodeParser paser = new SendCodeParser(response);
							// Success needs respCode "0" and a non-empty respDesc, which becomes
							// tempId. Any other non-empty respDesc, including for respCode "2", is
							// shown as the message. Otherwise the connection error is shown.
							if ("0".equals(paser.getResponse().mHeader.respCode)
									&& !TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								tempId  = paser.getResponse().mHeader.respDesc;
								mHandler.removeMessages(0);
								// Restarts the countdown at mTime seconds; removing pending ticks
								// first stops two chains from running at once.
								mHandler.obtainMessage(0, mTime, 0).sendToTarget();
								mEtVerifyCode.setText("");
								ToastUtil.show(mContext, "验证码发送成功！");
							} else if ("2".equals(paser.getResponse().mHeader.respCode)
									&& !TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								ToastUtil.show(mContext, paser.getResponse()
										.mHeader.respDesc);
							}else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								ToastUtil.show(mContext, paser.getResponse()
										.mHeader.respDesc);
							}else {
								ToastUtil.show(mContext, R.string.connectionError);
							}
						} else {
							ToastUtil.show(mContext, R.string.connectionError);
						}

					}

				});
	}

	/**
	 * 注册密码校验
	 * 
	 * @param pwd1
	 *            第一次输入的密码
	 * @param pwd2
	 *            第二次输入的密码
	 * @return
	 */
	private boolean registValidate(String pwd1, String pwd2, String account) {
			// The account format is checked again here because the field may have been edited
			// after the code was requested; an empty account skips this step.
			if (!TextUtils.isEmpty(account)) {
				if(!isPhone){
					String emailReg = "^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$"; 
		            boolean verify = StringUtil.regExpVerify(account, emailReg);
		            
		            if (!verify) {
		                ToastUtil.show(this, "请输入正确的邮箱");
		                return false;
		            }		
				}else{
					// 判断手机号码是否正确
		            String phoneRegExp = "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$";
		            boolean verify = StringUtil.regExpVerify(account, phoneRegExp);
		            if (!verify) {
		                ToastUtil.show(this, "请输入正确的11位中国移动手机号");
		                return false;
		            }
				}
			}
		
		if (TextUtils.isEmpty(pwd1)) {
			ToastUtil.show(this, "请输入密码");
			mEtInputPsw.requestFocus();
			return false;
		} else if (pwd1.length() < 8) {
			ToastUtil.show(this, "您输入的密码不足8位");
			mEtInputPsw.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(pwd2)) {
			ToastUtil.show(this, "请再次输入密码");
			mEtInputPsw.requestFocus();
			return false;
		} else if (pwd1.length() < 8 || pwd1.length() > 16) {
			ToastUtil.show(this,
					"密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成");
			// The lookaheads reject strings made only of uppercase letters, only lowercase
			// letters, only digits, or only symbols and underscores, and \S+ forbids whitespace.
			// "abcdefgh" fails, while "abcd1234" and "Abcdefgh" pass. Both fields are tested
			// before they are compared.
			return false;
		} else if (!StringUtil.regExpVerify(pwd1, "^(?![A-Z]+$)(?![a-z]+$)(?![0-9]+$)(?![\\W_]+$)\\S+$")
				|| !StringUtil.regExpVerify(pwd2, "^(?![A-Z]+$)(?![a-z]+$)(?![0-9]+$)(?![\\W_]+$)\\S+$")) {
			ToastUtil.show(this,
					"密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成");
			mEtRepeatPsw.requestFocus();
			return false;
		} else if (!pwd1.equals(pwd2)) {
			ToastUtil.show(this, "两次输入密码不一致，请重新输入密码");
			mEtRepeatPsw.requestFocus();
			return false;
		}
		// If the account no longer matches the one the code was sent to, the form is rejected and
		// the countdown stops so a new code can be requested.
		if(tempAccount!=null&&!tempAccount.equals(mEtAccount.getText().toString().trim())){
			ToastUtil.show(this, "对不起，"+(isPhone?"手机号":"邮箱")+"已过期");
			mHandler.removeMessages(0);
			mBtnGetVerifyCode.setText(R.string.reget);
			mBtnGetVerifyCode.setEnabled(true);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown messages are removed so no tick touches the views after the activity
		// is destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	/**
	 * Sends the registration with tempId, the account, the first password, the '@'-derived type
	 * flag, the invitation code and the token from the code check. On success it stores the user,
	 * marks them as logged in and opens the user center.
	 */
	private void regist(String token){
		String pwd1 = mEtInputPsw.getText().toString().trim();
			mDialog = new CustomDialog(this);
			mDialog.setMessage("正在注册");
			mDialog.setCancelable(false);
			mDialog.show();
			HttpRequest request = new HttpRequest();
			AQueryUtil aQuery = new AQueryUtil(this);
			RegistParser.MyRequestBody body = new RegistParser.MyRequestBody();
			// The fourth argument is passed as null.
			body.setParameter(tempId, mEtAccount.getText().toString().trim(), pwd1, null,mEtAccount.getText().toString().trim().indexOf("@")<0?"0":"1",mInvitationCode,token);
			request.excuteJson(AppConstants.SERVER_URL, body, aQuery,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject response,
								AjaxStatus status) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// The reply is expected to carry a "json" string that is decoded with
							// TripleDESUtil and then parsed. A missing field or null response
							// shows the connection error, and a decode or parse failure is caught
							// and shows the same message.
							if(response != null && response.has("json")){
								try {
									JSONObject response1 = new JSONObject(TripleDESUtil.decode(response.getString("json")));
										LogUtil.i(TAG, "register() response=" + response1.toString());
										RegistParser paser = new RegistParser(response1);
										if ("0".equals(paser.getResponse().mHeader.respCode)) {
											ToastUtil.show(mActivity,R.string.regist_success);//注册成功
		                                    UserInfo userInfo = new UserInfo();
		                                    // On success respDesc holds the new user id, and the
		                                    // body, when present, supplies the invitation code.
		                                    userInfo.userId = paser.getResponse().mHeader.respDesc;
		                                    if(paser.getResponse().mBody!=null&& paser.getResponse().mBody!=null){
		                                    	userInfo.pleaseCode = paser.getResponse().mBody.pleaseCode;
		                                    }
		                                    // Marks the session as logged in through platform "2"
		                                    // and persists that platform, so the user center opens
		                                    // without a separate login.
		                                    Globals.sLoginPlatform = "2";
		                                    Globals.sLoginStatus=1;
		                                    UserInfoStoreHelper.saveUserInfo(userInfo, RegistActivity.this);
		                                    ThirdPartyUtils.save(mContext, "nqweather", "login_platform", Globals.sLoginPlatform);
		                                    //无须验证码登陆
		                                    Intent intent = new Intent(RegistActivity.this, UserCenterActivity.class);
		                                    startActivity(intent);
		                                    // Both this screen and any open LoginActivity are
		                                    // closed, so going back from the user center skips the
		                                    // login and registration screens.
		                                    AppManager.getInstance().finishActivity(RegistActivity.this);
		                                    AppManager.getInstance().finishActivity(LoginActivity.class);
										}else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
											ToastUtil.show(mContext, paser.getResponse().mHeader.respDesc);
										} else {
											ToastUtil.show(mContext, R.string.connectionError);
										}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.show(mContext, R.string.connectionError);
								}
							}else {
								ToastUtil.show(mContext, R.string.connectionError);
							}
						}

					});			

			
	}


}
