/*
 * Robolectric tests of the heart box on the main screen. Each test seeds the hearts and LZHT rows
 * of ModelGameEngine, opens AlarmViewActivity and waits for the backend's notice. It then reads
 * the three heart images and the countdown digits through shown, and the stored count through
 * stored. Purchases run through the shop popup and the billing activity, with results delivered by
 * hand. Sharing first signs in through GatePreferenceActivity and checks the posts recorded by
 * SimpleFacebook and T4JTwitterFunctions, whose static lists setUp empties before every test.
 */
package com.syverio.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.IAPHelper.InAppPurchaseVdooActivity;
import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.syverio.alarmrun.R;
import com.syverio.common.CPreference;
import com.syverio.database.model.ModelGameEngine;
import com.syverio.gate.login.GatePreferenceActivity;
import com.syverio.host.Backend;
import com.syverio.host.DeviceProvider;
import com.sromku.simple.fb.SimpleFacebook;
import com.telrilia.t4jtwitterlogin.T4JTwitterFunctions;
import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Hearts on the main screen's heart box: display and countdown, the heart shop, sharing to earn a heart. */
@RunWith(RobolectricTestRunner.class)
public class HeartsTest {
	/**
	 * These are milliseconds: 86400000 in a day and 3600000 in an hour, used to back-date LZHT.
	 */
	static final long DAY = 86400000L, HOUR = 3600000L;
	ActivityController<AlarmViewActivity> controller;
	AlarmViewActivity main;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		DeviceProvider.media.clear();
		DeviceProvider.contacts.clear();
		SimpleFacebook.posted().clear();
		T4JTwitterFunctions.posted().clear();
		// SuperToast's queue is a static singleton: toasts left by an earlier test would hold it.
		ReflectionHelpers.setStaticField(ManagerSuperToast.class, "mManagerSuperToast", null);
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		Robolectric.setupContentProvider(DeviceProvider.Contacts.class, "com.android.contacts");
	}

	/** Stores the hearts (null: first visit) and when they ran out, then opens the main screen. */
	void open(Integer hearts, long zeroAgo) throws Exception {
		if (hearts != null)
			store("hearts", "" + hearts);
		// A zeroAgo of 0 leaves LZHT unset. Otherwise LZHT is stored as the moment that many
		// milliseconds ago; for example, HOUR puts it one hour back, so 23 hours of countdown
		// remain.
		if (zeroAgo > 0)
			store("LZHT", "" + (System.currentTimeMillis() - zeroAgo));
		controller = Robolectric.buildActivity(AlarmViewActivity.class).setup();
		main = controller.get();
		final CPreference pref = new CPreference(main);
		// Opening counts as finished only once the notice has written ShareImageJoinUs. waitFor
		// gives up after about 10 s without failing, and the checks that follow then report the
		// problem.
		waitFor(() -> !pref.get("ShareImageJoinUs", "").isEmpty()); // the backend's notice
	}

	/** Writes a ModelGameEngine row as the app does (as the paid path stores bought hearts). */
	static void store(String title, String value) {
		List<ModelGameEngine> rows = ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", title);
		// Updates the first row with that title or makes a new one, so repeated stores do not add
		// rows.
		ModelGameEngine row = rows.isEmpty() ? new ModelGameEngine(title, value) : rows.get(0);
		row.setOption_value(value);
		row.save();
	}

	static String stored() {
		List<ModelGameEngine> rows = ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", "hearts");
		// Exactly one hearts row must exist, so a duplicate row fails here instead of one of them
		// being read at random.
		assertEquals(1, rows.size());
		return rows.get(0).getOption_value();
	}

	void back() {
		// Pausing and resuming makes the screen reread the stored hearts and LZHT.
		controller.pause().resume();
		idle();
	}

	/** The three hearts, 1 live and 0 dead, then the visible digits: e.g. "110" or "111 2". */
	String shown() {
		String out = "";
		for (int id : new int[] { R.id.firstHeart, R.id.secondHeart, R.id.thirdHeart }) {
			int res = shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
			// Any other drawable gives "?", so an unexpected image fails the comparison instead of
			// passing as 0.
			out += res == R.drawable.heart_lives ? "1" : res == R.drawable.heart_dead ? "0" : "?";
		}
		String digits = "";
		for (int id : new int[] { R.id.hourdigit, R.id.minutedigit, R.id.seconddigit }) {
			TextView tv = (TextView) main.findViewById(id);
			digits += tv.getVisibility() == View.VISIBLE ? tv.getText() : "";
		}
		// The visible hour, minute and second fields are joined together. So "111 2" means three
		// live hearts plus an extra count of 2, and "000 22:59:58" means a running countdown.
		return digits.isEmpty() ? out : out + " " + digits;
	}

	/** How many out-of-hearts tooltips show. */
	int tooltips() {
		// split with limit −1 keeps trailing empty parts, so n occurrences of the tooltip text
		// give n + 1 parts. Only visible views count, because texts skips hidden ones.
		return texts(main.findViewById(android.R.id.content)).split(main.getString(R.string.outofheart), -1).length - 1;
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		String out = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out += texts(((ViewGroup) view).getChildAt(i));
		return out;
	}

	static String hud() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		// Runs at most 200 rounds of a 50 ms sleep and a looper drain, about 10 s in all, so
		// background work such as network posts can finish. When time runs out it returns
		// silently.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Taps the heart box: the shop popup. */
	Dialog shop() {
		main.findViewById(R.id.heartbox).performClick();
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		return popup;
	}

	static ListView rows(Dialog popup) {
		return (ListView) popup.findViewById(R.id.inapppurchase_listview);
	}

	static void tap(Dialog popup, int position) {
		ListView list = rows(popup);
		// Builds the row view from the adapter instead of the list's children, so a row can be
		// tapped without any layout pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The purchase the tapped row started; the billing stand-in runs and its answer comes back. */
	ShadowActivity.IntentForResult buy(Dialog popup, int position, String product) {
		tap(popup, position);
		ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
		// Every purchase must use request code 620, and the hearts extra names the product, for
		// example buy_hearts_3.
		assertEquals(620, buy.requestCode);
		assertEquals(product, buy.intent.getStringExtra("hearts"));
		ShadowActivity billing = shadowOf(Robolectric.buildActivity(InAppPurchaseVdooActivity.class, buy.intent).setup().get());
		// The billing activity runs with the purchase intent, and whatever it returns goes back to
		// the main screen. In the unpaid test this leaves the hearts unchanged.
		shadowOf(main).receiveResult(buy.intent, billing.getResultCode(), billing.getResultIntent());
		idle();
		return buy;
	}

	void paid(ShadowActivity.IntentForResult buy, int count) {
		// Writes the new total first, then sends result 621 with heartCount, so the screen must
		// show what is stored. From 0 hearts, buying 3 gives "111"; then 3 + 10 gives 13 and "111
		// 10".
		store("hearts", "" + (Integer.parseInt(stored()) + count));
		shadowOf(main).receiveResult(buy.intent, 621, new Intent().putExtra("heartCount", "" + count));
		idle();
	}

	/** Signs in from the settings' accounts dialog: GatePreferenceActivity with the network's fragment. */
	static ActivityController<GatePreferenceActivity> signIn(int index, int button) {
		// index picks the network's fragment (0 for Facebook and 1 for Twitter in these tests),
		// and button is that fragment's login button.
		ActivityController<GatePreferenceActivity> gate = Robolectric.buildActivity(GatePreferenceActivity.class,
				new Intent().putExtra("index", index)).setup();
		gate.get().findViewById(button).performClick();
		idle();
		return gate;
	}

	static void signInTwitter() {
		ActivityController<GatePreferenceActivity> gate = signIn(1, R.id.btnTwitter);
		ShadowActivity.IntentForResult login = shadowOf(gate.get()).getNextStartedActivityForResult();
		ShadowActivity page = shadowOf(Robolectric.buildActivity(T4JTwitterLoginActivity.class, login.intent).setup().get());
		shadowOf(gate.get()).receiveResult(login.intent, page.getResultCode(), page.getResultIntent());
		// Pausing and resuming lets the gate act on the login result, after which it must be
		// finishing.
		gate.pause().resume();
		assertTrue(gate.get().isFinishing());
	}

	@Test
	public void heartsShowAsStored() throws Exception {
		open(null, 0);
		// A first visit with no hearts row stores the full three hearts.
		assertEquals("3", stored());
		assertEquals("111", shown());
		store("hearts", "2");
		back();
		assertEquals("110", shown());
		store("hearts", "5");
		back();
		assertEquals("111 2", shown());
		store("hearts", "3"); // an alarm lost two: the extra count goes away
		back();
		assertEquals("111", shown());
	}

	@Test
	public void countdownGivesBackOneHeart() throws Exception {
		// The hearts ran out 65 minutes short of a day ago, so about 1 h 5 min of countdown is
		// left, shown as 01:04:xx or a little less.
		open(0, DAY - 65 * 60000);
		assertTrue(shown(), shown().matches("000 01:0[0-4]:\\d\\d"));
		assertEquals(1, tooltips());
		back(); // returning mid-countdown restarts it once
		assertEquals(1, tooltips());
		// 66 minutes passes the end of the countdown, after which one heart returns and the
		// tooltip goes away.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(66));
		assertEquals("100", shown());
		assertEquals("1", stored());
		assertEquals(0, tooltips());
	}

	@Test
	public void heartComesBackAtOnceWhenTheDayPassedAway() throws Exception {
		open(0, HOUR);
		// LZHT one hour back leaves 23 h, which shows as 22:59:xx once a moment has passed.
		assertTrue(shown().startsWith("000 22:"));
		store("LZHT", "" + (System.currentTimeMillis() - DAY - 1000)); // the phone slept through the end
		back();
		assertEquals("100", shown());
		assertEquals("1", stored());
	}

	@Test
	public void unpaidPurchaseKeepsHearts() throws Exception {
		open(2, 0);
		Dialog popup = shop();
		// With hearts left and no countdown, the shop lists three products: position 0 is
		// buy_hearts_3 and position 2 is buy_hearts_100.
		assertEquals(3, rows(popup).getCount());
		buy(popup, 0, "buy_hearts_3");
		buy(popup, 2, "buy_hearts_100");
		// An unpaid result keeps the popup open and changes neither the shown hearts nor the
		// stored ones.
		assertTrue(popup.isShowing());
		assertEquals("110", shown());
		assertEquals("2", stored());
		popup.findViewById(R.id.button_close).performClick();
		idle();
		assertFalse(popup.isShowing());
		assertEquals("110", shown());
	}

	@Test
	public void paidPurchaseShowsStoredHearts() throws Exception {
		open(0, HOUR);
		Dialog popup = shop();
		assertEquals(4, rows(popup).getCount()); // the free row comes first
		// Because of the free row, the first product, buy_hearts_3, sits at position 1 here.
		paid(buy(popup, 1, "buy_hearts_3"), 3);
		assertFalse(popup.isShowing());
		assertEquals("111", shown());
		assertEquals(0, tooltips());
		// The HUD dialog shown after payment carries the number of hearts gained.
		assertTrue(hud().contains("+3"));
		popup = shop();
		// With hearts back, the free row is gone, so position 1 is now buy_hearts_10.
		assertEquals(3, rows(popup).getCount());
		paid(buy(popup, 1, "buy_hearts_10"), 10);
		assertEquals("111 10", shown());
		assertEquals("13", stored());
	}

	@Test
	public void shareOnFacebookAloneGivesAHeart() throws Exception {
		open(0, HOUR);
		// The gate activity must be finishing once the Facebook login is done.
		assertTrue(signIn(0, R.id.btnFb).get().isFinishing());
		back();
		tap(shop(), 0);
		// Waits for both the post and the stored heart, because both arrive asynchronously.
		waitFor(() -> !SimpleFacebook.posted().isEmpty() && stored().equals("1"));
		// With only one network signed in, no choice dialog appears before posting.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("AlarmRun Join Us!"), SimpleFacebook.posted());
		assertEquals("100", shown());
		assertEquals(0, tooltips());
		assertTrue(hud().contains("+1"));
	}

	@Test
	public void shareOnTwoNetworksAsksThenGivesOneHeart() throws Exception {
		open(0, HOUR);
		signIn(0, R.id.btnFb);
		signInTwitter();
		back();
		tap(shop(), 0);
		AlertDialog declare = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows an entry only for the signed-in networks: Facebook and Twitter, but not
		// kakaostory.
		assertEquals(View.VISIBLE, declare.findViewById(R.id.facebook).getVisibility());
		assertEquals(View.VISIBLE, declare.findViewById(R.id.twitter).getVisibility());
		assertEquals(View.GONE, declare.findViewById(R.id.kakaostory).getVisibility());
		declare.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // changed their mind
		idle();
		// Cancelling gives nothing, so the hearts part of shown stays 000.
		assertEquals("000", shown().substring(0, 3));
		tap(shop(), 0);
		declare = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) declare.findViewById(R.id.share_text)).setText("Join me");
		declare.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// There is one post per network, two in all, yet the stored count rises by only one heart.
		waitFor(() -> SimpleFacebook.posted().size() + T4JTwitterFunctions.posted().size() == 2);
		assertTrue(T4JTwitterFunctions.posted().get(0).contains("Join me"));
		assertEquals("100", shown());
		assertEquals("1", stored());
	}

	@Test
	public void refusedShareClosesTheLoadingAndGivesNothing() throws Exception {
		open(0, HOUR);
		new CPreference(main).put("socialLoginTypeTwitter", true); // signed in once; Twitter now refuses
		tap(shop(), 0);
		AlertDialog declare = ShadowAlertDialog.getLatestAlertDialog();
		declare.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The positive button opens a separate loading dialog. The test then waits for that dialog
		// to close after the refusal.
		assertNotSame(declare, loading);
		waitFor(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
		// A refused share leaves the stored count at 0.
		assertEquals("0", stored());
	}

	@Test
	public void shareWithNoNetworkSaysSo() throws Exception {
		open(0, HOUR);
		Dialog popup = shop();
		tap(popup, 0);
		assertFalse(popup.isShowing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4)); // after the first-run toast
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		String windows = "";
		// The toast is a window of its own rather than a dialog, so its text is read from every
		// view the window manager holds.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			windows += texts(v);
		assertTrue(windows.contains(main.getString(R.string.nosns)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// No dialog opens, and the countdown keeps running with 000 hearts.
		assertTrue(shown().startsWith("000 22:"));
		assertEquals("0", stored());
	}
}
