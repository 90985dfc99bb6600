/*
 * Runs a two-step screen that binds a mobile number to the user id from the launching intent, with
 * an SMS hook supplied by MonitorSmsActivity. Step one checks the number against an 11-digit
 * prefix pattern and asks the server for a code. A success reply moves to step two and starts a
 * countdown in which a Timer thread posts ticks to a main-thread Handler that rewrites the resend
 * label. Messages from matching senders fill the code field through onMonitorSms. Step two sends
 * the number and code through bindingCode and returns the number to the caller on success.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.cmcc.nqweather.parser.BindingParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.ClearEditTextUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BindPhoneActivity extends MonitorSmsActivity {

	private Button next_btn, save_btn;
	private EditText phone_num, security_code;
	private View vBackBtn;

	/**
	 * Resend label and countdown display in one view; clickable again only once the count reaches
	 * zero.
	 */
	private TextView repeat_get;
	/** 计时剩余多少次 */
	private int mTimes = 120;

	/**
	 * Built on the main thread, so ticks posted from the timer thread are processed where views
	 * may be changed.
	 */
	private Handler handler;
	/**
	 * Null together with task whenever no countdown is active; startTimer checks this field before
	 * creating a timer.
	 */
	private Timer timer;
	private TimerTask task;
	/** 控制第一步的LinearLayout,第二步的LinearLayout */
	private LinearLayout first_step, second_step;
	/** 显示上一步，下一步用的两个LinearLayout */
	private LinearLayout step1, step2;
	/**
	 * Taken from the intent's "userid" extra and sent with both requests; it is null if the extra
	 * was not supplied.
	 */
	private String userid;
	/**
	 * Replaced by each request; a callback dismisses whatever dialog the field holds when its
	 * reply comes back.
	 */
	private CustomDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_phone_activity);
		initView();
		userid = getIntent().getStringExtra("userid");
	}

	private void initView() {
		step1 = (LinearLayout) findViewById(R.id.step1_title);
		step2 = (LinearLayout) findViewById(R.id.step2_title);
		security_code = (EditText) this.findViewById(R.id.security_code);
		new ClearEditTextUtil(this.findViewById(R.id.clean_security_code),
				security_code)
				.showClearViewOnEditTextHasContentOtherwiseHidden();

		first_step = (LinearLayout) this.findViewById(R.id.first_step);
		second_step = (LinearLayout) this.findViewById(R.id.second_step);
		next_btn = (Button) this.findViewById(R.id.next_btn);
		phone_num = (EditText) this.findViewById(R.id.phone_num);
		new ClearEditTextUtil(this.findViewById(R.id.clean_phone_num),
				phone_num).showClearViewOnEditTextHasContentOtherwiseHidden();
		vBackBtn = this.findViewById(R.id.ivBack_btn);
		repeat_get = (TextView) this.findViewById(R.id.repeat_get);
		save_btn = (Button) this.findViewById(R.id.save_btn);
		save_btn = (Button) this.findViewById(R.id.save_btn);

		// The resend label begins unclickable until a countdown ends.
		switchRepeatGet(false);

		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BindPhoneActivity.this, "zxmobile_pv");
				String security_code_str = security_code.getText().toString();
				String phone = phone_num.getText().toString();
				// Only an empty code is rejected; the number sent is the first-step field's
				// current text.
				if (TextUtils.isEmpty(security_code_str)) {
					Toast.makeText(BindPhoneActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else {
					bindingCode(phone, security_code_str);
				}

			}
		});

		vBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back exits from step one and otherwise returns to step one, clearing the code
				// and stopping the countdown.
				if (first_step.getVisibility() == View.VISIBLE) {
					BindPhoneActivity.this.finish();
				} else {
					switchStep(1);
				}
			}
		});
		// 验证码获取按钮
		next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = phone_num.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(BindPhoneActivity.this, "请输入11位中国移动手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					// Matches 11 digits starting with 134–139, 150, 151, 152, 157, 158, 159, 182,
					// 183, 184, 187, 188 or 147: "13812345678" passes, "13312345678" fails on its
					// third digit, and a 12-digit entry fails the anchors; a mismatch shows the
					// same toast as an empty field.
					Pattern pattern = Pattern
							.compile("^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$");
					Matcher matcher = pattern.matcher(phone);
					if (!matcher.matches()) {
						Toast.makeText(BindPhoneActivity.this, "请输入11位中国移动手机号",
								Toast.LENGTH_SHORT).show();
					} else {
						sendCode(phone);
					}
				}
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Formatting precedes the decrement: the first tick shows 120 and leaves 119,
					// and the tick starting at 1 reaches 0 and resets the label.
					String remainStr = getString(R.string.some_second_after,
							mTimes);
					mTimes--;
					if (mTimes > 0) {
						repeat_get.setText(remainStr);
						repeat_get.setEnabled(false);
					} else if (mTimes <= 0) {
						// 倒计时结束，恢复重新获取按钮并停止计时
						repeat_get.setText(R.string.reget);
						repeat_get.setEnabled(true);
						// Restores clickability alongside enabled state and cancels the timer so
						// ticking stops.
						switchRepeatGet(true);
						stopTimer();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		repeat_get.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends a new request for the field's current text and restarts the count at 120;
				// stopTimer runs first because startTimer keeps any live timer.
				String phone = phone_num.getText().toString();
				sendCode(phone);
				switchRepeatGet(false);
				stopTimer();
				startTimer();
			}
		});
	}

	/**
	 * 1 selects the first step; every other value selects the second.
	 */
	private void switchStep(int i) {
		if (i == 1) {
			first_step.setVisibility(View.VISIBLE);
			second_step.setVisibility(View.GONE);
			security_code.setText("");
			phone_num.requestFocus();
			switchStepButton(1);
			stopTimer();// 停止计时器
		} else {
			switchStepButton(2);
			first_step.setVisibility(View.GONE);
			second_step.setVisibility(View.VISIBLE);
			second_step.requestFocus();
			// Locks the resend label and starts the countdown; with a timer already running only
			// the count is reset.
			switchRepeatGet(false);
			startTimer();// 开始计时器
		}
	}

	private void switchStepButton(int i) {
		if (i == 1) {
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
		} else {
			MobclickAgent.onEvent(this, "zcyanzhengma_pv");
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
		}
	}

	// 启动计时器
	private void startTimer() {
		// Resetting before the null check lets a later success reply restart the display at 120 on
		// the existing timer.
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

			// Daemon timer, first tick immediately and then every 1000 ms; the task only sends
			// message 1 because it runs off the main thread.
			timer = new Timer(true);
			timer.schedule(task, 0, 1000);
		}
	}

	// 停止计时器
	private void stopTimer() {
		// Cancel and null both so startTimer can build new ones; a cancelled Timer cannot be
		// reused.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		task = null;
	}

	// 重新获取按钮开关
	private void switchRepeatGet(boolean isClickable) {
		repeat_get.setClickable(isClickable);
	}

	/**
	 * Stopping the timer here prevents ticks from reaching the handler after destruction.
	 */
	@Override
	protected void onDestroy() {
		// 程序销毁时停止任务
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Matches the back button's behaviour and consumes the key so step two is not closed by the
	 * system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (first_step.getVisibility() == View.VISIBLE) {
				BindPhoneActivity.this.finish();
			} else {
				switchStep(1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 第一步获取验证码 */
	private void sendCode(final String phone) {
		// 等待提示
		mDialog = new CustomDialog(this);
		// The dialog cannot be cancelled, so the user waits until the reply callback dismisses it.
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();

		MobclickAgent.onEvent(this, "zcyanzhengma_pv");
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		SendCodeParser.MyRequestBody data = new SendCodeParser.MyRequestBody();
		// Passes "0" as the third argument, where the email screen passes "1".
		data.setParameter(userid, phone, "0");
		request.excuteJson(AppConstants.SERVER_URL, data, aQuery,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Dismissed before branching, so every outcome, including a null reply,
						// closes it.
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						if (json != null) {
							SendCodeParser paser = new SendCodeParser(json);
							// "0" advances to step two; any other code shows respDesc when
							// present, else the connection-error string, also used for a null
							// reply.
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								switchStep(2);
							} else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								Toast.makeText(BindPhoneActivity.this,
												paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BindPhoneActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(BindPhoneActivity.this, R.string.connectionError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/** 绑定 */
	private void bindingCode(final String phone, String code) {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		BindingParser.MyRequestBody data = new BindingParser.MyRequestBody();
		// Same user id and "0" as sendCode, with the typed code added as fourth argument.
		data.setParameter(userid, phone, "0", code);
		request.excuteJson(AppConstants.SERVER_URL, data, aQuery,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						if (json != null) {
							BindingParser paser = new BindingParser(json);
							// On "0" the number is returned under the "result" key with RESULT_OK
							// and the screen finishes; failures keep step two open.
							if ("0".equals(paser.getResponse().mHeader.respCode)) {
								Toast.makeText(BindPhoneActivity.this, "绑定成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("result", phone);
								setResult(RESULT_OK, intent);
								BindPhoneActivity.this.finish();
							} else if (!TextUtils.isEmpty(paser
									.getResponse().mHeader.respDesc)) {
								Toast.makeText(BindPhoneActivity.this, paser
										.getResponse().mHeader.respDesc,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BindPhoneActivity.this,
										R.string.connectionError,
										Toast.LENGTH_SHORT).show();
							}
						} else { 
							Toast.makeText(BindPhoneActivity.this,
									R.string.connectionError, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Callback from MonitorSmsActivity for incoming messages; it fills the code field so the user
	 * need not type it.
	 */
	@Override
	public void onMonitorSms(String senderNumber, String message) {
		// Acts only on senders starting with the given prefix or the same digits behind +86; the
		// null check skips the fill when the field has not been looked up.
		if ((senderNumber.startsWith("10650000") || senderNumber
				.startsWith("+8610650000"))
				&& security_code != null) {
			// extractCode comes from MonitorSmsActivity; its result overwrites any text already in
			// the code field.
			String sc = extractCode(message);
			security_code.setText(sc);
		}
	}

}
