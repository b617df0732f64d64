package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics (Google Play services), which can't be had here: it keeps the
 * trackers it made, by tracking id.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics INSTANCE = null;

	private final Logger logger = new Logger();
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new GoogleAnalytics();
		}
		return INSTANCE;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker();
		trackers.put(trackingId, tracker);
		return tracker;
	}

	public Map<String, Tracker> getTrackers() {
		return trackers;
	}
}
