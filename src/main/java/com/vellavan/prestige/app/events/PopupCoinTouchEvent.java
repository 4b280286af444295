/*
 * Bus message for a coin touched in a popup, carrying the coins and whether the touch came in
 * remove mode.
 */
package com.vellavan.prestige.app.events;

import com.vellavan.prestige.model.game.CoinSet;

public class PopupCoinTouchEvent {
    public final CoinSet coinSet;
    public final boolean inRemoveMode;

    public PopupCoinTouchEvent(CoinSet coinSet, boolean inRemoveMode) {
        this.coinSet = coinSet;
        this.inRemoveMode = inRemoveMode;
    }
}
