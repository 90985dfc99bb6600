/*
 * Drives share.ShareUtil's grid dialog from several host screens and checks what reaches the
 * WeChat and QQ SDK classes and the phone's apps. In the dialog, position 0 is a message, 1 a
 * WeChat chat, 2 QQ, 3 moments, 4 Weibo and 5 "more". A picture share first uploads to the stub
 * server; its shareImages records give the path that SHARE_URL is put in front of. Text shares
 * upload nothing. setUp resets the stub and clears Globals.sQQShare, and the after-hook calls
 * PhotoDetailTest.picturesDone.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The share dialog (share.ShareUtil) of a picture: WeChat, QQ and moments share a copy uploaded to the
 * server; SMS, Weibo and "more" go to the phone's apps.
 */
@RunWith(AppTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		CityWeather.lateMorning();
		StubServer.shared().reset();
		// Cleared so no QQ share object left by an earlier test carries over.
		Globals.sQQShare = null;
	}

	@After
	public void picturesSized() throws Exception {
		PhotoDetailTest.picturesDone();
	}

	/**
	 * Depth-first search of the view tree that returns the first GridView in child order, or null
	 * if there is none.
	 */
	static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** Taps item n of the share grid of the dialog on screen. */
	static void tap(Dialog dialog, int n) {
		// If the dialog has no grid, g is null and the click throws a NullPointerException.
		GridView g = grid(dialog.getWindow().getDecorView());
		g.performItemClick(g.getAdapter().getView(n, null, g), n, n);
	}

	static Object lastWeChat() {
		return WXAPIFactory.getLastRequest();
	}

	/** An app of the phone that takes a shared picture (ACTION_SEND image/jpeg). */
	static void installSender(String pkg, String cls) {
		// Registers the activity, then an ACTION_SEND filter with the DEFAULT category and type
		// image/jpeg, which an implicit send of a jpeg matches. addDataType throws its checked
		// exception only for a malformed type, so it is rethrown unchecked.
		ComponentName c = new ComponentName(pkg, cls);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			f.addDataType("image/jpeg");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
	}

	@Test
	public void aPictureIsUploadedOnceAndSharedToWeChatQQAndMoments() throws Exception {
		PhotoDetailTest.login("200001", "13800138000", "小明");
		MeituDetailActivity detail = PhotoDetailTest.open(2, 0);
		detail.findViewById(R.id.ll_share_meitu_detail).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The sent-request list is not cleared in setUp, so the count before the tap is the base
		// and the wait expects exactly one more.
		int before = WXAPIFactory.getSentRequests().size();
		tap(share, 1);
		Screens.waitFor(() -> WXAPIFactory.getSentRequests().size() == before + 1);
		List<Map<String, Object>> uploads = StubServer.shared().state().records("shareImages");
		// One upload, made by the user 200001 who logged in above.
		assertEquals(1, uploads.size());
		assertEquals("200001", uploads.get(0).get("userId"));
		SendMessageToWX.Req chat = (SendMessageToWX.Req) lastWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		// The chat's web page is SHARE_URL followed by the path of the uploaded record.
		assertEquals(AppConstants.SHARE_URL + uploads.get(0).get("path"), ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		assertEquals("和天气", chat.message.title);
		assertTrue(chat.message.description.endsWith(AppConstants.APP_DOWNLOAD_URL));
		assertNotNull(chat.message.thumbData);

		// Each opening of the dialog uploads the picture anew.
		detail.findViewById(R.id.ll_share_meitu_detail).performClick();
		// Position 3 posts to moments; this opening makes the second upload.
		tap(ShadowDialog.getLatestDialog(), 3);
		Screens.waitFor(() -> WXAPIFactory.getSentRequests().size() == before + 2);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) lastWeChat()).scene);
		int shared = QQShare.getSharedParams().size();
		detail.findViewById(R.id.ll_share_meitu_detail).performClick();
		tap(ShadowDialog.getLatestDialog(), 2);
		// The QQ share counts as done only when its parameters are recorded and the toast 分享成功 is
		// shown.
		Screens.waitFor(() -> QQShare.getSharedParams().size() == shared + 1 && "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		Bundle qq = QQShare.getSharedParams().get(shared);
		// Three openings gave three uploads (chat, moments, QQ), and the QQ target uses the third
		// record's path.
		assertEquals(3, uploads.size());
		assertEquals(AppConstants.SHARE_URL + uploads.get(2).get("path"), qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
	}

	@Test
	public void smsWeiboAndMoreUseThePhonesApps() throws Exception {
		MeituDetailActivity detail = PhotoDetailTest.open(2, 0);
		detail.findViewById(R.id.ll_share_meitu_detail).performClick();
		tap(ShadowDialog.getLatestDialog(), 4);
		// No Weibo client is installed, so only a toast results.
		assertEquals("新浪微博客户端未安装", ShadowToast.getTextOfLatestToast());

		installSender("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		installSender("com.example.notes", "com.example.notes.Share");
		installSender("com.android.bluetooth", "com.android.bluetooth.Send");
		detail.findViewById(R.id.ll_share_meitu_detail).performClick();
		tap(ShadowDialog.getLatestDialog(), 0);
		Intent mms = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.android.mms", mms.getComponent().getPackageName());
		Uri picture = mms.getParcelableExtra(Intent.EXTRA_STREAM);
		// The message share attaches a temporary copy whose path contains
		// /shareTemp/temp_share_message. The path is also the failure message.
		assertTrue(picture.getPath(), picture.getPath().contains("/shareTemp/temp_share_message"));
		assertTrue(mms.getStringExtra("sms_body").startsWith("和天气同你一起留住精彩！"));

		detail.findViewById(R.id.ll_share_meitu_detail).performClick();
		tap(ShadowDialog.getLatestDialog(), 5);
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		GridView apps = grid(more.getWindow().getDecorView());
		// Bluetooth is left out of "more".
		assertEquals(2, apps.getAdapter().getCount());
		// Position 1 is the notes app; the view argument is null and only the position matters.
		apps.performItemClick(null, 1, 1);
		Intent notes = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.example.notes", notes.getComponent().getPackageName());
		assertEquals("image/jpeg", notes.getType());
		// The shared text ends with a trailing space.
		assertTrue(notes.getStringExtra(Intent.EXTRA_TEXT).endsWith(" "));
	}

	@Test
	public void withoutAPictureTheDialogSharesText() throws Exception {
		Activity host = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The fifth argument is the picture path; left empty, the WeChat share becomes a
		// WXTextObject holding the fourth argument.
		new com.cmcc.nqweather.share.ShareUtil().showShareDialog("", host, "和天气", "今天晴", "", "");
		tap(ShadowDialog.getLatestDialog(), 1);
		WXTextObject text = (WXTextObject) ((SendMessageToWX.Req) lastWeChat()).message.mediaObject;
		assertEquals("今天晴", text.text);

		int shared = QQShare.getSharedParams().size();
		new com.cmcc.nqweather.share.ShareUtil().showShareDialog("", host, "和天气", "今天晴", "", "");
		tap(ShadowDialog.getLatestDialog(), 2);
		Screens.waitFor(() -> QQShare.getSharedParams().size() == shared + 1);
		// QQ without a picture targets APP_DOWNLOAD_URL, and nothing is uploaded.
		assertEquals(AppConstants.APP_DOWNLOAD_URL, QQShare.getSharedParams().get(shared).getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertTrue(StubServer.shared().state().records("shareImages").isEmpty());

		new com.cmcc.nqweather.share.ShareUtil().showShareDialog("", host, "和天气", "今天晴", "", "");
		tap(ShadowDialog.getLatestDialog(), 0);
		Intent sms = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		// Without a picture, the message share is a plain ACTION_SEND whose EXTRA_TEXT is the
		// text.
		assertEquals("今天晴", sms.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aPictureSentByMessageKeepsAPercentSignInItsText() throws Exception {
		Activity host = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
		java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pic/humid.jpg");
		MakePictureTest.writePhoto(photo, 300, 500);
		installSender("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		// The text holds a bare % and an escaped %20. Both extras must carry it unchanged, so no
		// formatting or decoding may touch it on the way.
		new com.cmcc.nqweather.share.ShareUtil().showShareDialog("", host, "和天气", "湿度60%，http://x.cn/a%20b", photo.getPath(), "");
		tap(ShadowDialog.getLatestDialog(), 0);
		Intent mms = shadowOf(host).getNextStartedActivity();
		assertEquals("湿度60%，http://x.cn/a%20b", mms.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("湿度60%，http://x.cn/a%20b", mms.getStringExtra("sms_body"));
	}

	@Test
	public void aFailedUploadSharesNothing() throws Exception {
		Activity host = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
		int before = WXAPIFactory.getSentRequests().size();
		// The path names no file. The callback fails the test if it ever runs, and the expected
		// outcome is the toast 没有收到分享的图片 with no WeChat request sent.
		new com.cmcc.nqweather.share.ShareUploadUtil(host).uploadFile("200001", "/no/such/picture.jpg",
				backUrl -> org.junit.Assert.fail("shared " + backUrl));
		Screens.waitFor(() -> "没有收到分享的图片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, WXAPIFactory.getSentRequests().size());
	}

	@Test
	public void theShareScreenOfAMadePictureSharesItToMoments() throws Exception {
		java.io.File photo = MeituShareActivityTest.picture("made3.jpg");
		MeituShareActivity screen = MeituShareActivityTest.open(photo.getAbsolutePath(), 0);
		GridView targets = (GridView) screen.findViewById(R.id.share_gridview);
		int before = WXAPIFactory.getSentRequests().size();
		// Position 3 of this screen's own grid also posts to moments.
		targets.performItemClick(null, 3, 3);
		Screens.waitFor(() -> WXAPIFactory.getSentRequests().size() == before + 1);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) lastWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		String path = (String) StubServer.shared().state().records("shareImages").get(0).get("path");
		// The stored path ends with _made3.jpg, so the uploaded name keeps the local file name
		// after an underscore.
		assertTrue(path.endsWith("_made3.jpg"));
		assertEquals(AppConstants.SHARE_URL + path, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theOlderShareScreenSharesTheScreenshotWithTheThreeDayText() throws Exception {
		CityWeather.fetched();
		java.io.File shot = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pic/42.jpg");
		MakePictureTest.writePhoto(shot, 300, 500);
		RuntimeEnvironment.getApplication().getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit()
				.putString("currentTimeScreenShot42", shot.getAbsolutePath()).commit();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("nowTime", "42");
		ShareActivity screen = org.robolectric.Robolectric.buildActivity(ShareActivity.class, start).setup().get();
		String text = ((android.widget.TextView) screen.findViewById(R.id.tvShareText_shareactivity)).getText().toString();
		assertTrue(text, text.startsWith(CityWeather.SHOW_NAME + "，"));
		assertTrue(text, text.endsWith(screen.getString(R.string.sharelink)));
		// split on ℃~ gives one more piece than there are separators, so 4 pieces mean three day
		// ranges. The text ends with sharelink, so no trailing empty piece is dropped.
		assertEquals(3, text.split("℃~").length - 1);

		int before = WXAPIFactory.getSentRequests().size();
		// The share dialog is already open once the screen is set up; position 1 sends it to a
		// WeChat chat.
		tap(ShadowDialog.getLatestDialog(), 1);
		Screens.waitFor(() -> WXAPIFactory.getSentRequests().size() == before + 1);
		SendMessageToWX.Req chat = (SendMessageToWX.Req) lastWeChat();
		String path = (String) StubServer.shared().state().records("shareImages").get(0).get("path");
		assertEquals(AppConstants.SHARE_URL + path, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		// The chat description is the screen's text plus a trailing space.
		assertEquals(text + " ", chat.message.description);
	}

	@Test
	public void theWeChatEntryClosesOnAShareAnswer() throws Exception {
		com.cmcc.nqweather.wxapi.WXEntryActivity entry = org.robolectric.Robolectric
				.buildActivity(com.cmcc.nqweather.wxapi.WXEntryActivity.class).setup().get();
		// WeChat's answer to a share is another kind of answer than a sign-in's.
		entry.onResp(new com.tencent.mm.sdk.openapi.BaseResp() {
		});
		assertTrue(entry.isFinishing());
	}
}
