/*
 * A stand-in for Google Play Games' Invitations API, not the real library (served by the
 * TurnBasedMultiplayer stand-in).
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Invitations {
    void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener);

    void unregisterInvitationListener(GoogleApiClient client);
}
