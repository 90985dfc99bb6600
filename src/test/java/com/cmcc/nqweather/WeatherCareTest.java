/*
 * Drives the weather care screen under Robolectric. setUp empties and registers the fake contacts
 * provider, stores the city's fetched weather and deletes that city's warning rows, so each test
 * starts with no warnings and only the contacts it adds. The care screen's add button starts
 * ContactsActivity for a result; openContacts builds that chooser from the started intent, choose
 * taps its rows, and confirm hands the chooser's result back through receiveResult. The tests then
 * check the care list, the SMS and call intents it starts, the order of warnings, the five-contact
 * limit, the letter bar and switching city from a notification.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.contacts.QuickAlphabeticBar;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Weather care: the city's warnings or forecast, and the contacts to call or send it to. */
@RunWith(AppTestRunner.class)
public class WeatherCareTest {

	@Before
	public void setUp() throws Exception {
		// Rows are emptied before the provider is registered, so no test sees contacts another
		// test added.
		FakeContacts.ROWS.clear();
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		CityWeather.fetched();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Warnings inserted by the warnings test are removed here, since the other tests expect
		// the plain forecast.
		db.delete("warning", "regionName=?", new String[] { CityWeather.CITY });
		db.close();
	}

	static WeatherCareActivity care(Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be queried and clicked at once.
		return Robolectric.buildActivity(WeatherCareActivity.class, intent).setup().get();
	}

	static WeatherCareActivity care() {
		return care(new Intent(RuntimeEnvironment.getApplication(), WeatherCareActivity.class));
	}

	static ViewGroup people(Activity care) {
		return (ViewGroup) care.findViewById(R.id.care_people_layout);
	}

	static ListView contactList(ContactsActivity contacts) {
		return (ListView) contacts.findViewById(R.id.contacts_lv);
	}

	/** Taps row n of the contact list (the row's choose area). */
	static void choose(ContactsActivity contacts, int n) {
		ListView lv = contactList(contacts);
		// The adapter builds a fresh view for position n and its choose area is clicked, so the
		// row does not need to be on screen.
		lv.getAdapter().getView(n, null, lv).findViewById(R.id.choose_item_view).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The care screen's "add" opens the phone book chooser; returns the chooser once its list has loaded. */
	static ContactsActivity openContacts(WeatherCareActivity care, int button) throws Exception {
		care.findViewById(button).performClick();
		// The chooser is started for a result, and this same intent is used to build
		// ContactsActivity.
		Intent pick = shadowOf(care).getNextStartedActivityForResult().intent;
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		// The start is also recorded in the plain started queue; taking it out here lets later
		// getNextStartedActivity calls see the SMS and call intents.
		shadowOf(care).getNextStartedActivity();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		// The chooser loads the phone book in the background, and its list can be used only once
		// the adapter is set.
		Screens.waitFor(() -> contactList(contacts).getAdapter() != null);
		return contacts;
	}

	static void confirm(WeatherCareActivity care, ContactsActivity contacts) {
		contacts.findViewById(R.id.confirm_btn).performClick();
		// Confirm finishes the chooser, and its result code and data are then read from its
		// shadow.
		assertTrue(contacts.isFinishing());
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class);
		// receiveResult looks up the request by an intent that filter-equals the one started, so a
		// new intent naming ContactsActivity delivers the chooser's result to the care screen's
		// onActivityResult.
		shadowOf(care).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
	}

	@Test
	public void contactsChosenFromThePhoneBookGetTheForecastBySmsOrACall() throws Exception {
		FakeContacts.add("张三", "138 0013 8001", "zhang san");
		FakeContacts.add("李四", "+86 139-0013-9002", "li si");
		FakeContacts.add("单位座机", "12345", "dan wei");
		WeatherCareActivity care = care();
		assertEquals(CityWeather.SHOW_NAME, text(care, R.id.tv_region_name));
		ViewGroup days = (ViewGroup) care.findViewById(R.id.future_weather_layout);
		// With no warnings the layout holds three forecast days, today first.
		assertEquals(3, days.getChildCount());
		assertEquals("今天", text(days.getChildAt(0), R.id.fw_tv_day));
		// While no one is cared for, the empty-list view is shown.
		assertEquals(View.VISIBLE, care.findViewById(R.id.nocare_people_view).getVisibility());

		ContactsActivity contacts = openContacts(care, R.id.btn_add_care_people);
		// Only mobile numbers are offered; "+86", spaces and dashes are dropped.
		assertEquals(2, contactList(contacts).getAdapter().getCount());
		choose(contacts, 0);
		choose(contacts, 1);
		assertEquals("已选择2人", text(contacts, R.id.choose_number_tv));
		confirm(care, contacts);
		assertEquals(View.VISIBLE, care.findViewById(R.id.care_people_view).getVisibility());
		assertEquals(2, people(care).getChildCount());
		// 李四 (key "li si") is expected ahead of 张三 (key "zhang san"), and the number is kept as
		// digits only: "+86 139-0013-9002" becomes 13900139002.
		View li = people(care).getChildAt(0);
		assertEquals("李四", text(li, R.id.care_people_name_tv));
		assertEquals("13900139002", text(li, R.id.care_people_tel_tv));

		li.findViewById(R.id.iv_sms).performClick();
		Intent sms = shadowOf(care).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900139002", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The message starts with the city's show name on its own line and ends with the degree
		// sign, a full stop and the short link string.
		assertTrue(body, body.startsWith(CityWeather.SHOW_NAME + "\n"));
		assertTrue(body, body.endsWith("°。" + care.getString(R.string.weather_short_link)));
		li.findViewById(R.id.iv_call).performClick();
		assertEquals("tel:13900139002", shadowOf(care).getNextStartedActivity().getDataString());

		// Deleting asks first, and only the dialog's confirm removes the row.
		li.findViewById(R.id.iv_del).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定不再关怀李四吗？", text(ask.getWindow().getDecorView(), R.id.dialog_content_tv));
		ask.findViewById(R.id.confirm_tv).performClick();
		assertEquals(1, people(care).getChildCount());
		assertEquals("张三", text(people(care).getChildAt(0), R.id.care_people_name_tv));
	}

