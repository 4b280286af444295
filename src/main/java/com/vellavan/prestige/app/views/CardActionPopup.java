/*
 * Inflates the card action popup layout into this LinearLayout and hands each state update
 * straight to the CardAction view found inside it, so the popup keeps no game state of its own.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.CoinSet;

public class CardActionPopup extends LinearLayout {

    CardAction cardAction;

    public CardActionPopup(Context context) {
        super(context);
        init(context);
    }

    public CardActionPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardActionPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor; the CardAction reference is only valid after the inflate,
     * because it is looked up among the inflated children.
     */
    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.card_action_popup, this);
        cardAction = (CardAction) findViewById(R.id.card_action_popup_action);
    }

    public void updateState(Card card, CoinSet buyButtonCoins, CoinSet tableCoins, boolean canBookCard) {
        cardAction.updateState(card, buyButtonCoins, tableCoins, canBookCard);
    }
}
