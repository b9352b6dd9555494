/*
 * Stand-in for the Kakao SDK's session: keeps a local signed-in state in the SharedPreferences
 * "KakaoSDK" of the context given to initialize. open signs in a local account at once.
 */
package com.kakao;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

	private static Session current;

	final Context context;

	private Session(Context _context) {
		context = _context.getApplicationContext();
	}

	public static void initialize(Context context) {
		current = new Session(context);
	}

	public static Session getCurrentSession() {
		return current;
	}

	public boolean isOpened() {
		return prefs().contains("user_id");
	}

	/** Signs in the local account (new id on the first sign-in) and reports it opened. */
	public void open(SessionCallback callback) {
		if (!isOpened()) {
			prefs().edit().putLong("user_id", System.currentTimeMillis()).apply();
		}
		callback.onSessionOpened();
	}

	public void close() {
		prefs().edit().remove("user_id").apply();
	}

	long getUserId() {
		return prefs().getLong("user_id", 0);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("KakaoSDK", Context.MODE_PRIVATE);
	}
}
