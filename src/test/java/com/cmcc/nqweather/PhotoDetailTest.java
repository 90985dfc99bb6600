/*
 * Tests the picture and video detail screen against the stub server. Each test resets the server
 * at a late-morning clock and may log a user in on both the server and the device. It then opens
 * MeituDetailActivity for a picture id and type and waits until the detail and its first comment
 * page are shown. The helpers read the detail's own views from the list header and count comments
 * through the adapter. After each test the run waits for Picasso's worker threads, so no image
 * load outlives its screen.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.WrapperListAdapter;

import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Accounts;
import stubserver.StubServer;

/** The detail of a picture or video: praise, comment, reply, report, playback. */
@RunWith(AppTestRunner.class)
public class PhotoDetailTest {

	@Before
	public void resetServer() throws Exception {
		// A fresh server state for each test keeps one test's praises, comments and reports out of
		// the next.
		CityWeather.lateMorning();
		StubServer.shared().reset();
	}

	@After
	public void picturesSized() throws Exception {
		picturesDone();
	}

	/** Lets the pictures that Picasso is still sizing on its own threads finish while their screen is there. */
	static void picturesDone() throws InterruptedException {
		// These four Picasso threads stay alive while idle. Any other thread whose name starts
		// with "Picasso-" is taken as still working, and the wait lasts until none is left.
		List<String> idle = java.util.Arrays.asList("Picasso-Idle", "Picasso-Dispatcher", "Picasso-Stats", "Picasso-refQueue");
		Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
				.noneMatch(name -> name.startsWith("Picasso-") && !idle.contains(name)));
	}

	/** A user of the server who is logged in on the device (as LoginActivity stores it). */
	static UserInfo login(String userId, String phone, String nickName) throws Exception {
		// The account is put on the server and the same user is saved on the device. That way the
		// screen sees a login, and the server knows the user id the screen sends.
		StubServer.shared().state().accounts().put(Accounts.user("userId", userId, "userName", phone,
				"phone", phone, "nickName", nickName));
		UserInfo user = new UserInfo();
		user.userId = userId;
		user.userName = phone;
		user.phone = phone;
		user.nickName = nickName;
		UserInfoStoreHelper.saveUserInfo(user, RuntimeEnvironment.getApplication());
		return user;
	}

	/**
	 * type 0 opens a picture and type 1 a video, as the video test shows. ImgId goes in as a long.
	 * The method returns only once comments gives a non-null count.
	 */
	static MeituDetailActivity open(long id, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeituDetailActivity.class);
		intent.putExtra("ImgId", id);
		intent.putExtra("type", type);
		MeituDetailActivity detail = Robolectric.buildActivity(MeituDetailActivity.class, intent).setup().get();
		Screens.waitFor(() -> comments(detail) != null);
		return detail;
	}

	/**
	 * The pull-to-refresh widget wraps a ListView that holds both the detail header and the
	 * comment rows.
	 */
	static ListView list(MeituDetailActivity detail) {
		return ((PullToRefreshListView) detail.findViewById(R.id.lv_detail_meitu_comment)).getRefreshableView();
	}

	/** The comments shown, once the detail and its first page of comments have arrived (else null). */
	static Integer comments(MeituDetailActivity detail) {
		String count = text(detail, R.id.tv_comment_count_comment_header);
		// The header's user name stays empty until the detail arrives, and a finishing screen has
		// nothing to count. Either case gives null, so callers keep waiting.
		if (detail.isFinishing() || ((TextView) list(detail).findViewById(R.id.tv_user_name_comment_header))
				.getText().length() == 0) {
			return null;
		}
		// The list adapter wraps the comment adapter together with the header, so the inner count
		// is the comments alone: one comment gives 1, not 2.
		return ((WrapperListAdapter) list(detail).getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(MeituDetailActivity detail, int id) {
		// The view is looked up inside the list first, where the header lives. Views outside the
		// list, such as the input bar or the report button, come from the activity.
		View root = list(detail);
		View v = root.findViewById(id);
		if (v == null) {
			v = detail.findViewById(id);
		}
		return ((TextView) v).getText().toString();
	}

	static void send(MeituDetailActivity detail, String content) {
		((TextView) detail.findViewById(R.id.et_input_comment_meitu_detail)).setText(content);
		detail.findViewById(R.id.tv_send_meitu_detail).performClick();
	}

	@Test
	public void aLoggedInUserPraisesCommentsAndRepliesOnAPicture() throws Exception {
		login("200001", "13800138000", "小明");
		MeituDetailActivity detail = open(2, 0);
		assertEquals("云朵朵", text(detail, R.id.tv_user_name_comment_header));
		// Picture 2 starts at 30 praises; one praise makes it 31.
		assertEquals("30", text(detail, R.id.tv_praise_count_comment_header));
		assertEquals("浦东 上海", text(detail, R.id.tv_img_title_comment_header));

		detail.findViewById(R.id.ll_praise_meitu_detail).performClick();
		Screens.waitFor(() -> "31".equals(text(detail, R.id.tv_praise_count_comment_header)));
		// A user praises a picture once: opened again, it shows as praised.
		assertFalse(open(2, 0).findViewById(R.id.iv_praise_meitu_detail).isEnabled());

		detail.findViewById(R.id.ll_comment_meitu_detail).performClick();
		send(detail, "这云真好看");
		// Both the toast and the adapter count must show the new comment before the test goes on.
		Screens.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && comments(detail) == 1);
		assertEquals("1", text(detail, R.id.tv_comment_count_comment_header));
		// The author of the picture finds the comment under "@我的".
		List<Map<String, Object>> atMe = StubServer.shared().state().records("atMe");
		assertEquals("u1002", atMe.get(0).get("userid"));

		// Tapping the comment replies to its writer.
		ListView lv = list(detail);
		// Position 0 is the header, so position 1 is the first comment. A fresh row view is built
		// from the adapter rather than read from the screen.
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.rl_comment_header_comment_item).performClick();
		// Idling the main looper lets the tap's handlers set the input hint before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("回复小明", ((TextView) detail.findViewById(R.id.et_input_comment_meitu_detail)).getHint().toString());
		send(detail, "谢谢");
		Screens.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitFor(() -> {
			View r = lv.getAdapter().getView(1, null, lv);
			return r.findViewById(R.id.mlv_reply_list_comment_item).getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void withoutALoginPraiseAndCommentLeadToTheLoginScreen() throws Exception {
		// No login happens here, so each action should lead to the login screen instead of
		// reaching the server.
		MeituDetailActivity detail = open(2, 0);
		detail.findViewById(R.id.ll_praise_meitu_detail).performClick();
		assertEquals("你尚未登录，请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The extra tells the login screen it was opened from the detail screen.
		assertTrue(login.getBooleanExtra("MeituDetailActivity", false));

		send(detail, "好看");
		// A comment without a login also opens login. The praise count and the server's "atMe"
		// records stay unchanged.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("30", text(detail, R.id.tv_praise_count_comment_header));
		assertTrue(StubServer.shared().state().records("atMe").isEmpty());
	}

	@Test
	public void anEmptyCommentIsNotSentAndAReportHidesTheEntry() throws Exception {
		login("200001", "13800138000", "小明");
		MeituDetailActivity detail = open(3, 0);
		// An empty comment is refused locally, and the count stays 0.
		send(detail, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(detail, R.id.tv_comment_count_comment_header));

		View report = detail.findViewById(R.id.tv_report_meitu_comment);
		assertEquals(View.VISIBLE, report.getVisibility());
		report.performClick();
		Screens.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, report.getVisibility());
		// Opened again, the picture knows it was reported by this user.
		assertEquals(View.INVISIBLE, open(3, 0).findViewById(R.id.tv_report_meitu_comment).getVisibility());
	}

	@Test
	public void theAuthorCannotReportAndAnUnknownPictureClosesTheScreen() throws Exception {
		// u1003 is the author of picture 3, so the report button is hidden on that picture.
		login("u1003", "13800138003", "雨后彩虹");
		MeituDetailActivity own = open(3, 0);
		assertEquals(View.INVISIBLE, own.findViewById(R.id.tv_report_meitu_comment).getVisibility());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeituDetailActivity.class);
		// No picture has this id and no type extra is given. The screen toasts and finishes, which
		// ends the wait.
		intent.putExtra("ImgId", 999L);
		MeituDetailActivity missing = Robolectric.buildActivity(MeituDetailActivity.class, intent).setup().get();
		Screens.waitFor(missing::isFinishing);
		assertEquals("图片不存在或已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewCommentAfterPagingShowsTheFirstPageAgain() throws Exception {
		login("200001", "13800138000", "小明");
		MeituDetailActivity first = open(5, 0);
		// Sixteen comments are sent, one per loop. The toast is reset each time so every wait
		// needs a fresh toast and a count text equal to i.
		for (int i = 1; i <= 16; i++) {
			send(first, "第" + i + "条");
			final int n = i;
			Screens.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())
					&& String.valueOf(n).equals(text(first, R.id.tv_comment_count_comment_header)));
			ShadowToast.reset();
		}
		MeituDetailActivity detail = open(5, 0);
		// Reopened, the screen shows 15 comments, and one pull loads the 16th.
		Screens.waitFor(() -> comments(detail) == 15);
		PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.lv_detail_meitu_comment);
		ListView lv = pull.getRefreshableView();
		PhotoGalleryTest.pullUntil(pull, () -> comments(detail) == 16);

		send(detail, "最新的一条");
		Screens.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())
				&& "17".equals(text(detail, R.id.tv_comment_count_comment_header)));
		// The list starts again from the newest page instead of adding that page after the old ones.
		assertEquals(Integer.valueOf(15), comments(detail));
		// The newest comment sits at position 1, just under the header.
		View top = lv.getAdapter().getView(1, null, lv);
		assertEquals("最新的一条", ((TextView) top.findViewById(R.id.tv_content_comment_item)).getText().toString());
	}

	@Test
	public void fullScreenOpensThePlayerWithoutStartingTheInlineVideo() throws Exception {
		MeituDetailActivity detail = open(10, 1);
		assertEquals("视频详情", ((TextView) detail.findViewById(R.id.rtv_detail_title)).getText().toString());
		VideoView inline = (VideoView) list(detail).findViewById(R.id.vv_image_detail);
		String video = shadowOf(inline).getVideoURIString();
		// The inline player is given the video's URL on the server.
		assertTrue(video, video.endsWith("/files/meitu/v10.mp4"));

		list(detail).findViewById(R.id.img_fullscreen).performClick();
		Intent player = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video, player.getStringExtra("source_path"));
		// The player is asked to start from 0, and the inline video has not started.
		assertEquals(0, player.getIntExtra("seek_pos", -1));
		assertFalse(inline.isPlaying());
	}
}
