package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Google Analytics stand-in: the two screen hit builders the app uses.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /**
     * The older name of ScreenViewBuilder.
     */
    public static class AppViewBuilder extends ScreenViewBuilder {
    }
}
