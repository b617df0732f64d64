package com.inmobi.monetization;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for InMobi's banner, which can't be had here: a plain View that sits in the layout and
 * keeps whether a banner was loaded and its refresh interval.
 */
public class IMBanner extends View {

	private final String appId;
	private final int adSize;
	private boolean loaded;
	private int refreshInterval;

	public IMBanner(Activity activity, String appId, int adSize) {
		super(activity);
		this.appId = appId;
		this.adSize = adSize;
	}

	public void loadBanner() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}
}
