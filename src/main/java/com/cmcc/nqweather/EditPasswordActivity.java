/*
 * Lets a user change their password. onCreate builds the form and reads the user id from the
 * launching Intent's "userid" extra. onClick either toggles plaintext display of all three
 * password fields or validates the input. Only when every check passes does updatePassword send
 * the old and new passwords to AppConstants.SERVER_URL. A non-cancelable dialog covers the
 * request; the JSON callback closes it and then either finishes the activity on respCode "0" or
 * shows the server's message or a generic connection error. The showPsw flag and the two
 * pre-bounded drawables are the only state kept between clicks.
 */
package com.cmcc.nqweather;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.EditPasswordParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;

import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener,
		TopBarView.OnClickListener {
	private Button save_btn;
	private TextView show_pwd;
	private EditText mEtRepeatPwd;
	private EditText mEtOldPwd;
	private EditText mEtNewPwd;
	private String userid;
	private boolean showPsw = false;// 是否显示密码
	private Drawable radioNormalDrawable;
	private Drawable radioSelectDrawable;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_password_activity);
		initView();
		// Read after initView; it is only used when save is clicked. getStringExtra gives null if
		// the extra is absent.
		userid = getIntent().getStringExtra("userid");
	}

	/**
	 * 初始化基础数据
	 */
	private void initView() {
		save_btn = (Button) findViewById(R.id.save_btn);
		show_pwd = (TextView) findViewById(R.id.show_pwd);
		mEtRepeatPwd = (EditText) findViewById(R.id.repeat_pwd);
		mEtOldPwd = (EditText) findViewById(R.id.old_pwd);
		mEtNewPwd = (EditText) findViewById(R.id.new_pwd);
		radioNormalDrawable = getResources().getDrawable(
				R.drawable.ico_radio_normal);
		// Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, uses the drawable's own bounds when drawing.
		radioNormalDrawable.setBounds(0, 0,
				radioNormalDrawable.getMinimumWidth(),
				radioNormalDrawable.getMinimumHeight());
		radioSelectDrawable = getResources().getDrawable(
				R.drawable.ico_radio_pressed);
		radioSelectDrawable.setBounds(0, 0,
				radioSelectDrawable.getMinimumWidth(),
				radioSelectDrawable.getMinimumHeight());
		show_pwd.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		findViewById(R.id.top_bar_view).setOnClickListener(this);
		((TopBarView) (findViewById(R.id.top_bar_view))).setListener(new TopBarView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag()!=null&&v.getTag().equals("LeftImageView")){
					AppManager.getInstance().finishActivity();
				}
			}
		});
	}

	/**
	 * 修改密码
	 * @param userid
	 * @param userpass
	 * @param newuserpass
	 */
	private void updatePassword(String userid,String userpass,String newuserpass){
		// Final so the callback can dismiss it. Non-cancelable so the user cannot dismiss it while
		// the request is still running.
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		mDialog.setCancelable(false);
		mDialog.show();
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		EditPasswordParser.MyRequestBody requestBody = new EditPasswordParser.MyRequestBody();
		requestBody.setParameter(userid, userpass, newuserpass);
		request.excuteJson(AppConstants.SERVER_URL, requestBody, aQuery,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if(mDialog!=null&& mDialog.isShowing()){
					mDialog.dismiss();
				}
				if (json == null) {// 连接错误
					Toast.makeText(EditPasswordActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
				} else {
					EditPasswordParser paser = new EditPasswordParser(json);
					// "0" means success. Putting the literal first keeps a null respCode on the
					// failure branch instead of throwing.
					if ("0".equals(paser.getResponse().mHeader.respCode)){
						Toast.makeText(EditPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						EditPasswordActivity.this.finish();
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(EditPasswordActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(EditPasswordActivity.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	public void onClick(View v) {
		if(v.getTag()!=null&&v.getTag().equals("LeftImageView")){
			AppManager.getInstance().finishActivity();
		}else{
			switch (v.getId()) {
				case R.id.show_pwd: {// 是否密文
					// The repeat field's selection is captured before the input types change and
					// is restored afterwards, so its cursor keeps its place through the toggle.
					int start = mEtRepeatPwd.getSelectionStart();
					int stop = mEtRepeatPwd.getSelectionEnd();
					if (showPsw) {// 当前显示密码，切换为隐藏
						showPsw = false;
						show_pwd.setCompoundDrawables(radioNormalDrawable, null, null, null);
						mEtNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mEtOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mEtRepeatPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {// 否则显示密码
						showPsw = true;
						show_pwd.setCompoundDrawables(radioSelectDrawable, null, null, null);
						mEtNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						mEtOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						mEtRepeatPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					mEtRepeatPwd.setSelection(start, stop);
				}
				break;
				case R.id.save_btn:{// 保存
					// Checks run in a fixed order and stop at the first failure, moving focus to
					// the offending field: old empty, old under 6, new empty, new under 8, then
					// length up to 16, character mix and match. All checks use trimmed text.
					if (TextUtils.isEmpty(mEtOldPwd.getText().toString().trim())) {
						ToastUtil.show(EditPasswordActivity.this, "请输入旧密码");
						mEtOldPwd.requestFocus();
					} else if (mEtOldPwd.getText().toString().trim().length() < 6) {
						ToastUtil.show(EditPasswordActivity.this, "旧密码不足6位");
						mEtOldPwd.requestFocus();
					} else if (TextUtils.isEmpty(mEtNewPwd.getText().toString().trim())) {
						ToastUtil.show(EditPasswordActivity.this, "请输入新密码");
						mEtNewPwd.requestFocus();
					}else if (mEtNewPwd.getText().toString().trim().length() < 8) {
						ToastUtil.show(EditPasswordActivity.this, "新密码不足8位");
						mEtNewPwd.requestFocus();
					}else {
						String pwd1 = mEtNewPwd.getText().toString().trim();
						String pwd2 = mEtRepeatPwd.getText().toString().trim();
						if(pwd1.length()<8||pwd1.length()>16){
							ToastUtil.show(EditPasswordActivity.this, "密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成");
						}else {
							// Each lookahead rejects a string made only of uppercase letters, only
							// lowercase, only digits, or only non-word characters and underscores;
							// \S+ forbids whitespace. Example: "abcdefgh" fails and "abcd1234"
							// passes. Both the new and repeat entries must pass before they are
							// compared.
							String regExpr = "^(?![A-Z]+$)(?![a-z]+$)(?![0-9]+$)(?![\\W_]+$)\\S+$";
							if(StringUtil.regExpVerify(pwd1, regExpr)&&StringUtil.regExpVerify(pwd2, regExpr)){
								if (!mEtNewPwd.getText().toString().trim().equals(mEtRepeatPwd.getText().toString().trim())){
									ToastUtil.show(EditPasswordActivity.this, "两次输入密码不一致，请重新输入");
								} else {
									// Trimmed values are sent, matching what was validated.
									updatePassword(userid, mEtOldPwd.getText().toString().trim(), mEtNewPwd.getText().toString().trim());
								}
							}else {
								ToastUtil.show(EditPasswordActivity.this, "密码必须由 8-16位字母、数字、特殊符号以及非中文字组成");
							}
						}
					}
				}
				break;
				default:
					break;
			}
		}
	}
}
