/* Stand-in for the Weibo SDK's list of statuses, parsed from JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {

	public ArrayList<Status> statusList = new ArrayList<Status>();
	public int total_number;

	/** Null when the text is not a status list object. */
	public static StatusList parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			StatusList list = new StatusList();
			list.total_number = o.optInt("total_number");
			JSONArray statuses = o.optJSONArray("statuses");
			for (int i = 0; statuses != null && i < statuses.length(); i++) {
				list.statusList.add(Status.parse(statuses.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
