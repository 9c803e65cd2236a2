package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Part of the Google Analytics stand-in: writes to the log at or above the level set.
 */
public class Logger {

    private static final String TAG = "GAv4";

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int mLogLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    void verbose(String message) {
        if (mLogLevel <= LogLevel.VERBOSE) {
            Log.v(TAG, message);
        }
    }

    void error(String message) {
        if (mLogLevel <= LogLevel.ERROR) {
            Log.e(TAG, message);
        }
    }
}
