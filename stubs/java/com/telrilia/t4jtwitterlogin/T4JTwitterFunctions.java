/*
 * Stand-in for the T4J Twitter functions: posts as the account T4JTwitterLoginActivity signed in
 * and records each tweet's text. Posting succeeds only while signed in; the answer is posted to
 * the main looper.
 */
package com.telrilia.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class T4JTwitterFunctions {

	public interface TwitterPostResponse {
		void OnResult(Boolean success);
	}

	private static final List<String> POSTED = new ArrayList<String>();

	/** Texts tweeted while signed in, oldest first. */
	public static List<String> posted() {
		return POSTED;
	}

	public static boolean isTwitterLoggedin(Context context) {
		return T4JTwitterLoginActivity.isConnected(context);
	}

	public static void postToTwitter(Context context, Activity activity, String consumerKey, String consumerSecret,
			String message, InputStream image, final TwitterPostResponse response) {
		final boolean success = isTwitterLoggedin(context);
		if (success) {
			POSTED.add(message);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				response.OnResult(success);
			}
		});
	}
}
