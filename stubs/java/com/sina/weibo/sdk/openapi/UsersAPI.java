/* Stand-in for the Weibo SDK's user API: show answers the signed-in local account as JSON. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI extends AbsOpenAPI {

	/** Screen name of the local account. */
	public static final String NAME = "AlarmRun user";

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, accessToken);
	}

	/**
	 * Answers locally, and only for the signed-in uid, whereas the SDK queries the Weibo API for
	 * any user.
	 */
	public void show(long uid, RequestListener listener) {
		if (!signedIn()) {
			answer(listener, null, "/2/users/show.json", 21327, "expired_token");
		} else if (!String.valueOf(uid).equals(token.getUid())) {
			answer(listener, null, "/2/users/show.json", 20003, "User does not exists!");
		} else {
			try {
				JSONObject user = new JSONObject().put("id", uid).put("idstr", String.valueOf(uid)).put("name", NAME)
						.put("avatar_hd", "drawable://" + context.getApplicationInfo().icon);
				answer(listener, user.toString(), null, 0, null);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
