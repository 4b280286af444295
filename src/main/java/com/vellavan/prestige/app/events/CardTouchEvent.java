/*
 * Bus message for a touch on a face-up card, given by its level and position in that row.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.enums.CardLevel;

public class CardTouchEvent {
    public final CardLevel level;
    public final int cardPos;

    public CardTouchEvent(CardLevel level, int cardPos) {
        this.level = level;
        this.cardPos = cardPos;
    }
}
