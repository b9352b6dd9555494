/* Stand-in for the Weibo SDK's status, parsed from JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

	public String created_at;
	public String id;
	public String text;

	/** Null when the text is not a status object. */
	public static Status parse(String json) {
		try {
			return parse(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	static Status parse(JSONObject o) {
		Status status = new Status();
		status.created_at = o.optString("created_at");
		status.id = o.optString("id");
		status.text = o.optString("text");
		return status;
	}
}
