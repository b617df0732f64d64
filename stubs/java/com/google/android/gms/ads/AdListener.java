package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (Google Mobile Ads SDK), which can't be had here.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}
}
