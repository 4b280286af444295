/*
 * Shows the coins left on the table as five coin stacks, one per token colour, and turns taps on
 * them into bus events. The hosting code calls updateState with the table coin set and the
 * selected coin set. Each stack is redrawn, and only stacks that still have coins on the table get
 * a click listener. That listener posts a CoinStackTouchEvent with a one-coin CoinSet and this
 * view's id through ApplicationController's bus. getCoin gives access to single coin views by
 * stack and position.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.CoinStackTouchEvent;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.CoinSet;

public class TableResources extends LinearLayout {

    /**
     * Stack view ids in the same order as TokenColor ordinals, because updateState indexes
     * coinStacks by ordinal. If either order changes, one colour's counts are drawn on another
     * colour's stack.
     */
    static final int[] stackIds = new int[]{R.id.tableresources_coinstackred, R.id.tableresources_coinstackgreen,
            R.id.tableresources_coinstackblue, R.id.tableresources_coinstackblack, R.id.tableresources_coinstackwhite};

    CoinStack[] coinStacks = new CoinStack[stackIds.length];

    public TableResources(Context context) {
        super(context);
        init(context);
    }

    public TableResources(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableResources(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches the five stacks. In the layout editor it
     * returns right after inflating, so coinStacks keeps null entries there.
     */
    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.table_resources, this);
        if (isInEditMode()) {
            return;
        }
        for (int i = 0; i < stackIds.length; i++) {
            coinStacks[i] = (CoinStack)findViewById(stackIds[i]);
        }

    }

    public void updateState(CoinSet tableCoins, CoinSet selectedCoins, boolean dialogActive,
                            ThisPlayerResources thisPlayerResources) {
        // Listeners are cleared first so that a stack whose table count has dropped to zero no
        // longer reacts to taps. The checks below only ever add listeners back.
        for (int i = 0; i < coinStacks.length; i++) {
            coinStacks[i].setOnClickListener(null);
        }
        coinStacks[TokenColor.RED.ordinal()].updateState(TokenColor.RED, tableCoins.getRedCoins(), selectedCoins.getRedCoins(),
                dialogActive, thisPlayerResources);
        // Example: if tableCoins holds 0 red coins, the red stack is still redrawn with its count
        // and selection but gets no listener, so tapping it posts nothing.
        if (tableCoins.getRedCoins() > 0) {
            coinStacks[TokenColor.RED.ordinal()].setOnClickListener(redListener);
        }
        coinStacks[TokenColor.GREEN.ordinal()].updateState(TokenColor.GREEN, tableCoins.getGreenCoins(), selectedCoins.getGreenCoins(),
                dialogActive, thisPlayerResources);
        if (tableCoins.getGreenCoins() > 0) {
            coinStacks[TokenColor.GREEN.ordinal()].setOnClickListener(greenListener);
        }
        coinStacks[TokenColor.BLUE.ordinal()].updateState(TokenColor.BLUE, tableCoins.getBlueCoins(), selectedCoins.getBlueCoins(),
                dialogActive, thisPlayerResources);
        if (tableCoins.getBlueCoins() > 0) {
            coinStacks[TokenColor.BLUE.ordinal()].setOnClickListener(blueListener);
        }
        coinStacks[TokenColor.BLACK.ordinal()].updateState(TokenColor.BLACK, tableCoins.getBlackCoins(), selectedCoins.getBlackCoins(),
                dialogActive, thisPlayerResources);
        if (tableCoins.getBlackCoins() > 0) {
            coinStacks[TokenColor.BLACK.ordinal()].setOnClickListener(blackListener);
        }
        coinStacks[TokenColor.WHITE.ordinal()].updateState(TokenColor.WHITE, tableCoins.getWhiteCoins(), selectedCoins.getWhiteCoins(),
                dialogActive, thisPlayerResources);
        if (tableCoins.getWhiteCoins() > 0) {
            coinStacks[TokenColor.WHITE.ordinal()].setOnClickListener(whiteListener);
        }
    }

    /**
     * slotNo is the stack index, which follows the TokenColor ordinal order of stackIds. coinNo is
     * passed on unchanged to that stack.
     */
    public View getCoin(int slotNo, int coinNo) {
        return coinStacks[slotNo].getCoin(coinNo);
    }
    /**
     * Each listener posts a CoinSet whose only nonzero entry is a 1, placed in the constructor
     * position that follows this listener's stack order. getId() resolves to this TableResources
     * view's id, not the tapped stack's id, so the colour is carried only by the CoinSet.
     */
    private OnClickListener redListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationController.getBus().post(new CoinStackTouchEvent(new CoinSet(1, 0, 0, 0, 0, 0), getId()));
        }
    };
    private OnClickListener greenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationController.getBus().post(new CoinStackTouchEvent(new CoinSet(0, 1, 0, 0, 0, 0), getId()));
        }
    };
    private OnClickListener blueListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationController.getBus().post(new CoinStackTouchEvent(new CoinSet(0, 0, 1, 0, 0, 0), getId()));
        }
    };
    private OnClickListener blackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationController.getBus().post(new CoinStackTouchEvent(new CoinSet(0, 0, 0, 1, 0, 0), getId()));
        }
    };
    private OnClickListener whiteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationController.getBus().post(new CoinStackTouchEvent(new CoinSet(0, 0, 0, 0, 1, 0), getId()));
        }
    };
}
