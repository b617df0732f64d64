package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's interstitial (Google Mobile Ads SDK), which can't be had here. A request
 * loads it; shown, it is closed at once (there is no one to look at it) and its listener is told.
 */
public final class InterstitialAd {

	private static int shownCount;

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			shownCount++;
			if (adListener != null) {
				adListener.onAdClosed();
			}
		}
	}

	/** How many interstitials were shown in this process. */
	public static int getShownCount() {
		return shownCount;
	}
}
