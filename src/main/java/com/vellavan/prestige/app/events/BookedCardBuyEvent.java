/*
 * Bus message naming the position of a reserved card the player chose to buy.
 */
package com.vellavan.prestige.app.events;

public class BookedCardBuyEvent {
    public final int cardPos;

    public BookedCardBuyEvent(int cardPos) {
        this.cardPos = cardPos;
    }
}
