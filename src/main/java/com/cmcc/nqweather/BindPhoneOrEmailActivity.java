/*
 * Links an account identifier to the user whose id arrives in the intent extra "userid". The int
 * extra "flag" picks phone (0), email (1), QQ (2) or Weibo (3) and sets receiveType to match. The
 * Get button checks the input and calls sendCode; a server respCode of "0" starts a one-second
 * Timer whose ticks reach the main-thread handler, which counts mTimes down and re-enables the
 * button at zero. The Done button needs a code and isGot before bindingCode posts the code. On "0"
 * it stores any pleaseCode, opens UserCenterActivity and finishes, and onDestroy stops the timer
 * and drops queued ticks.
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

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.BindingParser;
import com.cmcc.nqweather.parser.SendCodeParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * description：手机绑定、邮箱绑定：界面代码简直一样,解析也是一样
 */
public class BindPhoneOrEmailActivity extends BaseActivity {

    // 标记 输入框中输入的是手机号、邮箱、QQ号还是微博账号
    private int flag;
    /**
     * Read from the "userid" extra in initView and sent in both the send-code and bind requests;
     * it stays null if the extra is absent.
     */
    private String userId;

    private EditText mEtPhoneOrEmail, mEtVerifyCode;
    private Button mBtnGet, mBtnDone;

