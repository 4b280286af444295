/*
 * A stand-in for the Apptimize SDK, not the real library: there is no experiment server, so every
 * test runs its baseline; achieved metrics are counted and logged.
 */
package com.apptimize;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Apptimize {
    private static final Map<String, Integer> metrics = new HashMap<>();

    private Apptimize() {
    }

    public static void runTest(String testName, ApptimizeTest test) {
        Log.i("Apptimize", testName + ": baseline");
        test.baseline();
    }

    public static synchronized void metricAchieved(String metricName) {
        Integer count = metrics.get(metricName);
        metrics.put(metricName, count == null ? 1 : count + 1);
        Log.i("Apptimize", metricName + " achieved " + metrics.get(metricName) + " time(s)");
    }
}
