/*
 * Robolectric tests of the ringing alarm screen, from the scheduled broadcast through the pattern
 * check to score, hearts, notifications, posts, SMS, sound and volume. setUp starts the backend,
 * seeds a contact, records every MediaPlayer created and sets known stream volumes. It also saves
 * a lock pattern through the main screen and marks Facebook as signed in. ring stores an alarm,
 * fires it through AlarmManager and opens the alert; the alert's pattern request is kept in
 * compare so that answer can deliver a pattern screen's result to it. Two custom shadows delay
 * call-state callbacks to the main looper and make one chosen tone fail to prepare.
 */
package com.syverio.alarm.alert;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.telephony.*;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.syverio.alarm.*;
import com.syverio.alarm.database.Database;
import com.syverio.alarm.service.*;
import com.syverio.alarmrun.R;
import com.syverio.common.CPreference;
import com.syverio.database.model.ModelGameEngine;
import com.syverio.host.*;
import com.syverio.lib.ui.lockpattern.layer.LockPatternNotCancellableActivity;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;

import static android.media.AudioManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AlarmAlertActivityTest.Telephony.class, AlarmAlertActivityTest.Player.class })
public class AlarmAlertActivityTest {
	// These are dot indices: RIGHT is the saved pattern, and WRONG differs from it only in its
	// last dot.
	static final List<Integer> RIGHT = Arrays.asList(0, 1, 2, 5), WRONG = Arrays.asList(0, 1, 2, 4);
	// TONE is the alarm's normal tone, and RAW is the prefix of the app's resource URIs used
	// below.
	static final String TONE = "content://media/tone", RAW = "android.resource://com.syverio.alarmrun/";
	final Application app = RuntimeEnvironment.getApplication();
	final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	// The create listener fills this list in creation order, so player(0) is the first tone played
	// and later indices follow.
	final List<MediaPlayer> players = new ArrayList<>();
	ActivityController<AlarmAlertActivity> alert;
	Intent compare;

	/** As on a device, a new call-state listener hears the state later, on the main looper. */
	@Implements(TelephonyManager.class)
	public static class Telephony extends ShadowTelephonyManager {
		@Override
		protected void initListener(PhoneStateListener listener, int events) {
			// Posting defers the state callback until the looper is drained, so the listener is
			// registered before it hears the call state.
			new Handler(getMainLooper()).post(() -> super.initListener(listener, events));
		}
	}

	/** As on a device, a tone that opens but cannot be decoded fails to prepare and leaves its player in error. */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		/**
		 * The one data source whose prepare fails. It is null until a test sets it, so by default
		 * no source fails.
		 */
		static DataSource undecodable;

