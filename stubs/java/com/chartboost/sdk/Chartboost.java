package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, which can't be had here. It keeps the interstitials cached per
 * location (an interstitial asked for is cached on the main thread's next turn) and the one on
 * screen; Back closes the one on screen and tells the delegate.
 */
public class Chartboost {

	private static final Set<String> cached = new HashSet<String>();
	private static String shownLocation;
	private static ChartboostDelegate delegate;

	/** Starts the SDK for the app: nothing is cached or on screen yet. */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		cached.clear();
		shownLocation = null;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	/**
	 * Here caching always succeeds on the next turn of the main thread, unlike Chartboost, which
	 * fetches from its servers and can fail.
	 */
	public static void cacheInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cached.add(location);
			}
		});
	}

	public static void showInterstitial(String location) {
		if (cached.remove(location)) {
			shownLocation = location;
		}
	}

	/** The location of the interstitial on screen, or null. */
	public static String getShownLocation() {
		return shownLocation;
	}

	/** Closes the interstitial on screen, if any, and says whether it took the Back press. */
	public static boolean onBackPressed() {
		if (shownLocation == null) {
			return false;
		}
		String location = shownLocation;
		shownLocation = null;
		if (delegate != null) {
			delegate.didDismissInterstitial(location);
		}
		return true;
	}
}
