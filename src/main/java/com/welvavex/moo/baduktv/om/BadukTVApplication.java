/*
 * Application subclass that lazily builds and caches one Google Analytics Tracker per TrackerName.
 * Activities cast getApplication() to this class and call getTracker to send hits. Each name's
 * tracker is created on its first request and then reused, so later calls return the same Tracker
 * instance.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class BadukTVApplication extends Application {

    // Google Analytics property id
    private static final String PROPERTY_ID = "UA-00000000-0";

    //GeneralTracker Index
    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled by getTracker under the instance lock, one entry per requested name.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public BadukTVApplication() {
    }

    public BadukTVApplication(Context context) {
    }

    @SuppressWarnings("deprecation")
    synchronized Tracker getTracker(TrackerName trackerId) {
        Debug.logi("getTracker trackerId : " + trackerId);
        if (!mTrackers.containsKey(trackerId)) {
            Debug.logi("getTracker 222222");
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Verbose logging is set on the shared GoogleAnalytics instance each time a new
            // tracker is built, not just once.
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                /*
                 * Initialize an Analytics tracker using a Google Analytics
                 * property ID.
                 */
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                // Tracker configured by global_tracker.xml
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                // Tracker configured by ecommerce_tracker.xml
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, t);
        }
        // Returns the cached tracker, whether it was created just now or by an earlier call.
        return mTrackers.get(trackerId);
    }
}
