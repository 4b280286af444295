/*
 * A stand-in for Google Play Games' Participant, not the real library: one seat of a turn-based
 * match. Its id differs from the player's ("p_" + player id); the display name is the player id;
 * there is no avatar.
 */
package com.google.android.gms.games.multiplayer;

public final class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final String playerId;
    private final int status;

    public Participant(String participantId, String playerId, int status) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return playerId;
    }

    public String getIconImageUrl() {
        return null;
    }

    public int getStatus() {
        return status;
    }
}
