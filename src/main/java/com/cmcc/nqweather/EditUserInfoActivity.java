/*
 * Shows and edits the locally stored user profile. onCreate loads a UserInfo through
 * UserInfoStoreHelper and fills the fields. Gender, birthday and area are picked through a custom
 * dialog, a DatePicker dialog and AreaChooseActivity, and each writes into the same userInfo
 * object. The finish button copies every visible field back into userInfo and checks the nickname.
 * updateUserInfo then posts the profile, decodes the response's "json" string with
 * TripleDESUtil.decode and parses it. Only on respCode "0" is userInfo saved locally and the
 * activity closed. Birthday text is shown as "yyyy.MM.dd", which chooseDateDialog reads back by
 * fixed character positions.
 */
package com.cmcc.nqweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.EditUserInfoParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 编辑用户信息页面
 */
public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener,TopBarView.OnClickListener {
	/**
	 * Request code for the area picker, matched in onActivityResult.
	 */
	public static final int AREA_CHOOSE = 0;
	private EditText mEtNickName,mEtSign;
	private TextView mTvSex,mTvTextNum;
	private TextView mTvBirthday;
	private TextView mTvArea;
	private DatePicker mDatePicker;
	private AlertDialog mAlertDialog;
	private UserInfo userInfo;
	private CustomDialog mDialog;
	private UserInfo tempUserInfo ;
	private AlertDialog dialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		userInfo =UserInfoStoreHelper.getUserInfo(this);
		// Refers to the same object as userInfo, not a copy.
		tempUserInfo=userInfo;
		initView();
		showUserInfo();
	}

	private void initView() {
		mEtNickName = (EditText) findViewById(R.id.etNickName_edit_user_info);
		mTvSex = (TextView) findViewById(R.id.tvSex_edit_user_info);
		mTvBirthday = (TextView) findViewById(R.id.tvBirthday_edit_user_info);
		mTvArea = (TextView) findViewById(R.id.tvArea_edit_user_info);
		mEtSign = (EditText) findViewById(R.id.sign_edit);
		mTvTextNum = (TextView) findViewById(R.id.textnum);
		findViewById(R.id.btnFinish_edit_user_info).setOnClickListener(this);
		mTvBirthday.setOnClickListener(this);
		mTvArea.setOnClickListener(this);
		mTvSex.setOnClickListener(this);
		((TopBarView) (findViewById(R.id.top_bar_view))).setListener(this);
		mEtSign.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int num=mEtSign.getText().length();
				// Shows how many characters remain out of 140. For example, 20 typed characters
				// show 120. It does not itself limit input.
				mTvTextNum.setText(140-num+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		final int maxNickLength=15;
		if (StringUtil.isNotEmpty(userInfo.nickName)) {
			mEtNickName.setText(userInfo.nickName);
			// Puts the cursor at the end of the nickname, capped at 15. A 20-character nickname
			// gets selection 15.
			mEtNickName.setSelection(userInfo.nickName.length()<=maxNickLength?userInfo.nickName.length():maxNickLength);
		}
		if (!TextUtils.isEmpty(userInfo.gender)) {
			mTvSex.setText(userInfo.gender);
		}
		
		if (!TextUtils.isEmpty(userInfo.birthday)) {
			// Takes characters 0–4, 5–7 and 8–10 and joins them with dots. The stored birthday
			// therefore needs at least 10 characters with one-character separators; for example
			// "1990-05-12" shows as "1990.05.12".
			mTvBirthday.setText(new StringBuilder()
			.append(userInfo.birthday.substring(0, 4))
			.append(".")
			.append(userInfo.birthday.substring(5, 7))
			.append(".")
			.append(userInfo.birthday.substring(8, 10)));
		
		}else {
			mTvBirthday.setText("");
		}
		if (!TextUtils.isEmpty(userInfo.location)) {
			mTvArea.setText(userInfo.location);
		}
		if(!TextUtils.isEmpty(userInfo.signature)){
			mEtSign.setText(userInfo.signature);
		}else{
			mEtSign.setText("");
		}
	}

	@SuppressWarnings("deprecation")
	private void chooseDateDialog() {
		// The dialog and its DatePicker are built once and reused. Later calls only move the
		// picker to the current date.
		if (mAlertDialog == null) {
			mDatePicker = new DatePicker(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(mDatePicker);
			builder.setMessage("请选择时间");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDatePicker.clearFocus();
							Calendar choseDate = Calendar.getInstance();
							// Calendar.set and DatePicker.getMonth both use zero-based months, so
							// no adjustment is needed here.
							choseDate.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
							String tempDate = DateUtil.formatTime(choseDate.getTime(), "yyyy.MM.dd");
							// Changed only in memory; it is persisted only after a successful
							// update.
							userInfo.birthday =tempDate;
							mTvBirthday.setText(userInfo.birthday);
						}
					});
			builder.setNegativeButton("取消", null);
			mAlertDialog = builder.create();
		}

		Calendar mCalendar = Calendar.getInstance();
		// With no birthday shown, the picker starts at today.
		if (TextUtils.isEmpty(mTvBirthday.getText())) {
			mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			String date=mTvBirthday.getText().toString();
			
			int year=Integer.valueOf(date.substring(0,4));
			// Subtracts 1 to convert the displayed month to the picker's zero-based month.
			// "1990.05.12" becomes updateDate(1990, 4, 12).
			int month=Integer.valueOf(date.substring(5,7))-1;
			int day=Integer.valueOf(date.substring(8,10));
			
			mDatePicker.updateDate(year, month, day);
		}
		mAlertDialog.show();
	}

	/**
	 * 更新用户信息
	 * @param bean
	 */
	public void updateUserInfo(final UserInfo bean) {
			// Kept in a field so the callback can dismiss it.
			mDialog = new CustomDialog(this);
			mDialog.setMessage("正在更新数据...");
			mDialog.setCancelable(false);
			mDialog.show();
			HttpRequest request = new HttpRequest();
			AQueryUtil aQuery = new AQueryUtil(this);
			EditUserInfoParser.MyRequestBody requestBody = new EditUserInfoParser.MyRequestBody();
			// Sends the fields in this order. The callback later saves the userInfo field, which
			// onClick passes in as bean.
			requestBody.setParameter(bean.userId,bean.nickName,bean.gender,bean.birthday,bean.location,bean.signature);

			request.excuteJson(AppConstants.SERVER_URL, requestBody, aQuery, new AjaxCallback<JSONObject>() {
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					// A response without a "json" key is reported the same way as a failed
					// connection.
					if (json == null || !json.has("json")) {// 连接错误
						ToastUtil.show(EditUserInfoActivity.this, R.string.connectionError, Toast.LENGTH_SHORT);
					} else {// 解密响应内容
						try {
							// Any decode or parse exception lands in the catch below and shows the
							// connection error.
							JSONObject jsonObj = new JSONObject(TripleDESUtil.decode(json.getString("json")));
							EditUserInfoParser paser = new EditUserInfoParser(jsonObj);
							if("0".equals(paser.getResponse().mHeader.respCode)){
								// Records the same success event with two analytics utilities.
								MobclickAgent.onEvent(mContext, "userinfo_edit_done");
								EventStatisticsUtil.onEvent("userinfo_edit_done");
								// The local copy is updated only after the server reports success.
								UserInfoStoreHelper.saveUserInfo(userInfo,EditUserInfoActivity.this);
								ToastUtil.show(EditUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT);
								EditUserInfoActivity.this.finish();
							} else {
								if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
									ToastUtil.show(EditUserInfoActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT);
								}else {
									ToastUtil.show(EditUserInfoActivity.this, R.string.connectionError, Toast.LENGTH_SHORT);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(EditUserInfoActivity.this, R.string.connectionError, Toast.LENGTH_SHORT);
						}
					}
				}
			});
		
	}

	@Override
	public void onClick(View v) {
		if(v.getTag()!=null&&v.getTag().equals("LeftImageView")){
			AppManager.getInstance().finishActivity();
		}else{
			switch (v.getId()) {
				case R.id.tvSex_edit_user_info:
					// 定义一个自定义布局的alertdialog(注特别注意加在这行获取到dialog的建立)
					initGenderView(mTvSex.getText().toString());
					dialog.show();
					// 最后，dialog绘出，对dialog的位置和大小进行控制需要在dialog.show()下方设置
					WindowManager.LayoutParams params1 = dialog.getWindow().getAttributes();
					params1.width = WindowManager.LayoutParams.FILL_PARENT;
					params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialog.getWindow().setAttributes(params1);
					break;
				case R.id.tvBirthday_edit_user_info:
					chooseDateDialog();
					break;
				case R.id.tvArea_edit_user_info:
					Intent intent = new Intent(this, AreaChooseActivity.class);
					intent.putExtra("userInfo", userInfo);
					// Passes the current profile along. The chosen area comes back in
					// onActivityResult under AREA_CHOOSE.
					startActivityForResult(intent, AREA_CHOOSE);
					break;
				case R.id.btnFinish_edit_user_info:
					// Fields are copied into userInfo before validation, so the in-memory profile
					// holds these edits even when a check fails.
					userInfo.nickName = mEtNickName.getText().toString();
					userInfo.signature = mEtSign.getText().toString();
					userInfo.birthday = mTvBirthday.getText().toString();
					userInfo.location = mTvArea.getText().toString();
					userInfo.gender = mTvSex.getText().toString();
					if (userInfo.nickName.length() < 2) {
						ToastUtil.show(EditUserInfoActivity.this, "昵称不能少于2个字");
					} else {
						// Allows 2 to 15 characters, each from the CJK ranges U+4E00–U+9FA5 or
						// U+F900–U+FA2D or from \w (letters, digits, underscore). "小明" passes and
						// "ab!" fails.
						String all = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,15}$";
						Pattern p =Pattern.compile(all);
						java.util.regex.Matcher m = p.matcher(userInfo.nickName);
						if(!m.matches()){
							ToastUtil.show(EditUserInfoActivity.this, "昵称不能包含特殊字符，请重新输入");
						}else if(TextUtils.isEmpty(userInfo.nickName)){
							ToastUtil.show(EditUserInfoActivity.this, "昵称不能为空");
						}else{
							updateUserInfo(userInfo);
						}
					}
					break;
			}
		}
	}

	private void initGenderView(String thisGender) {
		View view = LayoutInflater.from(this).inflate(R.layout.gender_select_view, null);
		RelativeLayout nan_container = (RelativeLayout)view.findViewById(R.id.nan_container);
		RelativeLayout nv_container = (RelativeLayout)view.findViewById(R.id.nv_container);
		TextView nan_pic = (TextView)view.findViewById(R.id.nan_pic);
		TextView nv_pic = (TextView)view.findViewById(R.id.nv_pic);
		TextView cancle = (TextView)view.findViewById(R.id.cancle);
		// Anything other than the two gender values, including an empty label, hides both check
		// marks.
		if(thisGender.equals("男")){
			nan_pic.setVisibility(View.VISIBLE);
			nv_pic.setVisibility(View.GONE);
		}else if(thisGender.equals("女")){
			nv_pic.setVisibility(View.VISIBLE);
			nan_pic.setVisibility(View.GONE);
		}else{
			nan_pic.setVisibility(View.GONE);
			nv_pic.setVisibility(View.GONE);
		}
		nan_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Updates both the label and userInfo.gender before closing the dialog.
				mTvSex.setText("男");
				if(mTvSex.getText().toString().equals("男")){
					userInfo.gender="男";
				}
				dialog.dismiss();
			}
		});
		nv_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mTvSex.setText("女");
				if(mTvSex.getText().toString().equals("女")){
					userInfo.gender="女";
				}
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The listeners read the dialog field when clicked, so they close this newly created
		// dialog.
		dialog = builder.create();
		dialog.setView(view,0,0,0,0);// 自定义布局不留内边距
	}

	
	  @SuppressWarnings("unchecked")  
	  @Override   
	 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	 		// Only RESULT_OK is handled. The chosen area is only shown; it is stored with the
	 		// other edits when the finish button's update succeeds.
	 		if (resultCode == RESULT_OK) {
	 			switch (requestCode) {
	 				case AREA_CHOOSE:
						mTvArea.setText(data.getStringExtra("area"));

						userInfo.location = mTvArea.getText().toString();
	 					break;
	 				default:
	 					break;
	 			}
	 		super.onActivityResult(requestCode, resultCode, data);  
	 		}
	  }
}
