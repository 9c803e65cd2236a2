package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Google Analytics stand-in: keeps the screen name and logs each hit it is given.
 */
public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Logger mLogger;

    Tracker(String trackingId, Logger logger) {
        mParams.put("&tid", trackingId);
        mLogger = logger;
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mParams.put("&ate", enabled ? "1" : "0");
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mParams);
        hit.putAll(params);
        mLogger.verbose("Sending hit: " + hit);
    }
}
