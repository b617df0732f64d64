package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger (Google Play services), which can't be had here.
 */
public class Logger {

	private int logLevel;

	public void setLogLevel(int logLevel) {
		// Only stored here, unlike the real logger, which sets how much is logged.
		this.logLevel = logLevel;
	}
}
