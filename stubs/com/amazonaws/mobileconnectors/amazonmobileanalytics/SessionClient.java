/*
 * A stand-in for AWS Mobile Analytics' SessionClient, not the real library: logs when the session
 * resumes and, when it pauses, how long it ran.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.os.SystemClock;
import android.util.Log;

public class SessionClient {
    private final String appId;
    private long resumedAt = -1;

    SessionClient(String appId) {
        this.appId = appId;
    }

    /**
     * Only logs; the library also records a session event for submission.
     */
    public synchronized void pauseSession() {
        if (resumedAt >= 0) {
            Log.i("MobileAnalytics", appId + ": session paused after " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
            resumedAt = -1;
        }
    }

    public synchronized void resumeSession() {
        if (resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
            Log.i("MobileAnalytics", appId + ": session resumed");
        }
    }
}
