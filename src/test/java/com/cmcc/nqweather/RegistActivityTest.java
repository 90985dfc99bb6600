/*
 * Drives RegistActivity, opened from the intent that LoginActivity starts for its register button,
 * against the stub server. The invitation dialog appears first, so each test enters or skips a
 * code. Tests then fill the account, code and two password fields, tap a button and compare the
 * toast. sentCode reads the server's issued codes, so tests can type the real code or change its
 * expiry. Results are checked in the stored account and in the user saved on the device.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.UserInfoStoreHelper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountMethods;
import stubserver.StubServer;

/** Register by phone or e-mail with the code, the password rules and the invitation code (RegistActivity). */
@RunWith(AppTestRunner.class)
public class RegistActivityTest {

	/**
	 * An 11-digit number that is not yet registered on the server.
	 */
	private static final String NEW_PHONE = "13900139000";

	private RegistActivity regist;

	@Before
	public void setUp() throws Exception {
		LoginActivityTest.registeredUser();
		// The register screen is built from the intent LoginActivity actually starts, so it gets
		// the extras that path passes.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		regist = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
	}

	/** The code the server sent to object. */
	static String sentCode(String object) throws Exception {
		// Takes the first record whose object matches, and returns null when the server sent no
		// code to that account.
		for (Map<String, Object> c : StubServer.shared().state().records("validCodes")) {
			if (object.equals(c.get("object"))) {
				return (String) c.get("code");
			}
		}
		return null;
	}

	private void text(int id, String value) {
		((EditText) regist.findViewById(id)).setText(value);
	}

	private String click(int id) throws Exception {
		ShadowToast.reset();
		regist.findViewById(id).performClick();
		// Only a toast ends the wait, so a tap that shows none would keep the test waiting.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void skipInvitation() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ivStepOut_invitation_code).performClick();
	}

	@Test
	public void registersByPhoneWithAnInvitationCodeAndOpensTheUserCentre() throws Exception {
		Dialog invitation = ShadowDialog.getLatestDialog();
		assertTrue(invitation.isShowing());
		((EditText) invitation.findViewById(R.id.etCode_invitation_code)).setText("YQ100001");
		invitation.findViewById(R.id.ivDone_invitation_code).performClick();
		assertFalse(invitation.isShowing());

		text(R.id.etAccount_user_regist, NEW_PHONE);
		assertEquals("验证码发送成功！", click(R.id.btnGetVerifyCode_user_regist));
		// After a send, the code button is disabled.
		assertFalse(((Button) regist.findViewById(R.id.btnGetVerifyCode_user_regist)).isEnabled());
		text(R.id.etInputVerifyCode_user_regist, sentCode(NEW_PHONE));
		text(R.id.etInputPwd_user_regist, "Rain2024");
		text(R.id.etRepeatPwd_user_regist, "Rain2024");
		assertEquals(regist.getString(R.string.regist_success), click(R.id.btnRegist_user_regist));

		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		UserInfo stored = UserInfoStoreHelper.getUserInfo(regist);
		Map<String, Object> user = StubServer.shared().state().accounts().byId(stored.userId);
		assertEquals(NEW_PHONE, user.get("phone"));
		assertEquals(user.get("pleaseCode"), stored.pleaseCode);
		assertEquals("100001", user.get("invitedBy"));
		// The server stores the MD5 of the typed password.
		assertEquals(AccountMethods.md5("Rain2024"), user.get("userPass"));
	}

	@Test
	public void theInvitationDialogWantsACodeOrASkip() {
		Dialog invitation = ShadowDialog.getLatestDialog();
		invitation.findViewById(R.id.ivDone_invitation_code).performClick();
		assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
		assertTrue(invitation.isShowing());
		invitation.findViewById(R.id.ivStepOut_invitation_code).performClick();
		assertFalse(invitation.isShowing());
	}

