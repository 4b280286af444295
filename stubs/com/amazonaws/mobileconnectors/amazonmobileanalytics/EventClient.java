/*
 * A stand-in for AWS Mobile Analytics' EventClient, not the real library: keeps recorded events
 * until submitEvents, which logs them instead of sending them.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final String appId;
    private final List<AnalyticsEvent> recorded = new ArrayList<>();

    EventClient(String appId) {
        this.appId = appId;
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : recorded) {
            Log.i("MobileAnalytics", appId + ": " + event);
        }
        recorded.clear();
    }
}
