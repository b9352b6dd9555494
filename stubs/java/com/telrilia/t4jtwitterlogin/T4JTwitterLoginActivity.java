/*
 * Stand-in for the T4J Twitter login screen: signs in a local account at once, keeping it in the
 * SharedPreferences "T4JTwitterLogin", and returns result code 1 with the extras "userName" and
 * "userPic". Its page (its R's activity_twitter_login) names the account.
 */
package com.telrilia.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

public class T4JTwitterLoginActivity extends Activity {

	/** Result code of a sign-in. */
	public static final int TWITTER_LOGIN_RESULT_CODE_SUCCESS = 1;

	/** Screen name of the local account. */
	public static final String USER_NAME = "AlarmRun user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);
		WebView page = (WebView) findViewById(R.id.twitter_login_web_view);
		page.loadData("<p>Signed in to Twitter as " + USER_NAME + "</p>", "text/html; charset=utf-8", "UTF-8");

		String userPic = "drawable://" + R.drawable.ic_launcher;
		prefs(this).edit().putString("userName", USER_NAME).putString("userPic", userPic).apply();
		setResult(TWITTER_LOGIN_RESULT_CODE_SUCCESS,
				new Intent().putExtra("userName", USER_NAME).putExtra("userPic", userPic));
		finish();
	}

	public static boolean isConnected(Context context) {
		return prefs(context).contains("userName");
	}

	public static void logOutOfTwitter(Context context) {
		prefs(context).edit().clear().apply();
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("T4JTwitterLogin", Context.MODE_PRIVATE);
	}
}
