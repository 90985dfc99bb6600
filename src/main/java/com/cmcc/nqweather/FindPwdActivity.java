/*
 * Runs a forgotten-password flow in three server round trips: request a verification code for a
 * phone number or email, submit that code to get a token, then send the new password with that
 * token. getCode stores the userId and userPass returned by the first call and sets isGot.
 * checkCode needs isGot and a valid password pair before it sends the code, and its success
 * callback calls updatePsw with the token. A Handler counts down the resend button once per second
 * by reposting messages that carry the remaining seconds in arg1. Each request shows a
 * non-cancelable dialog, which its callback dismisses.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.FindPwdForYZParser;
import com.cmcc.nqweather.parser.FindPwdParser;
import com.cmcc.nqweather.parser.ModifyUserPassParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener {

	private Button mBtnRegist,mBtnGetVerifyCode;
	private EditText mEtAccount, mEtVerifyCode, mEtInputPsw, mEtRepeatPsw;
	private TextView mTvShowPsw;//密码显示与否选择按钮
	private boolean showPsw = false;
	private Drawable radioNormalDrawable,radioSelectDrawable;

	private CustomDialog mDialog;
	/**
	 * Filled from the code-request response and passed as-is to updatePsw along with the new
	 * password; both stay null until getCode succeeds.
	 */
	private String mUserId, mPassWrod;//找回密码后修改密码

	// 获取验证码后设置倒计时
	private String mVerifyTimeFormat;

	/**
	 * Countdown start in seconds, sent as arg1 of the first countdown message.
	 */
	private final int mTime = 120;
	/**
	 * Every countdown message uses this what code, so removeMessages(mWhatTime) stops a running
	 * countdown.
	 */
	private final int mWhatTime = 0;
	
	private String tempPhoneOrEmail = null;
	private int tempTime = mTime;// 当前的剩余时间
	/**
	 * Set to true only when a code request succeeds and never reset here; checkCode refuses to
	 * submit until it is true.
	 */
	private boolean isGot = false;// 验证码是否获取
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		initView();

		// 获取验证码后设置倒计时
		mVerifyTimeFormat = getString(R.string.some_second_after);
	}

	private void initView() {
		mBtnRegist = (Button) findViewById(R.id.btnDone_find_psw);
		mBtnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode_find_psw);
		mEtAccount = (EditText) findViewById(R.id.etAccount_find_psw);
		mEtVerifyCode = (EditText) findViewById(R.id.etInputVerifyCode_find_psw);
		mEtRepeatPsw = (EditText) findViewById(R.id.etRepeatPwd_find_psw);
		mEtInputPsw = (EditText) findViewById(R.id.etInputPwd_find_psw);
		mTvShowPsw = (TextView) findViewById(R.id.tvShowPsw_find_psw);

		mBtnRegist.setOnClickListener(this);// 完成
		mBtnGetVerifyCode.setOnClickListener(this);// 获取验证码
		mTvShowPsw.setOnClickListener(this);

		TopBarView mTopBarView = (TopBarView) findViewById(R.id.top_bar_view);
		mTopBarView.setListener(this);

		radioNormalDrawable = getResources().getDrawable(R.drawable.ico_radio_normal);// 未选中RadioButton背景
		// setCompoundDrawables draws nothing without bounds, so both drawables get their minimum
		// size here.
		radioNormalDrawable.setBounds(0, 0, radioNormalDrawable.getMinimumWidth(), radioNormalDrawable.getMinimumHeight());
		radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_pressed);// 选中RadioButton背景
		radioSelectDrawable.setBounds(0, 0, radioSelectDrawable.getMinimumWidth(), radioSelectDrawable.getMinimumHeight());
	}

	@Override
	public void onClick(View v) {
		// Clicks forwarded from the top bar are told apart by the "LeftImageView" tag before the
		// id switch.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager.getInstance().finishActivity();
		} else {
			switch (v.getId()) {
				case R.id.btnGetVerifyCode_find_psw :// 获取验证码
					getCode();
					break;
				case R.id.tvShowPsw_find_psw :// 密码显示
					// setInputType moves the cursor, so the first field's selection is saved here
					// and restored after the switch; the repeat field's selection is not restored.
					int start = mEtInputPsw.getSelectionStart();
					int stop = mEtInputPsw.getSelectionEnd();
					
					if (showPsw) {
						showPsw = false;
						mTvShowPsw.setCompoundDrawables(radioNormalDrawable, null, null, null);
						// Both fields are switched together so they always share one visibility
						// mode.
						mEtInputPsw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);//密码
						mEtRepeatPsw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);//确认密码
					} else {
						showPsw = true;
						mTvShowPsw.setCompoundDrawables(radioSelectDrawable, null, null, null);
						mEtInputPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
						mEtRepeatPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					}
					mEtInputPsw.setSelection(start, stop);
					break;
				case R.id.btnDone_find_psw :// 完成
					checkCode();// 判断填写是否正确并密码修改
					break;
				default :
					break;
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		 // 清空原先验证码
		mEtVerifyCode.setText("");
		// Accepts a mobile number such as 13812345678, which matches ^13[4-9]\d{8}$, or an address
		// matching the email pattern; anything else only shows a toast.
		final String phoneOrEmail = mEtAccount.getText().toString().trim();
		if (TextUtils.isEmpty(phoneOrEmail)) {
			ToastUtil.show(this, "请输入邮箱或移动手机号");
		} else if (!StringUtil.regExpVerify(phoneOrEmail, "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$") && !StringUtil.regExpVerify(phoneOrEmail, "^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$")) {
			ToastUtil.show(this, "请输入正确邮箱或手机号");
		} else {
			// 忘记密码中获取验证码动画
			mDialog = new CustomDialog(this);
			mDialog.setMessage("请稍等");
			mDialog.setCancelable(false);
			mDialog.show();

			HttpRequest httpRequest = new HttpRequest();
			FindPwdParser.MyRequestBody body = new FindPwdParser.MyRequestBody();
			body.setParameter(phoneOrEmail, phoneOrEmail.indexOf("@") < 0 ? "0" : "1");

			AQueryUtil aQuery = new AQueryUtil(this);
			httpRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// The dialog is dismissed before any parsing, so every outcome closes it,
					// including errors.
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();

					if (json != null && json.has("json")) {
						try {
							// decode
							json = new JSONObject(TripleDESUtil.decode(json.getString("json")));
							FindPwdParser paser = new FindPwdParser(json);
							// respCode "0" means success. Otherwise the server's respDesc is shown
							// if it is non-empty, else the generic error.
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								isGot = true;
								mUserId = paser.getResponse().mBody.userId;
								mPassWrod = paser.getResponse().mBody.userPass;

								// 开始倒计时
								mHandler.removeMessages(mWhatTime);
								mHandler.obtainMessage(mWhatTime, mTime, 0).sendToTarget();

								ToastUtil.show(FindPwdActivity.this, "验证码发送成功");
							} else if (!TextUtils.isEmpty((paser.getResponse().mHeader.respDesc))) {
								ToastUtil.show(FindPwdActivity.this, paser.getResponse().mHeader.respDesc);
							} else {
								ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
						}
					} else {
						ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == mWhatTime && !isFinishing()) {
				int time = msg.arg1;
				mBtnGetVerifyCode.setText(String.format(mVerifyTimeFormat, time));
				tempTime = --time;
				if (time < 0) {
					mBtnGetVerifyCode.setEnabled(true);
					mBtnGetVerifyCode.setText(R.string.reget);
				} else {
					mBtnGetVerifyCode.setEnabled(false);

					Message m = new Message();
					m.what = mWhatTime;
					m.arg1 = time;
					mHandler.sendMessageDelayed(m, 1000);
				}
			}
		}
	};

	/**
	 * 判断填写是否正确并密码修改
	 */
	private void checkCode() {
		// Checks run in order: code not empty, code already requested, passwords valid. Only then
		// is the network called.
		final String verifyCode = mEtVerifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(this, "请输入验证码");
		} else {
			if (!isGot) {
				ToastUtil.show(this, "请先获取验证码");
				return;
			}

			// 忘记密码验证填写是否正确，正确后修改密码
			if (!checkPsw(mEtInputPsw.getText().toString().trim(), mEtRepeatPsw.getText().toString().trim())) {
				return;
			}

			// 忘记密码中验证验证码
			mDialog = new CustomDialog(this);
			mDialog.setMessage("请稍等");
			mDialog.setCancelable(false);
			mDialog.show();

			HttpRequest httpRequest = new HttpRequest();
			FindPwdForYZParser.MyRequestBody body = new FindPwdForYZParser.MyRequestBody();
			
			final String phoneOrEmail = mEtAccount.getText().toString().trim();
			// The account is read from the field again at submit time, with the same '@' rule for
			// the type flag.
			body.setParameter(phoneOrEmail, phoneOrEmail.indexOf("@") < 0 ? "0" : "1", verifyCode);

			AQueryUtil aQuery = new AQueryUtil(this);
			httpRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try {
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						// 响应中含有token，不记录完整内容
						LogUtil.d("忘记密码checkCode()", json == null ? "null" : "response received");
						if (json != null) {
							// Unlike getCode's response, this one is parsed directly, without
							// decoding a "json" field.
							FindPwdForYZParser paser = new FindPwdForYZParser(json);
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								mHandler.removeMessages(mWhatTime);
								// Posting arg1=0 makes the handler show 0, step to -1 and enable
								// the resend button right away.
								mHandler.obtainMessage(mWhatTime, 0, 0).sendToTarget();
								
								
								//验证成功
								//获得token修改密码
								if(!json.isNull("mobileRespBody")){
									JSONObject mobileRespBody = json.getJSONObject("mobileRespBody");
									if(!mobileRespBody.isNull("data")){
										JSONObject data = mobileRespBody.getJSONObject("data");
										if(!data.isNull("token")){
											String token = data.getString("token");
											updatePsw(phoneOrEmail, token);//修改密码
										}
									}
								}
								
								
							} else if (!TextUtils.isEmpty((paser.getResponse().mHeader.respDesc))) {
								ToastUtil.show(FindPwdActivity.this, paser.getResponse().mHeader.respDesc);
							} else {
								ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
							}
						} else {
							ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
					}
				}
			});
		}
	}

	/**
	 * Returns true only when every check passes; each failure shows one toast. Empty psw with
	 * non-empty psw2 reaches the length-under-8 branch.
	 */
	private boolean checkPsw(String psw, String psw2) {// 忘记密码验证填写是否正确，正确后修改密码
		boolean isPass = false;

		if (TextUtils.isEmpty(psw) && TextUtils.isEmpty(psw2)) {
			ToastUtil.show(FindPwdActivity.this, "您还未输入密码");
			mEtInputPsw.requestFocus();
		} else if (psw.length() < 8) {
			ToastUtil.show(FindPwdActivity.this, "输入的密码不足8位");
			mEtInputPsw.requestFocus();
		} else if (!(psw.length() >= 8 && psw.length() <= 16)) {
			ToastUtil.show(FindPwdActivity.this, "密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成");
			return isPass;
		} else if (!StringUtil.regExpVerify(psw, "^(?![A-Z]+$)(?![a-z]+$)(?![0-9]+$)(?![\\W_]+$)\\S+$")
				|| !StringUtil.regExpVerify(psw2, "^(?![A-Z]+$)(?![a-z]+$)(?![0-9]+$)(?![\\W_]+$)\\S+$")) {
			ToastUtil.show(FindPwdActivity.this, "密码必须由 8-16位字母、数字、特殊符号以及非中文字组成");
			mEtRepeatPsw.requestFocus();
		} else if (!psw.equals(psw2)) {
			ToastUtil.show(FindPwdActivity.this, "两次输入密码不一致，请重新输入密码。");
			mEtRepeatPsw.requestFocus();
		} else {
			// 忘记密码中验证填写正确，正确则密码修改
			isPass = true;
		}
		return isPass;
	}
	
	/**
	 * 修改密码
	 * @param username 手机号或邮箱
	 * @param token 验证码校验成功后返回的token
	 */
	private void updatePsw(final String username, String token) {
		
		// 忘记密码中密码修改
		mDialog = new CustomDialog(this);
		mDialog.setMessage("密码修改中");
		mDialog.setCancelable(false);
		mDialog.show();

		HttpRequest httpRequest = new HttpRequest();
		ModifyUserPassParser.MyRequestBody body = new ModifyUserPassParser.MyRequestBody();
		// The new password comes from the repeat field, which checkPsw required to equal the first
		// field.
		body.setParameter(mUserId, mPassWrod, mEtRepeatPsw.getText().toString().trim(),username,token);

		AQueryUtil aQuery = new AQueryUtil(this);
		httpRequest.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				// This log writes the full response, unlike the one in checkCode.
				LogUtil.d("忘记密码updatePsw", json == null ? "null" : json.toString());
				if (json != null) {
					ModifyUserPassParser paser = new ModifyUserPassParser(json);
					if ("0".equals(paser.getResponse().mHeader.respCode)) {
						ToastUtil.show(FindPwdActivity.this, "修改成功");
						// The activity closes only after the server confirms the change.
						FindPwdActivity.this.finish();
					} else if (!TextUtils.isEmpty((paser.getResponse().mHeader.respDesc))) {
						ToastUtil.show(FindPwdActivity.this, paser.getResponse().mHeader.respDesc);
					} else {
						ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
					}
				} else {
					ToastUtil.show(FindPwdActivity.this, R.string.connectionError);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHandler != null) {
			// Passing null drops every pending countdown tick, so none reaches the views after
			// destroy.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

}
