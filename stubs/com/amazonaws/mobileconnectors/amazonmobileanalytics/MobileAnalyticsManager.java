/*
 * A stand-in for AWS Mobile Analytics' MobileAnalyticsManager, not the real library: one manager
 * a process, named by the app's package, with a session client and an event client that log
 * instead of sending.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {
    private static MobileAnalyticsManager instance;
    private final SessionClient sessionClient;
    private final EventClient eventClient;

    private MobileAnalyticsManager(String appId) {
        sessionClient = new SessionClient(appId);
        eventClient = new EventClient(appId);
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new MobileAnalyticsManager(context.getPackageName());
        }
        return instance;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
