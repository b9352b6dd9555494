/*
 * Checks the level scoreboard that HelpActivityScore fills from the local Backend's list. Each
 * test resets the host and opens the board, either from the main screen's level icon or with a
 * currScore extra, then waits until the list has 21 rows. It then reads row views from the adapter
 * and taps rows to see which intent each one starts. A tap on an offer opens the sponsor page with
 * an apply flag that depends on the user's level; game rows open the store, and the options menu
 * writes to sponsors.
 */
package com.syverio.aux.help;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syverio.alarm.Alarm;
import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarm.database.Database;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.syverio.gate.login.LoginNoticeLoadingTest.host;
import static com.syverio.gate.login.LoginNoticeLoadingTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scoreboard from the backend's list. Rows run from level 20 (row 0) down to level 0 (row 20);
 * the English list has Sunrise Bakery (OW) on row 4, Puzzle Walk (IG) on 10, Tiny Farm (OG) on 14
 * and an expired OW offer on 17.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en") // the device language
public class HelpActivityScoreTest {
	private HelpActivityScore board;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		host();
	}

	/**
	 * The shared waitFor gives up silently after about five seconds, so the assert below is what
	 * fails when the rows never arrive. The 21 rows are levels 20 down to 0.
	 */
	private void open(Intent intent) throws InterruptedException {
		board = Robolectric.buildActivity(HelpActivityScore.class, intent).setup().get();
		list = (ListView) board.findViewById(R.id.score_list);
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals(21, list.getAdapter().getCount());
	}

	/** Opens the board as a notice left the app: the given language configured, 20 levels. */
	private void open(int score, String language) throws InterruptedException {
		// Sets the app-wide state the board reads: the language whose list is offered, and the
		// number of levels.
		BaseApplication.getGlobalInstanceContext().addLanguageConfiguration(language);
		BaseApplication.getGlobalInstanceContext().setLevelNum(20);
		open(new Intent().putExtra("currScore", score));
	}

	/**
	 * Asks the adapter for a fresh view instead of the ListView's child, so rows that are not laid
	 * out on screen can still be checked.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/** Taps a row and returns what it started, or null. */
	private Intent tap(int position) {
		// Cleared first, so a null result means this tap started nothing rather than an older
		// intent being read.
		shadowOf(board).clearNextStartedActivities();
		list.performItemClick(row(position), position, position);
		return shadowOf(board).getNextStartedActivity();
	}

	@Test
	public void levelIconOpensTheBoardWithTheUsersRow() throws Exception {
		// The stored alarm's score of 12 is what the main list shows, and its level icon passes it
		// on to the board.
		Database.init(RuntimeEnvironment.getApplication());
		Alarm alarm = new Alarm();
		alarm.setAlarmScore(12);
		Database.create(alarm);
		AlarmViewActivity main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
		waitFor(() -> BaseApplication.mlanguages != null && BaseApplication.mlanguages.contains("en")
				&& shadowOf(main).getOptionsMenu().findItem(0) != null); // and the ad icon's task is done
		ListView alarms = (ListView) main.findViewById(R.id.listViewAlarm);
		shadowOf(main).clearNextStartedActivities();
		// Row 0 is the one alarm stored above; the intent its level icon starts is handed to
		// open().
		alarms.getChildAt(0).findViewById(R.id.alarmListLevel).performClick();
		open(shadowOf(main).getNextStartedActivity());

		// score 12 is level 4 (row 16): 8 points short of 20
		assertEquals(View.VISIBLE, row(16).findViewById(R.id.iamhere).getVisibility());
		assertEquals("My score: 12", text(16, R.id.description));
		assertEquals("8 points to the next level", text(16, R.id.dateRemaining));
		assertEquals("Sunrise Bakery", text(4, R.id.title));
		Intent sponsor = tap(4);
		assertEquals(SponsorWebViewActivity.class.getName(), sponsor.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + Backend.PORT + "/sponsor_a.html", sponsor.getStringExtra("UrlDetail"));
		assertEquals("hello@sunrise-bakery.example", sponsor.getStringExtra("email"));
		assertFalse("level 16 is above the user's", sponsor.getBooleanExtra("apply", true));
	}

	@Test
	public void taps_storeForGames_nothingForExpiredOrEmpty_menuWritesToSponsors() throws Exception {
		open(12, "en");
		assertEquals("market://details?id=com.example.puzzlewalk", tap(10).getDataString());
		assertEquals("market://details?id=com.example.tinyfarm", tap(14).getDataString());
		assertEquals(View.INVISIBLE, row(17).findViewById(R.id.whiteBox).getVisibility());
		assertNull("expired offer", tap(17));
		assertNull("row without an offer", tap(15));

		shadowOf(board).clearNextStartedActivities();
		// Menu item 1 starts a chooser; the mail itself is the chooser's EXTRA_INTENT.
		shadowOf(board).clickMenuItem(1);
		Intent mail = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"sponsor@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void bestScoreRowAndApplyOnAReachedOffer() throws Exception {
		// A score of 500 puts the user on the top row, which shows the best-score text instead of
		// points remaining.
		open(500, "en");
		assertEquals("Congratulations!", text(0, R.id.title));
		assertEquals("You have the best score.", text(0, R.id.dateRemaining));
		Intent sponsor = tap(4);
		assertTrue("level 16 is at or below the user's", sponsor.getBooleanExtra("apply", false));

		// The tapped intent, extras included, opens the sponsor page, whose apply button is shown
		// because apply is true.
		SponsorWebViewActivity page = Robolectric.buildActivity(SponsorWebViewActivity.class, sponsor).setup().get();
		assertEquals(View.VISIBLE, page.btnApply.getVisibility());
		page.btnApply.performClick();
		// The apply button also goes through a chooser; its wrapped intent mails the sponsor's
		// address.
		Intent apply = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:hello@sunrise-bakery.example", apply.getDataString());
	}

	@Test
	public void unsupportedLanguageGetsTheListWithoutOffers() throws Exception {
		// With ko, the offers are dropped but the level rows stay. Score 3 lands on row 18 (level
		// 2), one point short of the next level.
		open(3, "ko");
		assertEquals(View.INVISIBLE, row(4).findViewById(R.id.whiteBox).getVisibility());
		assertNull(tap(4));
		assertEquals("1 points to the next level", text(18, R.id.dateRemaining));
	}
}
