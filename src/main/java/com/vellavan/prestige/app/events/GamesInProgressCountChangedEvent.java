/*
 * Immutable bus message carrying the new number of games in progress.
 */
package com.vellavan.prestige.app.events;

public class GamesInProgressCountChangedEvent {
    private final int count;

    public GamesInProgressCountChangedEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
