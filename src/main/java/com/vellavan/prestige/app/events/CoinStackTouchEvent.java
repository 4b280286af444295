/*
 * Bus message for a touch on a coin stack, carrying its coins and the id of the touched view.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.game.CoinSet;

public class CoinStackTouchEvent {
    public final CoinSet coinSet;
    public final int viewId;

    public CoinStackTouchEvent(CoinSet coinSet, int viewId) {
        this.coinSet = coinSet;
        this.viewId = viewId;
    }
}
