/*
 * A stand-in for Google Play Games' LoadMatchesResponse, not the real library: a player's
 * invitations and the matches waiting for their turn.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.Invitation;

import java.util.List;

public final class LoadMatchesResponse {
    private final Buffer<Invitation> invitations;
    private final Buffer<TurnBasedMatch> myTurnMatches;

    LoadMatchesResponse(List<Invitation> invitations, List<TurnBasedMatch> myTurnMatches) {
        this.invitations = new Buffer<>(invitations);
        this.myTurnMatches = new Buffer<>(myTurnMatches);
    }

    public Buffer<Invitation> getInvitations() {
        return invitations;
    }

    public Buffer<TurnBasedMatch> getMyTurnMatches() {
        return myTurnMatches;
    }

    /**
     * Only getCount exists here; the real buffers also give get(index) and must be released, and
     * the real response also has their-turn and completed buffers.
     */
    public static final class Buffer<T> {
        private final List<T> items;

        Buffer(List<T> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }
    }
}