	@Test
	public void checksTheFieldsInOrderBeforeRegistering() throws Exception {
		skipInvitation();
		// Eight lowercase letters pass the length check but use only one character class, so they
		// fail this rule.
		String rule = "密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成";
		String[][] cases = { { "", "123456", "", "", "请输入中国移动手机号" }, { NEW_PHONE, "", "", "", "请输入验证码" },
				{ "12345", "123456", "", "", "请输入正确的11位中国移动手机号" }, { NEW_PHONE, "123456", "", "", "请输入密码" },
				{ NEW_PHONE, "123456", "Abc123", "", "您输入的密码不足8位" }, { NEW_PHONE, "123456", "Abc12345", "", "请再次输入密码" },
				{ NEW_PHONE, "123456", "abcdefgh", "abcdefgh", rule },
				{ NEW_PHONE, "123456", "Abc12345", "Abc12346", "两次输入密码不一致，请重新输入密码" },
				{ NEW_PHONE, "123456", "Abc12345", "Abc12345", "请先获取验证码" } };
		// Each row fills all four fields and expects the first failing check. The checks run in
		// this order: empty phone, empty code, phone format, empty password, fewer than 8
		// characters, empty repeat, character classes, mismatch, and no code fetched yet. The
		// failure message carries the account and password so the failing row can be named.
		for (String[] c : cases) {
			text(R.id.etAccount_user_regist, c[0]);
			text(R.id.etInputVerifyCode_user_regist, c[1]);
			text(R.id.etInputPwd_user_regist, c[2]);
			text(R.id.etRepeatPwd_user_regist, c[3]);
			assertEquals(c[0] + "/" + c[2], c[4], click(R.id.btnRegist_user_regist));
		}
		// the account may not change after its code was sent
		assertEquals("验证码发送成功！", click(R.id.btnGetVerifyCode_user_regist));
		text(R.id.etInputVerifyCode_user_regist, sentCode(NEW_PHONE));
		// Changing the account after its code was sent is refused, even with the right code typed.
		text(R.id.etAccount_user_regist, "13900139001");
		assertEquals("对不起，手机号已过期", click(R.id.btnRegist_user_regist));
	}

	@Test
	public void codesAreCheckedBeforeSendingAndByTheServer() throws Exception {
		skipInvitation();
		// In turn: an empty field, a number the screen rejects, and a number the server already
		// has.
		assertEquals("请输入11位中国移动手机号", click(R.id.btnGetVerifyCode_user_regist));
		text(R.id.etAccount_user_regist, "12345678901");
		assertEquals("请输入正确的11位中国移动手机号", click(R.id.btnGetVerifyCode_user_regist));
		text(R.id.etAccount_user_regist, LoginActivityTest.PHONE);
		assertEquals("该手机号已注册", click(R.id.btnGetVerifyCode_user_regist));

		text(R.id.etAccount_user_regist, NEW_PHONE);
		click(R.id.btnGetVerifyCode_user_regist);
		String code = sentCode(NEW_PHONE);
		text(R.id.etInputPwd_user_regist, "Rain2024");
		text(R.id.etRepeatPwd_user_regist, "Rain2024");
		// Any code other than the sent one will do. If the sent code is 000000, the other choice
		// is 111111.
		text(R.id.etInputVerifyCode_user_regist, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", click(R.id.btnRegist_user_regist));

		List<Map<String, Object>> codes = StubServer.shared().state().records("validCodes");
		// Moving the expiry into the past makes the otherwise correct code expired.
		codes.get(0).put("expires", System.currentTimeMillis() - 1);
		text(R.id.etInputVerifyCode_user_regist, code);
		assertEquals("验证码已过期，请重新获取", click(R.id.btnRegist_user_regist));
		// None of the failed attempts saved a user on the device.
		assertNull(UserInfoStoreHelper.getUserInfo(regist));
	}

	@Test
	public void registersByEmail() throws Exception {
		skipInvitation();
		// The switch to e-mail happens with the invitation dialog already closed.
		regist.findViewById(R.id.tvPhoneOrEmail_user_regist).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		text(R.id.etAccount_user_regist, "rain@example");
		assertEquals("请输入正确的邮箱", click(R.id.btnGetVerifyCode_user_regist));
		text(R.id.etAccount_user_regist, "rain@weather.cn");
		click(R.id.btnGetVerifyCode_user_regist);
		text(R.id.etInputVerifyCode_user_regist, sentCode("rain@weather.cn"));
		text(R.id.etInputPwd_user_regist, "Rain2024");
		text(R.id.etRepeatPwd_user_regist, "Rain2024");
		assertEquals(regist.getString(R.string.regist_success), click(R.id.btnRegist_user_regist));
		Map<String, Object> user = StubServer.shared().state().accounts().byName("rain@weather.cn");
		// Registering by e-mail marks the new account's e-mail as verified on the server.
		assertEquals("1", user.get("isEmail"));
	}
}
