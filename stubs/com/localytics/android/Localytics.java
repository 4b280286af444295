/*
 * A stand-in for the Localytics SDK, not the real library: logs tagged events; nothing is sent.
 * As in the SDK the app was written for, Localytics is set up by creating its
 * LocalyticsActivityLifecycleCallbacks, and tagging before that throws the unchecked
 * LocalyticsNotInitializedException.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Localytics {
    static final String TAG = "Localytics";
    private static Context appContext;

    private Localytics() {
    }

    /**
     * Package-private here, while the real SDK exposes integrate publicly.
     */
    static synchronized void integrate(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void tagEvent(String event) {
        tagEvent(event, null);
    }

    public static synchronized void tagEvent(String event, Map<String, String> attributes) {
        if (appContext == null) {
            throw new LocalyticsNotInitializedException();
        }
        // Only logs to Logcat; the real SDK queues the event for upload.
        Log.i(TAG, "event " + event + (attributes == null ? "" : " " + attributes));
    }

    public static class LocalyticsNotInitializedException extends RuntimeException {
        public LocalyticsNotInitializedException() {
            super("Localytics is not set up: no LocalyticsActivityLifecycleCallbacks made yet");
        }
    }
}
