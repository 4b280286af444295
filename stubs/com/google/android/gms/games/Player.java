/*
 * A stand-in for Google Play Games' Player, not the real library: the display name is the player
 * id the client signed in with, and there is no avatar.
 */
package com.google.android.gms.games;

public final class Player {
    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return null;
    }
}
