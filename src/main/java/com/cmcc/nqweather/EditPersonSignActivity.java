/*
 * Lets the user edit their personal signature, shows a live count of remaining characters, and
 * saves it to the server. The profile arrives as a serialized UserInfo in the "user" extra. The
 * save button sends the signature together with the unchanged profile fields. The encrypted JSON
 * reply is then decoded, and on success the new text is returned under "sign" with RESULT_OK and
 * the activity finishes.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.EditUserInfoParser;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.TripleDESUtil;

import org.json.JSONObject;

public class EditPersonSignActivity extends BaseActivity{
	
	private EditText sign_edit;
	private Button save_btn;
	private UserInfo user;
	/**
	 * The limit used only for the remaining-character counter; save sends the text as it is.
	 */
	private final int MAX_LENGTH = 140;
	/**
	 * Recomputed on every edit and shown in textnum; for example, 20 characters leaves 120.
	 */
	private int remain = MAX_LENGTH;
	private CustomDialog mDialog;
	private TextView textnum;
	private View vBackBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eidt_person_sign_activity);
		initParam();
		initView();
	}
	
	private void initParam() {
		user = (UserInfo) getIntent().getExtras().getSerializable("user");
		// A missing user gets an empty UserInfo, so the reads in initView and updateSign do not
		// dereference null.
		if (user == null) {
			user = new UserInfo();
		}
	}
	
	private void initView() {
		save_btn = (Button) findViewById(R.id.save_btn);
		vBackBtn = findViewById(R.id.ivBack_btn);
		textnum = (TextView) findViewById(R.id.textnum);
		sign_edit = (EditText) findViewById(R.id.sign_edit);
		vBackBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		save_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSign(user);
			}
		});
		
		sign_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the count here; afterTextChanged then displays it, so the counter
				// reflects the text after each change.
				remain = MAX_LENGTH - sign_edit.getText().length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before onTextChanged, so it shows the count from the previous edit.
				textnum.setText(remain + "");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				textnum.setText(remain + "");
			}
		});
		// The watcher is attached first, so loading the existing signature also updates the
		// counter.
		sign_edit.setText(user.signature);
		sign_edit.setSelection(sign_edit.getText().length());// 将光标移至文字末尾
	}
	
	/**
	 * Every profile field is taken from the user parameter except the signature, which is read
	 * from the EditText at send time.
	 */
	private void updateSign(UserInfo user) {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		// The user cannot dismiss the wait dialog; the callback closes it before handling the
		// reply.
		mDialog.setCancelable(false);
		mDialog.show();
		HttpRequest myHttpRequest = new HttpRequest();
		AQueryUtil ajaxquery = new AQueryUtil(this);
		EditUserInfoParser.MyRequestBody body = new EditUserInfoParser.MyRequestBody();
        body.setParameter(user.userId, user.nickName, user.gender, user.birthday, user.location, sign_edit.getText().toString());
        myHttpRequest.excuteJson(AppConstants.SERVER_URL, body, ajaxquery, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
                // The reply carries a 3DES-encrypted string under "json"; without that field the
                // reply is treated as a connection error.
                if (json != null && json.has("json")) {
                    try {
                        json = new JSONObject(TripleDESUtil.decode(json.getString("json")));
                        EditUserInfoParser res=new EditUserInfoParser(json);
                        // A respCode of "0" means success; any other code shows the server's
                        // respDesc, or the generic connection-error text when respDesc is empty.
                        if ("0".equals(res.getResponse().mHeader.respCode)) {
                        	Toast.makeText(EditPersonSignActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
                        	Intent intent = new Intent();    
            				intent.putExtra("sign", sign_edit.getText().toString());  
            				setResult(RESULT_OK, intent);
                        	finish();
    					}else {
    						if (!TextUtils.isEmpty(res.getResponse().mHeader.respDesc)) {
        						Toast.makeText(EditPersonSignActivity.this,res.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
        					}else {
        						Toast.makeText(EditPersonSignActivity.this,R.string.connectionError,Toast.LENGTH_SHORT).show();
        					}
    					}
                    } catch (Exception e) {
                        // Decrypt or parse failures are shown to the user as the same connection
                        // error.
                        e.printStackTrace();
                        Toast.makeText(EditPersonSignActivity.this,R.string.connectionError, Toast.LENGTH_SHORT).show();
                    }
                } else {
                	Toast.makeText(EditPersonSignActivity.this,R.string.connectionError, Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
}
