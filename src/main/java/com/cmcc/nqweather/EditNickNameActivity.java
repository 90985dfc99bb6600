/*
 * Lets the user change their nickname and saves it to the server. The current profile arrives as a
 * serialized UserInfo in the "user" extra, and the save button validates the entered text. A valid
 * name is sent together with the unchanged profile fields, and the encrypted JSON reply is
 * decoded. On success the activity returns the new name under "nickName" with RESULT_OK and
 * finishes; otherwise it shows a toast and stays open.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.EditUserInfoParser;
import com.cmcc.nqweather.util.ClearEditTextUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class EditNickNameActivity extends BaseActivity{
	private EditText nick_name;
	private Button save_btn;
	private UserInfo user;
	private CustomDialog mDialog;
	private View vBackBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_nick_name_activity);
		initParam();
		initView();
	}
	
	private void initParam() {
		user = (UserInfo) getIntent().getExtras().getSerializable("user");
		// A missing user gets an empty UserInfo, so the field reads below do not dereference null.
		if (user == null) {
			user = new UserInfo();
		}
	}
	
	private void initView() {
		nick_name = (EditText) findViewById(R.id.nick_name);
		ClearEditTextUtil edit = new ClearEditTextUtil(findViewById(R.id.clean_nick_name), nick_name);
		edit.showClearViewOnEditTextHasContentOtherwiseHidden();
		save_btn = (Button) findViewById(R.id.save_btn);
		vBackBtn = findViewById(R.id.ivBack_btn);
		vBackBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Empty names and names containing "@" are not shown for editing; the field shows a hint
		// instead.
		if (TextUtils.isEmpty(user.nickName) || user.nickName.contains("@")) {
			nick_name.setHint("请输入昵称");
		}else {
			nick_name.setText(user.nickName);
			nick_name.setSelection(nick_name.getText().length());// 将光标移至文字末尾
		}
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName_smstext = nick_name.getText().toString();
				// Checks run in order, so an empty name gets the empty message and a single
				// character gets the minimum-length message before the character rule is applied.
				if (TextUtils.isEmpty(nickName_smstext)) {
					Toast.makeText(EditNickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else if (nickName_smstext.length() < 2) {
					Toast.makeText(EditNickNameActivity.this, "昵称不能少于2个字", Toast.LENGTH_SHORT).show();
				}else {			
					// 定义特殊字符的规则  
					String all = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,15}$";  
					// 编译正则表达式
					Pattern p = Pattern.compile(all);  
					// The pattern accepts 2 to 15 characters, each a CJK ideograph from either
					// listed range or a word character (ASCII letter, digit or underscore); for
					// example "张三_01" matches, while "ab!" fails on "!".
					if (p.matcher(nickName_smstext).matches()) {  
						updateUserInfo(user);
					}else{
						Toast.makeText(EditNickNameActivity.this, "昵称不能包含特殊字符，请重新输入", Toast.LENGTH_SHORT).show();
					} 
				}
			}
		});
		// Records a page-view analytics event for this screen.
		MobclickAgent.onEvent(this, "nichenxgpage_pv");
	}
	
	/**
	 * The user parameter provides every field except the nickname, which is read from the EditText
	 * when the request is built.
	 */
	private void updateUserInfo(UserInfo user) {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍后...");
		// The wait dialog cannot be dismissed by the user, so only the callback closes it, and it
		// does so before any reply handling.
		mDialog.setCancelable(false);
		mDialog.show();
		HttpRequest myHttpRequest = new HttpRequest();
		AQueryUtil ajaxquery = new AQueryUtil(this);
		EditUserInfoParser.MyRequestBody body = new EditUserInfoParser.MyRequestBody();
        body.setParameter(user.userId, nick_name.getText().toString(), user.gender, user.birthday, user.location, user.signature);
        myHttpRequest.excuteJson(AppConstants.SERVER_URL, body, ajaxquery, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
                // The server wraps its reply as a 3DES-encrypted string under "json"; without that
                // field the reply is treated as a connection error.
                if (json != null && json.has("json")) {
                    try {
                        json = new JSONObject(TripleDESUtil.decode(json.getString("json")));
                        EditUserInfoParser res=new EditUserInfoParser(json);
                        // A respCode of "0" means success; any other code shows the server's
                        // respDesc, or the generic connection-error text when respDesc is empty.
                        if ("0".equals(res.getResponse().mHeader.respCode)) {
                        	Toast.makeText(EditNickNameActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
                        	Intent intent = new Intent();    
            				// The local user object is not modified; the caller receives the new
            				// name only through this result intent.
            				intent.putExtra("nickName", nick_name.getText().toString());  
            				setResult(RESULT_OK, intent);
                        	finish();
    					}else {
    						if (!TextUtils.isEmpty(res.getResponse().mHeader.respDesc)) {
        						Toast.makeText(EditNickNameActivity.this,res.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
        					}else {
        						Toast.makeText(EditNickNameActivity.this,R.string.connectionError,Toast.LENGTH_SHORT).show();
        					}
    					}
                    } catch (Exception e) {
                        // Decrypt or parse failures are shown to the user as the same connection
                        // error.
                        e.printStackTrace();
                        Toast.makeText(EditNickNameActivity.this,R.string.connectionError, Toast.LENGTH_SHORT).show();
                    }
                } else {
                	Toast.makeText(EditNickNameActivity.this,R.string.connectionError, Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
}
