/* Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): hands out
 * trackers that only record their hits locally; nothing is sent. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** A tracker for the given configuration resource (e.g. R.xml.global_tracker). */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
