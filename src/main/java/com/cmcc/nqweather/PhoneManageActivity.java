/*
 * Shows the user's phone number in one of three states and runs the step that moves it forward. An
 * unbound account goes to BindPhoneActivity and a verified one goes to ChangePhoneActivity. An
 * unverified one requests an SMS code, switches to a second panel for entering it, and posts the
 * code back to confirm. The state lives in user.isPhone and user.phone, and initView,
 * onActivityResult and bindingCode redraw the labels from it. A daemon Timer posts a message each
 * second to the main-thread handler, which runs the resend countdown; startTimer, stopTimer and
 * switchStep keep that timer in step with the visible panel.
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
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.BindingParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.ClearEditTextUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PhoneManageActivity extends BaseActivity {
	
    private TextView mTvLabel;
    private TextView mTvNum;
    private TextView mTvRedLabel;
    private TextView mTvGreyLabel;
    private Button mBtnBind;
    private View mBackBtn;
    /**
     * Request codes passed to startActivityForResult; onActivityResult does not check which one
     * came back, so both results are handled the same way.
     */
    private static final int CHANGE_PHONE = 1;
    private static final int BIND_PHONE = 2;
    private UserInfo user;
    /**
     * first_step shows the number and action button, and second_step holds the code entry and
     * resend link; switchStep shows one and hides the other.
     */
    private LinearLayout first_step;
    private LinearLayout second_step;
    private EditText security_code;
    private Button save_btn;
    /**
     * Created in initView on the main thread, so the ticks sent from the Timer's background thread
     * are handled where views may be changed.
     */
    private Handler handler;
    // 重发验证码时间
    private int mTimes = 120;
    private TextView resend;
    /**
     * Non-null only while a countdown runs; startTimer creates a new timer only when this is null.
     */
    private Timer timer;
    private TimerTask task;
    private CustomDialog mDialog;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_manage_activity);
        // The caller passes a serialized UserInfo under "user"; if it is missing, an empty account
        // marked "0" is used so the isPhone checks in initView have a value to compare.
        user = (UserInfo) getIntent().getExtras().getSerializable("user");
        if (user == null){
            user = new UserInfo();
            user.isPhone = "0";
        }
        initView();
        MobclickAgent.onEvent(this,"mobilemanager_pv");
    }
    
    private void initView() {
        mTvLabel = (TextView) findViewById(R.id.tvLabel_phone_manage);
        mTvNum = (TextView) findViewById(R.id.tvNum_phone_manage);
        mTvRedLabel = (TextView) findViewById(R.id.tvRedLabel_phone_manage);
        mTvGreyLabel = (TextView) findViewById(R.id.tvGreyLabel_phone_manage);
        mBtnBind = (Button) findViewById(R.id.btnBind_phone_manage);
        security_code = (EditText) findViewById(R.id.security_code);
        new ClearEditTextUtil(findViewById(R.id.clear_security_code), security_code).showClearViewOnEditTextHasContentOtherwiseHidden();
        first_step = (LinearLayout) findViewById(R.id.first_step);
        second_step = (LinearLayout) findViewById(R.id.second_step);
        mBackBtn = findViewById(R.id.ivBack_btn);
        save_btn = (Button) findViewById(R.id.save_btn);
        title = (TextView) findViewById(R.id.tvTitle_skinactivity);
        resend = (TextView) findViewById(R.id.resend);
        // "0" with no phone means not bound, "0" with a phone means bound but unverified, and any
        // other value is treated as verified; the button text and labels follow those three cases.
        if (user.isPhone.equals("0")) {
            if (TextUtils.isEmpty(user.phone)) {
                mTvLabel.setText("还未绑定手机号");
                mTvNum.setVisibility(View.GONE);
                mTvRedLabel.setVisibility(View.GONE);
                mTvRedLabel.setText("（未绑定）");
                mBtnBind.setText("绑定手机号");
                mTvGreyLabel.setText("绑定手机之后就能用绑定手机号码登录和找回密码");
            } else {
                mTvLabel.setText("手机号");
                mTvNum.setVisibility(View.VISIBLE);
                mTvRedLabel.setVisibility(View.VISIBLE);
                mTvRedLabel.setText("（未验证）");
                mBtnBind.setText("验证手机号");
                mTvGreyLabel.setText("验证手机之后就能用该手机号找回密码");
            }

        } else {
            mTvLabel.setText("手机号");
            mTvNum.setVisibility(View.VISIBLE);
            mTvRedLabel.setVisibility(View.VISIBLE);
            mBtnBind.setText("更换手机号");
            mTvRedLabel.setText("（已验证）");
            mTvGreyLabel.setText("更换手机之后就能用新手机号码登录和找回密码");
        }
        
        mTvNum.setText(user.phone);
        // The same three-way split picks the action: bind through BindPhoneActivity, send a code
        // to the shown number, or change through ChangePhoneActivity with the whole user object.
        mBtnBind.setOnClickListener(new OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                if (user.isPhone.equals("0")) {
                    if (TextUtils.isEmpty(user.phone)) {
                        Intent intent = new Intent(PhoneManageActivity.this,
                                BindPhoneActivity.class);
                        intent.putExtra("userid", user.userId);
                        startActivityForResult(intent, BIND_PHONE);
                    } else {
                        // Uses the displayed number, which initView set from user.phone.
                        sendCode(mTvNum.getText().toString());
                    }
                } else {
                    Intent intent = new Intent(PhoneManageActivity.this, ChangePhoneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CHANGE_PHONE);
                }
            }
        });
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // On the first panel this returns the current phone under "result" and closes; on
                // the code panel it only goes back to the first panel, which also clears the code
                // and stops the countdown.
                if (first_step.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent();
                    intent.putExtra("result", user.phone);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    switchStep(1);
                }

            }
        });

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 1:
                    // The text is formatted before the decrement, so after startTimer the link
                    // shows 120, 119 … down to 2. On the 120th tick mTimes drops from 1 to 0, the
                    // link turns back into the reget text, becomes clickable, and the timer stops.
                    String remainStr = getString(R.string.some_second_after, mTimes);
                    mTimes--;

                    if (mTimes > 0) {
                        resend.setText(remainStr);
                        resend.setEnabled(false);
                    } else if (mTimes <= 0) {
                        resend.setText(R.string.reget);
                        resend.setEnabled(true);
                        switchRepeatGet(true);
                        stopTimer();
                    }
                    break;
                }

                super.handleMessage(msg);
            }
        };

        save_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String security_code_str = security_code.getText().toString();
                // Empty input only shows a toast; no request is sent.
                if (TextUtils.isEmpty(security_code_str)) {
                    Toast.makeText(PhoneManageActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    bindingCode(mTvNum.getText().toString(), security_code_str);
                }

            }
        });

        resend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The countdown restarts at once, before the send result arrives; stopping first
                // makes startTimer build a fresh timer that counts from 120.
                sendCode(mTvNum.getText().toString());
                switchRepeatGet(false);
                stopTimer();
                startTimer();
            }
        });

    }
    /**
     * 切换步骤
     * 
     * @param num
     */
    private void switchStep(int num) {
        // Panel 1 clears any typed code and stops the countdown; any other value shows the code
        // panel, focuses the input and starts the countdown.
        if (num == 1) {
            title.setText("手机号管理");
            first_step.setVisibility(View.VISIBLE);
            second_step.setVisibility(View.GONE);
            security_code.setText("");
            stopTimer();
        } else {
            security_code.requestFocus();
            title.setText("手机号管理");
            first_step.setVisibility(View.GONE);
            second_step.setVisibility(View.VISIBLE);
            switchRepeatGet(false);
            // If a timer is already running, startTimer only resets the count to 120.
            startTimer();
        }
    }

    /**
     * 重新获取码
     */
    private void startTimer() {
        // The reset means every restart counts from 120, but a new timer is created only when none
        // exists, so callers that want a new schedule call stopTimer first.
        mTimes = 120;
        switchRepeatGet(false);
        if (timer == null) {
            task = new TimerTask() {

                @Override
                public void run() {
                    // run executes on the Timer's background thread, so it hands each tick to the
                    // handler instead of touching views.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    
                }
            };
            // Daemon timer with no initial delay, so the first tick arrives immediately and later
            // ones every 1000 ms.
            timer = new Timer(true);
            timer.schedule(task, 0, 1000);
        }

    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        // Cancels both and sets them to null so the next startTimer creates a new pair; with no
        // timer running it only sets the nulls.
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
     * 重获状态开关
     * 
     * @param bool
     */
    private void switchRepeatGet(boolean bool) {
        // Only toggles clickability; the enabled state and the text are set by the handler's
        // countdown.
        resend.setClickable(bool);
    }
    
    /**
     * The parameter shadows the mTvNum field and carries the number text.
     */
    private void sendCode(String mTvNum) {

        mDialog = new CustomDialog(PhoneManageActivity.this);
        mDialog.setMessage("请稍后...");
        // Not cancelable, so the user waits for the callback, which dismisses it on every outcome.
        mDialog.setCancelable(false);
        mDialog.show();
        MobclickAgent.onEvent(this, "zcyanzhengma_pv");
        
        HttpRequest request = new HttpRequest();

        AQueryUtil aQuery = new AQueryUtil(PhoneManageActivity.this);
        SendCodeParser.MyRequestBody mRequestBody = new SendCodeParser.MyRequestBody();
        // Sends the user id, the number and a fixed "0" as the request fields.
        mRequestBody.setParameter(user.userId, mTvNum, "0");
        request.excuteJson(AppConstants.SERVER_URL, mRequestBody, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (jb != null) {
                    SendCodeParser paser = new SendCodeParser(jb);
                    // respCode "0" means success and opens the code panel. Otherwise the server's
                    // respDesc is shown, or the generic connection error when it is empty; a null
                    // JSON body also gives the connection error.
                    if ("0".equals(paser.getResponse().mHeader.respCode)) {
                        
                        switchStep(2);
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(PhoneManageActivity.this, paser
                                    .getResponse().mHeader.respDesc,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PhoneManageActivity.this,
                                    R.string.connectionError, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(PhoneManageActivity.this,
                            R.string.connectionError, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    /**
     * 绑定手机号
     * 
     */
    private void bindingCode(String phone, String code) {

        mDialog = new CustomDialog(PhoneManageActivity.this);
        mDialog.setMessage("请稍后...");
        mDialog.setCancelable(false);
        mDialog.show();

        HttpRequest request = new HttpRequest();

        AQueryUtil aQuery = new AQueryUtil(PhoneManageActivity.this);
        BindingParser.MyRequestBody mRequestBody = new BindingParser.MyRequestBody();
        // Same fields as sendCode, plus the typed code.
        mRequestBody.setParameter(user.userId, phone, "0", code);
        request.excuteJson(AppConstants.SERVER_URL, mRequestBody, aQuery, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (jb != null) {
                    BindingParser paser = new BindingParser(jb);
                    if ("0".equals(paser.getResponse().mHeader.respCode)) {
                        Toast.makeText(PhoneManageActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                        // Marking the phone verified and rerunning initView redraws the labels for
                        // the verified state; initView also re-registers the listeners and
                        // replaces the handler. switchStep(1) then hides the code panel and stops
                        // the countdown.
                        user.isPhone = "1";
                        initView();
                        switchStep(1);
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(PhoneManageActivity.this, paser
                                    .getResponse().mHeader.respDesc,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PhoneManageActivity.this,
                                    R.string.connectionError, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(PhoneManageActivity.this,
                            R.string.connectionError, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from either child activity sets the phone from its "result" extra and
        // marks it verified; any other result code leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            String phone = data.getStringExtra("result");
            user.phone = phone;
            user.isPhone = "1";
            mTvLabel.setText("手机号");
            mTvNum.setText(user.phone);
            mTvNum.setVisibility(View.VISIBLE);
            mTvRedLabel.setVisibility(View.VISIBLE);
            mTvRedLabel.setText("（已验证）");
            mBtnBind.setText("更换手机号");
            mTvGreyLabel.setText("更换手机之后就能用新手机号码登录和找回密码");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the on-screen back button, the hardware back key returns isPhone under "result"
        // and the number under "phone", stops the countdown and finishes even from the code panel.
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            Intent intent = new Intent();
            intent.putExtra("result", user.isPhone);
            intent.putExtra("phone", user.phone);
            setResult(RESULT_OK, intent);
            stopTimer();
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
