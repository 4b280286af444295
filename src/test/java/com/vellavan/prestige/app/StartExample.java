package com.vellavan.prestige.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vellavan.prestige.app.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the host. It launches MainActivity, runs the main looper until the menu
 * shows and the image cache has loaded, and prints which screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment screen = null;
        for (int i = 0; i < 600 && (screen == null || !ApplicationController.getImageCache().isLoaded()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            Thread.sleep(50);
        }
        System.out.println("Showing: " + (screen == null ? "nothing" : screen.getClass().getSimpleName())
                + ", images loaded: " + ApplicationController.getImageCache().isLoaded());
    }
}
