/*
 * Bus message sent when a turn ends, carrying the game state after that turn and a status that
 * tells a normal end apart from one marked as a bot's turn.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.app.modeladdon.AndroidGameState;

public class TurnEndedEvent {
    public enum END_TURN_STATUS {
        NORMAL, BOT_TURN
    }

    private final AndroidGameState gameState;
    private final END_TURN_STATUS endTurnStatus;

    public TurnEndedEvent(AndroidGameState gameState, END_TURN_STATUS endTurnStatus) {
        this.gameState = gameState;
        this.endTurnStatus = endTurnStatus;
    }

    public AndroidGameState getGameState() {
        return gameState;
    }

    public END_TURN_STATUS getEndTurnStatus() {
        return endTurnStatus;
    }
}
