/*
 * Robolectric tests of SuggestionActivity against the shared StubServer. setUp logs in user 100001
 * and builds the screen; pickPicture feeds a gallery result and send presses the send button and
 * returns the latest toast. The tests cover a full send whose arrival is read back from the
 * server's "feedback" records, the input checks and the three-picture limit, and the online
 * service button, whose visibility follows the server's "online.txt" property ht5. Because the
 * server is shared across tests, tearDown puts ht5 back to "0".
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cmcc.nqweather.core.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Feedback (SuggestionActivity): content, contact and pictures to /app/sendProposal; the online service. */
@RunWith(AppTestRunner.class)
public class SuggestionActivityTest {

	/**
	 * Built anew in setUp for every test, after the login state exists.
	 */
	private SuggestionActivity feedback;

	@Before
	public void setUp() throws Exception {
		// Has to run before the activity is built, so that a stored user with id 100001 is present
		// when the activity reads it.
		UserCenterActivityTest.loggedIn();
		feedback = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// One test sets ht5 to "1" on the shared server; resetting it keeps later tests seeing the
		// online service switched on.
		StubServer.shared().state().properties("online.txt").put("ht5", "0");
	}

	/** The gallery picks a picture for the feedback. */
	private void pickPicture() throws Exception {
		// The upload button must start a pick request for a result; that request is captured and
		// answered as the gallery would answer it.
		feedback.findViewById(R.id.local_upload_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real 64 by 64 JPEG is written so that the returned URI points at decodable image data.
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers RESULT_OK with the file URI as the result data, which goes through the
		// activity's onActivityResult.
		shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private String send() throws Exception {
		// Cleared first so the returned text can only come from this click; it is null when no
		// toast was shown.
		ShadowToast.reset();
		feedback.findViewById(R.id.btnSend_suggestion).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sendsContentContactAndAPicture() throws Exception {
		((EditText) feedback.findViewById(R.id.et_advices)).setText("希望增加空气质量提醒");
		((EditText) feedback.findViewById(R.id.et_contract)).setText("13800138000");
		pickPicture();
		// The delete icon of the first picture slot becomes visible once the picked picture has
		// been added.
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.delete_pic_1_iv).getVisibility());
		send();
		String success = feedback.getString(R.string.send_success);
		// The upload and the send finish off the main thread, so the test waits for the success
		// dialog; String.valueOf avoids a null message while no dialog exists yet.
		Screens.waitFor(() -> success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();

		// Exactly one record: the send reached the server once, with the fields below.
		List<Map<String, Object>> sent = StubServer.shared().state().records("feedback");
		assertEquals(1, sent.size());
		Map<String, Object> f = sent.get(0);
		assertEquals("100001", f.get("userId"));
		assertEquals("希望增加空气质量提醒", f.get("a"));
		assertEquals("13800138000", f.get("tel"));
		String picture = (String) f.get("imagePath");
		// The image path lies under the uploads folder of MEITU_IMAGE_BASE_URL, which shows the
		// picture was uploaded before the feedback was posted.
		assertTrue(picture.startsWith(AppConstants.MEITU_IMAGE_BASE_URL + "uploads/"));
		// Confirming the dialog and then idling the looper lets the activity finish itself.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void asksForTheContactAndTheContentAndTakesAtMostThreePictures() throws Exception {
		// With both fields empty the contact is asked for first; only after it is filled in does
		// the check move on to the content.
		assertEquals(feedback.getString(R.string.input_contract), send());
		((EditText) feedback.findViewById(R.id.et_contract)).setText("13800138000");
		assertEquals(feedback.getString(R.string.input_advice), send());

		// Three picks fill every slot, so a fourth click of the upload button shows a toast
		// instead of starting a pick.
		for (int i = 0; i < 3; i++) {
			pickPicture();
		}
		ShadowToast.reset();
		feedback.findViewById(R.id.local_upload_btn).performClick();
		assertEquals(feedback.getString(R.string.already_add_3_pictures), ShadowToast.getTextOfLatestToast());
		// Deleting the second picture hides that slot's delete icon again.
		feedback.findViewById(R.id.delete_pic_2_iv).performClick();
		assertEquals(View.GONE, feedback.findViewById(R.id.delete_pic_2_iv).getVisibility());
		// None of the rejected sends reached the server.
		assertTrue(StubServer.shared().state().records("feedback").isEmpty());
	}

	@Test
	public void offersTheOnlineServiceWhileItIsOn() throws Exception {
		View online = feedback.findViewById(R.id.btnOnlineService_suggestion);
		// Visibility depends on the server's answer, which arrives asynchronously.
		Screens.waitFor(() -> online.getVisibility() == View.VISIBLE);
		online.performClick();
		Intent service = shadowOf(feedback).getNextStartedActivity();
		assertEquals(OnLineServiceActivity.class.getName(), service.getComponent().getClassName());
		// The server records each token it issues; the service URL must carry exactly the first
		// one as its token parameter.
		List<Map<String, Object>> tokens = StubServer.shared().state().records("onlineTokens");
		assertEquals(AppConstants.CUSTOMER_SERVICE_URL + "?token=" + tokens.get(0).get("token"),
				service.getStringExtra("url"));
		assertEquals("在线客服", service.getStringExtra("title"));

		// With ht5 at "1", a new screen shows the empty placeholder instead of the service button.
		StubServer.shared().state().properties("online.txt").put("ht5", "1");
		SuggestionActivity later = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		// The loading dialog stays up while the server is queried, so the checks wait until it is
		// dismissed.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Screens.waitFor(() -> !loading.isShowing());
		assertEquals(View.VISIBLE, later.findViewById(R.id.tvEmptyHolder_suggestion).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.btnOnlineService_suggestion).getVisibility());
		// Still only one token: the screen built with the service off did not ask for another.
		assertEquals(1, tokens.size());
	}
}
