/*
 * Robolectric tests of WeatherCareActivity2 against the shared StubServer. setUp resets the
 * server, fetches weather, takes this device's UID and inserts one care contact into the
 * weather_care table. device adds a server row keyed by that UID, which sets how the carrier sees
 * the device. The tests cover ordering with a verification code, ordering by SMS when no number is
 * known, a call with per-minute billing, the back key during a call, and opening from a
 * notification.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.util.UserStatisticsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The older weather care screen with the carrier's paid call and SMS service ("农情气象"). */
@RunWith(AppTestRunner.class)
public class WeatherCareActivity2Test {

	/**
	 * Keys this device's row in care-users.txt, so the server can recognise the device.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		CityWeather.fetched();
		// Taken from the same utility the app uses, so the server row matches what the activity
		// sends.
		uid = new UserStatisticsUtils(RuntimeEnvironment.getApplication()).getUID();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		ContentValues v = new ContentValues();
		v.put("displayName", "张三");
		v.put("phoneNumber", "13800138001");
		v.put("photoID", "0");
		v.put("contactId", "1");
		v.put("region", CityWeather.CITY);
		v.put("phoneId", "1");
		// The contact's number is later expected as the called number of a care call.
		db.insert("weather_care", v);
		db.close();
	}

	/** This device as the carrier knows it (data/care-users.txt of the server). */
	private void device(String phone, String flag, int minutes, int sms) throws Exception {
		// Columns in order: UID, phone, subscription flag, minutes left, SMS count.
		StubServer.shared().state().table("care-users.txt")
				.add(new String[] { uid, phone, flag, String.valueOf(minutes), String.valueOf(sms) });
	}

	private WeatherCareActivity2 open() throws Exception {
		WeatherCareActivity2 care = Robolectric.buildActivity(WeatherCareActivity2.class).setup().get();
		// tv_bottom is only filled once the server's answer has been applied, so waiting on it
		// avoids reading stale state.
		Screens.waitFor(() -> ((TextView) care.findViewById(R.id.tv_bottom)).getText().length() > 0);
		return care;
	}

	static String text(WeatherCareActivity2 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aCarrierNumberOrdersWithTheCodeSentToItsPhoneAndStaysUnpaid() throws Exception {
		// A known number with flag "0" and 0 minutes: a carrier number that is not yet subscribed.
		device("13800000002", "0", 0, 0);
		WeatherCareActivity2 care = open();
		assertEquals("剩余0分钟", text(care, R.id.tv_phone));
		care.findViewById(R.id.order_nqqx_btn).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) order.findViewById(R.id.auth_code_et);
		assertEquals("13800000002", phone.getText().toString());
		// The number comes from the server and cannot be edited.
		assertFalse(phone.isFocusable());
		order.findViewById(R.id.confirm_tv).performClick();

		List<Map<String, Object>> codes = StubServer.shared().state().records("careVcodes");
		Screens.waitFor(() -> codes.size() == 1);
		Dialog verify = ShadowDialog.getLatestDialog();
		EditText code = (EditText) verify.findViewById(R.id.auth_code_et);
		// Chooses a code that cannot match: "111111" if the sent code is "000000", otherwise
		// "000000".
		code.setText("000000".equals(codes.get(0).get("code")) ? "111111" : "000000");
		verify.findViewById(R.id.confirm_tv).performClick();
		Screens.waitFor(() -> "请输入正确的验证码！".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code clears the input field.
		assertEquals("", code.getText().toString());

		// The right code reaches the carrier's billing, which the stand-in answers unpaid.
		ShadowToast.reset();
		// The correct code marks the server record as used; no thank-you toast appears and the
		// minutes stay at 0.
		code.setText((String) codes.get(0).get("code"));
		verify.findViewById(R.id.confirm_tv).performClick();
		Screens.waitFor(() -> Boolean.TRUE.equals(codes.get(0).get("used")) && ShadowToast.getLatestToast() != null);
		assertFalse(ShadowToast.showedToast("感谢您订购农情气象！"));
		assertEquals("剩余0分钟", text(care, R.id.tv_phone));
	}

	@Test
	public void aDeviceWithoutAKnownNumberOrdersBySms() throws Exception {
		// With no server row for this UID, ordering goes by SMS and shows the send_sms toast.
		WeatherCareActivity2 care = open();
		care.findViewById(R.id.order_nqqx_btn).performClick();
		assertEquals("1065000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(care.getString(R.string.send_sms), ShadowToast.getTextOfLatestToast());
	}

	/** A subscriber with minutes left opens the screen and starts a call to the care contact. */
	private WeatherCareActivity2 openInACall() throws Exception {
		// Flag "1" with 12 minutes and 5 SMS: an active subscriber.
		device("13800000001", "1", 12, 5);
		WeatherCareActivity2 care = open();
		// Clicking the minutes label starts a call, and the label changes to the end-call text.
		care.findViewById(R.id.tv_phone).performClick();
		Screens.waitFor(() -> care.getString(R.string.end_call).equals(text(care, R.id.tv_phone)));
		return care;
	}

	@Test
	public void aSubscriberCallsThroughThePlatformAndTheMinutesAreBilled() throws Exception {
		WeatherCareActivity2 care = openInACall();
		List<Map<String, Object>> calls = StubServer.shared().state().records("careMeetings");
		assertEquals("13800138001", calls.get(0).get("gophone"));

		// The second click ends the call; a call shorter than a minute takes the minutes from 12
		// to 11.
		care.findViewById(R.id.tv_phone).performClick();
		Screens.waitFor(() -> "通话已关闭！".equals(ShadowToast.getTextOfLatestToast()));
		// A call shorter than a minute is billed as one (the app counts the started minute).
		Screens.waitFor(() -> "剩余11分钟".equals(text(care, R.id.tv_phone)));
	}

	@Test
	public void backDuringACallAsksBeforeHangingUp() throws Exception {
		WeatherCareActivity2 care = openInACall();

		// Back needs both key-down and key-up; during a call the activity stays open and shows a
		// confirmation instead.
		care.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		care.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(care.isFinishing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("退出此页面将终止通话，\n是否继续？", ((TextView) prompt.findViewById(R.id.dialog_content_tv)).getText().toString());
	}

	@Test
	public void aWarningOfACityNotChosenOpensOnTheCurrentCity() throws Exception {
		// With no care contacts stored, the screen shows its prompt for adding a contact.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.delete("weather_care", null, null);
		db.close();
		// The notification names a city that is not among the care contacts, yet the prompt built
		// below names the current city, SHOW_NAME, twice.
		Intent notice = new Intent(RuntimeEnvironment.getApplication(), WeatherCareActivity2.class)
				.putExtra("isFromNotify", true).putExtra("currentCity", "天河-广州");
		WeatherCareActivity2 care = Robolectric.buildActivity(WeatherCareActivity2.class, notice).setup().get();
		assertEquals(care.getString(R.string.care_prompt_1) + CityWeather.SHOW_NAME + care.getString(R.string.care_prompt_2)
				+ CityWeather.SHOW_NAME + care.getString(R.string.care_prompt_3), text(care, R.id.tv_add_contact_prompt));
	}
}
