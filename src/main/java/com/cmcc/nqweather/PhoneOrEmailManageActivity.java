/*
 * Shows whether an email address, phone number, QQ number or Sina Weibo account is bound for the
 * UserInfo passed in. The account type comes from the "flag" extra: 1 email, 0 phone, 2 QQ, 3
 * Weibo. onCreate chooses the title, status text, tip and button label, and stores the next action
 * as a string tag on the button. onClick reads that tag to open the change screen or the bind
 * screen. It passes the same flag number and the user id.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.view.TopBarView;

public class PhoneOrEmailManageActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvEmailOrPhone, mTvTip;
	private Button mBtnDo;
	private UserInfo userInfo;
	private boolean isBind = false;
	private TopBarView mTopBarView;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_or_email_manage);

		// When the extra is absent, the default -1 matches none of the branches below.
		flag = getIntent().getIntExtra("flag", -1);
		// Every branch below reads fields of userInfo directly, so this extra is expected to be
		// present.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

		mTopBarView = (TopBarView) findViewById(R.id.top_bar_view);
		mTvEmailOrPhone = (TextView) findViewById(R.id.tvPhoneOrEmail_manage);
		mTvTip = (TextView) findViewById(R.id.tvTip_phone_or_email_manage);
		mBtnDo = (Button) findViewById(R.id.btnBind_phone_or_email_manage);

		// Each tag is the flag in binary followed by 0 when bound or 1 when not bound; a bound QQ
		// number (flag 2, binary "10") gets "100", and an unbound phone (flag 0) gets "01".
		if (1 == flag) {// 邮箱
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("邮箱管理");
			// An account counts as bound only when its field is non-empty and its marker equals
			// "1".
			if (!TextUtils.isEmpty(userInfo.userName) && "1".equals(userInfo.isEmail)) {// 已绑定邮箱
				mTvEmailOrPhone.setText("邮箱账号  " + userInfo.userName);
				mTvTip.setText(getString(R.string.change_email_tip));
				mBtnDo.setText(getString(R.string.change_email));
				mBtnDo.setTag("10");
			}
			else {// 未绑定邮箱
				mTvTip.setText(getString(R.string.email_bind_tip));
				mTvEmailOrPhone.setText(getString(R.string.email_no_bind));
				mBtnDo.setText(getString(R.string.email_bind));
				mBtnDo.setTag("11");
			}
		}
		else if (0 == flag) {// 手机
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("手机号管理");
			if (!TextUtils.isEmpty(userInfo.phone) && "1".equals(userInfo.isPhone)) {// 已绑定手机
				mTvEmailOrPhone.setText("手机号  " + userInfo.phone);
				mTvTip.setText(getString(R.string.change_phone_tip));
				mBtnDo.setText(getString(R.string.change_phone));
				mBtnDo.setTag("00");
			}
			else {// 未绑定手机
				mTvTip.setText(getString(R.string.phone_bind_tip));
				mTvEmailOrPhone.setText(getString(R.string.phone_no_bind));
				mBtnDo.setText(getString(R.string.phone_bind));
				mBtnDo.setTag("01");
			}
		}
		else if (2 == flag) {
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("QQ号管理");
			if (!TextUtils.isEmpty(userInfo.qqNum) && "1".equals(userInfo.isQQ)) {// 已绑定QQ号
				mTvEmailOrPhone.setText("QQ号  " + userInfo.qqNum);
				mTvTip.setText("更换QQ号之后就能用新QQ号码找回密码");
				mBtnDo.setText("更换QQ号");
				mBtnDo.setTag("100");
			}
			else {// 未绑定QQ号
				mTvTip.setText("绑定QQ号之后就能用绑定QQ号码找回密码");
				mTvEmailOrPhone.setText("还未绑定QQ号");
				mBtnDo.setText("绑定QQ号");
				mBtnDo.setTag("101");
			}
		}

		else if (3 == flag) {
			((TopBarView) findViewById(R.id.top_bar_view)).setTitle("新浪微博账号管理");
			if (!TextUtils.isEmpty(userInfo.weiboAccount) && "1".equals(userInfo.isWeibo)) {// 已绑定微博帐号
				mTvEmailOrPhone.setText("新浪微博帐号  " + userInfo.weiboAccount);
				mTvTip.setText("更换新浪微博帐号之后就能用新的新浪微博帐号找回密码");
				mBtnDo.setText("更换新浪微博帐号");
				mBtnDo.setTag("110");
			}
			else {// 未绑定微博帐号
				mTvTip.setText("绑定新浪微博帐号之后就能用绑定的新浪微博帐号找回密码");
				mTvEmailOrPhone.setText("还未绑定新浪微博帐号");
				mBtnDo.setText("绑定新浪微博帐号");
				mBtnDo.setTag("111");
			}
		}

		mBtnDo.setOnClickListener(this);

		((TopBarView) findViewById(R.id.top_bar_view)).setListener(new TopBarView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null && v.getTag().equals("LeftImageView"))
					AppManager.getInstance().finishActivity();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The tag was set in onCreate and alone decides the target screen.
		String tag = v.getTag().toString();
		// For phone and email, a bound account opens ChangePhoneOrEmailActivity with the whole
		// userInfo, and an unbound one opens BindPhoneOrEmailActivity.
		if ("00".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, ChangePhoneOrEmailActivity.class);
			intent.putExtra("userinfo", userInfo);
			intent.putExtra("flag", 0);
		}
		else if ("01".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, BindPhoneOrEmailActivity.class);
			intent.putExtra("flag", 0);
		}
		else if ("10".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, ChangePhoneOrEmailActivity.class);
			intent.putExtra("userinfo", userInfo);
			intent.putExtra("flag", 1);
		}
		else if ("11".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, BindPhoneOrEmailActivity.class);
			intent.putExtra("flag", 1);
		}
		else if ("100".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, BindPhoneOrEmailActivity.class);
			intent.putExtra("flag", 2);
		}
		else if ("101".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, BindPhoneOrEmailActivity.class);
			intent.putExtra("flag", 2);
		}
		else if ("110".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, BindPhoneOrEmailActivity.class);
			intent.putExtra("flag", 3);
		}
		else if ("111".equals(tag)) {
			intent = new Intent(PhoneOrEmailManageActivity.this, BindPhoneOrEmailActivity.class);
			intent.putExtra("flag", 3);
		}
		// Every target screen receives the user id, whichever branch built the intent.
		intent.putExtra("userid", userInfo.userId);
		startActivity(intent);
	}

}
