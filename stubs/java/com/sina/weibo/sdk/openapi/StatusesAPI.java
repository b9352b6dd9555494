/*
 * Stand-in for the Weibo SDK's status API: upload posts a status for the signed-in account,
 * records its text and answers the new status as JSON.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatusesAPI extends AbsOpenAPI {

	private static final List<String> POSTED = new ArrayList<String>();

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, accessToken);
	}

	/** Texts of the statuses posted while signed in, oldest first. */
	public static List<String> posted() {
		return POSTED;
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		if (!signedIn()) {
			answer(listener, null, "/2/statuses/upload.json", 21327, "expired_token");
			return;
		}
		POSTED.add(content);
		try {
			// created_at first: callers tell a status from a list by the first key.
			String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
			JSONObject status = new JSONObject().put("created_at", created)
					.put("id", POSTED.size()).put("text", content);
			answer(listener, status.toString(), null, 0, null);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
