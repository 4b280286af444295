/*
 * Builds, once per process, the app-wide objects that screens reach through static getters: an
 * event bus, cached config, Parse, the image loader, two analytics clients and the image cache,
 * all created in onCreate. The static fields stay null until onCreate has run, so no getter may be
 * relied on before then. The sound player alone is built lazily on first request, and it can be
 * released and later rebuilt.
 */
package com.vellavan.prestige.app;

import android.app.Application;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.squareup.otto.Bus;
import com.vellavan.prestige.app.utils.Analytics;
import com.vellavan.prestige.app.utils.CachedConfig;
import com.vellavan.prestige.app.utils.ImageCache;
import com.vellavan.prestige.app.utils.SoundPoolPlayer;

/**
 * The application: holds the app-wide bus, analytics, image cache, config and sound player, and
 * starts the libraries the screens call into.
 */
public class ApplicationController extends Application {

    private static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * Assigned at the start of onCreate; getSoundPlayer passes it as the context, so that getter
     * must not run before onCreate.
     */
    private static ApplicationController instance;
    private static Bus bus;
    private static Analytics analytics;
    private static MobileAnalyticsManager awsAnalytics;
    private static ImageCache imageCache;
    private static CachedConfig config;
    private static SoundPoolPlayer soundPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bus = new Bus();
        config = new CachedConfig();
        Parse.initialize(this, PARSE_APP_ID, PARSE_CLIENT_KEY);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        analytics = new Analytics(this);
        awsAnalytics = MobileAnalyticsManager.getOrCreateInstance(this);
        // The preload starts here, so menu actions open once it has finished.
        imageCache = new ImageCache();
    }

    public static ApplicationController getInstance() {
        return instance;
    }

    public static Bus getBus() {
        return bus;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static MobileAnalyticsManager getAWSAnalytics() {
        return awsAnalytics;
    }

    public static ImageCache getImageCache() {
        return imageCache;
    }

    public static CachedConfig getConfig() {
        return config;
    }

    public static SoundPoolPlayer getSoundPlayer() {
        // Built on first use rather than in onCreate, and a call after releaseSoundPlayer builds a
        // fresh one.
        if (soundPlayer == null) {
            soundPlayer = new SoundPoolPlayer(instance);
        }
        return soundPlayer;
    }

    public static void releaseSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.release();
            // Clearing the field makes getSoundPlayer rebuild the player instead of handing out
            // the released one.
            soundPlayer = null;
        }
    }
}
