/* Stand-in for Google Analytics' Tracker: keeps the screen name and records the last hits in a
 * list; nothing is sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final int MAX_HITS = 50;

	/** The configuration resource this tracker was made from. */
	public final int configResId;
	/** The last hits sent, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	/** Applies to every hit sent after it. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null)
			hit.put("screenName", screenName);
		hits.add(hit);
		if (hits.size() > MAX_HITS)
			hits.remove(0);
	}
}
