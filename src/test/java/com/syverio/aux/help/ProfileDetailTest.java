/*
 * Checks the profile screen that the settings screen's Profile row opens. setUp builds the
 * settings screen, open() clicks Profile and builds ProfileDetail from the started intent, and the
 * tests compare the title and comment with the profiles saved, or with none.
 */
package com.syverio.aux.help;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.syverio.alarm.dialog.MultiLoginDialogTest;
import com.syverio.alarmrun.R;
import com.syverio.core.user.data.UserDataBase;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.core.user.data.UserUtils;
import com.syverio.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailTest {
	Activity settings;

	@Before
	public void setUp() {
		UserDataBase.deactivate(); // static: outlives the previous test's application
		settings = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
	}

	@Test
	public void showsTheFirstNetworksProfile() throws Exception {
		Backend.start();
		String pic = "http://127.0.0.1:" + Backend.PORT + "/img/user_logo.png";
		// Weibo's profile is saved first and Twitter's second, yet the screen must show Twitter's,
		// whose picture URL is served by the local Backend.
		new UserUtils(settings).saveUserProfile(new UserInfoData(settings, "Weibo me", "x", null, null, UserInfoData.SNStype.Weibo));
		new UserUtils(settings).saveUserProfile(new UserInfoData(settings, "Tweeter", pic, null, null, UserInfoData.SNStype.Twitter));
		Activity profile = open();
		ImageView picture = (ImageView) profile.findViewById(R.id.splashLogo);
		// The picture loads in the background, so this polls for up to 100 × 50 ms, idling the
		// main looper so the result gets set.
		for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertNotNull(picture.getDrawable());
		assertEquals("Twitter", text(profile, R.id.illustrationTitle));
		assertEquals("Tweeter", text(profile, R.id.splashComment));
	}

	@Test
	public void showsSkippedSignInWithoutProfile() {
		// With no profile saved, the screen shows the skipped-sign-in texts.
		Activity profile = open();
		assertEquals("Skipped Sign in", text(profile, R.id.illustrationTitle));
		assertEquals("(╯︵╰,)", text(profile, R.id.splashComment));
	}

	Activity open() {
		// Clicks the view whose text is Profile anywhere under the settings window.
		MultiLoginDialogTest.clickText(settings.getWindow().getDecorView(), "Profile");
		return Robolectric.buildActivity(ProfileDetail.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
