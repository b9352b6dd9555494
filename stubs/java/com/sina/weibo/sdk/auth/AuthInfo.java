/* Stand-in for the Weibo SDK's app registration used to sign in. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	final String appKey;
	final String redirectUrl;
	final String scope;

	public AuthInfo(Context context, String _appKey, String _redirectUrl, String _scope) {
		appKey = _appKey;
		redirectUrl = _redirectUrl;
		scope = _scope;
	}
}
