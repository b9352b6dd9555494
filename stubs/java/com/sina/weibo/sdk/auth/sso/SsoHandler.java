/*
 * Stand-in for the Weibo SDK's sign-in: authorize signs in a local account at once and answers a
 * new token ("access_token", "uid", "expires_in" in seconds) for the caller to keep.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	/** A token lives 30 days. */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("uid", String.valueOf(System.currentTimeMillis()));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** No sign-in screen is opened, so no result belongs to the SDK. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
