/*
 * A stand-in for Google Play Games' OnInvitationReceivedListener, not the real library.
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
