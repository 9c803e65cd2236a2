package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

/**
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which the registries here don't
 * serve. Only the members the app calls are here, and nothing is sent over the network: each hit is
 * written to the log, as the real library does at the VERBOSE level.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics mInstance;

    private final Context mContext;
    private final Logger mLogger = new Logger();

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new GoogleAnalytics(context);
        }
        return mInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, mLogger);
    }

    /**
     * The tracker's configuration is an xml resource; only its ga_trackingId is read.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = mContext.getResources().getXml(configResId);
        try {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            mLogger.error("tracker configuration not read: " + e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId, mLogger);
    }

    public void reportActivityStart(Activity activity) {
        mLogger.verbose("activity start: " + activity.getLocalClassName());
    }

    public void reportActivityStop(Activity activity) {
        mLogger.verbose("activity stop: " + activity.getLocalClassName());
    }
}
