package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: it keeps how many sessions are open.
 */
public class FlurryAgent {

	private static int openSessions;

	public static void setCatalogIntentName(String intentName) {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}

	public static int getOpenSessions() {
		return openSessions;
	}
}
