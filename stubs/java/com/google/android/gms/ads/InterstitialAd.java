package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdMob's interstitial (Google Mobile Ads SDK), which can't be had here. A request
 * loads it on the main thread's next turn; shown, it is closed at once (there is no one to look at
 * it) and its listener is told.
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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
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
