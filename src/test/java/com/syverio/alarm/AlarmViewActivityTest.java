/*
 * Robolectric tests of the alarm list screen. device runs before each test to start the local
 * backend, fill the fake media provider with two songs and reset statics. Helpers store alarms
 * straight into Database, open the screen and lay out the ListView so that rows exist. They read
 * back the rows as text, the stored alarms, the next AlarmManager entry and the latest badge
 * broadcasts. A test calls store before open when the list should start filled, or calls store and
 * then pauses and resumes the screen to make it reload.
 */
package com.syverio.alarm;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.syverio.alarm.database.Database;
import com.syverio.alarm.preferences.AlarmPreferencesActivity;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.host.Backend;
import com.syverio.host.DeviceProvider;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmViewActivityTest {
	static Application app;
	ActivityController<AlarmViewActivity> screen;
	AlarmViewActivity main;

	/** The device's part: two songs, and a player that opens every tone. */
	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Backend.start();
		DeviceProvider.media.clear();
		for (String song : new String[] { "Morning", "Birds" })
			DeviceProvider.media.add(DeviceProvider.row("title", song, "title_key", song,
					"_display_name", song + ".mp3", "_data", "/sdcard/" + song + ".mp3"));
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		// Every data source reports a 1000 ms length, so any tone the screen opens prepares
		// without errors.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BaseApplication.alarmTones = null; // statics kept from an earlier test's app
		Database.deactivate();
	}

	public static void store(String time, int score, boolean active, Alarm.Day... days) {
		Database.init(app);
		Alarm alarm = new Alarm();
		alarm.setAlarmTime(time);
		alarm.setAlarmScore(score);
		alarm.setAlarmActive(active);
		// With no days given, the alarm keeps its default days, which the list shows as "Every
		// day".
		alarm.setDays(days.length > 0 ? days : alarm.getDays());
		Database.create(alarm);
	}

	void open() {
		screen = Robolectric.buildActivity(AlarmViewActivity.class).setup();
		main = screen.get();
		// Drains the main looper so that work posted during setup, such as first-run screens, has
		// run before the assertions.
		idle();
	}

	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.listViewAlarm);
	}

	View row(int i) {
		// MeasureSpec.EXACTLY is the mode bit, so OR-ing 480 into it gives an exact 480 px width
		// spec, and 800 px for the height. Measuring and laying out makes the ListView create its
		// child rows; getChildAt returns null for a row past the last one.
		list().measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 800);
		list().layout(0, 0, 480, 800);
		return list().getChildAt(i);
	}

	/** The texts under a view, a check box as [x] or [ ]. */
	public static String texts(View view) {
		// Each TextView with text adds its text and a space, and each Checkable adds [x] or [ ].
		// Children follow depth-first, for example "7:05 Mon, Wed Alarm ON [x] ".
		String out = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
		out += view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out += texts(((ViewGroup) view).getChildAt(i));
		return out;
	}

	static String stored() {
		Database.init(app);
		String out = "";
		for (Alarm alarm : Database.getAll())
			out += alarm.getAlarmTime() + (alarm.getAlarmActive() ? " " : " off ");
		return out.trim();
	}

	static String scheduled() {
		// Idles first so that scheduling posted to the looper has happened before AlarmManager is
		// read. A null result means no alarm is set.
		idle();
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		return next == null ? null
				: ((Alarm) shadowOf(next.operation).getSavedIntent().getSerializableExtra("alarm")).getAlarmTime();
	}

	/** The last badge counts sent. */
	public static String badges() {
		String out = "";
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Takes only the last four broadcasts, one per receiving class. substring(23) drops the
		// first 23 characters of each class name, leaving names such as "GateFragmentFacebook=2".
		for (Intent b : sent.subList(sent.size() - 4, sent.size()))
			out += b.getStringExtra("badge_count_class_name").substring(23) + "=" + b.getIntExtra("badge_count", -1) + " ";
		return out.trim();
	}

	Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listShowsAlarmsWithLevelIconsOrTheEmptyText() {
		open();
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
		assertNull(row(0));
		BaseApplication.getGlobalInstanceContext().setLevelNum(20); // as the backend's notice sets it
		store("7:05", 12, true, Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY);
		store("23:30", 0, false);
		// Pausing and resuming makes the screen reload the alarms stored after it opened.
		screen.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
		assertEquals("7:05 Mon, Wed Alarm ON [x] | 23:30 Every day Alarm OFF [ ]", texts(row(0)) + "| " + texts(row(1)).trim());
		// Discards the activity started on first open, so the next started() returns the one the
		// level click starts.
		started();
		for (int i = 0; i < 2; i++) {
			ImageView level = (ImageView) row(i).findViewById(R.id.alarmListLevel);
			// With levelNum at 20, score 12 must show level_04 and score 0 must show level_00.
			assertEquals(i == 0 ? R.drawable.level_04 : R.drawable.level_00, shadowOf(level.getDrawable()).getCreatedFromResId());
			level.performClick();
			Intent board = started();
			// Row 0 holds score 12 and row 1 holds score 0, so 12 − 12·i gives the expected
			// currScore for each row.
			assertEquals("HelpActivityScore " + (12 - 12 * i), shadowOf(board).getIntentClass().getSimpleName() + " "
					+ board.getIntExtra("currScore", -1));
		}
		list().performItemClick(row(1), 1, 1);
		Intent edit = started(); // the editor: AlarmPreferencesActivityTest
		assertEquals("23:30", ((Alarm) edit.getSerializableExtra("alarm")).getAlarmTime());
		assertEquals(AlarmPreferencesActivity.class, shadowOf(edit).getIntentClass());
	}

	@Test
	public void addAsksForAPatternFirstAndPatternAlwaysCreatesOne() {
		open();
		started();
		for (int draw = 0; draw < 2; draw++) { // Back out first: still no pattern
			shadowOf(main).clickMenuItem(1);
			Intent create = started();
			assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
			LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class, create).setup().get();
			// On draw 0 nothing is drawn and Back is pressed. On draw 1 the same pattern is drawn
			// twice, once to enter it and once to confirm it.
			for (int i = 0; i < 2 * draw; i++)
				pattern.onPatternDrawn(Arrays.asList(0, 1, 2, 5));
			if (draw == 0)
				pattern.onBackPressed();
			// The pattern screen's result goes back to the main screen as if that screen had
			// returned. The next Add opens the editor only after the confirmed pattern.
			shadowOf(main).receiveResult(create, shadowOf(pattern).getResultCode(), null);
		}
		shadowOf(main).clickMenuItem(1);
		Intent add = started();
		assertEquals(AlarmPreferencesActivity.class, shadowOf(add).getIntentClass());
		// No extras means the editor starts with a new alarm rather than one to edit.
		assertNull(add.getExtras());
		shadowOf(main).clickMenuItem(2);
		// Menu item 2 starts pattern creation even though a pattern now exists.
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started().getAction());
	}

	@Test
	public void toggleSwitchesOffAndOnReschedulesAndBadgeCountsActiveAlarms() {
		store("7:05", 0, true);
		store("8:00", 0, true);
		store("9:00", 0, false);
		open();
		// Two of the three stored alarms are active, so each of the four badge receivers gets 2.
		assertEquals("GateFragmentFacebook=2 GateFragmentTwitter=2 GateFragmentAlarmRun=2 GateActivity=2", badges());
		row(0).findViewById(R.id.toggleButton).performClick();
		assertEquals("7:05 off 8:00 9:00 off", stored());
		// With 7:05 off, the earliest active alarm left is 8:00, so that is what AlarmManager
		// holds.
		assertEquals("8:00", scheduled());
		row(1).findViewById(R.id.toggleButton).performClick();
		assertNull(scheduled());
		screen.pause().resume();
		// Pausing and resuming sends the counts again. The regex drops the names and leaves only
		// the numbers.
		assertEquals("0 0 0 0", badges().replaceAll("\\S+=", ""));
		row(0).findViewById(R.id.toggleButton).performClick();
		assertEquals("7:05", scheduled());
		screen.pause();
		// Pausing alone is enough to send the new count of one active alarm.
		assertEquals("1 1 1 1", badges().replaceAll("\\S+=", ""));
	}

	@Test
	public void deleteAsksFirstAndCancelKeepsTheAlarm() {
		store("7:05", 0, true);
		store("8:00", 0, true);
		open();
		// The negative button goes first, and the alarm must survive it. The positive button then
		// deletes row 0, so one loop covers both answers.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Delete alarm", shadowOf(confirm).getTitle());
			confirm.getButton(button).performClick();
			idle();
		}
		assertEquals("8:00", stored());
		assertEquals("8:00 Every day Alarm ON [x] ", texts(row(0)));
		assertNull(row(1));
		// With 7:05 deleted, AlarmManager now holds 8:00.
		assertEquals("8:00", scheduled());
	}

	@Test
	public void firstRunShowsHelpAndInstallNotificationOnce() {
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		open();
		assertEquals("HelpInstallTranslucentActivity", shadowOf(started()).getIntentClass().getSimpleName());
		// The first run posts exactly one install notification along with the help screen.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		notifications.cancelAll(); // the user dismisses it
		screen.pause().resume();
		// Resuming the same screen does not start the help screen again.
		assertNull(started());
		screen.pause().stop().destroy();
		open(); // the app again
		// A fresh screen instance shows neither the help screen nor the notification, so the
		// first-run state outlives the activity.
		assertNull(started());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
