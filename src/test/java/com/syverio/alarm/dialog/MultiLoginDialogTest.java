/*
 * Drives the multi-login dialog that the settings screen opens from its "Sign-in accounts" entry.
 * Tests open the dialog by clicking that text in the settings view tree and click grid positions.
 * They then either follow the started gate activity through its sign-in button, or answer the
 * logout confirmation by its button text. Results are read from the slogan text, a grey colour
 * filter on each icon, the stored user profiles, and toast views held by the window manager
 * shadow. Static helpers walk view trees to collect visible text or to click a view by its label.
 */
package com.syverio.alarm.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.kakao.Session;
import com.syverio.alarm.kakao.kakaostory.KakaoStoryLoginActivity;
import com.syverio.alarmrun.R;
import com.syverio.aux.help.PreferenceViewActivity;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;
import com.syverio.core.user.data.UserDataBase;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.core.user.data.UserUtils;
import com.syverio.gate.login.GatePreferenceActivity;
import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.TreeSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiLoginDialogTest {
	/**
	 * The settings activity controller, rebuilt in every setUp; open() searches its decor view.
	 */
	ActivityController<PreferenceViewActivity> settings;

	@Before
	public void setUp() {
		UserDataBase.deactivate(); // static: outlives the previous test's application
		SuperToast.cancelAllSuperToasts(); // so does its queue
		settings = Robolectric.buildActivity(PreferenceViewActivity.class).setup();
	}

	@Test
	public void signsInFacebookAndWeiboFromSettings() {
		Context app = settings.get().getApplicationContext();
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@mail.example", "com.example"));
		new MultiLoginDialog(settings.get(), null).multiLoginRefresh(); // before it is shown
		MultiLoginDialog dialog = open();
		// With no profile stored, the slogan reports no network and all four icons are grey.
		assertEquals("No network is connected yet.", slogan(dialog));
		for (int i = 0; i < 4; i++)
			assertTrue(grey(dialog, i));
		// Position 2 starts its own login activity directly rather than the gate, and click()
		// returns that intent.
		assertEquals(KakaoStoryLoginActivity.class.getName(), click(dialog, 2).getComponent().getClassName());
		// gate() first checks that the click closed the dialog and that the intent carries index
		// 0, then builds the gate from that intent.
		GatePreferenceActivity fb = gate(open(), 0);
		fb.findViewById(R.id.btnFb).performClick();
		// Idling lets the sign-in finish, so the gate activity is finishing afterwards.
		idle();
		assertTrue(fb.isFinishing());

		dialog = open();
		assertEquals("One network connected. Add more to spread the word!", slogan(dialog));
		assertFalse(grey(dialog, 0));
		assertTrue(grey(dialog, 3));
		GatePreferenceActivity wb = gate(dialog, 3);
		wb.findViewById(R.id.btnWeibo).performClick();
		idle();
		assertTrue(wb.isFinishing());
		// Builds and recreates a gate for position 3 after its sign-in; the slogan checked next
		// still counts two networks.
		Robolectric.buildActivity(GatePreferenceActivity.class, new Intent().putExtra("index", 3)).setup().recreate();

		assertEquals("Two networks connected. Good!", slogan(open()));
		assertEquals("[Facebook, Weibo]", profiles());
		assertEquals("", new CPreference(app).get("userMobile", null)); // the SIM gave no number
	}

	@Test
	public void signsOutAfterConfirmAndKeepsTheLastNetwork() {
		Context app = settings.get().getApplicationContext();
		// Three profiles plus their matching login flags make the dialog start with three networks
		// connected.
		for (UserInfoData.SNStype sns : new UserInfoData.SNStype[] { UserInfoData.SNStype.Facebook,
				UserInfoData.SNStype.Twitter, UserInfoData.SNStype.Kakaostory })
			new UserUtils(app).saveUserProfile(new UserInfoData(app, "me", "pic", null, null, sns));
		for (String flag : new String[] { "Facebook", "Twitter", "KakaoStory" })
			new CPreference(app).put("socialLoginType" + flag, true);
		// Starting this activity and opening the session give live sessions to the networks that
		// are logged out below, so the checks after the loop show that logout closes them.
		Robolectric.buildActivity(T4JTwitterLoginActivity.class).setup();
		Session.getCurrentSession().open(new com.kakao.SessionCallback() {
			public void onSessionOpened() {}
			public void onSessionClosed(com.kakao.exception.KakaoException e) {}
		});
		// Pause and resume run the settings screen's lifecycle again after the logins were stored,
		// before the dialog is opened.
		settings.pause().resume();
		MultiLoginDialog dialog = open();
		assertEquals("3 networks connected. You are ready!", slogan(dialog));

		// Clicking a connected entry asks for confirmation, and "No" closes it with all three
		// networks kept.
		click(dialog, 2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.getWindow().getDecorView()).contains("Do you want to log out of KakaoStory?"));
		clickText(confirm.getWindow().getDecorView(), "No");
		assertFalse(confirm.isShowing());
		assertEquals(3, dialog.getSocialLoginNums());

		// Logs out position 2 and then 1. After each "Yes", the same confirmation view shows a
		// result message and the icon turns grey.
		for (int position : new int[] { 2, 1 }) {
			click(dialog, position);
			confirm = ShadowDialog.getLatestDialog();
			clickText(confirm.getWindow().getDecorView(), "Yes");
			idle();
			assertTrue(text(confirm.getWindow().getDecorView()).contains("You are logged out of"));
			assertTrue(grey(dialog, position));
		}
		assertFalse(Session.getCurrentSession().isOpened());
		assertFalse(T4JTwitterLoginActivity.isConnected(app));
		assertFalse(BaseApplication.getMultiLoginTypeBoolean("Twitter"));
		assertEquals("[Facebook]", profiles());
		assertEquals("One network connected. Add more to spread the word!", slogan(dialog));
		// the settings screen is told through its Handler (65210001)
		assertTrue(text(settings.get().getWindow().getDecorView()).contains("Sign-in accounts | Facebook |"));

		// Clicking the last connected network shows no new confirmation, because the latest dialog
		// is still the previous one. It only shows a refusing toast, and the login flag stays set.
		click(dialog, 0);
		idle();
		assertSame(confirm, ShadowDialog.getLatestDialog());
		assertTrue(BaseApplication.getMultiLoginTypeBoolean("Facebook"));
		assertTrue(toasts().contains("At least one login must stay on."));
	}

	/**
	 * Fails the assertion if no view carries the label, and otherwise returns the newest dialog
	 * once the looper is idle.
	 */
	MultiLoginDialog open() {
		assertTrue(clickText(settings.get().getWindow().getDecorView(), "Sign-in accounts"));
		idle();
		return (MultiLoginDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the grid child at that position and returns the next started activity intent,
	 * consuming it; the result is null if nothing was started.
	 */
	Intent click(MultiLoginDialog dialog, int position) {
		GridView grid = (GridView) dialog.findViewById(R.id.grid_view);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return shadowOf(settings.get()).getNextStartedActivity();
	}

	GatePreferenceActivity gate(MultiLoginDialog dialog, int position) {
		Intent intent = click(dialog, position);
		assertFalse(dialog.isShowing());
		assertEquals(position, intent.getIntExtra("index", -1));
		return Robolectric.buildActivity(GatePreferenceActivity.class, intent).setup().get();
	}

	/**
	 * Reads the icon's colour matrix. An identity matrix has 0 at array index 1, the green weight
	 * of the red row, while a desaturating matrix mixes green into red, so that value is non-zero.
	 * The icon must carry a ColorMatrixColorFilter, or the cast fails.
	 */
	static boolean grey(MultiLoginDialog dialog, int position) {
		ImageView icon = (ImageView) ((GridView) dialog.findViewById(R.id.grid_view)).getChildAt(position);
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) icon.getColorFilter()).getColorMatrix(matrix);
		return matrix.getArray()[1] != 0;
	}

	static String slogan(MultiLoginDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.slogan)).getText().toString();
	}

	/**
	 * The sorted set gives a stable order and hides repeats. The database is deactivated after
	 * reading, as setUp does.
	 */
	String profiles() {
		TreeSet<String> names = new TreeSet<String>();
		for (UserInfoData user : new UserUtils(settings.get()).getUserProfiles())
			names.add(user.getUserSNS().toString());
		UserDataBase.deactivate();
		return names.toString();
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Concatenates the visible text of every view added to the window manager, which is where
	 * toasts appear.
	 */
	public static String toasts() {
		String shown = "";
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews())
			shown += text(v);
		return shown;
	}

	public static String text(View view) {
		// Each visible TextView adds its text followed by " | ", so a row holding "A" and "B"
		// yields "A | B | ". Children of a ViewGroup are visited even when the group itself is
		// hidden.
		String out = view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out += text(((ViewGroup) view).getChildAt(i));
		return out;
	}

	/**
	 * Depth-first search that clicks the first TextView whose text equals the label exactly and
	 * returns that click's result. If that click returns false, no further views are tried. The
	 * result is false when nothing matches.
	 */
	public static boolean clickText(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText()))
			return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (clickText(((ViewGroup) view).getChildAt(i), label))
				return true;
		return false;
	}
}