	@Test
	public void warningsComeBeforeTheForecastAndAllOfThemAreInTheMessage() throws Exception {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Four warnings for the city are dated 07-01 to 07-04 in insertion order, so warning 4 is
		// the newest.
		for (int i = 1; i <= 4; i++) {
			ContentValues v = new ContentValues();
			v.put("title", "北京市气象台发布暴雨预警" + i);
			v.put("publicDate", "2026-07-0" + i + " 08:00:00");
			v.put("alertDetail", "详情" + i);
			v.put("alertLevelType", "1" + i);
			v.put("regionName", CityWeather.CITY);
			db.insert("warning", v);
		}
		db.close();
		WeatherCareActivity care = care();
		ViewGroup rows = (ViewGroup) care.findViewById(R.id.future_weather_layout);
		// The layout still holds three rows, and the first shows only the newest warning's title,
		// not all four.
		assertEquals(3, rows.getChildCount());
		assertEquals("北京市气象台发布暴雨预警4", text(rows.getChildAt(0), R.id.waring_tv));
		// Tapping a row opens a dialog that lists every warning's detail newest first, each
		// followed by a line break.
		rows.getChildAt(2).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("详情4\n详情3\n详情2\n详情1\n", text(details.getWindow().getDecorView(), R.id.waring_detail_tv));
	}

	@Test
	public void atMostFiveContactsAreChosenAndTheLetterBarJumpsToALetter() throws Exception {
		String[] keys = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r",
				"s", "t", "u", "v", "w", "x", "y", "z" };
		for (int i = 0; i < keys.length; i++) {
			// There is one contact per letter key; %04d pads the index, so contact z (i = 25) gets
			// 13800000025.
			FakeContacts.add("联系人" + keys[i], String.format("1380000%04d", i), keys[i] + " name");
		}
		WeatherCareActivity care = care();
		ContactsActivity contacts = openContacts(care, R.id.btn_add_care_people);
		for (int i = 0; i < 5; i++) {
			choose(contacts, i);
		}
		// A sixth choice is refused with a toast, and the counter stays at five.
		choose(contacts, 5);
		assertEquals("仅限添加5位关怀联系人", ShadowToast.getTextOfLatestToast());
		assertEquals("已选择5人", text(contacts, R.id.choose_number_tv));

		QuickAlphabeticBar bar = (QuickAlphabeticBar) contacts.findViewById(R.id.fast_scroller);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// "#" and A to Z share the bar's height: Z is the last of 27.
		long t = SystemClock.uptimeMillis();
		// A down event one pixel above the bar's bottom edge lands in its last slot.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
		// Idling the main looper lets queued work settle before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = contactList(contacts);
		// The last visible row is then the last contact, 联系人z.
		assertEquals("联系人z", text(lv.getChildAt(lv.getChildCount() - 1), R.id.name_tv));

		confirm(care, contacts);
		assertEquals(5, people(care).getChildCount());
		// With five people cared for, the second add button is hidden.
		assertEquals(View.GONE, care.findViewById(R.id.btn_add_care_people2).getVisibility());
	}

	@Test
	public void contactsChosenEarlierAreSavedOnceWhenThePhoneBookIsReadAgain() throws Exception {
		FakeContacts.add("张三", "138 0013 8001", "zhang san");
		FakeContacts.add("李四", "139 0013 9002", "li si");
		WeatherCareActivity care = care();
		ContactsActivity contacts = openContacts(care, R.id.btn_add_care_people);
		choose(contacts, 0);
		choose(contacts, 1);
		confirm(care, contacts);
		// After a new start the phone book is no longer in memory and is read again.
		((BaseApplication) RuntimeEnvironment.getApplication()).setContactsList(null);
		// The chooser is confirmed without new taps, and the two earlier choices must not be added
		// a second time.
		confirm(care, openContacts(care, R.id.btn_add_care_people2));
		assertEquals(2, people(care).getChildCount());
	}

	@Test
	public void aCareNotificationSwitchesToItsCityAndKeepsIt() throws Exception {
		// Weather for 朝阳 is stored under the key 朝阳-北京, while the globals still name the default
		// city.
		CityWeather.fetched("朝阳-北京", "朝阳", "110105");
		Globals.sCurrentCity = CityWeather.CITY;
		Globals.sCurrentCityShowName = CityWeather.SHOW_NAME;
		Intent notice = new Intent(RuntimeEnvironment.getApplication(), WeatherCareActivity.class)
				.putExtra("isFromNotify", true).putExtra("currentCity", "朝阳-北京");
		WeatherCareActivity care = care(notice);
		// Opened from a notification for 朝阳-北京, the screen shows that city and makes it the
		// current city.
		assertEquals("朝阳", text(care, R.id.tv_region_name));
		assertEquals("朝阳-北京", Globals.sCurrentCity);
		// Leaving through the back control writes the new current city to the nqweather
		// preferences.
		care.findViewById(R.id.iv_back_edit).performClick();
		assertEquals("朝阳-北京", care.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getString("currentCity", ""));
	}
}
