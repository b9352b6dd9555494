/*
 * Exercises the friend-invitation SMS dialog under Robolectric, with the default locale set to
 * Korea. Each test seeds fake device contacts and opens the dialog from menu item 0 of the main
 * activity. It then drives the list, the search box and the complete or back actions, and reads
 * the last message recorded by the shadow SmsManager. Opening polls the main looper because the
 * menu item and the dialog's adapter only appear after asynchronous work. The checked state of a
 * friend must survive filtering, and sending happens on both complete and back.
 */
package com.syverio.alarm.dialog;

import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarm.Friend;
import com.syverio.alarmrun.R;
import com.syverio.host.Backend;
import com.syverio.host.DeviceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting friends by SMS from the main screen's ad menu item, on a Korean phone. */
@RunWith(RobolectricTestRunner.class)
public class InvitationSMSDialogTest {
	/**
	 * Captured when the test instance is built, before setUp switches the default, so tearDown can
	 * restore the locale that later tests expect.
	 */
	private final Locale saved = Locale.getDefault();
	private AlarmViewActivity main;
	private InvitationSMSDialog dialog;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Locale.setDefault(Locale.KOREA);
		// The contact list is static, so without clearing it, rows seeded by an earlier test would
		// appear in this one.
		DeviceProvider.contacts.clear();
		Backend.start();
		// Registers the fake provider under the contacts authority, so the dialog's contact query
		// is answered from DeviceProvider.contacts.
		Robolectric.setupContentProvider(DeviceProvider.Contacts.class, "com.android.contacts");
		main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Locale.setDefault(saved);
	}

	@Test
	public void invitesTheCheckedMobileFriends() throws Exception {
		// Name and number pairs: the expected rows show that the 02 landline and the entry whose
		// name starts with # are both left out, leaving two mobile friends.
		contacts("김철수", "010-1234-5678", "Office", "02-312-3456", "#Spam", "010-3456-7890", "이영희", "010-2345-6789");
		open();
		assertEquals(main.getString(R.string.invitationDialogTitleGeneral),
				((TextView) dialog.findViewById(R.id.Title)).getText().toString());
		assertEquals(Arrays.asList("김철수 010-1234-5678", "이영희 010-2345-6789"), rows());
		// check() uses the child index of the laid-out rows, which equals adapter position 0 only
		// while the list sits at the top.
		check(0);
		dialog.findViewById(R.id.btnComplete).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("010-1234-5678", sms.getDestinationAddress());
		assertTrue(sms.getText().endsWith(" http://goo.gl/5590xI"));
		// Completing closes the dialog as well as sending.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void searchMatchesTitlesAndHangulInitials() throws Exception {
		contacts("김철수", "010-1234-5678", "이영희", "010-2345-6789", "Office Kim", "010-4567-8901");
		open();
		// "ㅇㅇ" matches the initial consonants of the first two syllables of one name, and "ㄱ철"
		// mixes an initial consonant with a full syllable.
		assertEquals(Arrays.asList("이영희 010-2345-6789"), search("ㅇㅇ"));
		assertEquals(Arrays.asList("김철수 010-1234-5678"), search("ㄱ철"));
		// Upper-case input still matches a Latin title, so matching ignores case there.
		assertEquals(Arrays.asList("Office Kim 010-4567-8901"), search("KIM"));
		assertEquals(Arrays.asList(), search("ㄴ"));
		// A query that is not a contiguous part of any name gives an empty list, even when it
		// shares syllables with a name.
		assertEquals(Arrays.asList(), search("철수씨"));
		// Clearing the search brings back all three rows.
		assertEquals(3, search("").size());
	}

	@Test
	public void sendsToCheckedFriendsHiddenBySearchAndToNoneUnchecked() throws Exception {
		contacts("김철수", "010-1234-5678", "이영희", "010-2345-6789");
		open();
		// Checks the second friend, whose name does not start with ㄱ, so the following search
		// hides that row.
		check(1);
		search("ㄱ");
		// Back sends to the checked friends just as complete does, including those filtered out of
		// view.
		dialog.onBackPressed();
		assertEquals("010-2345-6789",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertFalse(dialog.isShowing());

		// Cleared so the null assertions below only see messages from the later openings.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A reopened dialog starts with nothing checked, so backing out sends nothing.
		open();
		dialog.onBackPressed();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(dialog.isShowing());

		// With no contacts at all, complete still closes the dialog without sending.
		DeviceProvider.contacts.clear();
		open();
		dialog.findViewById(R.id.btnComplete).performClick();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(dialog.isShowing());
	}

	/**
	 * Reads alternating name and number arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private void contacts(String... namesAndNumbers) {
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			DeviceProvider.contacts.add(DeviceProvider.row("display_name", namesAndNumbers[i], "data1", namesAndNumbers[i + 1]));
		}
	}

	/** Clicks the ad menu item once the ad icon has arrived, and waits for the contact list. */
	private void open() throws Exception {
		// Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper so work
		// posted from background threads can run. If the item never appears, clickMenuItem fails
		// the assertion.
		for (int i = 0; i < 100 && shadowOf(main).getOptionsMenu().findItem(0) == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(shadowOf(main).clickMenuItem(0));
		// Keeps the last matching entry, so when one test opens the dialog several times, the
		// field ends on the newest one.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof InvitationSMSDialog) {
				dialog = (InvitationSMSDialog) shown;
			}
		}
		list = (ListView) dialog.findViewById(R.id.FriendlistView);
		// The adapter is set only after the contacts load, so this uses the same bounded polling.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		// One more idle runs anything posted right after the adapter was set, before rows are read
		// or clicked.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Clicks the checkbox inside the row view, addressed by child index rather than adapter
	 * position.
	 */
	private void check(int row) {
		((CheckBox) list.getChildAt(row).findViewById(R.id.inviteCheckbox)).performClick();
	}

	/**
	 * Idling after setText lets the filter result reach the adapter before rows() reads it.
	 */
	private List<String> search(String text) {
		((EditText) dialog.findViewById(R.id.inputSearch)).setText(text);
		shadowOf(getMainLooper()).idle();
		return rows();
	}

	/**
	 * Reads items from the adapter rather than from views, so every filtered item counts even if
	 * it is not laid out. Each row is formatted as title, space, mobile number.
	 */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Friend friend = (Friend) list.getAdapter().getItem(i);
			rows.add(friend.getTitle() + " " + friend.getMobile());
		}
		return rows;
	}
}
