/*
 * A stand-in for Google Play Games' Games entry point, not the real library. Its services work on
 * the player a GoogleApiClient stand-in signed in as (see GoogleApiClient), and
 * TurnBasedMultiplayer and Invitations are one in-memory match service for the whole process.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    /** Result extra of the opponent picker: the chosen player ids (ArrayList of String). */
    public static final String EXTRA_PLAYERS = "players";

    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
    public static final Invitations Invitations = TurnBasedMultiplayer;
    public static final Players Players = new Players();

    private Games() {
    }

    /** The signed-in player's account: this stand-in names it by the player id. */
    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getPlayerId();
    }
}
