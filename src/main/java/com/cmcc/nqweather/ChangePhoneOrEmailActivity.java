/*
 * Lets a signed-in user replace the phone number or email of their account; the int extra "flag"
 * picks the mode (0 phone, 1 email), and 2 or 3 only retitle the page and hide the code controls.
 * onCreate fetches a captcha for the current account into mTxtAuthCode. The Get button runs
 * validate(), which logs in with the current account, password and captcha; on success, sendCode()
 * checks the new value, requests a verification code and starts a countdown. The Done button runs
 * update(), which sends the code to the phone or email endpoint and then opens UserCenterActivity.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.BindingParser;
import com.cmcc.nqweather.parser.LoginAuthCodeRequest;
import com.cmcc.nqweather.parser.LoginParser;
import com.cmcc.nqweather.parser.ModifyUserEmailParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改手机号-->修改手机号码
 * 修改邮箱-->修改邮箱
 * 
 * 更换手机号码和修改邮箱页面统一
 */
public class ChangePhoneOrEmailActivity extends BaseActivity {

	/**
	 * Asks for the verification code; while the countdown runs it is disabled and shows the
	 * seconds left.
	 */
	private Button mBtnGet;

	private Button mBtnDone;

	/**
	 * Holds the new phone number or email; update() compares it with tempAccount, the value a code
	 * was requested for.
	 */
	private EditText mEtNewPhoneOrEmail;
	private EditText mEtVerifyCode;

	private CustomDialog mDialog;

	/**
	 * Current account, passed in as the Serializable extra "userinfo". Its phone or userName is
	 * used for the captcha and login check, and userId for the change requests.
	 */
	private UserInfo userInfo;

	private EditText mEtPsw;
	/**
	 * The user types the captcha shown in mTxtAuthCode here; validate() sends it as the login
	 * verification code.
	 */
	private EditText mEdtAuthCode;
	private TextView mTxtAuthCode;
	private TextView mTxtChangeAuthCode;

	/**
	 * The new value sendCode() last read, assigned before its checks run. update() refuses to
	 * proceed unless the field still holds exactly this text.
	 */
	private String tempAccount;
	private int flag;// 0手机号，1邮箱，2QQ，3微博

	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the countdown, reset to 120 by startTimer() and lowered once per tick in
	 * handler.
	 */
	private int mTimes = 120;
	private int tempTime = mTimes;

