/*
 * Exercises the four social-network controllers end to end under Robolectric. setUp starts the
 * local Backend that serves the success and fail images, clears every network's posted list and
 * stores the download link. Each test then signs in to some networks, has post() build all four
 * controllers, and checks which networks received which text and which completion callbacks fired.
 * Posting runs on background threads, so the tests alternate sleeping with idling the main looper
 * until the counts settle. The last test also builds the fail picture from a gallery image and
 * checks its watermark before posting it.
 */
package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.github.johnpersano.supertoasts.SuperToast;
import com.kakao.KakaoStoryService;
import com.kakao.Session;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sromku.simple.fb.SimpleFacebook;
import com.syverio.alarm.Alarm;
import com.syverio.alarm.dialog.MultiLoginDialogTest;
import com.syverio.alarmrun.R;
import com.syverio.common.CPreference;
import com.syverio.common.ImageSynthesis;
import com.syverio.common.ImageSynthesisCallouts;
import com.syverio.host.Backend;
import com.syverio.host.DeviceProvider;
import com.telrilia.t4jtwitterlogin.T4JTwitterFunctions;
import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingTest {
	/**
	 * Suffix the tests expect after the message when a network image is posted: a hashtag and the
	 * downloadURL that setUp stores. The gallery test expects the bare message instead.
	 */
	static final String HASH = " #AlarmRun http://dl.example/app";
	/**
	 * The posted-text lists of Facebook, Twitter, KakaoStory and Weibo, in that order. Being
	 * static, they keep entries between tests until setUp clears them; posts() sums their sizes.
	 */
	static final List<List<String>> POSTED = Arrays.asList(SimpleFacebook.posted(), T4JTwitterFunctions.posted(),
			KakaoStoryService.posted(), StatusesAPI.posted());
	Activity activity;
	Alarm alarm = new Alarm();
	String ok, fail;
	/**
	 * One letter per completion callback, in firing order: F, T, K or W.
	 */
	StringBuilder callbacks = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		SuperToast.cancelAllSuperToasts(); // its queue outlives the previous test's windows
		// Image URLs on the local Backend; post() always passes ok as the success image.
		ok = "http://127.0.0.1:" + Backend.PORT + "/img/success.png";
		fail = "http://127.0.0.1:" + Backend.PORT + "/img/fail.png";
		// Cleared before the activity is built, so nothing posted by an earlier test is counted.
		for (List<String> posted : POSTED)
			posted.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new CPreference(activity).put("downloadURL", "http://dl.example/app");
		// Text expected for a success post; failure posts carry the fixed sentence the other tests
		// check.
		alarm.setAlarmSuccessMessage("Up at six");
	}

	@Test
	public void postsThePlainImageToFacebookAndWeibo() throws Exception {
		// Signs in to Facebook with a listener that ignores every outcome, since only the
		// signed-in state matters here.
		SimpleFacebook.getInstance().login(new com.sromku.simple.fb.listeners.OnLoginListener() {
			public void onLogin(String t, List a, List d) {}
			public void onCancel() {}
			public void onException(Throwable e) {}
			public void onFail(String r) {}
		});
		signInWeibo();
		new CPreference(activity).put("facebookAddedCaption", true);
		// result is true and the image is plain, so only the two networks signed in above should
		// post.
		post(true, false, false, fail);
		waitFor(() -> posts() >= 2);
		assertEquals(Arrays.asList("Up at six" + HASH), SimpleFacebook.posted());
		assertEquals(Arrays.asList("Up at six" + HASH), StatusesAPI.posted());
		assertEquals(2, posts()); // signed out of Twitter and KakaoStory
		assertEquals("FW", callbacks.toString());
	}

	@Test
	public void drawsTheMessageOnTheImageForTwitterAndKakao() throws Exception {
		// Setting up the Twitter login activity is this test's only Twitter step, and Twitter's
		// post is expected. Weibo gets no token, so its task ends with the expired_token toast
		// awaited below.
		Robolectric.buildActivity(T4JTwitterLoginActivity.class).setup();
		signInKakao();
		post(false, true, false, fail);
		waitFor(() -> MultiLoginDialogTest.toasts().contains("error: expired_token")); // Weibo's task runs last
		assertEquals(Arrays.asList("I overslept this morning." + HASH), T4JTwitterFunctions.posted());
		assertEquals(Arrays.asList("I overslept this morning." + HASH), KakaoStoryService.posted());
		assertEquals(2, posts()); // signed out of Facebook and Weibo
		assertEquals("K", callbacks.toString()); // Twitter's posting tasks tell no one

		// Redraws the fail image the way imageWithText does and counts changed pixels per half.
		// The index 2*x/width is 0 for the left half and 1 for the right: with width 100, x=49
		// gives 0 and x=50 gives 1. The text must change only the right half.
		Bitmap image = BitmapFactory.decodeStream(new URL(fail).openStream());
		Bitmap drawn = new ImageSynthesisCallouts().drawTextToBitmap(image, "I overslept this morning.", false);
		int[] changed = new int[2];
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getPixel(x, y) != drawn.getPixel(x, y))
					changed[2 * x / image.getWidth()]++;
		assertEquals(0, changed[0]);
		assertTrue(changed[1] > 50);
	}

	@Test
	public void anImageThatCannotBeLoadedPostsNothingToKakao() throws Exception {
		signInKakao();
		String missing = "http://127.0.0.1:" + Backend.PORT + "/img/missing.png";
		List<Throwable> crashes = new ArrayList<>(); // the posting tasks run on their own threads
		// Kept so the finally block can put back the handler the rest of the run relies on.
		Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Both drawing modes are tried; result true picks the missing success URL, so the
			// image load fails.
			for (boolean imageWithText : new boolean[] { false, true })
				new KakaoController(activity, alarm, imageWithText).postPostingImageText(true, missing, fail, false);
			// There is no count to wait for here, so the loop just gives the threads about a
			// second (20 × 50 ms).
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idle();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(device);
		}
		// Comparing the toString puts any caught exception into the failure message.
		assertEquals("[]", crashes.toString());
		assertEquals(0, posts());
	}

	@Test
	public void postsTheGalleryPictureWithTheFailWatermark() throws Exception {
		// getFailGalleryImage reads the gallery through the media provider. That needs mounted
		// storage and a registered DeviceProvider.Media holding the picture's _data row.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		DeviceProvider.media.clear();
		File png = File.createTempFile("gallery", ".png");
		Bitmap picture = Bitmap.createBitmap(1200, 400, Bitmap.Config.ARGB_8888); // wider than the mark
		picture.eraseColor(0xff3366aa);
		picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		DeviceProvider.media.add(DeviceProvider.row("_data", png.getAbsolutePath()));
		String path = new ImageSynthesis(activity).getFailGalleryImage();
		Bitmap marked = BitmapFactory.decodeFile(path);
		Bitmap mark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.failwatermark);
		// The marked picture takes the watermark's size, whatever the gallery picture's size.
		assertEquals(mark.getWidth() + "x" + mark.getHeight(), marked.getWidth() + "x" + marked.getHeight());
		// & 0xff takes the blue channel, and 0xaa is the picture's own blue. A difference over 40
		// shows the mark was drawn at (5,5).
		assertTrue(Math.abs((marked.getPixel(5, 5) & 0xff) - 0xaa) > 40); // under the mark's dark edge

		signInKakao();
		signInWeibo();
		// gallery is true, so the marked picture is posted, and the expected texts have no HASH
		// suffix.
		post(false, true, true, path);
		waitFor(() -> posts() >= 2);
		assertEquals(Arrays.asList("I overslept this morning."), KakaoStoryService.posted());
		assertEquals(Arrays.asList("I overslept this morning."), StatusesAPI.posted());
		assertEquals(2, callbacks.length()); // K and W
	}

	/** As postResult: a controller per network (signed-in flags all on), noting the completion callbacks. */
	void post(boolean result, boolean imageWithText, boolean gallery, String failImage) {
		FacebookController fb = new FacebookController(activity, alarm, imageWithText);
		fb.setOnFacebookCompleteCallback(() -> callbacks.append("F"));
		TwitterController tw = new TwitterController(activity, alarm, imageWithText);
		tw.setOnTwitterCompleteCallback(() -> callbacks.append("T"));
		KakaoController kk = new KakaoController(activity, alarm, imageWithText);
		kk.setOnKakaoCompleteCallback(() -> callbacks.append("K"));
		WeiboController wb = new WeiboController(activity, alarm, imageWithText);
		wb.setOnWeiboCompleteCallback(() -> callbacks.append("W"));
		// Every postPostingImageText call must return true, even for networks that are not signed
		// in; those then post nothing.
		for (SocialMediaBaseController c : new SocialMediaBaseController[] { fb, tw, kk, wb })
			assertTrue(c.postPostingImageText(result, ok, failImage, gallery));
	}

	int posts() {
		int n = 0;
		for (List<String> posted : POSTED)
			n += posted.size();
		return n;
	}

	void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 50 ms for at most 100 rounds (5 s). settle counts down once per round in
		// which done holds, so the loop runs about five more rounds after the condition first
		// holds. That lets a late extra post show up and break the exact counts the tests assert.
		for (int i = 0, settle = 5; i < 100 && settle > 0; i++) {
			Thread.sleep(50); // images load on background threads
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean())
				settle--;
		}
		// Fails the test if the condition never held.
		assertTrue(done.getAsBoolean());
	}

	void signInKakao() {
		// Opens the current Kakao session with callbacks that ignore the outcome.
		Session.getCurrentSession().open(new com.kakao.SessionCallback() {
			public void onSessionOpened() {}
			public void onSessionClosed(com.kakao.exception.KakaoException e) {}
		});
	}

	void signInWeibo() {
		// A token valid for one hour (3 600 000 ms) from now, so Weibo's posting does not meet an
		// expired token.
		AccessTokenKeeper.writeAccessToken(activity, new Oauth2AccessToken("token", "1", System.currentTimeMillis() + 3600000));
	}
}
