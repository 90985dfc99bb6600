/*
 * Drives the older account screens under Robolectric against the shared stub server. Each test
 * builds one screen with the extras its caller passes, types into its fields and taps its buttons,
 * then checks the toast, the result intent and the account as the server now stores it. text fills
 * a field. click clears the last toast and waits for a new toast or for the screen to finish.
 * clickAndWait waits for the next step's view to show. deliverSms broadcasts a raw SMS so the
 * phone screens can read their code, and RegistActivityTest.sentCode supplies the code the server
 * issued.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.nqweather.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StubServer;

/**
 * The older account screens, started with the extras their callers give: bind / change phone and
 * e-mail (the phone ones fill the code from the carrier's SMS), nickname, signature, e-mail and
 * phone management. Each runs its job against the server.
 */
@RunWith(AppTestRunner.class)
public class OldAccountScreensTest {

	/**
	 * Every test starts from the account that LoginActivityTest.registeredUser sets up. The checks
	 * below look that account up on the server by id 100001 and use its phone and password.
	 */
	@Before
	public void setUp() throws Exception {
		LoginActivityTest.registeredUser();
	}

	/**
	 * The logged-in user as the screens receive it in their "user" extra: phone verified ("1"),
	 * e-mail not ("0"), with the same id the server checks use.
	 */
	private static UserInfo user() {
		UserInfo u = new UserInfo();
		u.userId = "100001";
		u.userName = LoginActivityTest.PHONE;
		u.phone = LoginActivityTest.PHONE;
		u.nickName = "晴天";
		u.isPhone = "1";
		u.isEmail = "0";
		return u;
	}

	/**
	 * Sets the screen's class on the given intent so its extras reach onCreate. It then runs the
	 * create, start and resume cycle and returns the live activity.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen,
				extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Resetting first means a toast left by an earlier tap cannot end the wait. The result is null
	 * when the screen finishes without showing a toast.
	 */
	private static String click(Activity a, int id) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * For taps that move to another step instead of toasting: it returns once that step's view is
	 * VISIBLE.
	 */
	private static void clickAndWait(Activity a, int id, int shown) throws Exception {
		a.findViewById(id).performClick();
		Screens.waitFor(() -> a.findViewById(shown).getVisibility() == View.VISIBLE);
	}

	/** A text message from sender as the phone delivers it (a GSM SMS-DELIVER PDU, UCS-2 text). */
	static void deliverSms(String sender, String body) {
		// Bytes follow the GSM SMS-DELIVER layout in order: service centre, first octet, sender
		// address, protocol id, coding scheme, timestamp, then the text length and the text.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		String digits = sender.replace("+", "");
		// The address length counts digits, not bytes, so "+8610650000" gives 10.
		pdu.write(digits.length());
		// 0x91 marks the international form, used when the number has a leading +. 0x81 marks the
		// other form.
		pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per byte with each pair swapped, so an odd count needs a trailing
		// F filler. For example, "12345" becomes "12345F" and then the bytes 0x21, 0x43, 0xF5.
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		byte[] time = { 0x52, 0x21, 0x51, 0x01, 0x00, 0x00, 0x23 };
		pdu.write(time, 0, time.length);
		// UCS-2 text is written as UTF-16 big-endian, and its length byte counts octets: a
		// 10-character body gives 20. write keeps only the low eight bits of that count.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		// The "pdus" and "format" extras match the platform's SMS-received broadcast, so the
		// screen's receiver can parse them as it would a real message.
		Intent sms = new Intent(MonitorSmsActivity.ACTION_SMS_RECEIVED);
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Idling the main looper delivers the broadcast before this method returns, so the caller
		// can check the code field right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindPhoneFillsTheCodeFromTheCarriersSms() throws Exception {
		BindPhoneActivity bind = start(BindPhoneActivity.class, new Intent().putExtra("userid", "100001"));
		text(bind, R.id.phone_num, "12345678901");
		// A number the screen refuses gives its hint toast and leaves the screen on step one.
		assertEquals("请输入11位中国移动手机号", click(bind, R.id.next_btn));
		text(bind, R.id.phone_num, "15000150000");
		clickAndWait(bind, R.id.next_btn, R.id.second_step);
		// The code is read first so the SMS below can carry the real one.
		String code = RegistActivityTest.sentCode("15000150000");
		// A message from another sender with another bracketed tag must leave the field empty.
		// Only the later message fills it.
		deliverSms("10690000", "【其他】验证码1111");
		assertEquals("", ((EditText) bind.findViewById(R.id.security_code)).getText().toString());
		deliverSms("+8610650000", "【和天气】您的验证码是" + code + "，请在10分钟内完成验证。");
		assertEquals(code, ((EditText) bind.findViewById(R.id.security_code)).getText().toString());
		assertEquals("绑定成功", click(bind, R.id.save_btn));
		// The new number goes back to the caller as "result" and is also saved on the server.
		assertEquals("15000150000", shadowOf(bind).getResultIntent().getStringExtra("result"));
		assertEquals("15000150000", StubServer.shared().state().accounts().byId("100001").get("phone"));
	}

