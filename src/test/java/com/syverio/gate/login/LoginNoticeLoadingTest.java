/*
 * Checks how the app takes in the login notice served by the local Backend. One test lets the main
 * screen fetch it and checks every stored preference and language. The others feed an edited copy
 * of the served file straight to LoginNoticeLoading's handler to check maintenance blocking, the
 * update redirect and skipped fields. host() and waitFor() are also used by other tests that need
 * the same backend and device setup.
 */
package com.syverio.gate.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.syverio.alarm.AlarmViewActivity;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;
import com.syverio.host.Backend;
import com.syverio.host.DeviceProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login notice that the main screen fetches from the backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginNoticeLoadingTest {
	private CPreference pref;

	/** The backend and the device's providers, and no languages from an earlier test. */
	public static void host() throws Exception {
		// start() returns at once when the server is already up, so calling it before every test
		// costs little.
		Backend.start();
		DeviceProvider.media.clear();
		DeviceProvider.contacts.clear();
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		Robolectric.setupContentProvider(DeviceProvider.Contacts.class, "com.android.contacts");
		// mlanguages is static, so it would otherwise carry an earlier test's list; tests wait for
		// it to be filled again.
		BaseApplication.mlanguages = null;
	}

	@Before
	public void setUp() throws Exception {
		host();
		pref = new CPreference(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls up to 100 times at 50 ms, idling the main looper each time. Unlike an assert, it just
	 * returns on timeout, so callers check the condition themselves.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void mainScreenStoresEveryNoticeField() throws Exception {
		// Set to true first, so the check below shows the notice overwrote it with false.
		pref.put("facebookAddedCaption", true);
		AlarmViewActivity main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
		// Two languages, ko and en, are expected from the served list.
		waitFor(() -> BaseApplication.mlanguages != null && BaseApplication.mlanguages.size() == 2
				&& shadowOf(main).getOptionsMenu().findItem(0) != null); // and the icon's task is done
		String img = "http://127.0.0.1:" + Backend.PORT + "/img/";
		assertEquals(img + "fail.png", pref.get("failImageURL", ""));
		assertEquals(img + "success.png", pref.get("successImageURL", ""));
		assertEquals(img + "brave_success.png", pref.get("braveSuccessImageURL", ""));
		assertEquals(img + "user_logo.png", pref.get("userLogoImageURL", ""));
		assertEquals("AlarmRun", pref.get("userLogoOwner", ""));
		assertEquals("http://download.example/alarmrun", pref.get("downloadURL", ""));
		assertEquals("com.syverio.alarmrun", pref.get("appPackage", ""));
		assertEquals(20, pref.get("levelNum", 0));
		assertFalse(pref.get("facebookAddedCaption", true));
		assertEquals("LOCAL-TEST-IAP-KEY", pref.get(CPreference.INAPPKEY, ""));
		assertEquals(img + "share_join_us.png", pref.get("ShareImageJoinUs", ""));
		assertEquals(1, pref.get("noticeVersion", 0));
		// Levels 1 to 3 each get their own success image key.
		for (int level = 1; level <= 3; level++) {
			assertEquals(img + "success_level" + level + ".png", pref.get("successImageURL" + level, ""));
		}
		assertTrue(BaseApplication.getGlobalInstanceContext().checkIfLanguageSupport("ko"));
		assertTrue(BaseApplication.getGlobalInstanceContext().checkIfLanguageSupport("en"));
	}

	/** The document as served, for one field to be changed. */
	static JSONObject served() throws Exception {
		// Read from the working directory (the same file the Backend serves) and parsed fresh on
		// every call, so each test edits its own copy.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/alarm_notice_login_r2.json")), "UTF-8"));
	}

	/** Hands the document to the notice loader of a screen, as the backend's answer would. */
	static Activity deliver(JSONObject doc) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoginNoticeLoading loading = new LoginNoticeLoading(screen);
		// The document travels as the message object; idle() then runs the handler at once, so the
		// caller sees its effects on return.
		loading.mHandler.sendMessage(loading.mHandler.obtainMessage(65211, doc));
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	@Test
	public void underCheckBlocksEvenBeforeAnUpdateAndStoresNothing() throws Exception {
		// A recommended version is added as well, to show that maintenance wins over the update
		// redirect.
		Activity screen = deliver(served().put("undercheck", "Y").put("recommendedAppVersion", "9.0"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The server is under maintenance. Please try again later.", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("none", pref.get("failImageURL", "none"));
		// The only way out of the non-cancelable dialog is its negative button, which finishes the
		// screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newerRecommendedVersionOpensTheStoreAndStoresNothing() throws Exception {
		// Recommended version 1.1 makes the loader open the app's store page and finish before any
		// field is stored.
		Activity screen = deliver(served().put("recommendedAppVersion", "1.1"));
		assertEquals("market://details?id=com.syverio.alarmrun",
				shadowOf(screen).getNextStartedActivity().getDataString());
		assertTrue(screen.isFinishing());
		assertEquals("none", pref.get("downloadURL", "none"));
	}

	@Test
	public void missingFieldsAreSkipped() throws Exception {
		pref.put("failImageURL", "earlier");
		JSONObject doc = served();
		// Dropping undercheck and recommendedAppVersion lets the document reach the storing step.
		// Dropping failImage leaves the earlier value alone while the other fields are still
		// written.
		doc.remove("failImage");
		doc.remove("undercheck");
		doc.remove("recommendedAppVersion");
		Activity screen = deliver(doc);
		assertFalse(screen.isFinishing());
		assertEquals("earlier", pref.get("failImageURL", ""));
		assertEquals("http://download.example/alarmrun", pref.get("downloadURL", ""));
		assertEquals(1, pref.get("noticeVersion", 0));
	}
}
