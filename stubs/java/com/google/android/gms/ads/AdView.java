package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for AdMob's banner (Google Mobile Ads SDK), which can't be had here: a plain View that
 * sits in the layout and keeps its size, unit, whether an ad was loaded and whether it is paused
 * or destroyed.
 */
public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;
	private boolean loaded;
	private boolean paused;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		// Only sets a flag, unlike AdMob, which fetches an ad asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
