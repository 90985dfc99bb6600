/*
 * Drives the password-recovery screen against the shared StubServer. setUp registers user 100001
 * and reaches FindPwdActivity through the login screen's forget-password link. Tests then type
 * into fields with text and press buttons with click, which returns the toast that press raised.
 * Afterwards they read the server's account record to see whether the stored password hash
 * changed. The code must be requested before the done button accepts it, because sentCode reads
 * back what the server sent.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountMethods;
import stubserver.StubServer;

/** Recover a forgotten password in three steps (FindPwdActivity). */
@RunWith(AppTestRunner.class)
public class FindPwdActivityTest {

	private FindPwdActivity find;

	@Before
	public void setUp() throws Exception {
		// Resets the server and the stored login, so each test starts logged out with one known
		// account.
		LoginActivityTest.registeredUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password_tv).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// Checks that the link targets this screen before building it from that very intent,
		// extras included.
		assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
		find = Robolectric.buildActivity(FindPwdActivity.class, next).setup().get();
	}

	private void text(int id, String value) {
		((EditText) find.findViewById(id)).setText(value);
	}

	/**
	 * Server answers arrive asynchronously, so toasts are cleared first and the wait ends only on
	 * a toast raised by this press.
	 */
	private String click(int id) throws Exception {
		ShadowToast.reset();
		find.findViewById(id).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void setsANewPasswordWithTheCodeSentToThePhone() throws Exception {
		text(R.id.etAccount_find_psw, LoginActivityTest.PHONE);
		// sentCode reads the code the server sent to the phone, so the test needs no fixed code.
		assertEquals("验证码发送成功", click(R.id.btnGetVerifyCode_find_psw));
		text(R.id.etInputVerifyCode_find_psw, RegistActivityTest.sentCode(LoginActivityTest.PHONE));
		text(R.id.etInputPwd_find_psw, "Snow2024");
		text(R.id.etRepeatPwd_find_psw, "Snow2024");
		assertEquals("修改成功", click(R.id.btnDone_find_psw));
		assertTrue(find.isFinishing());
		Map<String, Object> user = StubServer.shared().state().accounts().byId("100001");
		assertEquals(AccountMethods.md5("Snow2024"), user.get("userPass"));
	}

	@Test
	public void checksTheAccountAndThePasswordsInOrder() throws Exception {
		// Account checks run in order: empty, malformed, then unregistered. Each one stops the
		// request before any code is sent.
		assertEquals("请输入邮箱或移动手机号", click(R.id.btnGetVerifyCode_find_psw));
		text(R.id.etAccount_find_psw, "rain");
		assertEquals("请输入正确邮箱或手机号", click(R.id.btnGetVerifyCode_find_psw));
		text(R.id.etAccount_find_psw, "13900139000");
		assertEquals("该账号未注册", click(R.id.btnGetVerifyCode_find_psw));

		text(R.id.etAccount_find_psw, LoginActivityTest.PHONE);
		// With no code requested yet, both an empty code and any typed code are refused.
		assertEquals("请输入验证码", click(R.id.btnDone_find_psw));
		text(R.id.etInputVerifyCode_find_psw, "123456");
		assertEquals("请先获取验证码", click(R.id.btnDone_find_psw));
		click(R.id.btnGetVerifyCode_find_psw);
		String code = RegistActivityTest.sentCode(LoginActivityTest.PHONE);
		// Each row holds the password, the repeat and the expected toast. The rows are: none,
		// under eight characters, seventeen characters, lowercase only, and a mismatch.
		String[][] cases = { { "", "", "您还未输入密码" }, { "Snow1", "Snow1", "输入的密码不足8位" },
				{ "Snow2024Snow2024x", "x", "密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成" },
				{ "snowsnow", "snowsnow", "密码必须由 8-16位字母、数字、特殊符号以及非中文字组成" },
				{ "Snow2024", "Snow2025", "两次输入密码不一致，请重新输入密码。" } };
		for (String[] c : cases) {
			text(R.id.etInputVerifyCode_find_psw, code);
			text(R.id.etInputPwd_find_psw, c[0]);
			text(R.id.etRepeatPwd_find_psw, c[1]);
			assertEquals(c[2], click(R.id.btnDone_find_psw));
		}
		// Picks a code sure to differ from the sent one: 111111 if the sent code is 000000,
		// otherwise 000000.
		text(R.id.etInputVerifyCode_find_psw, code.equals("000000") ? "111111" : "000000");
		// The password field still holds Snow2024 from the last row, so only the code is wrong.
		text(R.id.etRepeatPwd_find_psw, "Snow2024");
		assertEquals("验证码错误", click(R.id.btnDone_find_psw));
		// A refused code leaves the screen open and the hash of PASSWORD unchanged.
		assertFalse(find.isFinishing());
		assertEquals(AccountMethods.md5(LoginActivityTest.PASSWORD),
				StubServer.shared().state().accounts().byId("100001").get("userPass"));
	}
}
