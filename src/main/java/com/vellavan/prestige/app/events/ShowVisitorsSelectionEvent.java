/*
 * Bus message asking for a visitor choice: it carries the pending move together with the indices
 * of the visitors the player could take with it.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.game.Move;
import java.util.List;

public class ShowVisitorsSelectionEvent {
    private final Move move;
    private final List<Integer> playerAvailableVisitors;

    public ShowVisitorsSelectionEvent(Move move, List<Integer> playerAvailableVisitors) {
        this.move = move;
        this.playerAvailableVisitors = playerAvailableVisitors;
    }

    public Move getMove() {
        return move;
    }

    public List<Integer> getPlayerAvailableVisitors() {
        return playerAvailableVisitors;
    }
}
