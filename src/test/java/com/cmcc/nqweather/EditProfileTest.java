/*
 * Tests profile and password editing from the user center of a logged-in user. setUp waits until
 * the user center has stored the server's profile, so every edit starts from the nickname "晴天".
 * Each test opens a screen from a user center row with open(), fills fields, and presses save
 * through click(), which returns the toast the screen shows. Results are checked on the stub
 * server's account record for user 100001 and in the locally stored user info. pickArea drives the
 * area chooser as a separate activity and hands its result back to the edit screen.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.util.UserInfoStoreHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountMethods;
import stubserver.StubServer;

/** Edit the profile (EditUserInfoActivity with AreaChooseActivity) and the password (EditPasswordActivity). */
@RunWith(AppTestRunner.class)
public class EditProfileTest {

	private UserCenterActivity centre;

	@Before
	public void setUp() throws Exception {
		UserCenterActivityTest.loggedIn();
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The profile arrives asynchronously; later asserts rely on it being stored first.
		Screens.waitFor(() -> "晴天".equals(UserInfoStoreHelper.getUserInfo(centre).nickName));
	}

	/**
	 * Clicks a user center row and builds the screen it started with the same intent; fails if a
	 * different screen was started.
	 */
	private <T extends Activity> T open(int row, Class<T> screen) {
		centre.findViewById(row).performClick();
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String click(Activity a, int id) throws Exception {
		// Cleared first so the wait below ends only on a toast from this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the first province, city and district on AreaChooseActivity and returns the area shown. */
	private static String pickArea(EditUserInfoActivity edit) {
		edit.findViewById(R.id.tvArea_edit_user_info).performClick();
		// The area chooser is started for a result, so the reply must go back with the same
		// request intent.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		AreaChooseActivity areas = Robolectric.buildActivity(AreaChooseActivity.class, pick.intent).setup().get();
		ListView list = (ListView) areas.findViewById(R.id.location_lv);
		for (int level = 0; level < 3; level++) {
			// The adapter is fetched again on each pass because each level shows new rows.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		}
		// The third choice closes the chooser with its result.
		assertTrue(areas.isFinishing());
		// Delivers the chooser's result code and intent to the edit screen as the system would.
		shadowOf(edit).receiveResult(pick.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		return ((TextView) edit.findViewById(R.id.tvArea_edit_user_info)).getText().toString();
	}

	@Test
	public void editsNicknameGenderBirthdayAreaAndSignature() throws Exception {
		EditUserInfoActivity edit = open(R.id.ivEdit_user_center, EditUserInfoActivity.class);
		assertEquals("晴天", ((EditText) edit.findViewById(R.id.etNickName_edit_user_info)).getText().toString());
		((EditText) edit.findViewById(R.id.etNickName_edit_user_info)).setText("雨天");

		edit.findViewById(R.id.tvSex_edit_user_info).performClick();
		// nan_container is the option whose saved gender is "男".
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nan_container).performClick();

		edit.findViewById(R.id.tvBirthday_edit_user_info).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(date).getView()).updateDate(1988, 7, 8);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the date dialog queued on the main thread before the next step.
		shadowOf(Looper.getMainLooper()).idle();

		String area = pickArea(edit);

		((EditText) edit.findViewById(R.id.sign_edit)).setText("出门记得带伞");
		assertEquals("修改成功", click(edit, R.id.btnFinish_edit_user_info));
		assertTrue(edit.isFinishing());
		Map<String, Object> user = StubServer.shared().state().accounts().byId("100001");
		assertEquals("雨天", user.get("nickName"));
		assertEquals("男", user.get("gender"));
		assertEquals("1988.08.08", user.get("birthday"));
		assertEquals(area, user.get("location"));
		// An empty area would make the location check above pass without proving anything.
		assertFalse(area.isEmpty());
		assertEquals("出门记得带伞", user.get("signature"));
		assertEquals("雨天", UserInfoStoreHelper.getUserInfo(edit).nickName);
	}

	@Test
	public void anAreaPickedButNotSavedIsNotKept() throws Exception {
		String stored = UserInfoStoreHelper.getUserInfo(centre).location;
		EditUserInfoActivity edit = open(R.id.ivEdit_user_center, EditUserInfoActivity.class);
		String area = pickArea(edit);
		// The picked area must differ from the stored one, or the check below could not tell them
		// apart.
		assertFalse(area, area.equals(stored));
		// Leaving without saving must not write the pick to the local store.
		edit.onBackPressed();
		assertEquals(stored, UserInfoStoreHelper.getUserInfo(centre).location);
	}

	@Test
	public void refusesShortOrSpecialNicknames() throws Exception {
		EditUserInfoActivity edit = open(R.id.ivEdit_user_center, EditUserInfoActivity.class);
		EditText nick = (EditText) edit.findViewById(R.id.etNickName_edit_user_info);
		// One character, below the two-character minimum.
		nick.setText("雨");
		assertEquals("昵称不能少于2个字", click(edit, R.id.btnFinish_edit_user_info));
		// The space and "!" count as special characters.
		nick.setText("雨 天!");
		assertEquals("昵称不能包含特殊字符，请重新输入", click(edit, R.id.btnFinish_edit_user_info));
		// Neither refused nickname reached the server.
		assertEquals("晴天", StubServer.shared().state().accounts().byId("100001").get("nickName"));
	}

	@Test
	public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
		EditPasswordActivity pwd = open(R.id.tvUpdatePwd_user_center, EditPasswordActivity.class);
		((EditText) pwd.findViewById(R.id.old_pwd)).setText("Wrong123");
		((EditText) pwd.findViewById(R.id.new_pwd)).setText("Cloud2024");
		((EditText) pwd.findViewById(R.id.repeat_pwd)).setText("Cloud2024");
		// The old password is checked first, so nothing is changed here.
		assertEquals("旧密码错误", click(pwd, R.id.save_btn));
		((EditText) pwd.findViewById(R.id.old_pwd)).setText(LoginActivityTest.PASSWORD);
		assertEquals("修改成功", click(pwd, R.id.save_btn));
		assertTrue(pwd.isFinishing());
		// The server keeps the MD5 of the password, not the text.
		assertEquals(AccountMethods.md5("Cloud2024"), StubServer.shared().state().accounts().byId("100001").get("userPass"));
	}

	@Test
	public void checksThePasswordFieldsInOrder() throws Exception {
		EditPasswordActivity pwd = open(R.id.tvUpdatePwd_user_center, EditPasswordActivity.class);
		// Each case gets past the checks before it and trips the next one: empty old, old of 5
		// chars, empty new, new of 7 chars, new of 18 chars, new of lowercase letters only, then a
		// repeat that differs.
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "Abc12", "", "", "旧密码不足6位" }, { "Abc123", "", "", "请输入新密码" },
				{ "Abc123", "Cloud20", "", "新密码不足8位" },
				{ "Abc123", "Cloud2024Cloud2024", "", "密码必须由 8-16位大写字母、小写字母、数字、特殊符号中的两种或以上组成" },
				{ "Abc123", "cloudcloud", "cloudcloud", "密码必须由 8-16位字母、数字、特殊符号以及非中文字组成" },
				{ "Abc123", "Cloud2024", "Cloud2025", "两次输入密码不一致，请重新输入" } };
		for (String[] c : cases) {
			((EditText) pwd.findViewById(R.id.old_pwd)).setText(c[0]);
			((EditText) pwd.findViewById(R.id.new_pwd)).setText(c[1]);
			((EditText) pwd.findViewById(R.id.repeat_pwd)).setText(c[2]);
			assertEquals(c[3], click(pwd, R.id.save_btn));
		}
		// No case was accepted, so the screen stays open.
		assertFalse(pwd.isFinishing());
	}
}
