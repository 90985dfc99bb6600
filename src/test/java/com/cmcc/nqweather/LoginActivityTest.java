/*
 * Covers the login screen against the shared StubServer and the local user store. registeredUser
 * seeds user 100001 and clears any stored login. setUp also sets the device id the server records,
 * then builds LoginActivity. Account logins need a captcha first: askCaptcha waits for four
 * digits, fill types all three fields, and submitAndWaitForToast presses login and returns the
 * toast. QQ and WeChat logins go through their SDK classes. Each test checks the started screen,
 * the stored UserInfo and the server's account record.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountMethods;
import stubserver.Accounts;
import stubserver.StubServer;

/** Log in (LoginActivity): account, password and captcha; QQ and WeChat; the screen after login. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	/**
	 * The seeded account uses this value as both userName and phone.
	 */
	static final String PHONE = "13800138000";
	static final String PASSWORD = "Abc12345";
	/**
	 * Set as the telephony device id in setUp; after login the server must hold it as the
	 * account's last login machine.
	 */
	static final String IMEI = "860000000000001";

	private LoginActivity login;

	/** A registered user on the server: 100001, phone PHONE, password PASSWORD. */
	static void registeredUser() throws Exception {
		// Other test classes call this too, so it resets the whole server state, not only the
		// accounts.
		StubServer.shared().reset();
		StubServer.shared().state().accounts().put(Accounts.user("userId", "100001", "userName", PHONE, "phone", PHONE,
				"isPhone", "1", "isEmail", "0", "nickName", "晴天", "pleaseCode", "YQ100001",
				"userPass", AccountMethods.md5(PASSWORD)));
		// Clearing the stored user makes every caller begin logged out.
		UserInfoStoreHelper.clearUserInfo(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() throws Exception {
		registeredUser();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(IMEI);
		// the home screen's avatar opens the login screen when nobody is logged in
		login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
	}

	/**
	 * The captcha arrives asynchronously; its label becomes four digits once the server answers.
	 */
	private String askCaptcha() throws Exception {
		TextView captcha = (TextView) login.findViewById(R.id.txt_authcode);
		captcha.performClick();
		Screens.waitFor(() -> captcha.getText().toString().matches("\\d{4}"));
		return captcha.getText().toString();
	}

	private void fill(String account, String password, String code) {
		((EditText) login.findViewById(R.id.phone_email_et)).setText(account);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		((EditText) login.findViewById(R.id.authcode_et)).setText(code);
	}

	/**
	 * Toasts are reset first, so the wait ends only on the toast from this press.
	 */
	private String submitAndWaitForToast() throws Exception {
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theHomeScreensSideMenuLeadsHereWhenNobodyIsLoggedIn() throws Exception {
		CityWeather.fetched();
		UserInfoStoreHelper.clearUserInfo(RuntimeEnvironment.getApplication());
		Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// Idling runs the posted work, so the side-menu fragment exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View menu = home.getFragmentManager().findFragmentById(R.id.content).getView();
		int[] entries = { R.id.img_head_photo, R.id.txt_nickname, R.id.txt_feedback };
		// Parallel to entries. Only the feedback entry must also set the SuggestionActivity extra
		// on the login intent.
		String[] after = { null, null, "SuggestionActivity" };
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			if (after[i] != null) {
				assertTrue(next.getBooleanExtra(after[i], false));
			}
		}
		// Once a user is stored, the avatar opens the user centre instead of login.
		UserCenterActivityTest.loggedIn();
		menu.findViewById(R.id.img_head_photo).performClick();
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logsInAndOpensTheUserCentre() throws Exception {
		((EditText) login.findViewById(R.id.phone_email_et)).setText(PHONE);
		// The account is typed before asking, because an empty account blocks the captcha request.
		String captcha = askCaptcha();
		fill(PHONE, PASSWORD, captcha);
		login.findViewById(R.id.login_btn).performClick();
		// Login is asynchronous; peek waits for the started screen without taking it off the
		// queue.
		Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserInfo stored = UserInfoStoreHelper.getUserInfo(login);
		assertEquals("100001", stored.userId);
		assertEquals("晴天", stored.nickName);
		// the server keeps the session (single-device check) and gets the beta-gate report
		assertEquals(IMEI, StubServer.shared().state().accounts().lastLoginMachine(PHONE));
		// The release report is awaited on its own because it may arrive after the login screen
		// has moved on.
		java.util.List<Map<String, Object>> releases = StubServer.shared().state().records("releases");
		Screens.waitFor(() -> releases.size() == 1);
		assertEquals(PHONE, releases.get(0).get("username"));
	}

	@Test
	public void checksTheFieldsInOrderBeforeSending() throws Exception {
		// Each row holds account, password, captcha and the expected toast. The checks cover empty
		// user, malformed user, empty password and empty captcha.
		String[][] cases = { { "", PASSWORD, "1234", "您还未输入用户名" }, { "user", PASSWORD, "1234", "填写用户名有误" },
				{ PHONE, "", "1234", "您还未输入密码" }, { PHONE, PASSWORD, "", "请输入验证码" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			ShadowToast.reset();
			login.findViewById(R.id.login_btn).performClick();
			// No wait here: these checks toast straight from the click.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		fill("", "", "");
		login.findViewById(R.id.txt_authcode).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// No captcha record on the server shows the empty-account check stopped the request.
		assertTrue(StubServer.shared().state().records("captchas").isEmpty());
	}

	@Test
	public void refusedLoginsShowTheServersReasonAndStoreNobody() throws Exception {
		// Submitting before any captcha was requested is refused.
		fill(PHONE, PASSWORD, "0000");
		assertEquals("请先获取验证码", submitAndWaitForToast());

		((EditText) login.findViewById(R.id.phone_email_et)).setText(PHONE);
		String captcha = askCaptcha();
		// A four-digit value sure to differ from the real captcha.
		String wrong = captcha.equals("0000") ? "1111" : "0000";
		fill(PHONE, PASSWORD, wrong);
		assertEquals("验证码错误", submitAndWaitForToast());

		// The same captcha is reused after the wrong try, so the server must still accept it. Each
		// remaining failure then gets its own reason.
		fill(PHONE, "Wrong123", captcha);
		assertEquals("密码错误", submitAndWaitForToast());

		fill("13900139000", PASSWORD, captcha);
		assertEquals("用户不存在", submitAndWaitForToast());

		// No refused attempt stored a user or opened another screen.
		assertNull(UserInfoStoreHelper.getUserInfo(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void qqLoginMakesTheUserOnTheServerAndOpensTheCallersScreen() throws Exception {
		// Logs out through the QQ SDK before the screen with the feedback extra is built.
		Tencent.createInstance(AppConstants.QQAPP_ID, login).logout(login);
		// the feedback entry sends users who are not logged in here first
		login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("SuggestionActivity", true))
				.setup().get();
		login.findViewById(R.id.txt_qq_login).performClick();
		Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(SuggestionActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		UserInfo stored = UserInfoStoreHelper.getUserInfo(login);
		Map<String, Object> user = StubServer.shared().state().accounts().byId(stored.userId);
		// A QQ login creates a server account flagged isQQ with a generated nickname. The stored
		// token must equal the server's.
		assertEquals("1", user.get("isQQ"));
		assertTrue(stored.nickName.startsWith("用户"));
		assertEquals(user.get("token"), stored.token);
	}

	@Test
	public void weChatLoginMakesTheUserOnTheServerAndOpensTheCallersScreen() throws Exception {
		// the feedback entry sends users who are not logged in here first
		login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("SuggestionActivity", true))
				.setup().get();
		login.findViewById(R.id.txt_wx_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The WeChat request the SDK last received asks for the snsapi_base scope.
		assertEquals("snsapi_base", ((SendAuth.Req) WXAPIFactory.getLastRequest()).scope);
		// WeChat answers through the app's WXEntryActivity
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// The entry screen passes the answer on and closes itself.
		assertTrue(entry.isFinishing());
		Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(SuggestionActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserInfo stored = UserInfoStoreHelper.getUserInfo(login);
		Map<String, Object> user = StubServer.shared().state().accounts().byId(stored.userId);
		// A WeChat account is marked by an otherid beginning with wx:.
		assertTrue(((String) user.get("otherid")).startsWith("wx:"));
		assertEquals(user.get("token"), stored.token);
	}
}
