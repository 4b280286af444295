/*
 * A stand-in for Google Play Games' Players API, not the real library: the player a
 * GoogleApiClient stand-in is signed in as.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    Players() {
    }

    /**
     * Both methods answer a client that is not connected with null, where the real API throws
     * IllegalStateException.
     */
    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? new Player(client.getPlayerId()) : null;
    }
}