	/**
	 * Becomes true after the first successful send-code response and is never reset, so update()
	 * only checks that some code was requested.
	 */
	private boolean isGot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_or_email);
		initView();
		getAuthCode();
	}

	private void initView() {
		// -1 when the extra is missing, which matches none of the branches below.
		flag = getIntent().getIntExtra("flag", -1);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");

		mEdtAuthCode = (EditText) this.findViewById(R.id.edt_authcode);
		mTxtAuthCode = (TextView) findViewById(R.id.txt_authcode);
		mTxtChangeAuthCode = (TextView) findViewById(R.id.txt_change_authcode);
		mTxtChangeAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAuthCode();
			}
		});

		mEtPsw = (EditText) findViewById(R.id.etPsw_change_phone_or_email);
		mEtNewPhoneOrEmail = (EditText) findViewById(R.id.etPhone_change_phone_or_email);
		mEtVerifyCode = (EditText) findViewById(R.id.etInputVerifyCode_change_phone_or_email);

		mBtnGet = (Button) findViewById(R.id.btnGetVerifyCode_change_phone_or_email);
		mBtnDone = (Button) findViewById(R.id.btnFinish_change_phone_or_email);

		// QQ和微博账号
		if (flag == 2 || flag == 3) {
			// INVISIBLE, not GONE, so the layout keeps the space of the hidden controls.
			mBtnGet.setVisibility(View.INVISIBLE);
			mEtVerifyCode.setVisibility(View.INVISIBLE);
		}

		if (1 == flag) {
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("邮箱管理");
			mEtNewPhoneOrEmail.setHint(getString(R.string.input_new_email));
			mEtNewPhoneOrEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			// Email input is capped at 30 characters; phone input below at 11, the length the
			// phone pattern in sendCode() needs.
			mEtNewPhoneOrEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		} else if (flag == 0) {
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("手机号管理");
			mEtNewPhoneOrEmail.setHint(getString(R.string.input_china_mobile_phone_number_hint));
			mEtNewPhoneOrEmail.setInputType(InputType.TYPE_CLASS_PHONE);

			mEtNewPhoneOrEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		} else if (flag == 2) {
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("QQ号管理");
			mEtNewPhoneOrEmail.setHint("请输入QQ号");
		} else if (flag == 3) {
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("新浪微博账号管理");
			mEtNewPhoneOrEmail.setHint("请输入微博账号");
		}

		// Get does not send a code directly: validate() must first confirm the password and
		// captcha, and only its success callback calls sendCode().
		mBtnGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				validate();
			}
		});

		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				update();
			}
		});

		((TopBarView) findViewById(R.id.top_bar_view)).setListener(new TopBarView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the top bar's left image (tag "LeftImageView") closes the page, through
				// AppManager rather than finish().
				if (v.getTag() != null) {
					if (v.getTag().equals("LeftImageView")) {
						AppManager.getInstance().finishActivity();
					}
				}
			}
		});
	}

	/**
	 * Works with setEnabled in handler: the button is made unclickable when the countdown starts
	 * and clickable again when it ends.
	 */
	private void switchRepeatGet(boolean isClicked) {
		mBtnGet.setClickable(isClicked);
	}

	/**
	 * 定时器
	 * 
	 */
	private void startTimer() {
		// Restarting always resets the count to 120. If a timer is already running, no second one
		// is created; the existing ticks go on from the new count.
		mTimes = 120;
		switchRepeatGet(false);

		if (timer == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// Daemon timer that posts message 1 at once and then every 1000 ms. The UI is touched
			// only in handler, not on this timer thread.
			timer = new Timer(true);
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * 终止定时器
	 * 
	 */
	private void stopTimer() {
		// Cancels the task and the timer and nulls both, so the next startTimer() builds a fresh
		// pair.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		task = null;
		timer = null;
	}

	/**
	 * Created while the activity is constructed on the main thread, so tick messages are handled
	 * on the UI thread and may update mBtnGet.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The label uses the count before it is lowered. Ticks show 120, 119 … 2, and on
				// the 120th tick mTimes reaches 0 and the button resets, about 119 s after the
				// start.
				String remainStr = getString(R.string.some_second_after, mTimes); // 120秒后重新获取
				LogUtil.d("BindPhoneActivity", "handleMessage()--> mTimes=" + mTimes + "; tempTime=" + tempTime);
				mTimes--;
				tempTime = mTimes;
				if (mTimes > 0) {
					mBtnGet.setText(remainStr);
					mBtnGet.setEnabled(false);
				} else if (mTimes <= 0) {
					// At zero the button reads "reget", becomes usable again, and the timer is
					// cancelled.
					mBtnGet.setText(R.string.reget);
					mBtnGet.setEnabled(true);

					switchRepeatGet(true);
					stopTimer();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	/**
	 * Checks locally that the password is at least 6 characters after trimming, contains no CJK
	 * ideographs (U+4E00 to U+9FA5) per StringUtil.regExpVerify, and that a captcha was entered.
	 * Then it logs in with the current account to prove the password before any code is sent.
	 */
	private void validate() {
		String psw = mEtPsw.getText().toString().trim();
		if (TextUtils.isEmpty(psw)) {
			ToastUtil.show(this, "请输入用户密码");
			return;
		}else if (psw.length() < 6) {
			ToastUtil.show(this, "输入的密码不足6位");
			mEtPsw.requestFocus();
			return;
		}else{
			//密码只能由英文字母、数字或符号组成
			String codeRegExp = "[\u4e00-\u9fa5]+";
			if(StringUtil.regExpVerify(psw, codeRegExp)){
				ToastUtil.show(this, "密码只能由英文字母、数字或符号组成");
				mEtPsw.requestFocus();
				return;
			}
		}
		// Not trimmed, unlike the password, so surrounding spaces are sent as typed.
		String qjcode = mEdtAuthCode.getText().toString();
		if (TextUtils.isEmpty(qjcode)) {
			ToastUtil.show(this, "请输入登录验证码");
			mEdtAuthCode.requestFocus();
			return;
		}

		// Non-cancelable progress dialog; each callback dismisses it first, whatever the result.
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍等");
		mDialog.setCancelable(false);
		mDialog.show();

		HttpRequest request = new HttpRequest();
		AQueryUtil aquery = new AQueryUtil(this);
		// Email mode logs in with userName (an empty string when missing) and type "1"; phone mode
		// with phone and type "0". Other flags set no parameters.
		LoginParser.MyRequestBody jsonRequest = new LoginParser.MyRequestBody();
		if (flag == 1) // 邮箱
			jsonRequest.setParameter(StringUtil.isEmpty(userInfo.userName)?"":userInfo.userName, psw, qjcode, AppUtil.getIMEI(mContext), "1");
		else if (flag == 0)
			jsonRequest.setParameter(userInfo.phone, psw, qjcode, AppUtil.getIMEI(mContext), "0");

		request.excuteJson(AppConstants.SERVER_URL, jsonRequest, aquery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// The login reply carries its payload in the "json" field as a Triple-DES encoded
				// string, which is decoded before LoginParser reads it. The other requests here
				// parse the reply directly.
				if (json != null && json.has("json")) {
					JSONObject data;
					try {
						String src = json.getString("json");
						data = new JSONObject(TripleDESUtil.decode(src));
						LoginParser paser = new LoginParser(data);
						// respCode "0" means the password and captcha were accepted, so the code
						// request follows. Otherwise the server's respDesc is shown, or a generic
						// connection error when that is empty.
						if ("0".equals(paser.getResponse().mHeader.respCode)) {
							sendCode();
						} else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							ToastUtil.show(ChangePhoneOrEmailActivity.this, paser.getResponse().mHeader.respDesc);
						}else{
							ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
					}
				} else {
					ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
				}
			}
		});
	}

	/**
	 * Requires a non-empty code, a code requested earlier, and the same new value that code was
	 * sent for. Then it calls the bind endpoint (flag 0) or the email endpoint (flag 1); both open
	 * UserCenterActivity with the new value and flag on success.
	 */
	private void update() {
		final String newNumber = mEtNewPhoneOrEmail.getText().toString().trim();
		String verCode = mEtVerifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verCode)) {
			ToastUtil.show(this, "请输入验证码");
			return;
		} else {
			if (!isGot) {
				ToastUtil.show(this, "请先获取验证码");
				return;
			}
			// Example: a code was sent for 13800000000 and the user then edits the field to
			// 13900000000. The request is blocked with the "inconsistent" message, so a code
			// cannot be used for a different number.
			if (!tempAccount.equals(newNumber)) {
				ToastUtil.show(this, "对不起，输入" + (flag == 1 ? "邮箱号" : "电话号码") + "不一致！");
				return;
			}
		}

		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();

		HttpRequest request = new HttpRequest();
		AQueryUtil aquery = new AQueryUtil(this);
		//更换手机号接口
		if (flag == 0) {
			// Bind type "0" marks a phone binding. On success a non-empty pleaseCode from the
			// reply is stored in userInfo and saved before leaving.
			BindingParser.MyRequestBody jsonRequest = new BindingParser.MyRequestBody();
			jsonRequest.setParameter(userInfo.userId, newNumber, "0", verCode);

			request.excuteJson(AppConstants.SERVER_URL, jsonRequest, aquery, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject data, AjaxStatus status) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if (data != null) {
						LogUtil.e(TAG, "bindingCode()--> data=" + data.toString());
						BindingParser paser = new BindingParser(data);
						if ("0".equals(paser.getResponse().mHeader.respCode)) {
							if (!StringUtil.isEmpty(paser.getResponse().mBody.pleaseCode)) {
								userInfo.pleaseCode = paser.getResponse().mBody.pleaseCode;
								UserInfoStoreHelper.saveUserInfo(userInfo, ChangePhoneOrEmailActivity.this);
							}
							ToastUtil.show(ChangePhoneOrEmailActivity.this, "修改成功");
							Intent intent = new Intent(ChangePhoneOrEmailActivity.this, UserCenterActivity.class);
							intent.putExtra("phoneOrEmail", newNumber);
							intent.putExtra("flag", flag);
							startActivity(intent);
							finish();
						} else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							ToastUtil.show(ChangePhoneOrEmailActivity.this, paser.getResponse().mHeader.respDesc);
						}else{
							ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
						}
					} else {
						ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
						LogUtil.e(TAG, "bindingCode()--> status.getMessage()=" + status.getMessage());
					}
				}
			});
		} 
		//修改邮箱接口
		else if (flag == 1) {
			// The email reply is read with BindingParser; only its header respCode and respDesc
			// are used here.
			ModifyUserEmailParser.MyRequestBody jsonRequest = new ModifyUserEmailParser.MyRequestBody();
			jsonRequest.setParameter(userInfo.userId, newNumber, verCode);

			request.excuteJson(AppConstants.SERVER_URL, jsonRequest, aquery, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject data, AjaxStatus status) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if (data != null) {
						LogUtil.e(TAG, "bindingCode()--> data=" + data.toString());
						BindingParser paser = new BindingParser(data);
						if ("0".equals(paser.getResponse().mHeader.respCode)) {
							ToastUtil.show(ChangePhoneOrEmailActivity.this, "修改成功");
							Intent intent = new Intent(ChangePhoneOrEmailActivity.this, UserCenterActivity.class);
							intent.putExtra("phoneOrEmail", newNumber);
							intent.putExtra("flag", flag);
							startActivity(intent);
							finish();
						} else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							ToastUtil.show(ChangePhoneOrEmailActivity.this, paser.getResponse().mHeader.respDesc);
						} else {
							ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
						}
					} else {
						ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
						LogUtil.e(TAG, "bindingCode()--> status.getMessage()=" + status.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 发送验证码
	 * 
	 */
	private void sendCode() {
		// Email mode requires a pattern match and a value different from userName. Every other
		// flag is checked as a phone number that must differ from userInfo.phone.
		String newNumber = mEtNewPhoneOrEmail.getText().toString().trim();
		tempAccount = newNumber;
		if (1 == flag) {
			if (TextUtils.isEmpty(newNumber)) {
				ToastUtil.show(ChangePhoneOrEmailActivity.this, "请输入邮箱");
				mEtNewPhoneOrEmail.requestFocus();
				return;
			} else {
				// Local part of letters, digits, '_', '.' or '-'; then one or more dot-ended
				// domain labels; then a final part of at least two letters.
				String regExp = "^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$";
				if (!StringUtil.regExpVerify(newNumber, regExp)) {
					ToastUtil.show(ChangePhoneOrEmailActivity.this, "请输入正确邮箱");
					mEtNewPhoneOrEmail.requestFocus();
					return;
				} else {
					if (newNumber.equals(userInfo.userName)) {
						ToastUtil.show(ChangePhoneOrEmailActivity.this, "请输入新邮箱");
						mEtNewPhoneOrEmail.requestFocus();
						return;
					}
				}
			}
		} else {
			if (TextUtils.isEmpty(newNumber)) {
				ToastUtil.show(ChangePhoneOrEmailActivity.this, "请输入11位中国移动手机号");
				mEtNewPhoneOrEmail.requestFocus();
				return;
			} else {
				// Accepts 11 digits starting with 134–139, 150–152, 157–159, 182–184, 187, 188 or
				// 147. Example: 13800000000 matches; 13300000000 fails because 133 is not listed.
				Pattern p = Pattern.compile("^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$");
				Matcher m = p.matcher(newNumber);
				if (m.matches()) {
					if (userInfo.phone.equals(newNumber)) {
						ToastUtil.show(ChangePhoneOrEmailActivity.this, "请输入新手机号");
						mEtNewPhoneOrEmail.requestFocus();
						return;
					}
				} else {
					ToastUtil.show(ChangePhoneOrEmailActivity.this, "请输入正确的11位中国移动手机号");
					mEtNewPhoneOrEmail.requestFocus();
					return;
				}
			}
		}
		mDialog = new CustomDialog(ChangePhoneOrEmailActivity.this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();

		MobclickAgent.onEvent(ChangePhoneOrEmailActivity.this, "zcyanzhengma_pv");
		EventStatisticsUtil.onEvent("zcyanzhengma_pv");

		HttpRequest request = new HttpRequest();
		AQueryUtil aquery = new AQueryUtil(ChangePhoneOrEmailActivity.this);
		SendCodeParser.MyRequestBody jsonRequest = new SendCodeParser.MyRequestBody();
		// The target type follows the text, not flag: "1" when the value contains '@', otherwise
		// "0".
		jsonRequest.setParameter(userInfo.userId, newNumber, newNumber.contains("@") ? "1" : "0");

		request.excuteJson(AppConstants.SERVER_URL, jsonRequest, aquery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject data, AjaxStatus status) {

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				if (data != null) {
					SendCodeParser paser = new SendCodeParser(data);

					if ("0".equals(paser.getResponse().mHeader.respCode)) {
						// Marks that a code exists, which update() requires, and starts the
						// 120-second lockout on the Get button.
						isGot = true;
						startTimer();
						ToastUtil.show(ChangePhoneOrEmailActivity.this, "验证码发送成功！");
					} else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
						ToastUtil.show(ChangePhoneOrEmailActivity.this, paser.getResponse().mHeader.respDesc);
					}else{
						ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
					}
				} else {
					ToastUtil.show(ChangePhoneOrEmailActivity.this, R.string.connectionError);
				}
			}
		});
	}

	private void getAuthCode() {
		// The captcha is asked for the account that validate() logs in with.
		String userName = flag == 1 ? userInfo.userName : userInfo.phone;
		// A null account becomes an empty string, so the check below shows a prompt instead of
		// sending an empty userId.
		userName = userName == null ? "" : userName.trim();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(ChangePhoneOrEmailActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}

		AQueryUtil aquery = new AQueryUtil(ChangePhoneOrEmailActivity.this);

		LoginAuthCodeRequest request = new LoginAuthCodeRequest();
		// The captcha endpoint is chosen by API path on the request object, which is sent to the
		// same SERVER_URL as the other calls.
		request.setApi("/user/jcaptcha");
		LoginAuthCodeRequest.Parameter para = request.new Parameter();
		para.userId = userName;
		request.setParameter(para);

		mRequest.excuteJson(AppConstants.SERVER_URL, request, aquery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					LogUtil.d("getAuthCode()", object == null ? "null" : object.toString());
					// Reads mobileRespBody.data.code. If any level is missing or null, the old
					// captcha text stays; parse errors are only printed.
					if (object == null || object.isNull("mobileRespBody"))
						return;
					JSONObject body = object.getJSONObject("mobileRespBody");
					if (body.isNull("data"))
						return;
					JSONObject data = body.getJSONObject("data");
					if (data.isNull("code"))
						return;
					String code = data.getString("code");
					mTxtAuthCode.setText(code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer first, so no new ticks are posted once the activity is going away.
		stopTimer();
		super.onDestroy();
		if(handler != null){
			// Drops tick messages already queued, so handleMessage never runs against the views of
			// a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
