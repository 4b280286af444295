/*
 * A stand-in for Google Play Games' TurnBasedMatchConfig, not the real library: who is invited,
 * the variant, and how many seats auto-matching fills (the criteria's maximum).
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public final class TurnBasedMatchConfig {
    final ArrayList<String> invitedPlayers;
    final int variant;
    final int autoMatchSlots;

    TurnBasedMatchConfig(Builder builder) {
        invitedPlayers = builder.invitedPlayers;
        variant = builder.variant;
        autoMatchSlots = builder.autoMatchCriteria == null ? 0
                : builder.autoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ArrayList<String> invitedPlayers = new ArrayList<>();
        private int variant = -1;
        private Bundle autoMatchCriteria;

        Builder() {
        }

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            if (playerIds != null) {
                invitedPlayers.addAll(playerIds);
            }
            return this;
        }

        /**
         * Any int is kept; the real setVariant throws IllegalArgumentException unless the value is
         * -1 or a positive number.
         */
        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return new TurnBasedMatchConfig(this);
        }
    }
}
