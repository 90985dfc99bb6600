/*
 * Exercises the JavaScript bridge of ActivityActivity without running JavaScript. setUp logs a
 * user in, opens the weather-photo page and takes the WebView's chrome client as the bridge.
 * call() builds the JSON message {bridge, method, args} that the injected script passes to
 * prompt(), hands it to onJsPrompt and parses the JSON answer the bridge confirms; its code is 200
 * on success and 404 for calls the bridge cannot match. The tests cover injection during loading,
 * user data, the screens a call starts, results sent back into the page as javascript: loads, and
 * prompts the bridge must leave alone.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.UserInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page shown by ActivityActivity calls the app through the "activity" bridge (InjectedChromeClient
 * and HostJsScope). The WebView runs no JavaScript here: the page's calls are made as the injected
 * script makes them, through prompt().
 */
@RunWith(AppTestRunner.class)
public class WebBridgeTest {

	/**
	 * The controller is kept so that tests can pause and resume the screen and send it new
	 * intents.
	 */
	private ActivityController<ActivityActivity> screen;
	private ActivityActivity page;
	private WebView web;
	/**
	 * The WebView's chrome client; tests call onJsPrompt and onProgressChanged on it directly.
	 */
	private WebChromeClient bridge;

	@Before
	public void setUp() throws Exception {
		UserCenterActivityTest.loggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class)
				.putExtra("url", AppConstants.PAGES_URL + "activities/weather-photo.html").putExtra("title", "天气摄影");
		screen = Robolectric.buildActivity(ActivityActivity.class, intent).setup();
		page = screen.get();
		web = (WebView) page.findViewById(R.id.activity_view);
		bridge = shadowOf(web).getWebChromeClient();
	}

	/** What the injected script sends for activity.method(args...), and what it gets back. */
	static JSONObject call(WebChromeClient bridge, WebView web, String name, String method, Object... args)
			throws Exception {
		// args is an array in call order, so a call must match a method's name and also the number
		// and types of its arguments.
		JSONObject message = new JSONObject().put("bridge", name).put("method", method).put("args", new JSONArray(args));
		final String[] answer = new String[1];
		// The bridge answers through JsPromptResult.confirm, and the receiver stores the confirmed
		// string in answer[0].
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		// true means the bridge took the prompt; its answer is then parsed as JSON.
		assertTrue(bridge.onJsPrompt(web, web.getUrl(), message.toString(), "", result));
		return new JSONObject(answer[0]);
	}

	@Test
	public void loadsThePageAndInjectsTheBridgeWhileItLoads() throws Exception {
		String url = AppConstants.PAGES_URL + "activities/weather-photo.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The page URL must answer 200 with an HTML content type.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));

		// At 10 percent the page is still the last load, because the bridge has not been injected
		// yet.
		bridge.onProgressChanged(web, 10);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		bridge.onProgressChanged(web, 40);
		// By 40 percent the injected javascript: URL is the last load, and it assigns each bridge
		// method.
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:"));
		assertTrue(script.contains("window[\"activity\"]=bridge"));
		for (String method : new String[] { "getUserInfo", "isLogin", "login", "share", "takePhoto", "getPhoneNum",
				"skipToBindPhone", "skipToChangePhone", "skipToDownload", "shareRedEventTop" }) {
			assertTrue(method, script.contains("bridge[\"" + method + "\"]"));
		}
	}

	@Test
	public void givesThePageTheLoggedInUser() throws Exception {
		// getUserInfo's result is itself a JSON string, so it is parsed a second time.
		JSONObject user = new JSONObject(call(bridge, web, "activity", "getUserInfo").getString("result"));
		assertEquals("100001", user.getString("userId"));
		assertEquals(true, call(bridge, web, "activity", "isLogin").get("result"));
		assertEquals(LoginActivityTest.PHONE, call(bridge, web, "activity", "getBindPhone").get("result"));
		assertEquals("4.3.4", call(bridge, web, "activity", "getVersionName").get("result"));
	}

	@Test
	public void opensTheScreensThePageAsksFor() throws Exception {
		// login answers 200 and starts LoginActivity flagged as coming from ActivityActivity.
		assertEquals(200, call(bridge, web, "activity", "login").getInt("code"));
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("ActivityActivity", false));

		// skipToBindPhone takes the user id and a number, and passes the id on as the userid
		// extra.
		call(bridge, web, "activity", "skipToBindPhone", "100001", 0);
		Intent bind = shadowOf(page).getNextStartedActivity();
		assertEquals(BindPhoneOrEmailActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("100001", bind.getStringExtra("userid"));

		call(bridge, web, "activity", "skipToChangePhone", 0);
		Intent change = shadowOf(page).getNextStartedActivity();
		assertEquals(ChangePhoneOrEmailActivity.class.getName(), change.getComponent().getClassName());
		// The change screen receives the logged-in user's UserInfo as a serializable extra.
		assertEquals("100001", ((UserInfo) change.getSerializableExtra("userinfo")).userId);

		String apk = AppConstants.MEITU_IMAGE_BASE_URL + "apk/nqweather-1.0.apk";
		// With 20 as the second argument no screen starts; with 40 the download screen opens with
		// the apk URL.
		call(bridge, web, "activity", "skipToDownload", apk, 20);
		assertNull(shadowOf(page).getNextStartedActivity());
		call(bridge, web, "activity", "skipToDownload", apk, 40);
		Intent download = shadowOf(page).getNextStartedActivity();
		assertEquals(DownloadAppActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(apk, download.getStringExtra("downloadUrl"));

		// the page picks a contact: the number goes back into the page
		FakeContacts.ROWS.clear();
		FakeContacts.add("小雨", "13912345678", "xiaoyu");
		// setUp does not register FakeContacts, so it is registered here after its rows are set.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		call(bridge, web, "activity", "getPhoneNum");
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The picker returns contact 1 of that provider, and its number is sent into the page
		// through setPhoneNum.
		shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		assertEquals("javascript:setPhoneNum('13912345678')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void keepsThePickedNumberInThePageWhenTheScreenComesBack() throws Exception {
		FakeContacts.ROWS.clear();
		FakeContacts.add("小雨", "13912345678", "xiaoyu");
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		call(bridge, web, "activity", "getPhoneNum");
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		// The result arrives while the screen is paused.
		screen.pause();
		shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		screen.resume();
		// After the resume the number still reaches the page, and the page is not reloaded over
		// it.
		assertEquals("javascript:setPhoneNum('13912345678')", shadowOf(web).getLastLoadedUrl());

		// back from any other screen (the login, say) the page is loaded again
		screen.pause().resume();
		assertEquals(AppConstants.PAGES_URL + "activities/weather-photo.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aNewIntentLoadsItsPage() throws Exception {
		String other = AppConstants.PAGES_URL + "activities/broadcast.html";
		// A new intent with another url makes the same screen load that page.
		screen.newIntent(new Intent(page, ActivityActivity.class).putExtra("url", other).putExtra("title", "天气播报"));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void takesAPhotoIntoTheCropFileAndSharesTheScreen() throws Exception {
		// MediaStore requests go to the test's media provider.
		org.robolectric.Robolectric.setupContentProvider(UserCenterActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
		call(bridge, web, "activity", "takePhoto");
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write into ActivityActivity.mCropFile, whose path the output URI
		// carries.
		assertEquals(ActivityActivity.mCropFile.getPath(),
				((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		// Earlier dialogs are cleared, so the latest dialog can only be the share dialog.
		ShadowDialog.reset();
		// share takes a title, a text and a flag, answers 200 and shows a dialog.
		assertEquals(200, call(bridge, web, "activity", "share", "天气摄影大赛", "快来参加", true).getInt("code"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusesCallsItCannotMatchAndLeavesOtherPromptsAlone() throws Exception {
		// An unknown method, a wrong argument count and a string where a number is expected all
		// answer 404.
		assertEquals(404, call(bridge, web, "activity", "deleteEverything").getInt("code"));
		assertEquals(404, call(bridge, web, "activity", "skipToBindPhone", "100001").getInt("code"));
		assertEquals(404, call(bridge, web, "activity", "skipToDownload", "x", "forty").getInt("code"));
		JsPromptResult result = new JsPromptResult(r -> { });
		// Text that is not a bridge message is not handled, so onJsPrompt returns false and the
		// WebView's own prompt handling applies.
		assertFalse(bridge.onJsPrompt(web, web.getUrl(), "你的名字？", "", result));
		// A message addressed to another bridge name is also left alone.
		assertFalse(bridge.onJsPrompt(web, web.getUrl(), new JSONObject().put("bridge", "other")
				.put("method", "isLogin").toString(), "", result));
	}
}