    /**
     * Both are created together in startTimer and nulled together in stopTimer, so a null timer
     * means no countdown is running.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Progress dialog for the request in flight; sendCode and bindingCode each replace it with a
     * new one, and their callbacks dismiss it only if it is still showing.
     */
    private CustomDialog mDialog;
    // 验证码倒计时秒数
    private int mTimes = 120;
    /**
     * Copy of mTimes taken after each tick; it is read only by the log line in handler.
     */
    private int tempTime = mTimes;
    /**
     * Set by the send-code callback as soon as any non-null response arrives, before respCode is
     * checked; the Done button refuses to bind while it is false.
     */
    private boolean isGot = false;
    // 0.手机 1.邮箱 2.QQ 3.新浪微博
    private String receiveType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_or_email_bind);
        initView();
    }

    /**
     * Reads the intent extras, adapts the title, hint and input rules to flag, and wires the three
     * click listeners. With a flag outside 0–3, such as the default -1 when the extra is missing,
     * no branch runs, so receiveType stays null and the Get button sends the text without any
     * check.
     */
    private void initView() {
        userId = getIntent().getStringExtra("userid");
        flag = getIntent().getIntExtra("flag", -1);
        mEtPhoneOrEmail = (EditText) findViewById(R.id.etNum_phone_or_email_bind);
        mEtVerifyCode = (EditText) findViewById(R.id.etInputVerifyCode_phone_or_email_bind);
        mBtnGet = (Button) findViewById(R.id.btnGetVerifyCode_phone_or_email_bind);
        mBtnDone = (Button) findViewById(R.id.btnFinish_phone_or_email_bind);

        if (1 == flag) {
            TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar_view);
            topBarView.setTitle("邮箱管理");
            receiveType = "1";
            // 关联账号 1.邮箱
            mEtPhoneOrEmail.setHint(getString(R.string.input_china_mobile_email_number_hint));
            mEtPhoneOrEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // 输入框内最长字节30
            mEtPhoneOrEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        } else if (flag == 0) {
            TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar_view);
            topBarView.setTitle("手机号管理");
            receiveType = "0";
            // 关联账号 0.手机
            mEtPhoneOrEmail.setHint(getString(R.string.input_china_mobile_phone_number_hint));
            mEtPhoneOrEmail.setInputType(InputType.TYPE_CLASS_PHONE);
            // The 11-character cap matches the 11 digits that the phone pattern in the Get
            // listener requires.
            mEtPhoneOrEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });// 输入框内最长字节11
        } else if (flag == 2) {
            // The QQ and Weibo branches set only the title, type and hint, keeping the default
            // input type and no length limit; the Get listener checks them only for emptiness.
            TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar_view);
            topBarView.setTitle("QQ号管理");
            receiveType = "2";
            // 关联账号 2.QQ
            mEtPhoneOrEmail.setHint("请输入QQ号");
        } else if (flag == 3) {
            TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar_view);
            topBarView.setTitle("新浪微博账号管理");
            receiveType = "3";
            // 关联账号 3.新浪微博
            mEtPhoneOrEmail.setHint("请输入微博账号");
        }
        // Looked up again outside the branches so the back handling is wired for every flag.
        TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar_view);
        topBarView.setListener(new TopBarView.OnClickListener() {
            @Override
            public void onClick(View tag) {
                // Only a click on the view tagged "LeftImageView" acts, by calling AppManager's
                // finishActivity; other top-bar clicks are ignored.
                if (tag.getTag() != null && tag.getTag().equals("LeftImageView")) {
                    AppManager.getInstance().finishActivity();
                }
            }
        });
        // 获取验证码button
        mBtnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到输入框中的内容
                String phoneOrEmail = mEtPhoneOrEmail.getText().toString();

                if (BindPhoneOrEmailActivity.this.flag == 1) {
                    if (TextUtils.isEmpty(phoneOrEmail)) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入邮箱");
                        return;
                    }
                    //正则表达式匹配邮箱

                    Pattern pattern = Pattern.compile("^[a-z0-9A-Z_.-]+@([a-z0-9A-Z_-]+\\.)+[a-zA-Z]{2,}$");
                    if (!pattern.matcher(phoneOrEmail).matches()) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入正确邮箱");
                        return;
                    }
                } else if (BindPhoneOrEmailActivity.this.flag == 0) {
                    if (TextUtils.isEmpty(phoneOrEmail)) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入手机号");
                        return;
                    }
                    //正则表达式匹配手机号
                    Pattern pattern = Pattern
                            .compile("^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$");
                    // The pattern accepts only 11 digits starting with 134–139, 150–152, 157–159,
                    // 182–184, 187, 188 or 147; a number starting 150 plus eight digits passes,
                    // while one starting 130 fails.
                    if (!pattern.matcher(phoneOrEmail).matches()) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入正确手机号");
                        return;
                    }
                } else if (BindPhoneOrEmailActivity.this.flag == 2) {
                    if (TextUtils.isEmpty(phoneOrEmail)) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入QQ号");
                        return;
                    }
                } else if (BindPhoneOrEmailActivity.this.flag == 3) {
                    if (TextUtils.isEmpty(phoneOrEmail)) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入新浪微博账号");
                        return;
                    }
                }
                // Reached only when the branch for the current flag found nothing to reject.
                sendCode(phoneOrEmail);
            }
        });
        // 完成自动跳转至用户中心并且将已绑定手机号带过去
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 获取输入框中的验证码
                String vCode = mEtVerifyCode.getText().toString();
                // The identifier is read from the field at this click, so text edited after the
                // code was requested is sent with that code.
                String phoneNum = mEtPhoneOrEmail.getText().toString();
                if (TextUtils.isEmpty(vCode)) {
                    ToastUtil.show(BindPhoneOrEmailActivity.this, "请输入验证码");
                    return;
                }
                // Checked after the empty-code test, so an empty field reports the missing code
                // first even if no code was requested.
                if (!isGot) {
                    ToastUtil.show(BindPhoneOrEmailActivity.this, "请先获取验证码");
                    return;
                }
                bindingCode(phoneNum, vCode);
            }
        });
    }

    // 切换是否可用
    private void switchRepeatGet(boolean need) {
        mBtnGet.setClickable(need);
    }

    /**
     * Resets the countdown to 120 and blocks the Get button. A new Timer is made only when none
     * exists; if one is already running, only mTimes is reset and that timer keeps ticking. The
     * task fires at once and then every 1000 ms on the timer's daemon thread, so it only posts
     * message 1 to handler, which does the UI work on the main thread.
     */
    private void startTimer() {
        // 重置为120秒
        mTimes = 120;
        // 开始计时禁止点击按钮
        switchRepeatGet(false);
        if (timer == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;// 发送整数1
                    handler.sendMessage(message);
                }
            };
            timer = new Timer(true);
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * Cancels both the task and the timer, then nulls them so the next startTimer builds a fresh
     * Timer, since a cancelled java.util.Timer rejects new schedules. With no timer running it
     * only sets the nulls again.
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
     * Created on the main thread during field setup, so ticks from the timer thread are handled
     * there. Each message 1 formats the label from mTimes before decrementing it: from 120 the
     * first tick shows 120 and leaves 119, later ticks show 119 down to 2, and the 120th tick,
     * about 119 s after start, turns mTimes from 1 to 0, restores the "reget" label, re-enables
     * the button and stops the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                String remainStr = getString(R.string.some_second_after, mTimes);
                LogUtil.d("BindPhoneActivity", "handleMessage()--> mTimes=" + mTimes
                        + "; tempTime=" + tempTime);
                mTimes--;
                tempTime = mTimes;
                if (mTimes > 0) {
                    mBtnGet.setText(remainStr);
                    mBtnGet.setEnabled(false);
                } else if (mTimes <= 0) {
                    mBtnGet.setText(R.string.reget);
                    mBtnGet.setEnabled(true);
                    switchRepeatGet(true);
                    stopTimer();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a non-cancelable dialog, logs the send-code event to both analytics, and posts userId,
     * the entered text and receiveType to the server. In the callback the dialog is dismissed
     * first. A null response, or a failed one without respDesc, gives the connection-error toast,
     * a non-zero respCode with respDesc shows that text, and only respCode "0" starts the
     * countdown.
     */
    private void sendCode(String phoneOrEmail) {
        mDialog = new CustomDialog(this);
        mDialog.setMessage("请稍后...");
        mDialog.setCancelable(false);
        mDialog.show();

        MobclickAgent.onEvent(this, "zcyanzhengma_pv");
        EventStatisticsUtil.onEvent("zcyanzhengma_pv");
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        SendCodeParser.MyRequestBody body = new SendCodeParser.MyRequestBody();
        body.setParameter(userId, phoneOrEmail, receiveType);
        request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null) {
                    isGot = true;
                    SendCodeParser paser = new SendCodeParser(response);

                    if ("0".equals(paser.getResponse().mHeader.respCode)) {
                        startTimer();
                        ToastUtil.show(BindPhoneOrEmailActivity.this, "验证码发送成功！");
                    } else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this,
                                paser.getResponse().mHeader.respDesc);
                    } else {
                        ToastUtil
                                .show(BindPhoneOrEmailActivity.this, R.string.connectionError);
                    }
                } else {
                    ToastUtil.show(BindPhoneOrEmailActivity.this, R.string.connectionError);
                }
            }
        });
    }

    /**
     * Posts the entered identifier and code the same way as sendCode, with the same dialog
     * handling and error toasts.
     */
    private void bindingCode(String phoneOrEmail, String code) {
        mDialog = new CustomDialog(this);
        mDialog.setMessage("请稍后...");
        mDialog.setCancelable(false);
        mDialog.show();

        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        BindingParser.MyRequestBody body = new BindingParser.MyRequestBody();
        // Same type as in sendCode: the flag's receiveType.
        body.setParameter(userId, phoneOrEmail, receiveType, code);

        request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null) {
                    BindingParser paser = new BindingParser(response);

                    if ("0".equals(paser.getResponse().mHeader.respCode)) {

                        // 返回的pleaseCode不为空时保存到本地
                        UserInfo userInfo = UserInfoStoreHelper
                                .getUserInfo(BindPhoneOrEmailActivity.this);
                        // The stored user info is written back only when the reply carries a
                        // non-empty pleaseCode, so an empty one leaves the stored value as it was.
                        if (!StringUtil.isEmpty(paser.getResponse().mBody.pleaseCode)) {
                            userInfo.pleaseCode = paser.getResponse().mBody.pleaseCode;
                            UserInfoStoreHelper.saveUserInfo(userInfo,
                                    BindPhoneOrEmailActivity.this);
                        }

                        ToastUtil.show(BindPhoneOrEmailActivity.this, "绑定成功");
                        // The same intent, carrying phoneOrEmail and flag, is set as the result
                        // for a caller that started this screen for a result, and it also opens
                        // UserCenterActivity before this screen finishes.
                        Intent intent = new Intent(BindPhoneOrEmailActivity.this,
                                UserCenterActivity.class);
                        intent.putExtra("phoneOrEmail", phoneOrEmail);
                        intent.putExtra("flag", flag);
                        setResult(RESULT_OK, intent);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                        ToastUtil.show(BindPhoneOrEmailActivity.this,
                                paser.getResponse().mHeader.respDesc);
                    } else {
                        ToastUtil
                                .show(BindPhoneOrEmailActivity.this, R.string.connectionError);
                    }
                } else {
                    ToastUtil.show(BindPhoneOrEmailActivity.this, R.string.connectionError);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the timer ends new ticks, and clearing the handler drops ticks already queued,
        // so no message updates the views after the activity is destroyed.
        stopTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
