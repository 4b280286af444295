/*
 * A stand-in for Crashlytics, not the real library: keeps the keys that would go with a crash
 * report and logs them; nothing is sent.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {
    private static final Map<String, String> keys = new LinkedHashMap<>();

    private Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
        Log.d("Crashlytics", key + " = " + value);
    }
}
