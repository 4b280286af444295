/*
 * A smoke run that launches the app signed out, through the same helper the activity tests use,
 * and prints which fragment fills the container and whether the image cache finished loading.
 */
package com.vellavan.prestige.app;

import android.support.v4.app.Fragment;

import com.vellavan.prestige.app.activities.MainActivity;
import com.vellavan.prestige.app.activities.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the host. It launches MainActivity, runs the main looper until the menu
 * shows and the image cache has loaded, and prints which screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = MainActivityTest.launch(null).get();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A null fragment prints as nothing instead of failing, so the run reports even an empty
        // container.
        System.out.println("Showing: " + (screen == null ? "nothing" : screen.getClass().getSimpleName())
                + ", images loaded: " + ApplicationController.getImageCache().isLoaded());
    }
}
