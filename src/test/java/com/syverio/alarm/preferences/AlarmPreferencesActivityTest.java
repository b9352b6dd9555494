/*
 * Tests the alarm editor list. Each row opens a picker or dialog, menu item 1 saves the alarm to
 * the database, and reopening the editor with the saved alarm must show the same rows. Device
 * setup and the texts() and idle() helpers come from AlarmViewActivityTest. rows() lays the list
 * out at a fixed size and flattens each row's text, and the click, type and press helpers idle the
 * main looper after every step.
 */
package com.syverio.alarm.preferences;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.syverio.alarm.*;
import com.syverio.alarm.database.Database;
import com.syverio.alarm.dialog.CurrentLevelStatusDialog;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static com.syverio.alarm.AlarmViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmPreferencesActivityTest {
	AlarmPreferencesActivity editor;
	ListView rows;

	@Before
	public void setUp() throws Exception {
		// Reuses the device preparation of the view activity test through a throwaway instance.
		new AlarmViewActivityTest().device();
	}

	void open(Alarm alarm) {
		editor = Robolectric.buildActivity(AlarmPreferencesActivity.class, new Intent().putExtra("alarm", alarm)).setup().get();
		// The list is taken as the first child of the content frame.
		rows = (ListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
	}

	String rows() {
		// A ListView only creates row children once measured and laid out. A 480 by 4000 box is
		// tall enough here for every row to become a child.
		rows.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 4000);
		rows.layout(0, 0, 480, 4000);
		String out = "";
		for (int i = 0; i < rows.getChildCount(); i++)
			out += texts(rows.getChildAt(i)) + "| ";
		return out;
	}

	AlertDialog click(int i) {
		// No row view is passed, and the position doubles as the item id.
		rows.performItemClick(null, i, i);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Clicks row i, replaces the text of the dialog's edit field, then presses the given button.
	 */
	void type(int i, String text, int button) {
		AlertDialog dialog = click(i);
		((EditText) shadowOf(dialog).getView()).setText(text);
		press(dialog, button);
	}

	/**
	 * Re-initialises the database and returns the only stored alarm, or null when none or more
	 * than one are stored.
	 */
	static Alarm saved() {
		Database.init(RuntimeEnvironment.getApplication());
		return Database.getAll().size() == 1 ? Database.getAll().get(0) : null;
	}

	@Test
	public void eachRowEditsItsValueAndSaveCreatesTheNewAlarm() {
		open(null);
		assertTrue(rows().contains("| Ringtone Default (None) |")); // the device's alarm tone
		click(0);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 18:05 is shown as "06:05 PM" in the expected row text.
		picker.updateTime(18, 5);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		type(2, "Late again", Dialog.BUTTON_POSITIVE);
		// The negative button discards the typed text, so the wake-up message row stays empty.
		type(3, "Up!", Dialog.BUTTON_NEGATIVE);
		type(4, "010-1111-2222, 010-3333-4444", Dialog.BUTTON_POSITIVE);
		// Rows 5 to 7 are switched on, and row 10 switches vibrate off, as the expected text
		// shows.
		for (int i : new int[] { 5, 6, 7, 10 })
			click(i);
		// Toggles items 0 and 2 in the days dialog; the expected text shows the resulting repeat
		// set.
		AlertDialog days = click(8);
		shadowOf(days).clickOnItem(0);
		shadowOf(days).clickOnItem(2);
		press(days, Dialog.BUTTON_POSITIVE);
		shadowOf(click(9)).clickOnItem(2);
		String shown = rows();
		assertEquals("06:05 PM | Score 0 | Message when I oversleep Late again | Message when I wake up | SMS friends "
				+ "010-1111-2222, 010-3333-4444 | Text my friends when I oversleep [x] | Post a gallery photo when I "
				+ "oversleep [x] | Ring until I solve the pattern [x] | Repeat Mon, Wed, Thu, Fri, Sat | Ringtone "
				+ "Birds.mp3 | Vibrate [ ] | ", shown);
		// Nothing is stored until the save menu item is used.
		assertNull(saved());
		shadowOf(editor).clickMenuItem(1);
		assertTrue(editor.isFinishing());
		// Round trip: the saved alarm must reproduce exactly the same rows.
		open(saved());
		assertEquals(shown, rows());

		shadowOf(click(9)).clickOnItem(0); // Silent
		shadowOf(editor).clickMenuItem(1);
		open(saved());
		assertTrue(rows().contains("| Ringtone Silent |"));
		// The vibrate toggle is discarded by leaving with back, so the saved alarm still has
		// vibrate off.
		click(10);
		editor.onBackPressed(); // leaves without saving
		assertEquals("/false", saved().getAlarmTonePath() + "/" + saved().getVibrate());
	}

	@Test
	public void aToneTheDeviceCannotOpenShowsTheFirstTone() {
		Uri gone = Uri.parse("content://media/external/audio/media/9");
		// Makes the media player throw for this uri, so the editor cannot open the stored tone and
		// shows the first tone, labelled Silent.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), gone), new IOException("gone"));
		Alarm alarm = new Alarm();
		alarm.setAlarmTonePath(gone.toString());
		open(alarm);
		assertTrue(rows().contains("| Ringtone Silent |"));
	}

	@Test
	public void scoreRowShowsTheLevelAndOpensTheLevelMap() {
		BaseApplication.getGlobalInstanceContext().setLevelNum(20); // as the backend's notice sets it
		for (int score : new int[] { 12, 0 }) {
			Alarm alarm = new Alarm();
			alarm.setAlarmScore(score);
			open(alarm);
			assertTrue(rows().contains("| Score " + score + " |"));
			// Row 1 is the score row, and its image view shows the level icon chosen from the
			// score.
			View row = rows.getChildAt(1);
			assertEquals(score == 12 ? R.drawable.level_04 : R.drawable.level_00,
					shadowOf(((ImageView) row.findViewById(R.id.score)).getDrawable()).getCreatedFromResId());
			click(1);
			Dialog map = ShadowDialog.getLatestDialog();
			assertTrue(map instanceof CurrentLevelStatusDialog);
			assertTrue(texts(map.getWindow().getDecorView()).contains("You have " + score + " points. "
					+ (score == 12 ? 8 : 1) + " more to go!"));
		}
	}
}
