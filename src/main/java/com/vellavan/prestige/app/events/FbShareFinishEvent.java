/*
 * Immutable bus message reporting that a share finished, with whether the game was won and its
 * score.
 */
package com.vellavan.prestige.app.events;

public class FbShareFinishEvent {
    private final boolean hasWon;
    private final int score;

    public FbShareFinishEvent(boolean hasWon, int score) {
        this.hasWon = hasWon;
        this.score = score;
    }

    public boolean hasWon() {
        return hasWon;
    }

    public int getScore() {
        return score;
    }
}
