/*
 * Keeps the vibration and sound settings in memory. Each getter loads its value from Utils on the
 * first call, with null meaning not yet loaded, and each setter updates both the cached value and
 * Utils so the two stay equal.
 */
package com.vellavan.prestige.app.utils;

public class CachedConfig {

    private Boolean vibraEnabled;
    private Boolean soundEnabled;

    public boolean isVibraEnabled() {
        if (vibraEnabled == null) {
            vibraEnabled = Utils.getVibraEnabled();
        }

        return vibraEnabled;
    }

    public void setVibraEnabled(boolean vibraEnabled) {
        this.vibraEnabled = vibraEnabled;
        Utils.setVibraEnabled(vibraEnabled);
    }

    public boolean isSoundEnabled() {
        if (soundEnabled == null) {
            soundEnabled = Utils.getSoundEnabled();
        }

        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        Utils.setSoundEnabled(soundEnabled);
    }
}
