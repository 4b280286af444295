/*
 * A stand-in for the Localytics SDK's LocalyticsActivityLifecycleCallbacks, not the real library:
 * making one sets Localytics up; it logs a session opening when an activity resumes and closing
 * when it pauses.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public LocalyticsActivityLifecycleCallbacks(Context context) {
        Localytics.integrate(context);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only logs; the real callbacks open a Localytics session here.
        Log.i(Localytics.TAG, "session open: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only logs; the real callbacks close the session and upload here.
        Log.i(Localytics.TAG, "session close: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