		@Override
		protected void prepare() {
			if (getDataSource().equals(undecodable)) {
				setState(State.ERROR);
				throw new IllegalStateException("Prepare failed."); // the device's IOException, unchecked here
			}
			super.prepare();
		}
	}

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Database.deactivate();
		DeviceProvider.contacts.clear();
		DeviceProvider.contacts.add(DeviceProvider.row("display_name", "Kim", "data1", "650-555-0134"));
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		Robolectric.setupContentProvider(DeviceProvider.Contacts.class, "com.android.contacts");
		SimpleFacebook.posted().clear();
		// Every player created is recorded, so tests can count the players and read their states.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
		});
		// The alarm's tone and the two raw resources get a 9000 ms length, so they prepare and
		// play.
		for (String tone : new String[] { TONE, RAW + 2131165186, RAW + 2131165184 })
			ShadowMediaPlayer.addMediaInfo(source(tone), new ShadowMediaPlayer.MediaInfo(9000, 0));
		// Known starting volumes (music 3, alarm 2) let the tests check that the alert raises them
		// and later restores them.
		audio.setStreamVolume(STREAM_MUSIC, 3, 0);
		audio.setStreamVolume(STREAM_ALARM, 2, 0);
		AlarmViewActivity main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
		// Drains the looper up to 100 times, about 5 s, until levelNum is non-zero.
		for (int i = 0; i < 100 && new CPreference(app).get("levelNum", 0) == 0; i++)
			idle(); // numLevel from the backend
		main.onOptionsItemSelected(new RoboMenuItem(2)); // "Pattern"
		Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
		// The pattern is drawn twice, to enter and then confirm it, and the result is handed back
		// to the main screen. This way a saved pattern exists before any alarm rings.
		shadowOf(main).receiveResult(create, shadowOf(draw(LockPatternActivity.class, create, RIGHT, RIGHT)).getResultCode(), null);
		new CPreference(app).put("socialLoginTypeFacebook", true);
		// A proxy OnLoginListener returns null from every method, so the login call gets a
		// listener whose callbacks do nothing.
		SimpleFacebook.getInstance().login((OnLoginListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnLoginListener.class }, (proxy, method, args) -> null));
	}

	static void idle() throws InterruptedException {
		// The sleep lets background threads make progress before the main looper is drained.
		Thread.sleep(50);
		shadowOf(getMainLooper()).idle();
	}

	DataSource source(String uri) {
		return DataSource.toDataSource(app, Uri.parse(uri));
	}

	static LockPatternActivity draw(Class<? extends Activity> screen, Intent intent, List<?>... patterns) {
		LockPatternActivity pattern = (LockPatternActivity) Robolectric.buildActivity(screen, intent).setup().get();
		for (List<?> dots : patterns)
			pattern.onPatternDrawn((List<Integer>) dots);
		return pattern;
	}

	Alarm alarm(int score) {
		Alarm alarm = new Alarm();
		alarm.setAlarmScore(score);
		alarm.setAlarmTonePath(TONE);
		return alarm;
	}

	/** Stores the alarm, lets the scheduler set it, fires it and opens the alert it starts. */
	AlarmAlertActivity ring(Alarm alarm) throws Exception {
		Database.init(app);
		Database.create(alarm);
		// Sending this broadcast to the receiver makes the app schedule the stored alarm with
		// AlarmManager.
		app.sendBroadcast(new Intent(app, AlarmServiceBroadcastReciever.class));
		idle();
		// Firing the scheduled PendingIntent is what rings the alarm. The alert it starts is then
		// built from the next started activity.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		idle();
		alert = Robolectric.buildActivity(AlarmAlertActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		idle();
		// The alert asks for the pattern at once, and its request intent is kept so that answer
		// can reply to it.
		compare = shadowOf(alert.get()).getNextStartedActivityForResult().intent;
		// Clearing here means the rescheduled and started-activity checks see only what the alert
		// does afterwards.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app).clearNextStartedActivities();
		return alert.get();
	}

	void answer(Activity pattern) throws Exception {
		// The pattern screen's result code is delivered against the saved request, as if that
		// screen had returned to the alert.
		shadowOf(alert.get()).receiveResult(compare, shadowOf(pattern).getResultCode(), null);
		idle();
	}

	LockPatternActivity draw(List<?>... patterns) {
		return draw(LockPatternNotCancellableActivity.class, compare, patterns);
	}

	/** Back on the alert, and its alarm turned off so that the next one rings. */
	void dismiss(Alarm alarm) {
		alert.get().onBackPressed();
		alarm.setAlarmActive(false);
		Database.update(alarm);
	}

	int score() {
		List<Alarm> all = Database.getAll();
		// Takes the last alarm that getAll returns, which these tests treat as the one that just
		// rang.
		return all.get(all.size() - 1).getAlarmScore();
	}

	String text(int id) {
		return ((TextView) alert.get().findViewById(id)).getText().toString();
	}

	static ModelGameEngine row(String title) {
		return ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", title).get(0);
	}

	boolean rescheduled() {
		// True when any broadcast since ring cleared the list was aimed at
		// AlarmServiceBroadcastReciever, that is, when the alarms were set again.
		return shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> AlarmServiceBroadcastReciever.class.getName().equals(i.getComponent().getClassName()));
	}

	String notified(int id) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
	}

	ShadowMediaPlayer player(int i) {
		return shadowOf(players.get(i));
	}

	boolean vibrating() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	List<String> posted() throws Exception {
		// Posts arrive asynchronously, so this waits up to 100 rounds of about 50 ms for the first
		// one.
		for (int i = 0; i < 100 && SimpleFacebook.posted().isEmpty(); i++)
			idle();
		return SimpleFacebook.posted();
	}

	@Test
	public void rightPatternStopsTheRingAndRaisesTheScore() throws Exception {
		Alarm alarm = alarm(0);
		ring(alarm);
		assertEquals(source(TONE), player(0).getDataSource());
		assertEquals(State.STARTED, player(0).getState());
		assertEquals(STREAM_MUSIC, player(0).getTheAudioStreamType()); // libraryMode's default
		// The alert raises the music volume from 3 to the stream's maximum, which is 15 here.
		assertEquals(15, audio.getStreamVolume(STREAM_MUSIC)); // its maximum
		assertTrue(vibrating());
		assertNotNull(notified(65535));
		LockPatternActivity pattern = draw(WRONG);
		// Back is ignored on the non-cancellable pattern screen, so the screen keeps running after
		// a wrong try.
		pattern.onBackPressed();
		assertFalse(pattern.isFinishing());

		pattern.onPatternDrawn(RIGHT);
		answer(pattern);
		// One right pattern raises the score from 0 to 1.
		assertEquals(1, score());
		assertEquals(State.END, player(0).getState());
		assertFalse(vibrating());
		assertEquals(app.getString(R.string.getScoreResultScreen, 1), text(R.id.AppDescriptionResultTitle)); // level 1 at 1
		assertEquals("1", text(R.id.MainRollingItem5));
		assertEquals(source(RAW + 2131165184), player(1).getDataSource()); // applause
		assertEquals(State.STARTED, player(1).getState());
		assertEquals(app.getString(R.string.getScore, 1, 1), notified(alarm.getId()));
		// Once the alarm is answered, the alarms are scheduled again.
		assertTrue(rescheduled());
		alert.pause();
		assertTrue(alert.get().isFinishing());
		assertTrue(SimpleFacebook.posted().isEmpty()); // no success message
	}

	@Test
	public void wrongPatternOrCancelLowersTheScoreAndCostsAHeart() throws Exception {
		ModelGameEngine hearts = row("hearts");
		hearts.setOption_value(1);
		hearts.save();
		Alarm alarm = alarm(0);
		alarm.setAlarmSMSToggle(true);
		alarm.setSMSFriendListString("010-1234-5678");
		ring(alarm);
		// Five wrong tries on one pattern screen count as a failure.
		answer(draw(WRONG, WRONG, WRONG, WRONG, WRONG));
		// Failing lowers the score by one, from 0 to −1, and spends the only heart.
		assertEquals(-1, score());
		String fail = app.getString(R.string.AppDescriptionYouLoseTitle);
		assertEquals(fail, text(R.id.AppDescriptionResultTitle));
		assertEquals(app.getString(R.string.getScoreFail, -1), notified(alarm.getId()));
		assertEquals(Arrays.asList(alarm.getFailureMessage()), posted());
		assertEquals(2, shadowOf(app).getRegisteredReceivers().stream() // SMS to a contact and to the friend
				.filter(r -> r.intentFilter.hasAction("SMS_SENT")).count());
		assertEquals("010-1234-5678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("0", row("hearts").getOption_value());
		// The moment the hearts reached zero is kept, so the test can check that the next failure
		// does not move it.
		String zeroTime = row("LZHT").getOption_value();

		dismiss(alarm);
		DeviceProvider.contacts.set(0, DeviceProvider.row("display_name", "#Kim", "data1", "650-555-0134")); // left out
		alarm = alarm(2);
		alarm.setAlarmSMSToggle(true);
		ring(alarm);
		// Closing the pattern screen without a right pattern also counts as a failure, so score 2
		// falls to 1.
		LockPatternActivity pattern = draw();
		pattern.finish(); // closed without an answer
		answer(pattern);
		assertEquals(1, score());
		assertEquals(fail, text(R.id.AppDescriptionResultTitle));
		assertEquals("0", row("hearts").getOption_value()); // none below zero
		// With the hearts already at zero, the failure leaves the zero time where it was.
		assertEquals(zeroTime, row("LZHT").getOption_value());
		// No new SMS replaces the last one, because #Kim is left out and this alarm names no
		// friend.
		assertEquals("010-1234-5678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void successPostsItsMessageAndShowsTheLevelReached() throws Exception {
		// With applause off, only the tone's player is ever created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ApplauseSettings", false).commit();
		Alarm alarm = alarm(4);
		alarm.setAlarmSuccessMessage("Up early");
		alarm.setNeverStop(true);
		ring(alarm);
		// A right pattern raises the score from 4 to 5.
		answer(draw(RIGHT));
		assertEquals(5, score());
		assertEquals(app.getString(R.string.AppDescriptionYouWinTitle), text(R.id.AppDescriptionResultTitle));
		assertEquals(app.getString(R.string.getScoreAlert, 3, 5), text(R.id.AppDescriptionResultDetail)); // 10 is next
		assertEquals(1, players.size()); // no applause
		// neverStop makes the alert start MusicPlayServiceClass, with the tone path in its title
		// extra.
		Intent music = shadowOf(app).getNextStartedService();
		assertEquals(MusicPlayServiceClass.class.getName(), music.getComponent().getClassName());
		assertEquals(TONE, music.getStringExtra("title"));
		assertEquals(Arrays.asList("Up early"), posted());
	}

	@Test
	public void badToneFallsBackSecondAlertClosesBackEndsAndNoToneIsSilent() throws Exception {
		// With libraryMode off, playback moves to STREAM_ALARM, as the assertion below shows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("libraryMode", false).commit();
		new CPreference(app).put("alarmAlertVolume", 90);
		Alarm alarm = alarm(0);
		alarm.setAlarmTonePath(TONE + "0");
		// Opening this tone throws IOException, so the alert must fall back to the raw resource
		// checked next.
		ShadowMediaPlayer.addException(source(TONE + "0"), new IOException("gone"));
		AlarmAlertActivity first = ring(alarm);
		assertEquals(source(RAW + 2131165186), player(0).getDataSource());
		assertEquals(State.STARTED, player(0).getState());
		assertEquals(STREAM_ALARM, player(0).getTheAudioStreamType());
		// The alarmAlertVolume setting of 90 shows up as a player volume of 0.5.
		assertEquals(0.5f, player(0).getLeftVolume(), 0.001f);

		// A second alert for the same alarm, created while the first is ringing, finishes at once.
		ActivityController<AlarmAlertActivity> second = Robolectric.buildActivity(AlarmAlertActivity.class, first.getIntent()).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertEquals(1, players.size()); // it rings no second tone
		assertNull(shadowOf(app).getNextStartedActivity()); // nor asks for a pattern
		assertTrue(rescheduled());

		dismiss(alarm); // Back
		assertEquals(State.END, player(0).getState());
		assertFalse(vibrating());
		// Back restores the volumes set in setUp: music 3 and alarm 2.
		assertEquals(3, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(STREAM_ALARM));
		// Leaving the alert returns to the alarm list.
		assertEquals(AlarmViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		alarm = alarm(0);
		alarm.setAlarmTonePath("");
		ring(alarm);
		// With an empty tone path, the player that is created ends at once, and the music volume
		// stays at 3, so nothing plays.
		assertEquals(State.END, player(1).getState());
		assertEquals(3, audio.getStreamVolume(STREAM_MUSIC));

		dismiss(alarm);
		alarm = alarm(0);
		alarm.setAlarmTonePath(TONE + "1");
		// This assignment marks the source as undecodable in the Player shadow, even though it
		// opens fine.
		ShadowMediaPlayer.addMediaInfo(Player.undecodable = source(TONE + "1"), new ShadowMediaPlayer.MediaInfo(9000, 0));
		ring(alarm);
		// A tone that opens but fails to prepare falls back to the same raw resource as a tone
		// that cannot be opened.
		assertEquals(source(RAW + 2131165186), player(2).getDataSource());
		assertEquals(State.STARTED, player(2).getState());
	}
}