	@Test
	public void bindEmailInTwoSteps() throws Exception {
		BindEmailActivity bind = start(BindEmailActivity.class, new Intent().putExtra("userid", "100001"));
		// With the field empty, next gives the prompt toast without reaching step two.
		assertEquals("请输入邮箱", click(bind, R.id.next_btn));
		text(bind, R.id.phone_num, "sun@weather.cn");
		clickAndWait(bind, R.id.next_btn, R.id.second_step);
		// On step two, an empty code is refused before any request.
		assertEquals("请输入验证码", click(bind, R.id.save_btn));
		text(bind, R.id.security_code, RegistActivityTest.sentCode("sun@weather.cn"));
		assertEquals("绑定成功", click(bind, R.id.save_btn));
		assertEquals("sun@weather.cn", shadowOf(bind).getResultIntent().getStringExtra("email"));
		assertEquals("1", StubServer.shared().state().accounts().byName("sun@weather.cn").get("isEmail"));
	}

	@Test
	public void changePhoneChecksThePasswordThenTakesTheSmsCode() throws Exception {
		ChangePhoneActivity change = start(ChangePhoneActivity.class, new Intent().putExtra("user", user()));
		text(change, R.id.pwd, "Wrong123");
		// A wrong password keeps the screen on step 1; the right one opens step 2.
		assertEquals("密码错误", click(change, R.id.step1_btn));
		text(change, R.id.pwd, LoginActivityTest.PASSWORD);
		clickAndWait(change, R.id.step1_btn, R.id.step2);
		text(change, R.id.phone, LoginActivityTest.PHONE);
		// The account's current number is refused as the new one.
		assertEquals("请输入新手机号", click(change, R.id.step2_btn));
		text(change, R.id.phone, "15000150000");
		clickAndWait(change, R.id.step2_btn, R.id.step3);
		// This message has no bracketed tag and comes from another sender, and step 3 still
		// succeeds with its code.
		deliverSms("10658098", "您的验证码：" + RegistActivityTest.sentCode("15000150000"));
		assertEquals("修改成功", click(change, R.id.step3_btn));
		assertEquals("15000150000", shadowOf(change).getResultIntent().getStringExtra("result"));
		assertEquals("15000150000", StubServer.shared().state().accounts().byId("100001").get("phone"));
	}

