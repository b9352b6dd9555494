/*
 * Checks the main screen's ad icon against the local test backend. One test waits for the
 * downloaded icon to arrive as menu item 0 and checks that selecting it shows an
 * InvitationSMSDialog. The other keeps the backend out of reach while the screen starts, then
 * feeds icon lists straight to the screen's handler to show that entries lacking icon_url are
 * passed over.
 */
package com.syverio.alarm;

import android.app.Dialog;
import android.view.Menu;

import com.syverio.alarm.dialog.InvitationSMSDialog;
import com.syverio.host.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static com.syverio.gate.login.LoginNoticeLoadingTest.host;
import static com.syverio.gate.login.LoginNoticeLoadingTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad icon: /alarm_icon_images.html names icons; one becomes menu item 0 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdIconTest {

	@Before
	public void setUp() throws Exception {
		host();
	}

	@Test
	public void iconIsMenuItemZeroAndOpensTheInvitation() throws Exception {
		AlarmViewActivity main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
		Menu menu = shadowOf(main).getOptionsMenu();
		waitFor(() -> menu.findItem(0) != null);
		assertNotNull("the downloaded icon is in the action bar", menu.findItem(0).getIcon());
		assertEquals(4, menu.size());
		main.onOptionsItemSelected(menu.findItem(0));
		boolean shown = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ORs over every dialog shown so far, so an earlier dialog in the list does not hide
			// the invitation.
			shown |= d instanceof InvitationSMSDialog && d.isShowing();
		}
		assertTrue(shown);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its friends are loaded
	}

	@Test
	public void entriesWithoutIconUrlAreSkipped() throws Exception {
		System.setProperty("alarmrun.backend", "http://127.0.0.1:1"); // the backend is out of reach
		AlarmViewActivity main;
		try {
			main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
		} finally {
			// Restored in finally so that later tests, and a failed setup, still point at the
			// local backend on Backend.PORT.
			System.setProperty("alarmrun.backend", "http://127.0.0.1:" + Backend.PORT);
		}
		Menu menu = shadowOf(main).getOptionsMenu();
		String icon = "{\"icon_url\":\"http://127.0.0.1:" + Backend.PORT + "/img/icon_a.png\"}";
		// Message 65212 carries the icon list as its obj. This list has only an icon key, so after
		// the looper drains no item 0 may appear.
		main.mHandler.sendMessage(main.mHandler.obtainMessage(65212, new JSONArray("[{\"icon\":\"x.png\"}]")));
		shadowOf(getMainLooper()).idle();
		assertNull(menu.findItem(0));
		// An empty entry comes first, then one with icon_url. The icon still appears, so a skipped
		// entry does not stop the entries after it.
		main.mHandler.sendMessage(main.mHandler.obtainMessage(65212, new JSONArray("[{}," + icon + "]")));
		waitFor(() -> menu.findItem(0) != null);
		assertNotNull(menu.findItem(0));
	}
}
