/*
 * Shows a stack of up to seven coins of one token color, built from an inflated layout. The stack
 * is redrawn from game state on each update. updateState recolors every coin, marks the first
 * selectedCoins as selected, and shifts each coin sideways by an offset derived from
 * ThisPlayerResources. It also hides coins above the visible count. getCoin hands out one coin
 * view by position.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.TokenColor;

public class CoinStack extends LinearLayout {
    static final int[] coinIds = new int[]{R.id.coinstack_0, R.id.coinstack_1, R.id.coinstack_2, R.id.coinstack_3,
            R.id.coinstack_4, R.id.coinstack_5, R.id.coinstack_6};
    TokenColor color;
    SingleStackCoin[] coins = new SingleStackCoin[coinIds.length];
    float bounceLeftRight = 15;

    public CoinStack(Context context) {
        super(context);
        init(context);
    }

    public CoinStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoinStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.coin_stack, this);

        for (int i = 0; i < coinIds.length; i++) {
            coins[i] = (SingleStackCoin) findViewById(coinIds[i]);
        }
        // The default of 15 is replaced by the dimension resource converted to pixels. It caps the
        // sideways offset that is passed to Utils.hashToRange.
        bounceLeftRight = getResources().getDimensionPixelSize(R.dimen.coin_stack_coin_bounceleftright);
    }

    public void updateState(TokenColor tokenColor, int coinsVisible, int selectedCoins, boolean dialogActive, ThisPlayerResources thisPlayerResources) {
        color = tokenColor;
        for (int i = 0; i < coins.length; i++) {
            // All seven coins are updated, including ones about to be hidden, so a coin that later
            // becomes visible already has the current color and selection state.
            coins[i].updateState(tokenColor, true, i < selectedCoins, dialogActive);
            // The offset for coin i comes from the ThisPlayerResources value stored under this
            // color's ordinal and slot i, mapped into a range bounded by bounceLeftRight.
            float move = Utils.hashToRange(thisPlayerResources.getCoinSlot(tokenColor.ordinal(), i), bounceLeftRight);
            coins[i].setTranslationX(move);
            coins[i].setVisibility((i < coinsVisible) ? VISIBLE : INVISIBLE);
        }
    }

    public View getCoin(int coinNo) {
        // A negative index falls back to the bottom coin, so getCoin(-1) returns coins[0].
        return coinNo < 0 ? coins[0] : coins[coinNo];
    }
}
