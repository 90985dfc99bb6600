/*
 * Robolectric tests of UserCenterActivity against the shared StubServer account 100001. loggedIn,
 * which SuggestionActivityTest also uses, adds profile fields to that server account and stores a
 * local UserInfo with a different nickname and login platform "2". A test can therefore tell a
 * server refresh apart by the nickname changing. MediaProvider is registered under the MediaStore
 * authority so the camera request can be built; the tests then answer the camera and crop requests
 * by hand, and also check the navigation rows and logout.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.ThirdPartyUtils;
import com.cmcc.nqweather.util.UserInfoStoreHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The user centre: the profile from the server, the head image, the routes, log out (UserCenterActivity). */
@RunWith(AppTestRunner.class)
public class UserCenterActivityTest {

	/**
	 * Built in setUp after loggedIn, so the activity always starts with a stored user.
	 */
	private UserCenterActivity centre;

	/** The state after a login of user 100001: the user stored, the login platform "2". */
	static void loggedIn() throws Exception {
		// Creates the account first; the profile fields are then written directly into the
		// server's account map.
		LoginActivityTest.registeredUser();
		Map<String, Object> user = StubServer.shared().state().accounts().byId("100001");
		// These server-side values are what the refreshed profile must show.
		user.put("gender", "女");
		user.put("birthday", "1990-05-12");
		user.put("location", "北京 海淀");
		user.put("signature", "今天天气不错");
		// The local copy carries a nickname that differs from the server's, so a refresh shows up
		// as a changed nickname.
		UserInfo info = new UserInfo();
		info.userId = "100001";
		info.userName = LoginActivityTest.PHONE;
		info.phone = LoginActivityTest.PHONE;
		info.nickName = "旧昵称";
		UserInfoStoreHelper.saveUserInfo(info, RuntimeEnvironment.getApplication());
		// Stored under "nqweather"; the logout test expects this value to be cleared to an empty
		// string.
		ThirdPartyUtils.save(RuntimeEnvironment.getApplication(), "nqweather", "login_platform", "2");
	}

	@Before
	public void setUp() throws Exception {
		loggedIn();
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) centre.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileRefreshedFromTheServer() throws Exception {
		// Waits for the asynchronous server refresh to replace the stored nickname before checking
		// the other fields.
		Screens.waitFor(() -> text(R.id.tvNickName_user_center).equals("晴天"));
		assertEquals("女", text(R.id.tvGender_user_center));
		// Stored with dashes and shown with dots: "1990-05-12" appears as "1990.05.12".
		assertEquals("1990.05.12", text(R.id.tvBirthday_user_center));
		assertEquals("北京 海淀", text(R.id.tvArea_user_center));
		assertEquals("今天天气不错", text(R.id.tvSign_user_center));
		assertEquals(LoginActivityTest.PHONE, text(R.id.tvTel_user_center));
		assertEquals("（已验证）", text(R.id.tvTelBind_user_center));
		assertEquals("（未绑定）", text(R.id.tvQQBind_user_center));
		// The refreshed profile is also written back to the local store.
		assertEquals("晴天", UserInfoStoreHelper.getUserInfo(centre).nickName);
	}

	/**
	 * The system's media provider as far as starting the camera needs it: the framework asks it to
	 * scan the photo file named in EXTRA_OUTPUT and keeps the file's address.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric create the provider; the remaining methods are inert
			// because the camera path only uses call.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void changesTheHeadImageWithAPhotoCroppedAndUploaded() throws Exception {
		// Registered before the click so that the framework's call into MediaStore's authority
		// reaches this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Screens.waitFor(() -> text(R.id.tvNickName_user_center).equals("晴天"));
		centre.findViewById(R.id.ivHead_user_center).performClick();
		// Item 0 of the chooser dialog is the camera, as the ACTION_IMAGE_CAPTURE check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The activity chooses where the photo goes; the test writes a 100 by 100 JPEG there,
		// acting as the camera.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// The result data is null because a camera given EXTRA_OUTPUT writes the file instead of
		// returning data.
		shadowOf(centre).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request has to act on the same file the camera wrote.
		assertEquals(photo, crop.intent.getData());
		shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The upload runs in the background, so the test waits until the new head image URL is
		// stored locally.
		Screens.waitFor(() -> UserInfoStoreHelper.getUserInfo(centre).headImage != null);
		String head = UserInfoStoreHelper.getUserInfo(centre).headImage;
		assertEquals(head, StubServer.shared().state().accounts().byId("100001").get("headImage"));
		// Fetching the URL from the server and comparing the content length with the photo file's
		// size shows the stored image matches the file in size.
		HttpURLConnection c = (HttpURLConnection) new URL(head).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals(new File(photo.getPath()).length(), c.getContentLengthLong());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsStillCropped() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Keeps its own controller rather than using centre, so that the activity can be recreated
		// in the middle of the flow.
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		controller.get().findViewById(R.id.ivHead_user_center).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen turns while the camera is open.
		controller.recreate();
		// The result reaches the recreated instance; the crop must still target the photo URI, so
		// that URI has to survive the recreation.
		shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void opensTheEditScreensAndTheMessages() throws Exception {
		// Parallel arrays: clicking the i-th row must start the i-th screen; the phone and weibo
		// rows both lead to PhoneOrEmailManageActivity.
		int[] rows = { R.id.ivEdit_user_center, R.id.tvUpdatePwd_user_center, R.id.ivMessage_user_center,
				R.id.llTelArea_user_center, R.id.llWeiboArea_user_center };
		Class<?>[] screens = { EditUserInfoActivity.class, EditPasswordActivity.class, MessageActivity.class,
				PhoneOrEmailManageActivity.class, PhoneOrEmailManageActivity.class };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			Intent next = shadowOf(centre).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The email row is checked on its own for flag 1 and for the serialized user being passed
		// along.
		centre.findViewById(R.id.llEmailArea_user_center).performClick();
		Intent manage = shadowOf(centre).getNextStartedActivity();
		assertEquals(1, manage.getIntExtra("flag", -1));
		assertEquals("100001", ((UserInfo) manage.getSerializableExtra("userInfo")).userId);
	}

	@Test
	public void logOutClearsTheStoredUserAndOpensTheLogin() throws Exception {
		centre.findViewById(R.id.tvLogout_user_center).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出当前账号吗？", shadowOf(confirm).getMessage().toString());
		// The positive button confirms; idling lets the logout work that was posted to the main
		// looper run.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Both the stored user and the stored login platform are cleared.
		assertNull(UserInfoStoreHelper.getUserInfo(centre));
		assertEquals("", ThirdPartyUtils.get(centre, "nqweather", "login_platform"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing());
	}
}
