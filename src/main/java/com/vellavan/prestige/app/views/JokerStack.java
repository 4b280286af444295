/*
 * A stack of three joker coins taken from an inflated layout. setStackHeight shows the bottom
 * coins up to a count and hides the rest. getCoin returns a coin view by position, or the whole
 * stack when the position is above the top.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;

public class JokerStack extends LinearLayout {
    static final int[] coinIds = new int[]{R.id.joker_stack0, R.id.joker_stack1, R.id.joker_stack2};
    View[] coins = new View[coinIds.length];


    public JokerStack(Context context) {
        super(context);
        init(context);
    }

    public JokerStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JokerStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.joker_stack, this);

        for (int i = 0; i < coinIds.length; i++) {
            coins[i] = findViewById(coinIds[i]);
        }
    }

    /**
     * A count of 0 hides all three coins. A count of 3 or more shows all of them.
     */
    public void setStackHeight(int coinsVisible) {
        for (int i = 0; i < coins.length; i++) {
            coins[i].setVisibility((i < coinsVisible) ? VISIBLE : INVISIBLE);
        }
    }

    public View getCoin(int coinNo) {
        // A negative index gives the bottom coin. An index above 2 gives the stack view itself, so
        // getCoin(5) returns this instead of failing.
        return coinNo < 0 ? coins[0] : coinNo > coins.length - 1 ? this : coins[coinNo];
    }
}
