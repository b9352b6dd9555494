/*
 * Checks that only the soonest active alarm is scheduled with AlarmManager and that firing it
 * starts the alert activity with the wake lock held. It also checks that repeat days move the next
 * ring and that having no active alarm cancels it. Alarms are stored directly in the database at
 * minute offsets from the test's start, with seconds cleared. scheduled() triggers scheduling
 * through the service broadcast receiver and reads the next trigger time, or 0.
 */
package com.syverio.alarm.service;

import android.app.*;
import android.content.*;
import android.os.PowerManager;

import com.syverio.alarm.*;
import com.syverio.alarm.Alarm.Day;
import com.syverio.alarm.alert.*;
import com.syverio.alarm.database.Database;
import com.syverio.host.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Captured once per test instance, and every minute() offset is relative to it.
	 */
	final Calendar now = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Database.deactivate();
		DeviceProvider.media.clear();
		DeviceProvider.contacts.clear();
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		Robolectric.setupContentProvider(DeviceProvider.Contacts.class, "com.android.contacts");
		Database.init(app);
	}

	/**
	 * Example: with now at 10:17:42, minute(60) gives 11:17:00.000. Clearing the seconds matches
	 * the minute-only time string stored on the alarm.
	 */
	Calendar minute(int minutes) {
		Calendar at = (Calendar) now.clone();
		at.add(Calendar.MINUTE, minutes);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	Alarm store(String name, int minutes, boolean active) {
		Alarm alarm = new Alarm();
		alarm.setAlarmName(name);
		// Hours and minutes are joined without zero padding, so nine hours and five minutes
		// becomes "9:5".
		alarm.setAlarmTime(minute(minutes).get(Calendar.HOUR_OF_DAY) + ":" + minute(minutes).get(Calendar.MINUTE));
		alarm.setAlarmActive(active);
		Database.create(alarm);
		return alarm;
	}

	long scheduled() {
		// Sends an explicit broadcast to the receiver and idles so its scheduling completes. The
		// result is 0 when nothing is scheduled.
		app.sendBroadcast(new Intent(app, AlarmServiceBroadcastReciever.class));
		shadowOf(getMainLooper()).idle();
		return alarms.getScheduledAlarms().isEmpty() ? 0 : alarms.peekNextScheduledAlarm().triggerAtTime;
	}

	@Test
	public void soonestActiveAlarmIsSetAndRingsWithTheWakeLock() throws Exception {
		// The inactive alarm at +30 is the earliest but must be skipped, so +60 wins over +120.
		store("off", 30, false);
		store("later", 120, true);
		store("next", 60, true);
		Robolectric.buildActivity(AlarmViewActivity.class).setup(); // the list schedules
		shadowOf(getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).type);
		assertEquals(minute(60).getTimeInMillis(), set.get(0).triggerAtTime);

		// Releases the wake lock first, so the assertion below shows the ring acquired it again.
		StaticWakeLock.lockOff(app);
		shadowOf(app).clearNextStartedActivities();
		// Fires the pending intent as the system would at the trigger time.
		set.get(0).operation.send();
		shadowOf(getMainLooper()).idle();
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("next", ((Alarm) alert.getSerializableExtra("alarm")).getAlarmName());
		Field lock = StaticWakeLock.class.getDeclaredField("wakeLock"); // static: made by an earlier ring too
		lock.setAccessible(true);
		assertTrue(((PowerManager.WakeLock) lock.get(null)).isHeld());
	}

	@Test
	public void nextRingKeepsToTheRepeatDaysAndNoneActiveCancels() {
		Alarm alarm = store("passed", -60, true); // its time today is gone
		Calendar ring = minute(-60);
		// Tomorrow at the same minute, because today's time has passed.
		ring.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(ring.getTimeInMillis(), scheduled());

		// Three days from today: limiting the repeat days to that weekday alone moves the next
		// ring there. For example, on a Tuesday the ring moves to Friday.
		ring.add(Calendar.DAY_OF_MONTH, 2);
		alarm.setDays(new Day[] { Day.valueOf(ring.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
				.toUpperCase(Locale.US)) });
		Database.update(alarm);
		assertEquals(ring.getTimeInMillis(), scheduled());

		alarm.setAlarmActive(false);
		Database.update(alarm);
		assertEquals(0, scheduled()); // none active: cancelled
	}
}
