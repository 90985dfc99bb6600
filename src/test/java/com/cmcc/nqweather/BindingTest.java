/*
 * Robolectric tests of binding and changing account contacts against the shared StubServer. setUp
 * logs in through UserCenterActivityTest.loggedIn, opens the user centre and waits until its
 * stored user info has loaded. manage() clicks a row, checks the label of the manage screen's
 * button, presses it and builds the screen it opens. click() presses a button and returns the next
 * toast's text. Each test reads the code the server recorded through RegistActivityTest.sentCode
 * and then checks the account the server holds for user 100001.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.nqweather.util.UserInfoStoreHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StubServer;

/**
 * The binding rows of the user centre: PhoneOrEmailManageActivity, then BindPhoneOrEmailActivity
 * (bind an e-mail or a QQ number) or ChangePhoneOrEmailActivity (change the phone or the e-mail).
 */
@RunWith(AppTestRunner.class)
public class BindingTest {

	private UserCenterActivity centre;

	@Before
	public void setUp() throws Exception {
		UserCenterActivityTest.loggedIn();
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The wait for the nickname means the profile has come from the server before any row is
		// clicked.
		Screens.waitFor(() -> "晴天".equals(UserInfoStoreHelper.getUserInfo(centre).nickName));
	}

	/** The manage screen of a row, then the screen its button opens. */
	private <T extends Activity> T manage(int row, String label, Class<T> screen) {
		centre.findViewById(row).performClick();
		Intent next = shadowOf(centre).getNextStartedActivity();
		PhoneOrEmailManageActivity manage = Robolectric.buildActivity(PhoneOrEmailManageActivity.class, next).setup().get();
		Button button = (Button) manage.findViewById(R.id.btnBind_phone_or_email_manage);
		// The label confirms which action the manage screen offers for this row before its button
		// is pressed.
		assertEquals(label, button.getText().toString());
		button.performClick();
		Intent open = shadowOf(manage).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String click(Activity a, int id) throws Exception {
		// Resetting first means an earlier toast cannot end the wait, so the returned text belongs
		// to this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindsAnEmailWithTheCodeSentToIt() throws Exception {
		BindPhoneOrEmailActivity bind = manage(R.id.llEmailArea_user_center, "绑定邮箱", BindPhoneOrEmailActivity.class);
		text(bind, R.id.etNum_phone_or_email_bind, "sun@weather.cn");
		assertEquals("验证码发送成功！", click(bind, R.id.btnGetVerifyCode_phone_or_email_bind));
		// The code is taken from what the server recorded for this address, not from any message.
		text(bind, R.id.etInputVerifyCode_phone_or_email_bind, RegistActivityTest.sentCode("sun@weather.cn"));
		assertEquals("绑定成功", click(bind, R.id.btnFinish_phone_or_email_bind));

		Intent back = shadowOf(bind).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), back.getComponent().getClassName());
		// The screen returns to the user centre with the new address in the "phoneOrEmail" extra.
		assertEquals("sun@weather.cn", back.getStringExtra("phoneOrEmail"));
		Map<String, Object> user = StubServer.shared().state().accounts().byId("100001");
		assertEquals("sun@weather.cn", user.get("userName"));
		// The server marks the account as having an e-mail bound with the string "1".
		assertEquals("1", user.get("isEmail"));
	}

	@Test
	public void bindsAQqNumberWithItsCode() throws Exception {
		BindPhoneOrEmailActivity bind = manage(R.id.llQQArea_user_center, "绑定QQ号", BindPhoneOrEmailActivity.class);
		// The verification-code field is visible on this row's bind screen as well.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.etInputVerifyCode_phone_or_email_bind).getVisibility());
		text(bind, R.id.etNum_phone_or_email_bind, "12345678");
		assertEquals("验证码发送成功！", click(bind, R.id.btnGetVerifyCode_phone_or_email_bind));
		text(bind, R.id.etInputVerifyCode_phone_or_email_bind, RegistActivityTest.sentCode("12345678"));
		assertEquals("绑定成功", click(bind, R.id.btnFinish_phone_or_email_bind));
		Map<String, Object> user = StubServer.shared().state().accounts().byId("100001");
		assertEquals("12345678", user.get("qqNum"));
		assertEquals("1", user.get("isQQ"));
	}

	@Test
	public void bindChecksTheFieldsAndTheServerRefusesATakenEmail() throws Exception {
		// A second account, 100002, already holds the address that user 100001 will try to bind.
		StubServer.shared().state().accounts().put(Accounts.user("userId", "100002", "userName", "sun@weather.cn",
				"isEmail", "1"));
		BindPhoneOrEmailActivity bind = manage(R.id.llEmailArea_user_center, "绑定邮箱", BindPhoneOrEmailActivity.class);
		// The checks come in this order: empty address, malformed address, missing code, code not
		// yet requested, and finally the server refusing the taken address. User 100001's isEmail
		// stays "0".
		assertEquals("请输入邮箱", click(bind, R.id.btnGetVerifyCode_phone_or_email_bind));
		text(bind, R.id.etNum_phone_or_email_bind, "sun@weather");
		assertEquals("请输入正确邮箱", click(bind, R.id.btnGetVerifyCode_phone_or_email_bind));
		assertEquals("请输入验证码", click(bind, R.id.btnFinish_phone_or_email_bind));
		text(bind, R.id.etInputVerifyCode_phone_or_email_bind, "123456");
		assertEquals("请先获取验证码", click(bind, R.id.btnFinish_phone_or_email_bind));
		text(bind, R.id.etNum_phone_or_email_bind, "sun@weather.cn");
		assertEquals("该邮箱已被其他账号绑定", click(bind, R.id.btnGetVerifyCode_phone_or_email_bind));
		assertEquals("0", StubServer.shared().state().accounts().byId("100001").get("isEmail"));
	}

	@Test
	public void changesThePhoneAfterPasswordAndCaptcha() throws Exception {
		ChangePhoneOrEmailActivity change = manage(R.id.llTelArea_user_center, "更换手机号", ChangePhoneOrEmailActivity.class);
		TextView captcha = (TextView) change.findViewById(R.id.txt_authcode);
		// The captcha fills in asynchronously, so the test waits until it shows four digits.
		Screens.waitFor(() -> captcha.getText().toString().matches("\\d{4}"));
		text(change, R.id.etPsw_change_phone_or_email, LoginActivityTest.PASSWORD);
		text(change, R.id.edt_authcode, captcha.getText().toString());
		text(change, R.id.etPhone_change_phone_or_email, "15000150000");
		assertEquals("验证码发送成功！", click(change, R.id.btnGetVerifyCode_change_phone_or_email));
		text(change, R.id.etInputVerifyCode_change_phone_or_email, RegistActivityTest.sentCode("15000150000"));
		assertEquals("修改成功", click(change, R.id.btnFinish_change_phone_or_email));

		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("15000150000", StubServer.shared().state().accounts().byId("100001").get("phone"));
	}

	@Test
	public void changeChecksPasswordCaptchaAndNewNumberInOrder() throws Exception {
		ChangePhoneOrEmailActivity change = manage(R.id.llTelArea_user_center, "更换手机号", ChangePhoneOrEmailActivity.class);
		TextView captcha = (TextView) change.findViewById(R.id.txt_authcode);
		Screens.waitFor(() -> captcha.getText().toString().matches("\\d{4}"));
		// Each case sets password, captcha and new number and expects the first message the screen
		// shows, so a row only reaches its check after passing all earlier ones. For example,
		// "Abc00000" with the right captcha gets past the length, character and captcha checks and
		// fails only as the wrong password.
		String[][] cases = { { "", "", "", "请输入用户密码" }, { "Abc12", "", "", "输入的密码不足6位" },
				{ "密码密码密码", "", "", "密码只能由英文字母、数字或符号组成" }, { "Abc12345", "", "", "请输入登录验证码" },
				{ "Abc12345", "x", "", "验证码错误" }, { "Abc00000", captcha.getText().toString(), "", "密码错误" },
				{ "Abc12345", captcha.getText().toString(), "", "请输入11位中国移动手机号" },
				{ "Abc12345", captcha.getText().toString(), "12345", "请输入正确的11位中国移动手机号" },
				{ "Abc12345", captcha.getText().toString(), LoginActivityTest.PHONE, "请输入新手机号" } };
		for (String[] c : cases) {
			text(change, R.id.etPsw_change_phone_or_email, c[0]);
			text(change, R.id.edt_authcode, c[1]);
			text(change, R.id.etPhone_change_phone_or_email, c[2]);
			// The failure message carries the case's password and number, so a failing row can be
			// identified.
			assertEquals(c[0] + "/" + c[2], c[3], click(change, R.id.btnGetVerifyCode_change_phone_or_email));
		}
		assertEquals("请输入验证码", click(change, R.id.btnFinish_change_phone_or_email));
		text(change, R.id.etInputVerifyCode_change_phone_or_email, "123456");
		assertEquals("请先获取验证码", click(change, R.id.btnFinish_change_phone_or_email));

		// A code is requested for one number and the field is then changed to another. Finish must
		// refuse the mismatch, keep the screen open and leave the account's phone unchanged.
		text(change, R.id.etPhone_change_phone_or_email, "15000150000");
		click(change, R.id.btnGetVerifyCode_change_phone_or_email);
		text(change, R.id.etPhone_change_phone_or_email, "15000150001");
		assertEquals("对不起，输入电话号码不一致！", click(change, R.id.btnFinish_change_phone_or_email));
		assertFalse(change.isFinishing());
		assertTrue(LoginActivityTest.PHONE.equals(StubServer.shared().state().accounts().byId("100001").get("phone")));
	}
}
