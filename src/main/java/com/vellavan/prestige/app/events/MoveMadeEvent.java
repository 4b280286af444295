/*
 * Bus message carrying one Move, telling listeners that the move was made.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.game.Move;

public class MoveMadeEvent {
    private final Move move;

    public MoveMadeEvent(Move move) {
        this.move = move;
    }

    public Move getMove() {
        return move;
    }
}
