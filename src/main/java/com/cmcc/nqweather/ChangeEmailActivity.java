/*
 * Walks a signed-in user through three flipper pages to bind a new email address: first the
 * password is checked with a login request, then a verification code is sent to the new address,
 * then the code and address are submitted together. Each step's server callback moves the
 * CustomViewFlipper forward only when the response header's respCode is "0", and otherwise shows
 * respDesc or a generic connection error. The UserInfo passed in by the caller supplies userName
 * and userId to the requests. mHandler runs a resend countdown on mTvReget. On success the new
 * address goes back to the caller as the "email" extra with RESULT_OK.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.LoginParser;
import com.cmcc.nqweather.parser.ModifyUserEmailParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.ClearEditTextUtil;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.CustomViewFlipper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改绑定的邮箱
 */
public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mTvTitle;
	
	private EditText mEditPwd;
	private EditText mEditEmail;
	private EditText mEditVerifyCode;
	private TextView mTvReget;
	
	private CustomDialog mDialog;
	private CustomViewFlipper mViewFlipper;
	private String mVerifyTimeFormat;
	
	/**
	 * Starting value put in arg1 by step two. The handler then shows 120 down to 0, so the resend
	 * link stays disabled for about 121 one-second ticks.
	 */
	private final int mTime = 120;//获取验证码时效  单位：秒
	/**
	 * The what value shared by every countdown message, so removeMessages(mWhatTime) cancels a
	 * running countdown wherever it is called.
	 */
	private final int mWhatTime = 0;//倒计时标识
	
	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_email);
		// getExtras() is called without a check, so the launching intent must carry a serializable
		// "user" extra or onCreate fails.
		user = (UserInfo)getIntent().getExtras().getSerializable("user");
		// Format string that the countdown handler fills with the remaining seconds.
		mVerifyTimeFormat = getString(R.string.some_second_after);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.ivBack_change_email).setOnClickListener(this);
		mTvTitle = (TextView)findViewById(R.id.tvTitle_change_email);
		mViewFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_change_email);
		// Clearing the code on pages 0 and 1 keeps a code sent to an earlier address from being
		// submitted after the user goes back and edits the email.
		mViewFlipper.setOnPageChangeListener(new CustomViewFlipper.OnPageChangeListener() {
			@Override
			public void onPageChange(int position) {
				switch (position){
					case 0://step1
						mEditPwd.requestFocus();
						mEditVerifyCode.getText().clear();
						break;
					case 1://step2
						mEditEmail.requestFocus();
						mEditVerifyCode.getText().clear();
						break;
					case 2://step3
						mEditVerifyCode.requestFocus();
						break;
					default:
						break;
				}
			}
		});
		//第一步
		mEditPwd = (EditText)findViewById(R.id.etPwd_change_email_step_one);
		// Each ClearEditTextUtil shows its clear button only while the paired field has text.
		new ClearEditTextUtil(findViewById(R.id.clearPhoneOrEmail_change_email_step_one), mEditPwd).showClearViewOnEditTextHasContentOtherwiseHidden();
		findViewById(R.id.btnNext_change_email_step_one).setOnClickListener(this);
		//第二步
		mEditEmail = (EditText)findViewById(R.id.etEmail_change_email_step_two);
		new ClearEditTextUtil(findViewById(R.id.clearPhoneOrEmail_change_email_step_two), mEditEmail).showClearViewOnEditTextHasContentOtherwiseHidden();
		findViewById(R.id.btnNext_change_email_step_two).setOnClickListener(this);
		//第三步
		mEditVerifyCode = (EditText)findViewById(R.id.etVerifyCode_change_email_step_three);
		new ClearEditTextUtil(findViewById(R.id.clearVerifyCode_change_email_step_three), mEditVerifyCode).showClearViewOnEditTextHasContentOtherwiseHidden();
		mTvReget = (TextView)findViewById(R.id.tvReget_change_email_step_three);
		mTvReget.setOnClickListener(this);
		findViewById(R.id.btnFinsh_change_email_step_three).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack_change_email){
			back();
		} else if (v.getId() == R.id.btnNext_change_email_step_one){
			MobclickAgent.onEvent(this, "zhnext1_pv");
			// Stops any running countdown before the password is checked again, so an old timer
			// does not keep rewriting mTvReget.
			mHandler.removeMessages(mWhatTime);
			doStepOne();
		} else if (v.getId() == R.id.tvReget_change_email_step_three){
			// Resending reuses step two with isShowNext false. A successful send restarts the
			// countdown without moving the flipper.
			doStepTwo(false);
		} else if (v.getId() == R.id.btnNext_change_email_step_two){
			MobclickAgent.onEvent(this, "zhnext2_pv");
			doStepTwo(true);
		} else if (v.getId() == R.id.btnFinsh_change_email_step_three){
			MobclickAgent.onEvent(this, "zhwanc_pv");
			doStepThree();
		}
	}

	private void back(){
		// Page 0 closes the activity. Later pages step back one page, and the hardware back key
		// takes this same path.
		if (mViewFlipper.getDisplayedChild() == 0){
			finish();
		} else {
			if (mViewFlipper.getDisplayedChild() == 1){
				//从第二步返回时，移除handler中的倒计时消息
				mHandler.removeMessages(mWhatTime);
			}
			mViewFlipper.showPrevious();
		}
	}
	
	/**
	 * 第一步
	 * @return void
	 */
	private void doStepOne(){
		String pwd = mEditPwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)){
			MyToast.showToast(this, "请输入用户密码");
		}else if(pwd.length() < 6){
			MyToast.showToast(this, "输入的密码不足6位");
			mEditPwd.requestFocus();
		}else if(StringUtil.regExpVerify(pwd, "[一-龥]+")){
			MyToast.showToast(this, "密码只能由英文字母、数字或符号组成");
			mEditPwd.requestFocus();
		}else{
			mDialog = new CustomDialog(this);
			mDialog.setMessage("请稍等");
			mDialog.setCancelable(false);
			mDialog.show();
			HttpRequest httpRequest = new HttpRequest();
			AQueryUtil mAqUtil = new AQueryUtil(this);
			LoginParser.MyRequestBody body= new LoginParser.MyRequestBody();
			// An "@" in the stored user name marks an email login, type "1". Any other name, such
			// as a phone number, is sent as type "0".
			String loginType = user.userName.indexOf("@")<0?"0":"1";
			body.setParameter(user.userName, pwd, null, AppUtil.getIMEI(this), loginType);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){

				@Override
				public void callback(String url, JSONObject object,
						AjaxStatus status) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if(object==null||!object.has("json")){
						Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
						return;
					}
					try{
						// The login reply carries its payload as a TripleDES-encoded string under
						// "json". It is decoded and parsed before LoginParser reads the header,
						// and any failure in that chain falls to the catch below.
						JSONObject parseObj = new JSONObject(TripleDESUtil.decode(object.getString("json")));
						LoginParser paser = new LoginParser(parseObj);
						if("0".equals(paser.getResponse().mHeader.respCode)){
							mViewFlipper.showNext();
						}else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							Toast.makeText(ChangeEmailActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
					}
					
				}
				
			};
			httpRequest.excuteJson(AppConstants.SERVER_URL, body, mAqUtil, cb);
		}
	}
	
	/**
	 * 第二步
	 * @param isShowNext
	 * @return void
	 */
	private void doStepTwo(final boolean isShowNext){
		final String email = mEditEmail.getText().toString().trim();
		if (TextUtils.isEmpty(email)){
			MyToast.showToast(this, "请输入邮箱");
		} else if (!StringUtil.regExpVerify(email, "^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$")){
			MyToast.showToast(this, "请输入正确邮箱");
		}
		else if(user.userName.equals(email)){
			Toast.makeText(this, "请输入新邮箱", Toast.LENGTH_SHORT).show();
		}
		else{
			mDialog = new CustomDialog(this);
			mDialog.setMessage("请稍等");
			mDialog.setCancelable(false);
			mDialog.show();
			HttpRequest httpRequest = new HttpRequest();
			SendCodeParser.MyRequestBody body = new SendCodeParser.MyRequestBody();
			// The regex above guarantees an "@", so loginType is always "1" at this point.
			String loginType = email.indexOf("@")<0?"0":"1";
			body.setParameter(user.userId,email,loginType);
			AQueryUtil mAqUtil = new AQueryUtil(this);
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){

				@Override
				public void callback(String url, JSONObject object,
						AjaxStatus status) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if(object!=null){
						try {
							SendCodeParser paser = new SendCodeParser(object);
							if("0".equals(paser.getResponse().mHeader.respCode)){
								if (isShowNext) {
									mViewFlipper.showNext();
								}
								mHandler.removeMessages(mWhatTime);
								// arg1 carries 120 as the first remaining time. Removing pending
								// messages first keeps two countdowns from running together and
								// ticking twice per second.
								mHandler.obtainMessage(mWhatTime, mTime, 0).sendToTarget();
							}else if("2".equals(paser.getResponse().mHeader.respCode)&&!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
								Toast.makeText(ChangeEmailActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
							}else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
								Toast.makeText(ChangeEmailActivity.this,paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e){
							e.printStackTrace();
							Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
					}
				}
				
			};
			httpRequest.excuteJson(AppConstants.SERVER_URL, body, mAqUtil, cb);
		}
	}
	
	/**
	 * 第三步
	 * @return void
	 */
	private void doStepThree(){
		String verifyCode = mEditVerifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)){
			MyToast.showToast(this, "请输入验证码");
		} else {
			mDialog = new CustomDialog(this);
			mDialog.setMessage("请稍后...");
			mDialog.setCancelable(false);
			mDialog.show();
			HttpRequest httpRequest = new HttpRequest();
			 ModifyUserEmailParser.MyRequestBody body= new ModifyUserEmailParser.MyRequestBody();
			// The address is read again from the step-two field, so it must still hold the address
			// that the code was sent to.
			body.setParameter(user.userId,mEditEmail.getText().toString().trim(),verifyCode);
			AQueryUtil mAqUtil = new AQueryUtil(this);
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){

				@Override
				public void callback(String url, JSONObject object,
						AjaxStatus status) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if(object!=null){
						// Unlike the login reply, this reply is handed to the parser as received,
						// without a TripleDES decode step.
						ModifyUserEmailParser paser = new ModifyUserEmailParser(object);
						if("0".equals(paser.getResponse().mHeader.respCode)){
							Toast.makeText(ChangeEmailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("email", mEditEmail.getText().toString().trim());
							// The caller receives the trimmed new address under "email" together
							// with RESULT_OK.
							setResult(Activity.RESULT_OK, intent);
							finish();
						}else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							Toast.makeText(ChangeEmailActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(ChangeEmailActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
					}
				}
				
			};
			httpRequest.excuteJson(AppConstants.SERVER_URL, body, mAqUtil, cb);
		}
	}
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			// Checking isFinishing ends the self-rescheduling chain once the activity is closing.
			if (msg.what == mWhatTime && !isFinishing()){
				int time = msg.arg1;//获取当前倒计时时间
				mTvReget.setText(String.format(mVerifyTimeFormat, time));
				// Trace: arg1 120 shows 120 and queues 119 one second later. arg1 0 shows 0, time
				// becomes -1, and the branch below re-enables the link with the reget text.
				time--;
				if (time < 0){
					mTvReget.setEnabled(true);
					mTvReget.setText(R.string.reget);
				} else {
					mTvReget.setEnabled(false);
					// Each tick posts a fresh message carrying the decremented time, so the
					// countdown state lives only in the queued message.
					Message message = new Message();
					message.what = mWhatTime;
					message.arg1  = time;
					mHandler.sendMessageDelayed(message, 1000);
				}
			}
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through back(), so it moves to the previous page instead of
		// leaving the flow partway through.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
