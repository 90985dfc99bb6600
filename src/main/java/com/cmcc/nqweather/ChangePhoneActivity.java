/*
 * Runs a three-step flow for changing the user's bound phone number. Step 1 checks the current
 * password with the server. Step 2 validates a new number and asks the server to send an SMS code.
 * Step 3 submits that code to bind the number and returns the number to the caller. Only one step
 * layout is visible at a time. A background Timer posts a message to the handler once a second,
 * and the handler counts mTimes down and re-enables the resend link when it reaches zero.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.BindingParser;
import com.cmcc.nqweather.parser.LoginParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.ClearEditTextUtil;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePhoneActivity extends MonitorSmsActivity {
	private View back_btn;
	private Button step1_btn;
	private Button step2_btn;
	private Button step3_btn;

	private LinearLayout step1;
	private LinearLayout step2;
	private LinearLayout step3;

	private EditText code;
	private EditText phone;
	private EditText pwd;

	private TextView repeat_get;

	/**
	 * Seconds left before a code can be requested again. startTimer sets it to 120 and each
	 * handler tick lowers it by one.
	 */
	private int mTimes = 120;
	private Handler handler;
	private TimerTask task;
	private Timer timer;

	private UserInfo user;

	private CustomDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_phone_activity);

		// The caller is expected to pass the current user as a Serializable extra named "user". An
		// empty UserInfo is used when that extra is absent.
		user = (UserInfo) getIntent().getExtras().getSerializable("user");
		if (user == null) {
			user = new UserInfo();
		}
		initView();
	}

	private void initView() {

		repeat_get = (TextView) findViewById(R.id.repeat_get);
		step1_btn = (Button) findViewById(R.id.step1_btn);
		step2_btn = (Button) findViewById(R.id.step2_btn);
		step3_btn = (Button) findViewById(R.id.step3_btn);
		step1 = (LinearLayout) findViewById(R.id.step1);
		step2 = (LinearLayout) findViewById(R.id.step2);
		step3 = (LinearLayout) findViewById(R.id.step3);
		code = (EditText) findViewById(R.id.code);
		new ClearEditTextUtil(findViewById(R.id.clean_code), code)
				.showClearViewOnEditTextHasContentOtherwiseHidden();
		phone = (EditText) findViewById(R.id.phone);
		new ClearEditTextUtil(findViewById(R.id.clean_phone), phone)
				.showClearViewOnEditTextHasContentOtherwiseHidden();
		pwd = (EditText) findViewById(R.id.pwd);
		new ClearEditTextUtil(findViewById(R.id.clean_pwd), pwd)
				.showClearViewOnEditTextHasContentOtherwiseHidden();
		back_btn = findViewById(R.id.ivBack_btn);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visible layout tells which step is current. Back moves one step backwards
				// and only leaves the screen from step 1.
				if (step1.getVisibility() == View.VISIBLE) {
					finish();
				} else if (step2.getVisibility() == View.VISIBLE) {
					switchStep(1);
				} else if (step3.getVisibility() == View.VISIBLE) {
					switchStep(2);
				}
			}
		});
		step1_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty password is rejected here, so no request is sent for it.
				if (!TextUtils.isEmpty(pwd.getText().toString())) {
					checkPwd(pwd.getText().toString());
				} else {
					MyToast.showToast(ChangePhoneActivity.this, "请输入用户密码");
				}
			}
		});
		step2_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phone.getText().toString())) {
					Toast.makeText(ChangePhoneActivity.this, "请输入11位中国移动手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts exactly 11 digits that begin with 134-139, 150-152, 157-159, 182-184,
				// 187, 188 or 147. For example, 13812345678 matches and 13012345678 does not.
				String phoneRegex = "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$";
				Pattern phonePattern = Pattern.compile(phoneRegex);
				if (!phonePattern.matcher(phone.getText().toString()).matches()) {
					Toast.makeText(ChangePhoneActivity.this, "请输入正确的11位中国移动手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Entering the number the user already has stops here, before any code is
				// requested.
				if (user.phone.equals(phone.getText().toString())) {
					Toast.makeText(ChangePhoneActivity.this, "请输入新手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				sendCode();
			}
		});
		step3_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event is logged on every tap, including taps rejected for an empty
				// code.
				MobclickAgent.onEvent(ChangePhoneActivity.this, "zxemail_pv");
				if (TextUtils.isEmpty(code.getText().toString())) {
					Toast.makeText(ChangePhoneActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				bindingCode(phone.getText().toString(),
						code.getText().toString());
			}
		});

		// The Timer thread cannot touch views, so each tick is posted here and handled on the
		// thread that created the handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The label is formatted before the decrement. The first tick shows 120 and
					// leaves mTimes at 119. The tick that would show 1 drops mTimes to 0 and shows
					// the reget text instead, so the last countdown label shown is 2.
					String textContent = getString(R.string.some_second_after,
							mTimes);
					mTimes--;
					if (mTimes > 0) {
						repeat_get.setText(textContent);
						repeat_get.setEnabled(false);
					}
					if (mTimes <= 0) {
						repeat_get.setText(R.string.reget);
						repeat_get.setEnabled(true);
						switchRepeatGet(true);
						// Cancelling here stops further ticks once the link is usable again.
						stopTimer();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		repeat_get.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The countdown restarts at once, without waiting for the server. If the send
				// succeeds, switchStep(3) calls startTimer again; that only resets mTimes because
				// a timer already exists.
				sendCode();
				switchRepeatGet(false);
				stopTimer();
				startTimer();
			}
		});
	}

	private void switchStep(int step) {
		if (step == 1) {
			pwd.requestFocus();
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
		} else if (step == 2) {
			phone.requestFocus();
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
			step3.setVisibility(View.GONE);
			// The code field is cleared on return to step 2, so a code for the earlier number is
			// not submitted with a new one.
			code.setText("");
		} else if (step == 3) {
			code.requestFocus();
			switchRepeatGet(false);
			// Entering step 3 starts the countdown and greys out the resend link.
			startTimer();
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * mTimes is always reset to 120. A new Timer is created only when none exists, so repeated
	 * calls never add a second ticking task. The first tick fires immediately, then every 1000 ms,
	 * on a daemon thread.
	 */
	private void startTimer() {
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

			timer = new Timer(true);
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * A cancelled Timer cannot be rescheduled. Both fields are nulled so the next startTimer
	 * builds fresh ones.
	 */
	private void stopTimer() {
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
	 * Only clickability and colour change here; the handler sets the enabled state separately.
	 */
	private void switchRepeatGet(boolean isClickable) {
		repeat_get.setClickable(isClickable);
		if (isClickable) {
			repeat_get.setTextColor(Color.parseColor("#FF9933"));
		} else {
			repeat_get.setTextColor(getResources().getColor(R.color.grey));
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer keeps ticks from reaching views after the activity is destroyed.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * mDialog is shared by all three requests, and each new request replaces it. Here the stored
	 * phone, the typed password, the device IMEI and "1" are sent. A respCode of "0" moves to step
	 * 2. Otherwise the server's respDesc is shown, or a generic error when it is empty.
	 */
	private void checkPwd(String pwd) {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();
		HttpRequest httpRequest = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		LoginParser.MyRequestBody requestBody = new LoginParser.MyRequestBody();
		requestBody.setParameter(user.phone, pwd, null, AppUtil.getIMEI(this), "1");
		httpRequest.excuteJson(AppConstants.SERVER_URL, requestBody, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
						}
						// Only this response is unwrapped: its "json" field holds a
						// TripleDES-encoded string that is decoded and parsed again. Any exception
						// during that decoding or parsing shows the generic error.
						if (json != null && json.has("json")) {
							try {

								json = new JSONObject(TripleDESUtil
										.decode(json.getString("json")));
								LoginParser paser = new LoginParser(json);
								if ("0".equals(paser.getResponse().mHeader.respCode)) {
									switchStep(2);
								} else {
									if (!TextUtils.isEmpty(paser.getResponse()
											.mHeader.respDesc)) {
										Toast.makeText(
												ChangePhoneActivity.this,
												paser.getResponse()
														.mHeader.respDesc,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												ChangePhoneActivity.this,
												R.string.connectionError,
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(ChangePhoneActivity.this,
										R.string.connectionError,
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(ChangePhoneActivity.this,
									R.string.connectionError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * The phone field is read when this is called, so a resend uses whatever number is still in
	 * the hidden step 2 field.
	 */
	private void sendCode() {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();
		MobclickAgent.onEvent(ChangePhoneActivity.this, "zcyanzhengma_pv");
		HttpRequest httpRequest = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		SendCodeParser.MyRequestBody requestBody = new SendCodeParser.MyRequestBody();
		requestBody.setParameter(user.userId, phone.getText().toString(), "0");
		httpRequest.excuteJson(AppConstants.SERVER_URL, requestBody, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
						}
						if (json != null) {
							SendCodeParser paser = new SendCodeParser(json);
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								// Success opens step 3, which also starts the countdown.
								switchStep(3);
							} else {
								if (!TextUtils.isEmpty(paser.getResponse()
										.mHeader.respDesc)) {
									Toast.makeText(ChangePhoneActivity.this,
											paser.getResponse().mHeader.respDesc,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ChangePhoneActivity.this,
											R.string.connectionError,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(ChangePhoneActivity.this,
									R.string.connectionError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * phone is final because the callback returns it to the caller under "result" with RESULT_OK.
	 */
	private void bindingCode(final String phone, String code) {

		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();
		HttpRequest httpRequest = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		BindingParser.MyRequestBody requestBody = new BindingParser.MyRequestBody();
		requestBody.setParameter(user.userId, phone, "0", code);
		httpRequest.excuteJson(AppConstants.SERVER_URL, requestBody, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
						}
						if (json != null) {
							BindingParser paser = new BindingParser(json);
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								Toast.makeText(ChangePhoneActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("result", phone);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								if (!TextUtils.isEmpty(paser.getResponse()
										.mHeader.respDesc)) {
									Toast.makeText(ChangePhoneActivity.this,
											paser.getResponse().mHeader.respDesc,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ChangePhoneActivity.this,
											R.string.connectionError,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(ChangePhoneActivity.this,
									R.string.connectionError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onMonitorSms(String sender, String smsBody) {
		// Only messages whose sender starts with this prefix, with or without the +86 country
		// code, fill the field. extractCode comes from MonitorSmsActivity.
		if (sender.startsWith("10658098") || sender.startsWith("+8610658098")){
			// code stays null until initView has run.
			if (code != null ){
				code.setText(extractCode(smsBody));
			}
		}
	}
}
