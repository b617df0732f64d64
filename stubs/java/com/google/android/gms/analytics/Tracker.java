package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (Google Play services), which can't be had here: it keeps
 * the hits it was given instead of sending them.
 */
public class Tracker {

	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	public void send(Map<String, String> hit) {
		sentHits.add(hit);
	}

	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
