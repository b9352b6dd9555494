/* Stand-in for the Weibo SDK's user, parsed from JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String name;
	public String avatar_hd;

	/** Null when the text is not a user object. */
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User user = new User();
			user.id = o.optString("idstr", o.optString("id"));
			user.name = o.optString("name");
			user.avatar_hd = o.optString("avatar_hd");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
