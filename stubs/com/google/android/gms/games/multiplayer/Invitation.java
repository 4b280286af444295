/*
 * A stand-in for Google Play Games' Invitation, not the real library: an invitation to a
 * turn-based match, named by the match id.
 */
package com.google.android.gms.games.multiplayer;

public final class Invitation {
    private final String invitationId;

    public Invitation(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
