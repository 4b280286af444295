/*
 * A stand-in for Google Analytics' Tracker, not the real library: keeps its settings and logs
 * each hit with them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private boolean autoActivityTracking;
    private String appName;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only changes the log text; the library then sends a screen view as each activity starts.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<>(hit);
        all.put("app", appName);
        all.put("screen", screenName);
        Log.d("Tracker", trackingId + (autoActivityTracking ? " (auto activities) " : " ") + all);
    }
}
