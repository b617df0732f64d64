package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's delegate, which can't be had here.
 */
public abstract class ChartboostDelegate {

	/**
	 * Chartboost's delegate has more callbacks than this one.
	 */
	public void didDismissInterstitial(String location) {
	}
}