	@Test
	public void changeEmailInThreeSteps() throws Exception {
		// The stored map is changed in place, so the server holds an account that already has an
		// e-mail. The user in the extra is set to match.
		Map<String, Object> stored = StubServer.shared().state().accounts().byId("100001");
		stored.put("isEmail", "1");
		UserInfo u = user();
		u.isEmail = "1";
		ChangeEmailActivity change = start(ChangeEmailActivity.class, new Intent().putExtra("user", u));
		// A five-character password is refused locally.
		text(change, R.id.etPwd_change_email_step_one, "Abc12");
		assertEquals("输入的密码不足6位", click(change, R.id.btnNext_change_email_step_one));
		text(change, R.id.etPwd_change_email_step_one, LoginActivityTest.PASSWORD);
		// These steps show no toast on success, so the test waits for the ViewFlipper to move to
		// child 1 and then to child 2.
		change.findViewById(R.id.btnNext_change_email_step_one).performClick();
		Screens.waitFor(() -> ((android.widget.ViewFlipper) change.findViewById(R.id.viewFlipper_change_email))
				.getDisplayedChild() == 1);
		text(change, R.id.etEmail_change_email_step_two, "rain@weather.cn");
		change.findViewById(R.id.btnNext_change_email_step_two).performClick();
		Screens.waitFor(() -> ((android.widget.ViewFlipper) change.findViewById(R.id.viewFlipper_change_email))
				.getDisplayedChild() == 2);
		text(change, R.id.etVerifyCode_change_email_step_three, RegistActivityTest.sentCode("rain@weather.cn"));
		assertEquals("修改成功", click(change, R.id.btnFinsh_change_email_step_three));
		assertEquals("rain@weather.cn", shadowOf(change).getResultIntent().getStringExtra("email"));
		// The new address now names the same account, 100001.
		assertEquals("100001", StubServer.shared().state().accounts().byName("rain@weather.cn").get("userId"));
	}

	@Test
	public void editNicknameAndSignature() throws Exception {
		EditNickNameActivity nick = start(EditNickNameActivity.class, new Intent().putExtra("user", user()));
		// An empty nickname is refused before any request.
		text(nick, R.id.nick_name, "");
		assertEquals("昵称不能为空", click(nick, R.id.save_btn));
		text(nick, R.id.nick_name, "彩虹_01");
		assertEquals("修改成功", click(nick, R.id.save_btn));
		assertEquals("彩虹_01", shadowOf(nick).getResultIntent().getStringExtra("nickName"));
		assertEquals("彩虹_01", StubServer.shared().state().accounts().byId("100001").get("nickName"));

		EditPersonSignActivity sign = start(EditPersonSignActivity.class, new Intent().putExtra("user", user()));
		text(sign, R.id.sign_edit, "雨后见彩虹");
		// The character counter updates as text is set; with the five characters typed it reads
		// 135.
		assertEquals("135", ((TextView) sign.findViewById(R.id.textnum)).getText().toString());
		assertEquals("修改成功", click(sign, R.id.save_btn));
		assertEquals("雨后见彩虹", StubServer.shared().state().accounts().byId("100001").get("signature"));
	}

	@Test
	public void emailAndPhoneManagementVerifyTheAccount() throws Exception {
		// A separate account with both phone and e-mail unverified, so both management screens
		// offer verification rather than a change.
		StubServer.shared().state().accounts().put(Accounts.user("userId", "100003", "userName", "fog@weather.cn",
				"phone", "15100151000", "isEmail", "0", "isPhone", "0"));
		UserInfo u = new UserInfo();
		u.userId = "100003";
		u.userName = "fog@weather.cn";
		u.phone = "15100151000";
		u.isEmail = "0";
		u.isPhone = "0";
		EmailManagerActivity email = start(EmailManagerActivity.class, new Intent().putExtra("user", u));
		assertEquals("验证邮箱", ((TextView) email.findViewById(R.id.bind_btn)).getText().toString());
		clickAndWait(email, R.id.bind_btn, R.id.second_step);
		text(email, R.id.security_code, RegistActivityTest.sentCode("fog@weather.cn"));
		assertEquals("验证成功", click(email, R.id.save_btn));

		PhoneManageActivity phone = start(PhoneManageActivity.class, new Intent().putExtra("user", u));
		assertEquals("验证手机号", ((TextView) phone.findViewById(R.id.btnBind_phone_manage)).getText().toString());
		clickAndWait(phone, R.id.btnBind_phone_manage, R.id.second_step);
		text(phone, R.id.security_code, RegistActivityTest.sentCode("15100151000"));
		assertEquals("验证成功", click(phone, R.id.save_btn));
		// Each verification sets its own flag to "1" on the server, and the phone screen stays
		// open afterwards.
		Map<String, Object> stored = StubServer.shared().state().accounts().byId("100003");
		assertEquals("1", stored.get("isEmail"));
		assertEquals("1", stored.get("isPhone"));
		assertTrue(!phone.isFinishing());
	}
}
