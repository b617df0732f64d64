/*
 * Wraps Google Analytics with two trackers: one receives app-view hits that start and end a
 * session, the other receives event hits. A single instance is built on the first getInstance
 * call, and later calls return it unchanged.
 */
package com.g6677.spread.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsSupport {

    private static AnalyticsSupport INSTANCE = null;

    Tracker tDegooCommon = null;
    Tracker tApp = null;

    GoogleAnalytics mGA = null;
    private AnalyticsSupport(Context context, String commonID, String trackerID) {
            Log.d("GATag", "tApp id = " + trackerID);
            mGA = GoogleAnalytics.getInstance(context);
            mGA.getLogger().setLogLevel(3);

            tDegooCommon = mGA.newTracker(commonID);

            tApp = mGA.newTracker(trackerID);
    }

    /**
     * Context and both IDs are used only on the first call; arguments passed later are ignored, so
     * the first caller fixes which properties receive hits.
     */
    public static synchronized AnalyticsSupport getInstance(Context context, String commonID, String trackerID) {
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsSupport(context, commonID, trackerID);
        }

        return INSTANCE;
    }

    public void onStartSession() {
        // setNewSession together with the &sc field marks a session boundary, and &cd sets the
        // screen name recorded with the hit.
        tApp.send(new HitBuilders.AppViewBuilder().setNewSession().set("&sc", "start").set("&cd", "MainGameActivity").build());
    }

    public void onEndSession() {
        tApp.send(new HitBuilders.AppViewBuilder().setNewSession().set("&sc", "end").set("&cd", "MainGameActivity").build());
        Log.d("GATag", "set(&sc, end).set(&cd, MainGameActivity)");
    }

    /**
     * Events go to the common tracker, not to the app tracker used by the session methods.
     */
    public void sentEvent2CommonTracker(String category, String action, String label){
        tDegooCommon.send(new HitBuilders.EventBuilder().
                setCategory(category).
                setAction(action).
                setLabel(label).
                build());
    }
}
