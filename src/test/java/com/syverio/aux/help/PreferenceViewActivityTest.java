/*
 * Checks the settings screen. settings() reads its switches and volume bar as a string, and the
 * tests show three things: changes persist across fresh screens, they reach the preferences the
 * main screen reads, and the rows open the accounts dialog and the profile.
 */
package com.syverio.aux.help;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.syverio.alarm.*;
import com.syverio.alarm.dialog.MultiLoginDialog;
import com.syverio.common.CPreference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferenceViewActivityTest {

	/** Opens the screen, flips every switch if asked and sets the volume if >= 0; gives what it shows. */
	static String settings(Intent intent, boolean flip, int volume) {
		String out = "";
		PreferenceViewActivity screen = Robolectric.buildActivity(PreferenceViewActivity.class, intent).setup().get();
		for (int i = 0; i < screen.list.getChildCount(); i++) {
			View v = screen.list.getChildAt(i);
			if (v instanceof Switch && flip)
				v.performClick();
			if (v instanceof SeekBar && volume >= 0)
				((SeekBar) v).setProgress(volume);
			// Each switch adds its state and a space, the seek bar adds its progress, and other
			// rows add nothing. Three switches followed by the bar give, for example, "true true
			// true 100".
			out += v instanceof Switch ? ((Switch) v).isChecked() + " " : v instanceof SeekBar ? ((SeekBar) v).getProgress() : "";
		}
		return out;
	}

	@Test
	public void settingsChangeStayChangedAndAreRead() throws Exception {
		// The two stored alarms are why the badges end with GateActivity=2 below.
		new AlarmViewActivityTest().device();
		AlarmViewActivityTest.store("7:05", 0, true);
		AlarmViewActivityTest.store("8:00", 0, true);
		ActivityController<AlarmViewActivity> main = Robolectric.buildActivity(AlarmViewActivity.class).setup();
		assertTrue(AlarmViewActivityTest.badges().endsWith("GateActivity=2"));
		// Discards the first started activity, so the next read is the one from menu item 3, the
		// settings screen.
		shadowOf(main.get()).getNextStartedActivity();
		shadowOf(main.get()).clickMenuItem(3);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is paused while the settings change and resumed afterwards, so the badge
		// check after resume sees the new settings.
		main.pause();
		assertEquals("true true true 100", settings(intent, false, -1));
		// Each call builds a new screen. The second flips all three switches and sets 40; the
		// third only reads, which shows the values were stored.
		assertEquals("false false false 40", settings(intent, true, 40));
		assertEquals("false false false 40", settings(intent, false, -1));

		main.resume(); // what the main screen and the alert screen read
		assertTrue(AlarmViewActivityTest.badges().endsWith("GateActivity=0"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
		assertEquals("false false 40", prefs.getBoolean("ApplauseSettings", true) + " "
				+ prefs.getBoolean("libraryMode", true) + " " + new CPreference(main.get()).get("alarmAlertVolume", 100));
	}

	@Test
	public void rowsOpenTheAccountsDialogAndTheProfile() {
		PreferenceViewActivity screen = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
		// The accounts row is the view just before tvLogins in the list; Profile is two rows after
		// it.
		int accounts = screen.list.indexOfChild(screen.tvLogins) - 1;
		assertEquals("Sign-in accounts", ((TextView) screen.list.getChildAt(accounts)).getText());
		assertEquals("None", screen.tvLogins.getText());
		screen.list.getChildAt(accounts).performClick();
		new CPreference(screen).put("socialLoginTypeTwitter", true); // as a sign-in stores it
		new CPreference(screen).put("socialLoginTypeWeibo", true);
		((MultiLoginDialog) ShadowDialog.getLatestDialog()).mHandler.sendEmptyMessage(PreferenceViewActivity.MULTI_LOGIN_CHANGED);
		AlarmViewActivityTest.idle();
		assertEquals("Twitter, Weibo", screen.tvLogins.getText());

		screen.list.getChildAt(accounts + 2).performClick(); // Profile
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfileDetail.class, shadowOf(profile).getIntentClass());
		Robolectric.buildActivity(ProfileDetail.class, profile).setup();
	}
}
