/*
 * Shows the user's email status and runs a two-step flow for binding, verifying or changing it.
 * The first step shows a state label and action button. The second step takes a security code and
 * counts down before a resend is allowed. Sending a code moves to the second step only after the
 * server replies with respCode "0". A Timer posts a message once a second to a main-thread
 * Handler, which updates mTimes and the resend view. A verified code or a child activity's result
 * updates user, and finish hands isEmail and userName back to the caller.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.ClearEditTextUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EmailManagerActivity extends BaseActivity {
	private View mBackBtn;
	private TextView mTvLabel;
	private TextView mTvGreyLabel;
	private TextView email;
	private Button save_btn;
	private TextView title;
	private LinearLayout first_step;
	private LinearLayout second_step;
	private EditText security_code;
	private TextView resend;
	private Button bind_btn;
	private TextView bind_text;

	private CustomDialog mDialog;

	/**
	 * Seconds left before resend is allowed again; startTimer resets it to 120 and each handler
	 * tick lowers it by one.
	 */
	private int mTimes = 120;
	private Timer timer;
	private Handler handler;
	private TimerTask task;
	/**
	 * Request code shared by BindEmailActivity and ChangeEmailActivity, so onActivityResult treats
	 * both results the same way.
	 */
	public static final int CHANGE_EMAIL = 8;

	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_manager_activity);
		// The launching intent must carry extras; only a missing "user" entry falls back to a
		// blank UserInfo.
		user = (UserInfo) getIntent().getExtras().getSerializable("user");
		if (user == null) {
			user = new UserInfo();
		}
		initView();
	}

	private void initView() {
		security_code = (EditText) findViewById(R.id.security_code);
		new ClearEditTextUtil(
				findViewById(R.id.clear_security_code), security_code)
				.showClearViewOnEditTextHasContentOtherwiseHidden();

		first_step = (LinearLayout) findViewById(R.id.first_step);
		second_step = (LinearLayout) findViewById(R.id.second_step);

		mBackBtn = findViewById(R.id.ivBack_btn);

		mTvLabel = (TextView) findViewById(R.id.tvLabel);

		mTvGreyLabel = (TextView) findViewById(R.id.tvGreyLabel);

		email = (TextView) findViewById(R.id.email);
		save_btn = (Button) findViewById(R.id.save_btn);
		bind_btn = (Button) findViewById(R.id.bind_btn);
		title = (TextView) findViewById(R.id.title);
		resend = (TextView) findViewById(R.id.resend);
		bind_text = (TextView) findViewById(R.id.bind_text);

		// Three states: isEmail "0" with no userName is unbound, "0" with a userName is bound but
		// unverified, and any other value counts as verified. isEmail must not be null here.
		if (user.isEmail.equals("0")) {
			if (TextUtils.isEmpty(user.userName)) {
				mTvLabel.setText("还未绑定邮箱");
				bind_text.setText("（未验证）");
				bind_btn.setText("绑定邮箱");
				bind_text.setVisibility(View.GONE);
				email.setVisibility(View.GONE);
				mTvGreyLabel.setText("绑定邮箱之后就能用绑定邮箱登录和找回密码");
			} else {
				mTvLabel.setText("邮箱");
				bind_text.setText("（未验证）");
				bind_btn.setText("验证邮箱");
				email.setText(user.userName);
				bind_text.setVisibility(View.VISIBLE);
				email.setVisibility(View.VISIBLE);
				mTvGreyLabel.setText("验证邮箱之后就能用该邮箱找回密码");
			}
		} else {
			mTvLabel.setText("邮箱");
			bind_text.setText("（已验证）");
			bind_btn.setText("更换邮箱");
			email.setText(user.userName);
			bind_text.setVisibility(View.VISIBLE);
			email.setVisibility(View.VISIBLE);
			mTvGreyLabel.setText("更换邮箱之后就能用新邮箱登录和找回密码");
		}

		// Matches the back key: on step 2 it returns to step 1, which also stops the countdown,
		// instead of leaving.
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (first_step.getVisibility() == View.VISIBLE) {
					finish();
				} else {
					switchStep(1);
				}

			}

		});

		// The email view's text is what sendCode and bindingCode send, so it has to hold
		// user.userName.
		email.setText(user.userName);
		// Created on the main thread, so timer ticks arrive there and may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The text uses mTimes before it is lowered. From 120, the first tick shows
					// 120 and leaves 119. The tick that starts at 1 drops it to 0, so the reget
					// text appears in place of a number.
					String remainStr = getString(R.string.some_second_after,
							mTimes);
					mTimes--;
					if (mTimes > 0) {
						resend.setText(remainStr);
						resend.setEnabled(false);
					} else if (mTimes <= 0) {
						resend.setText(R.string.reget);
						resend.setEnabled(true);
						switchRepeatGet(true);
						// Cancels the ticks; the nulled timer lets a later startTimer schedule a
						// new one.
						stopTimer();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		// Uses the same state test as initView. An unverified address gets a code sent directly,
		// and the other two states open a child activity for a result.
		bind_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.isEmail.equals("0")) {
					if (TextUtils.isEmpty(user.userName)) {
						Intent i = new Intent(EmailManagerActivity.this,
								BindEmailActivity.class);
						i.putExtra("userid", user.userId);
						startActivityForResult(i, CHANGE_EMAIL);
					} else {
						sendCode(email.getText().toString());
					}
				} else {
					Intent i = new Intent(EmailManagerActivity.this,
							ChangeEmailActivity.class);
					i.putExtra("user", user);
					startActivityForResult(i, CHANGE_EMAIL);
				}
			}
		});
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the server judges the code itself.
				String security_code_str = security_code.getText().toString();
				if (TextUtils.isEmpty(security_code_str)) {
					Toast.makeText(EmailManagerActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();

				} else
					bindingCode(email.getText().toString(), security_code_str);
			}
		});

		// Restarts the countdown without waiting for the server reply. stopTimer must come first
		// because startTimer only schedules when timer is null; otherwise it would just reset
		// mTimes.
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode(email.getText().toString());
				switchRepeatGet(false);
				stopTimer();
				startTimer();
			}
		});
	}

	/**
	 * If a timer already runs, only the count reset and click lock take effect and the existing
	 * task keeps ticking.
	 */
	private void startTimer() {
		mTimes = 120;
		switchRepeatGet(false);
		if (timer == null) {
			// Runs on the timer's own thread, so it only posts a message and leaves view changes
			// to the handler.
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};

			timer = new Timer(true);
			// First tick fires at once, then one every 1000 ms, on a daemon thread.
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * 停止计时器；
	 */
	private void stopTimer() {
		if (task != null) {
			task.cancel();
		}

		if (timer != null) {
			timer.cancel();
		}

		// A cancelled Timer cannot be scheduled again, so clearing both lets startTimer build
		// fresh ones.
		task = null;
		timer = null;
	}

	/**
	 * 控制获取验证码的点击；
	 * 
	 * @param canClick
	 */
	private void switchRepeatGet(boolean canClick) {
		resend.setClickable(canClick);
	}

	/**
	 * Step 1 clears the code field and stops the countdown; any other value shows step 2 and
	 * starts it.
	 */
	private void switchStep(int step) {
		if (step == 1) {
			title.setText("邮箱管理");
			first_step.setVisibility(View.VISIBLE);
			second_step.setVisibility(View.GONE);
			security_code.setText("");
			stopTimer();
		} else {
			security_code.requestFocus();
			title.setText("邮箱管理");
			first_step.setVisibility(View.GONE);
			second_step.setVisibility(View.VISIBLE);
			switchRepeatGet(false);
			startTimer();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so no messages reach the handler after the activity is gone.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (first_step.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				switchStep(1);
			}
			// Consumes the back key on both steps.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a non-cancelable wait dialog until the callback runs, then asks the server to send a
	 * code for userName with type "1".
	 */
	private void sendCode(String userName) {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();
		MobclickAgent.onEvent(this, "zcyanzhengma_pv");
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		SendCodeParser.MyRequestBody body = new SendCodeParser.MyRequestBody();
		body.setParameter(user.userId, userName, "1");

		request.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Dismissed first so the dialog closes on every outcome.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (json != null) {
							SendCodeParser paser = new SendCodeParser(json);
							// respCode "0" means success. Otherwise the server's respDesc is
							// shown, or a generic connection error if it is empty. A null json
							// also gets the generic error.
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								switchStep(2);
							} else {
								if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
									Toast.makeText(
											EmailManagerActivity.this,
											paser.getResponse().mHeader.respDesc,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(EmailManagerActivity.this,
											R.string.connectionError,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(EmailManagerActivity.this,
									R.string.connectionError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Same request and reply handling as sendCode, but submits the entered code with the address.
	 */
	private void bindingCode(String userName, String code) {

		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		BindingParser.MyRequestBody body = new BindingParser.MyRequestBody();
		body.setParameter(user.userId, userName, "1",
				code);

		request.excuteJson(AppConstants.SERVER_URL, body, aQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (json != null) {
							BindingParser paser = new BindingParser(json);
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								Toast.makeText(EmailManagerActivity.this,
										"验证成功", Toast.LENGTH_SHORT).show();
								// Marks the address verified locally and reruns initView to
								// refresh labels and button text. switchStep(1) then stops the
								// countdown, and finish reports the new state to the caller.
								user.isEmail = "1";
								initView();
								switchStep(1);
							} else {
								if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
									Toast.makeText(
											EmailManagerActivity.this,
											paser.getResponse().mHeader.respDesc,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(EmailManagerActivity.this,
											R.string.connectionError,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(EmailManagerActivity.this,
									R.string.connectionError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and data must then hold an "email" extra. Either
		// child activity's result counts as a verified new address.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHANGE_EMAIL:
				String changeEmail = data.getStringExtra("email");
				user.userName = changeEmail;
				user.isEmail = "1";
				// Persists the new address and verified flag before the views are rebuilt.
				UserInfoStoreHelper.saveUserInfo(user, EmailManagerActivity.this);
				email.setText(user.userName);
				initView();
			}

		}
	}

	/**
	 * Every exit, including back, returns RESULT_OK with the current isEmail and userName.
	 */
	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("result", user.isEmail);
		i.putExtra("email", user.userName);
		setResult(RESULT_OK, i);
		super.finish();
	}
}
