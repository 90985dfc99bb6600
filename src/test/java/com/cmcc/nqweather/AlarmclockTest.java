/*
 * Robolectric tests that drive the alarm-clock screens, AlarmClockManager and the two alarm
 * services end to end. They check the clock file on emulated external storage and the alarms held
 * by the shadowed AlarmManager. setUp mounts storage, creates the clock directory and the local
 * tables, and binds a live AlarmClockService so the screens can connect. Each test then builds
 * activities or services itself, hands results between screens with receiveResult and idles the
 * main looper so posted work runs. Helpers read and rewrite the clock file through the
 * AlarmClockManager for that path, lay out lists so their rows exist, and drag LoopView wheels
 * with synthetic touches.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.alarmclock.AlarmClockService;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.service.ClockService;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.cmcc.nqweather.view.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The weather alarm clock (settings → 天气闹钟): the list, adding with time wheels, repeat days and
 * label, editing, and the ring that the system's alarm brings to ClockService.
 */
@RunWith(AppTestRunner.class)
public class AlarmclockTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This path is also the key passed to AlarmClockManager.getInstance, so the tests and the
	 * helpers reach the manager for the same file.
	 */
	private File clockFile;

	@Before
	public void setUp() {
		// Storage is marked mounted before any directory or file is made under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the home screen has made /sdcard/nqweather (EventDataHelper) before settings are reached
		File dir = new File(Environment.getExternalStorageDirectory(), "nqweather");
		dir.mkdirs();
		clockFile = new File(dir, "clock_info");
		// the app's start has created the local tables
		new com.cmcc.nqweather.db.DBHelper(app).createTable();
		// the system binds the screens to the running AlarmClockService
		AlarmClockService service = Robolectric.setupService(AlarmClockService.class);
		// After this registration, any bindService call for AlarmClockService's component receives
		// this instance's onBind binder, so the screens talk to a running service and do get a
		// connection.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AlarmClockService.class), service.onBind(null));
	}

	@Test
	public void addedAlarmIsKeptAndScheduledForItsNextRepeatDay() throws Exception {
		AlarmclockMainActivity main = Robolectric.buildActivity(AlarmclockMainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_alarmclock_add).performClick();
		// Robolectric records started activities but does not launch them. The test takes the
		// recorded intent, builds the next screen from it and keeps it so the result can be
		// delivered back later.
		Intent toAdd = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<AlarmclockAddActivity> addController = Robolectric.buildActivity(AlarmclockAddActivity.class, toAdd).setup();
		AlarmclockAddActivity add = addController.get();

		// time wheels to 07:30
		Calendar now = Calendar.getInstance();
		// The offsets are taken from the current time, on the basis that the wheels open at the
		// current hour and minute. At 15:42, for example, the hour wheel moves 7 - 15 = -8 rows
		// and the minute wheel 30 - 42 = -12 rows, so they land on 07 and 30.
		spin((LoopView) add.findViewById(R.id.numberpicker_hour), 7 - now.get(Calendar.HOUR_OF_DAY));
		spin((LoopView) add.findViewById(R.id.numberpicker_minute), 30 - now.get(Calendar.MINUTE));

		// repeat: Monday to Friday
		add.findViewById(R.id.ll_alarmclock_repeat).performClick();
		Intent toRepeat = shadowOf(add).getNextStartedActivityForResult().intent;
		AlarmclockAddRepeatActivity repeat = Robolectric.buildActivity(AlarmclockAddRepeatActivity.class, toRepeat).setup().get();
		ListView days = (ListView) repeat.findViewById(R.id.listview_alarmclock_repeat);
		// Positions 1 to 5 are Monday to Friday, because position 0 is Sunday. Each position is
		// also passed as the item id.
		for (int day = 1; day <= 5; day++) {
			days.performItemClick(null, day, day);
		}
		repeat.findViewById(R.id.iv_header_back).performClick();
		// The repeat screen's result is delivered to the add screen by hand, since finishing an
		// activity here does not return its result.
		shadowOf(add).receiveResult(toRepeat, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
		assertEquals("工作日", text(add, R.id.tv_alarmclock_repeat));

		// label
		add.findViewById(R.id.ll_alarmclock_tag).performClick();
		Intent toTag = shadowOf(add).getNextStartedActivityForResult().intent;
		AlarmclockAddTagDialogActivity tag = Robolectric.buildActivity(AlarmclockAddTagDialogActivity.class, toTag).setup().get();
		((TextView) tag.findViewById(R.id.et_alarmclock_add_dialog_tag)).setText("上班");
		tag.findViewById(R.id.btn_alarmclock_add_dialog_sure).performClick();
		shadowOf(add).receiveResult(toTag, shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());

		add.findViewById(R.id.tv_header_save).performClick();
		// Runs the main-looper work that the save queued before the file and the finishing state
		// are checked.
		idle();
		assertTrue(add.isFinishing());
		List<Clock> clocks = storedClocks();
		assertEquals(1, clocks.size());
		Clock clock = clocks.get(0);
		assertEquals("上班", clock.getLabel());
		assertEquals("07:30", clock.localizedString());

		// the list shows it
		shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView list = (ListView) main.findViewById(R.id.listview_alarmclock);
		assertEquals(1, list.getAdapter().getCount());

		// scheduled at 07:30 of the next working day
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertNotNull(alarm);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The trigger is checked in the default zone: it must fall on a weekday at 07:30.
		int weekday = at.get(Calendar.DAY_OF_WEEK);
		assertTrue(weekday >= Calendar.MONDAY && weekday <= Calendar.FRIDAY);
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		// The upper bound is three days plus a minute of slack. The furthest case is Friday just
		// after 07:30, where the next working day, Monday 07:30, is just under three days away.
		assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 3 * AlarmManager.INTERVAL_DAY + 60000);
	}


	@Test
	public void aClockRepeatingOnTwoDaysIsScheduledAndCancelledForBoth() throws Exception {
		// Index 0 is Sunday, so indices 1 and 3 are Monday and Wednesday.
		boolean[] repeat = new boolean[7];
		repeat[1] = true;
		repeat[3] = true;
		Clock clock = new Clock("上班", System.currentTimeMillis(), repeat);
		clock.setUid(2000);
		AlarmClockManager manager = AlarmClockManager.getInstance(clockFile.getPath());
		manager.setAlarm1(app, clock, 7, 30);
		// One system alarm is scheduled for each repeat day, so two repeat days give two alarms.
		// Cancelling the clock must then remove both.
		assertEquals(2, alarms().getScheduledAlarms().size());

		manager.cancelAlarm1(new ArrayList<Clock>(java.util.Arrays.asList(clock)), clock, true, app);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void dueAlarmRingsThroughClockServiceAndAOneShotIsSwitchedOff() throws Exception {
		// A repeat array that is all false makes this a one-shot clock, due two hours from now.
		Clock clock = new Clock("起床", System.currentTimeMillis() + 2 * 3600 * 1000L, new boolean[7]);
		save(clock);
		// started at boot: every alarm that is on is given to the system
		Robolectric.buildService(AlarmClockService.class).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertNotNull(alarm);

		// the system's alarm comes due
		Intent due = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(AlarmClockService.class, due).create().startCommand(0, 2);
		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(ClockService.class.getName(), ring.getComponent().getClassName());
		// After a one-shot rings, the stored clock is off and no system alarm is left for it.
		assertFalse(storedClocks().get(0).getState());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// the alarm speaks the current city's weather, fetched from the server, then shows its dialog
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putString("currentCity", "海淀-北京")
				.putString("currentCityShowName", "海淀").commit();
		// ClockService is started with the exact intent that AlarmClockService sent, as the system
		// would start it.
		Robolectric.buildService(ClockService.class, ring).create().startCommand(0, 3);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The ring dialog is added as a window and not as an activity, so it is found through the
		// window manager's shadow, which lists the added views.
		org.robolectric.shadows.ShadowWindowManagerImpl shadowWm = org.robolectric.shadow.api.Shadow.extract(wm);
		// Polls until the first window appears, since the weather fetch and the dialog finish
		// asynchronously.
		Screens.waitFor(() -> !shadowWm.getViews().isEmpty());
		List<View> windows = shadowWm.getViews();
		// The first text given to the speech synthesizer must name the show-name city saved in the
		// preferences above.
		assertTrue(com.iflytek.cloud.SpeechSynthesizer.getTexts().get(0).contains("海淀"));
		// The newest window is last in the list, and that is the ring dialog.
		View dialog = windows.get(windows.size() - 1);
		assertEquals("起床", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.txt_enter).performClick();
		// The dialog's enter button opens the app at SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRepeatingAlarmIsScheduledForItsDayInTheDevicesZone() throws Exception {
		java.util.TimeZone before = java.util.TimeZone.getDefault();
		// The fixed UTC+8 zone puts 08:00 local at UTC midnight. The finally block restores the
		// host's zone so other tests are not affected.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// tomorrow, at a time of day on the other side of UTC's midnight (08:00 here) from now
			Calendar at = Calendar.getInstance();
			// Now before 08:00 gives 20:30 and otherwise 04:30, so the target's UTC date differs
			// from its local date. For example, at 10:00 local, tomorrow 04:30 local is 20:30 UTC
			// on today's date, so a weekday worked out in UTC would land a day off.
			at.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY) < 8 ? 20 : 4);
			at.set(Calendar.MINUTE, 30);
			at.add(Calendar.DATE, 1);
			boolean[] repeat = new boolean[7];
			// DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 gives the repeat array's index,
			// with Sunday at 0.
			repeat[at.get(Calendar.DAY_OF_WEEK) - 1] = true;
			save(new Clock("晨练", at.getTimeInMillis(), repeat));
			Robolectric.buildService(AlarmClockService.class).create().startCommand(0, 1);

			Calendar scheduled = Calendar.getInstance();
			scheduled.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
			// The day of the year and the hour are both read in the device's zone and must match
			// the local target.
			assertEquals(at.get(Calendar.DAY_OF_YEAR), scheduled.get(Calendar.DAY_OF_YEAR));
			assertEquals(at.get(Calendar.HOUR_OF_DAY), scheduled.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, scheduled.get(Calendar.MINUTE));
		} finally {
			java.util.TimeZone.setDefault(before);
		}
	}

	@Test
	public void eachRingShowsTheClockThatRang() throws Exception {
		app.getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().putString("currentCity", "海淀-北京")
				.putString("currentCityShowName", "海淀").commit();
		// One ClockService instance handles both rings, so each dialog must show the clock from
		// its own intent and not from an earlier ring.
		org.robolectric.android.controller.ServiceController<ClockService> clockService = Robolectric.buildService(ClockService.class).create();
		org.robolectric.shadows.ShadowWindowManagerImpl shadowWm = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (String label : new String[] { "晨练", "倒垃圾" }) {
			// Windows are counted before each ring, so the new dialog is the view at index
			// `shown`.
			int shown = shadowWm.getViews().size();
			// The ring intent has the "action_clock" action and the Clock as the "clock"
			// serializable extra.
			Intent ring = new Intent("action_clock").putExtra("clock", new Clock(label, System.currentTimeMillis(), new boolean[7]));
			clockService.withIntent(ring).startCommand(0, 1);
			Screens.waitFor(() -> shadowWm.getViews().size() > shown);
			View dialog = shadowWm.getViews().get(shown);
			assertEquals(label, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
			// Each dialog is closed with its OK button before the next ring.
			dialog.findViewById(R.id.txt_ok).performClick();
		}
	}

	/** The device's local socket, which the host lacks: it opens and waits, with no daemon calling. */
	@org.robolectric.annotation.Implements(android.net.LocalServerSocket.class)
	public static class ShadowLocalServerSocket {
		/**
		 * The constructor is made a no-op, so no local socket is bound on the host.
		 */
		@org.robolectric.annotation.Implementation
		protected void __constructor__(String name) {
		}

		/**
		 * accept blocks the calling thread until it is interrupted, then restores the interrupt
		 * flag and throws InterruptedIOException. A server loop built on it never receives a
		 * connection and ends only on interrupt.
		 */
		@org.robolectric.annotation.Implementation
		protected android.net.LocalSocket accept() throws java.io.IOException {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			throw new java.io.InterruptedIOException();
		}
	}

	/** Starting a service by its action, which the device allows an app that targets SDK 19. */
	@org.robolectric.annotation.Implements(className = "android.app.ContextImpl")
	public static class ShadowTargetSdkContextImpl extends org.robolectric.shadows.ShadowContextImpl {
		/**
		 * The platform's implicit-intent check runs only for targets of SDK 21 and above. Below
		 * that it is skipped, so a service can be started by its action alone.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	/**
	 * Both shadows apply to this test only.
	 */
	@Test
	@org.robolectric.annotation.Config(shadows = { ShadowLocalServerSocket.class, ShadowTargetSdkContextImpl.class })
	public void daemonRingsARepeatingClockOnTheWeekdayItWasSetFor() throws Exception {
		// the repeat screen lists 周日 first: index 0 is Sunday
		Calendar now = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"), java.util.Locale.CHINA);
		boolean[] repeat = new boolean[7];
		repeat[now.get(Calendar.DAY_OF_WEEK) - 1] = true;
		// The clock is handed to DaemonService before the service starts.
		com.cmcc.nqweather.service.DaemonService.addClock(new Clock("今天", System.currentTimeMillis(), repeat));
		Robolectric.buildService(com.cmcc.nqweather.service.DaemonService.class).create().startCommand(0, 1);
		// peekNextStartedService reads the queue without taking from it, so the intent that ends
		// the wait is still there for the assertion below.
		Screens.waitFor(() -> {
			Intent started = shadowOf(app).peekNextStartedService();
			return started != null && "action_clock".equals(started.getAction());
		});
		assertEquals("今天", ((Clock) shadowOf(app).getNextStartedService().getSerializableExtra("clock")).getLabel());
	}

	@Test
	public void listSwitchesAndDeletesAlarmsAndTakesAtMostFive() throws Exception {
		// Five one-shot clocks are due one to five hours ahead, with uids 1000 to 1004 and in that
		// order.
		for (int i = 0; i < 5; i++) {
			Clock clock = new Clock("闹钟" + i, System.currentTimeMillis() + (i + 1) * 3600 * 1000L, new boolean[7]);
			clock.setUid(1000 + i);
			save(clock);
		}
		AlarmclockMainActivity main = Robolectric.buildActivity(AlarmclockMainActivity.class).setup().get();
		idle();
		// With five clocks the add row is hidden, which is the list's limit.
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_alarmclock_add).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.listview_alarmclock);
		// The list creates its row views only after a measure and layout pass.
		layout(list);
		list.getChildAt(0).findViewById(R.id.iv_alarmclock_state).performClick();
		idle();
		assertFalse(storedClocks().get(0).getState());
		// Of the five scheduled alarms, the one for the clock just switched off is removed.
		assertEquals(4, alarms().getScheduledAlarms().size());

		main.findViewById(R.id.tv_header_edit).performClick();
		View row = list.getChildAt(1);
		// In edit mode the left button on a row has to be pressed before its right button deletes
		// the clock.
		row.findViewById(R.id.swipe_item_left).performClick();
		row.findViewById(R.id.swipe_item_right).performClick();
		idle();
		List<Clock> left = storedClocks();
		assertEquals(4, left.size());
		assertEquals(1000, left.get(0).getUid());
		// The second clock, uid 1001, is gone and the others keep their order.
		assertEquals(1002, left.get(1).getUid());
		// Below five clocks the add row shows again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_alarmclock_add).getVisibility());
	}

	@Test
	public void aRowRefilledAfterADeleteAsksAgainBeforeDeleting() throws Exception {
		for (int i = 0; i < 3; i++) {
			Clock clock = new Clock("闹钟" + i, System.currentTimeMillis() + (i + 1) * 3600 * 1000L, new boolean[7]);
			clock.setUid(1000 + i);
			save(clock);
		}
		AlarmclockMainActivity main = Robolectric.buildActivity(AlarmclockMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listview_alarmclock);
		layout(list);
		main.findViewById(R.id.tv_header_edit).performClick();
		list.getChildAt(1).findViewById(R.id.swipe_item_left).performClick();
		list.getChildAt(1).findViewById(R.id.swipe_item_right).performClick();
		idle();
		// A second layout rebinds row 1 to the clock that followed the deleted one, uid 1002.
		layout(list);
		// the row now shows the next clock: its delete button alone removes nothing
		list.getChildAt(1).findViewById(R.id.swipe_item_right).performClick();
		idle();
		assertEquals(2, storedClocks().size());
	}

	@Test
	public void repeatDaysOfAClockNoLongerStoredCloseTheScreen() {
		Intent intent = new Intent(app, AlarmclockAddRepeatActivity.class).putExtra("isFramEditActivity", true)
				.putExtra("position", 0);
		// The flags ask for the repeat days of position 0 while no clock is stored, and the screen
		// must finish during setup.
		assertTrue(Robolectric.buildActivity(AlarmclockAddRepeatActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void editModeWithNoAlarmSaysSo() {
		AlarmclockMainActivity main = Robolectric.buildActivity(AlarmclockMainActivity.class).setup().get();
		main.findViewById(R.id.tv_header_edit).performClick();
		assertEquals("还没有闹钟", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repeatDaysChangedFromTheEditScreenAreKept() throws Exception {
		Clock clock = new Clock("闹钟", System.currentTimeMillis() + 3600 * 1000L, new boolean[7]);
		save(clock);
		ActivityController<AlarmclockMainActivity> mainController = Robolectric.buildActivity(AlarmclockMainActivity.class).setup();
		AlarmclockMainActivity main = mainController.get();
		ListView list = (ListView) main.findViewById(R.id.listview_alarmclock);
		layout(list);
		// Clicking the first row opens the edit screen for that clock.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent toEdit = shadowOf(main).getNextStartedActivityForResult().intent;
		AlarmclockEditEditActivity edit = Robolectric.buildActivity(AlarmclockEditEditActivity.class, toEdit).setup().get();
		edit.findViewById(R.id.ll_alarmclock_repeat).performClick();
		// The edit screen opens the repeat screen with a plain start, not one that waits for a
		// result.
		Intent toRepeat = shadowOf(edit).getNextStartedActivity();
		// The list is paused as it would be while covered by the other screens.
		mainController.pause();
		AlarmclockAddRepeatActivity repeat = Robolectric.buildActivity(AlarmclockAddRepeatActivity.class, toRepeat).setup().get();
		ListView days = (ListView) repeat.findViewById(R.id.listview_alarmclock_repeat);
		// Positions 0 and 6 are Sunday and Saturday.
		days.performItemClick(null, 0, 0);
		days.performItemClick(null, 6, 6);
		repeat.findViewById(R.id.iv_header_back).performClick();
		idle();

		// back on the list, then leaving it
		mainController.resume().pause().stop().destroy();
		boolean[] kept = storedClocks().get(0).getRepeatMode();
		assertTrue(kept[0] && kept[6]);
		assertFalse(kept[1]);
	}

	private void save(Clock clock) throws Exception {
		// A read-modify-write of the whole list: the first save, with no file yet, starts from an
		// empty list.
		List<Clock> clocks = clockFile.exists() ? storedClocks() : new ArrayList<Clock>();
		clocks.add(clock);
		AlarmClockManager.getInstance(clockFile.getPath()).saveToFile(new ArrayList<Clock>(clocks), clockFile.getPath());
	}

	private static void layout(View view) {
		// Exact 480×800 specs give the ListView the height it needs to create its visible rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private List<Clock> storedClocks() throws Exception {
		return AlarmClockManager.getInstance(clockFile.getPath()).parseFromFile(clockFile.getPath());
	}

	private static void idle() {
		// Runs the tasks queued on the main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the wheel by whole rows: positive goes to later items. */
	private static void spin(LoopView wheel, int rows) {
		// The row height is taken as one fifth of the wheel's height, for a wheel showing five
		// rows. At 500 px tall, each step is 100 px.
		float row = wheel.getMeasuredHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		float y = wheel.getMeasuredHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < Math.abs(rows); i++) {
			// Moving the finger up, to a smaller y, scrolls toward later items, and each step
			// moves one row.
			y += rows > 0 ? -row : row;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
