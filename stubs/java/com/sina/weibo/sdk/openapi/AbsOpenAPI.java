/*
 * Stand-in for the Weibo SDK's API base: a request is allowed while its token is valid and is the
 * one AccessTokenKeeper holds (the signed-in account). Answers are posted to the main looper.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbsOpenAPI {

	final Context context;
	final Oauth2AccessToken token;

	AbsOpenAPI(Context _context, Oauth2AccessToken _token) {
		context = _context.getApplicationContext();
		token = _token;
	}

	boolean signedIn() {
		return token != null && token.isSessionValid()
				&& token.getToken().equals(AccessTokenKeeper.readAccessToken(context).getToken());
	}

	/** Answers response, or when it is null the error code and text as the API's error JSON. */
	static void answer(final RequestListener listener, final String response, String request, int code, String error) {
		final String errorJson;
		try {
			errorJson = new JSONObject().put("error", error).put("error_code", code).put("request", request).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (response != null) {
					listener.onComplete(response);
				} else {
					listener.onWeiboException(new WeiboException(errorJson));
				}
			}
		});
	}
}
