/*
 * Tests MessageActivity: system messages, replies to the user's feedback, and comments that
 * mention the user, each opening a detail. setUp logs a user in and runs the splash screen, which
 * creates the local tables the messages are kept in. lists and filled search the message pager's
 * views for a ListView by its adapter class, because the pages' lists have no ids of their own.
 * Records added to the stub server before opening decide what each list shows.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.PrivateMsgAdpter;
import com.cmcc.nqweather.adapter.SysMsgListAdpter;
import com.cmcc.nqweather.core.Globals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Json;
import stubserver.StubServer;

/** Messages (MessageActivity): system messages, replies to the user's feedback, @me comments; open one. */
@RunWith(AppTestRunner.class)
public class MessageActivityTest {

	@Before
	public void setUp() throws Exception {
		UserCenterActivityTest.loggedIn();
		// the app's start makes its local tables (the messages are kept there)
		Robolectric.buildActivity(SplashActivity.class).setup();
	}

	/**
	 * type picks the page shown first: 0 for system messages, 1 for comments that mention the
	 * user.
	 */
	private static MessageActivity open(int type) {
		return Robolectric.buildActivity(MessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("type", type)).setup().get();
	}

	/** The lists of the message pages, found by their adapters. */
	private static List<ListView> lists(View root, Class<?> adapter) {
		List<ListView> out = new ArrayList<ListView>();
		// A ListView with a matching adapter is taken and not searched further; any other
		// ViewGroup, a non-matching ListView included, is searched through its children.
		if (root instanceof ListView && adapter.isInstance(((ListView) root).getAdapter())) {
			out.add((ListView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) root).getChildAt(i), adapter));
			}
		}
		return out;
	}

	private static ListView filled(MessageActivity a, Class<?> adapter) throws Exception {
		View root = a.findViewById(R.id.vpMessage);
		// Several pages can use the same adapter class, so the wait ends when any of their lists
		// has rows.
		Screens.waitFor(() -> {
			for (ListView l : lists(root, adapter)) {
				if (l.getAdapter().getCount() > 0) {
					return true;
				}
			}
			return false;
		});
		// Returns the first list that has rows, for example the replies list rather than an empty
		// one of the same adapter class.
		for (ListView l : lists(root, adapter)) {
			if (l.getAdapter().getCount() > 0) {
				return l;
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void readsSystemMessagesAndTheRepliesToFeedback() throws Exception {
		// Set so the test can see that reading the messages clears it.
		Globals.isHaveNewMessage = true;
		// A feedback record with a reply: q is the reply text the list shows, a is the user's
		// question.
		StubServer.shared().state().records("feedback").add(Json.obj("userId", "100001", "q", "我们会持续改进预报。",
				"a", "预报能更准吗？", "title", "意见反馈", "status", "1", "imagePath", "",
				"replyTime", String.valueOf(System.currentTimeMillis())));
		MessageActivity messages = open(0);

		ListView system = filled(messages, SysMsgListAdpter.class);
		// Three system messages come from the stub server's own data.
		assertEquals(3, system.getAdapter().getCount());
		// Reading the messages is kept apart from the home page's wind panel.
		SharedPreferences prefs = messages.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("is_message_read", false));
		assertFalse(prefs.getBoolean("is_wind_show", false));
		View newest = system.getAdapter().getView(0, null, system);
		assertEquals("新年快乐", text(newest, R.id.tvTitle_message_item));
		// The list shows the message's date in year.month.day form.
		assertEquals("2025.01.01", text(newest, R.id.tvTime_message_item));
		assertFalse(Globals.isHaveNewMessage);
		newest.performClick();
		Intent detail = shadowOf(messages).getNextStartedActivity();
		// flag 0 tells the detail screen it shows a system message.
		assertEquals(0, detail.getIntExtra("flag", -1));
		MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		assertEquals("新年快乐", text(shown.getWindow().getDecorView(), R.id.tvTitle_message_detail));
		assertEquals("2025.01.01", text(shown.getWindow().getDecorView(), R.id.tvPublish_message_detail));
		assertEquals("和天气祝您新年快乐，万事如意！", text(shown.getWindow().getDecorView(), R.id.tvContent_message_detail));

		// The feedback reply is on another page, found by the adapter of that page's list.
		ListView replies = filled(messages, PrivateMsgAdpter.class);
		View feedback = replies.getAdapter().getView(0, null, replies);
		assertEquals("我们会持续改进预报。", text(feedback, R.id.tvSummary_meassge_item));
		feedback.performClick();
		MessageDetailActivity reply = Robolectric.buildActivity(MessageDetailActivity.class,
				shadowOf(messages).getNextStartedActivity()).setup().get();
		assertEquals("意见反馈", text(reply.getWindow().getDecorView(), R.id.tvTitle_message_detail));
		assertEquals("我们会持续改进预报。", text(reply.getWindow().getDecorView(), R.id.tvContent_message_detail));
	}

	@Test
	public void listsTheCommentsThatMentionTheUserAndOpensThePhoto() throws Exception {
		StubServer.shared().state().records("atMe").add(Json.obj("userid", "100001", "content", "拍得真好",
				"exeid", "100002", "exename", "雨天", "exedid", "100001", "exedname", "晴天", "imgid", 42, "status", "0"));
		MessageActivity messages = open(1);
		ListView atMe = filled(messages, PrivateMsgAdpter.class);
		View row = atMe.getAdapter().getView(0, null, atMe);
		assertEquals("雨天", text(row, R.id.tv_from_user_comment_item));
		// The mentioned user is shown as 我 (me) rather than by the record's exedname.
		assertEquals("我", text(row, R.id.tv_to_user_comment_item));
		assertEquals("拍得真好", text(row, R.id.tv_reply_content_comment_item));
		atMe.performItemClick(row, 0, 0);
		Intent photo = shadowOf(messages).getNextStartedActivity();
		assertEquals(MeituDetailActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(42L, photo.getLongExtra("ImgId", 0));
	}
}
