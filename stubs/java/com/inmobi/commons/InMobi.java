package com.inmobi.commons;

import android.app.Activity;

/**
 * Stand-in for the InMobi SDK's entry point, which can't be had here.
 */
public class InMobi {

	public static void initialize(Activity activity, String appId) {
	}
}
