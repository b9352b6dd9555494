/* Stand-in for the Weibo SDK's sign-out: revokes the token, which AccessTokenKeeper then no longer holds. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends AbsOpenAPI {

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, accessToken);
	}

	/** The listener may be null. */
	public void logout(RequestListener listener) {
		boolean revoked = signedIn();
		if (revoked) {
			AccessTokenKeeper.clear(context);
		}
		if (listener != null) {
			answer(listener, revoked ? "{\"result\":\"true\"}" : null, "/2/account/end_session.json", 21327, "expired_token");
		}
	}
}
