/*
 * Stand-in for the SimpleFacebook SDK's entry point: keeps a local signed-in state in the running
 * application's SharedPreferences "SimpleFacebook" and records what is published. Publishing
 * succeeds only while signed in. login and logout answer at once; publish and profile results are
 * posted to the main looper.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

	/** Name of the local account that login signs in. */
	public static final String ACCOUNT_NAME = "AlarmRun user";

	private static final SimpleFacebook INSTANCE = new SimpleFacebook();
	private static final List<String> POSTED = new ArrayList<String>();
	private static SimpleFacebookConfiguration configuration;

	public static void setConfiguration(SimpleFacebookConfiguration _configuration) {
		configuration = _configuration;
	}

	public static SimpleFacebook getInstance() {
		return INSTANCE;
	}

	/**
	 * The activity is not kept: the state lives in the application's preferences.
	 */
	public static SimpleFacebook getInstance(Activity activity) {
		return INSTANCE;
	}

	/** Texts published while signed in (feed message or photo name), oldest first. */
	public static List<String> posted() {
		return POSTED;
	}

	public boolean isLogin() {
		return prefs().contains("token");
	}

	/** Signs in the local account at once, granting the configured permissions. */
	public void login(OnLoginListener listener) {
		SharedPreferences prefs = prefs();
		if (!prefs.contains("token")) {
			prefs.edit().putString("token", UUID.randomUUID().toString())
					.putString("id", String.valueOf(System.currentTimeMillis())).apply();
		}
		List<Permission> accepted = configuration == null ? new ArrayList<Permission>()
				: new ArrayList<Permission>(Arrays.asList(configuration.permissions));
		listener.onLogin(prefs.getString("token", null), accepted, new ArrayList<Permission>());
	}

	public void logout(OnLogoutListener listener) {
		prefs().edit().remove("token").remove("id").apply();
		listener.onLogout();
	}

	public void getProfile(final OnProfileListener listener) {
		final SharedPreferences prefs = prefs();
		final boolean signedIn = isLogin();
		post(new Runnable() {
			public void run() {
				if (signedIn) {
					listener.onComplete(new Profile(prefs.getString("id", null), ACCOUNT_NAME,
							"drawable://" + application().getApplicationInfo().icon));
				} else {
					listener.onFail("not logged in");
				}
			}
		});
	}

	public void publish(Feed feed, boolean showDialog, OnPublishListener listener) {
		publish(feed.getMessage(), listener);
	}

	public void publish(Photo photo, boolean showDialog, OnPublishListener listener) {
		publish(photo.getName(), listener);
	}

	/**
	 * No sign-in screen is ever opened, so no result belongs to this SDK.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void publish(String text, final OnPublishListener listener) {
		listener.onThinking();
		final String postId;
		if (isLogin()) {
			POSTED.add(text);
			postId = prefs().getString("id", null) + "_" + POSTED.size();
		} else {
			postId = null;
			if (Logger.DEBUG_WITH_STACKTRACE) {
				Log.w("SimpleFacebook", "publish refused: not logged in", new IllegalStateException());
			}
		}
		post(new Runnable() {
			public void run() {
				if (postId != null) {
					listener.onComplete(postId);
				} else {
					listener.onFail("not logged in");
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static SharedPreferences prefs() {
		return application().getSharedPreferences("SimpleFacebook", Context.MODE_PRIVATE);
	}

	/** The running application: getInstance() is called without any context. */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
