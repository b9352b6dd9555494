/* Stand-in for the Weibo SDK's token store: the app's signed-in token in the SharedPreferences "com_weibo_sdk_android". */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		prefs(context).edit().putString("uid", token.getUid()).putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime()).apply();
	}

	/** Never null: without a stored token the answer is an invalid one. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = prefs(context);
		return new Oauth2AccessToken(prefs.getString("access_token", ""), prefs.getString("uid", ""),
				prefs.getLong("expires_in", 0));
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
	}
}
