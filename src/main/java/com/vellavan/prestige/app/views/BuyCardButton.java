/*
 * A buy button that wraps a CoinSlots view showing a coin set. enable and disable only switch the
 * slots' background between the active and inactive drawables.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.game.CoinSet;

public class BuyCardButton extends LinearLayout {

    CoinSlots coins;

    public BuyCardButton(Context context) {
        super(context);
        init(context);
    }

    public BuyCardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BuyCardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.buy_card_button, this);
        // In the layout editor coins stays null, so updateState, enable and disable must not be
        // called there.
        if (!isInEditMode()) {
            coins = (CoinSlots) findViewById(R.id.buy_card_button_coinslots);
        }
    }

    public void updateState(final CoinSet coinSet) {
        // The coin set is passed through unchanged, null included, as CardAction does when nothing
        // can be bought.
        coins.updateState(coinSet);
    }

    public void disable() {
        coins.setBackgroundResource(R.drawable.buy_card);
    }

    public void enable() {
        coins.setBackgroundResource(R.drawable.buy_card_active);
    }
}
