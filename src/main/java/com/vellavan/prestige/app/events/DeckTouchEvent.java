/*
 * Bus message for a touch on the deck of one card level.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.enums.CardLevel;

public class DeckTouchEvent {
    public final CardLevel level;

    public DeckTouchEvent(CardLevel level) {
        this.level = level;
    }
}
