/*
 * Clears the offline queue, then the core and plugin registries in turn, leaving Parse as if it
 * had never been initialized in this process.
 */
package com.parse;

/**
 * Test helper: ends Parse's process-wide set-up, as the end of the app's process would, so that the
 * next test's Application can initialize Parse again.
 */
public class ParseReset {
    public static void reset() {
        // Parse.destroy() would also stop the offline command cache, which has no connectivity
        // notifier under Robolectric; the queue is dropped instead.
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
