/*
 * Immutable bus message bundling a match snapshot: the game state, the local player's seat, the
 * players' info and whether it is that player's turn. The constructor keeps the given array and
 * state objects without copying them, so a receiver that changes them changes them for every other
 * receiver.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.model.enums.Player;

public class MatchChangedEvent {
    private final AndroidGameState gameState;
    private final Player myPlayerId;
    private final PlayerInfo[] players;
    private final boolean isMyTurn;

    public MatchChangedEvent(AndroidGameState gameState, Player myPlayerId, PlayerInfo[] players, boolean isMyTurn) {
        this.gameState = gameState;
        this.myPlayerId = myPlayerId;
        this.players = players;
        this.isMyTurn = isMyTurn;
    }

    public AndroidGameState getGameState() {
        return gameState;
    }

    public Player getMyPlayerId() {
        return myPlayerId;
    }

    public PlayerInfo[] getPlayers() {
        return players;
    }

    public boolean isMyTurn() {
        return isMyTurn;
    }
}
