/*
 * Shows a coin set as a row of up to six price circles, one for each color that has coins, in a
 * fixed color order. The number of visible slots is capped by maxSlots, which defaults to 3 and
 * can be set through the coinSlotsMaxSlots layout attribute. updateState hides every slot first
 * and then fills slots from the left, so no slot keeps a color from an earlier call.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.CoinSet;

public class CoinSlots extends LinearLayout {

    static final int[] slotIds = {R.id.coin_slots_coin0, R.id.coin_slots_coin1, R.id.coin_slots_coin2,
            R.id.coin_slots_coin3, R.id.coin_slots_coin4, R.id.coin_slots_coin5};
    private PriceCircle[] slots = new PriceCircle[slotIds.length];

    /**
     * Cap on visible slots; loadAttrs clamps a negative attribute to 0, which hides every slot.
     */
    int maxSlots = 3;

    public CoinSlots(Context context) {
        super(context);
        init(context);
    }

    /**
     * In the layout editor this constructor skips both attribute loading and inflation, so slots
     * stays empty there.
     */
    public CoinSlots(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            loadAttrs(context, attrs);
            init(context);
        }
    }

    public CoinSlots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttrs(context, attrs);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.coin_slots, this);
        for(int i=0; i < slotIds.length; i++) {
            slots[i] = (PriceCircle) findViewById(slotIds[i]);
        }
    }

    /**
     * Walks only the attributes actually present in the layout, so maxSlots keeps its default of 3
     * when coinSlotsMaxSlots is absent; the TypedArray is recycled afterwards, as Android
     * requires.
     */
    private void loadAttrs(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.CoinSlots);
        for(int i=0; i<typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            switch(attr) {
                // first attribute of the CoinSlots styleable: maximum number of visible slots
                case R.styleable.CoinSlots_coinSlotsMaxSlots:
                    maxSlots = typedArray.getInt(attr, 0) >= 0 ? typedArray.getInt(attr, 0) : 0;
            }
        }
        typedArray.recycle();
    }

    /**
     * A null set leaves all slots hidden. Colors are taken in the order red, green, blue, black,
     * white, joker, skipping zero counts: with maxSlots 3 and 2 red, 1 blue, 4 white and 1 joker,
     * the slots show red 2, blue 1 and white 4, and the joker is dropped. There are six colors and
     * six slots, so slotPos stays within the array.
     */
    public void updateState(CoinSet coinSet) {
        for(int i=0; i<slotIds.length; i++) {
            slots[i].setVisibility(View.GONE);
        }

        if(coinSet != null) {
            int slotPos = 0;
            if (coinSet.getRedCoins() > 0 && slotPos < maxSlots) {
                slots[slotPos].setVisibility(View.VISIBLE);
                slots[slotPos].setCoinColor(TokenColor.RED);
                slots[slotPos].setPrice(coinSet.getRedCoins());
                slots[slotPos].setPriceColor(getResources().getColor(android.R.color.white));
                slotPos++;
            }
            if (coinSet.getGreenCoins() > 0 && slotPos < maxSlots) {
                slots[slotPos].setVisibility(View.VISIBLE);
                slots[slotPos].setCoinColor(TokenColor.GREEN);
                slots[slotPos].setPrice(coinSet.getGreenCoins());
                slots[slotPos].setPriceColor(getResources().getColor(android.R.color.white));
                slotPos++;
            }
            if (coinSet.getBlueCoins() > 0 && slotPos < maxSlots) {
                slots[slotPos].setVisibility(View.VISIBLE);
                slots[slotPos].setCoinColor(TokenColor.BLUE);
                slots[slotPos].setPrice(coinSet.getBlueCoins());
                slots[slotPos].setPriceColor(getResources().getColor(android.R.color.white));
                slotPos++;
            }
            if (coinSet.getBlackCoins() > 0 && slotPos < maxSlots) {
                slots[slotPos].setVisibility(View.VISIBLE);
                slots[slotPos].setCoinColor(TokenColor.BLACK);
                slots[slotPos].setPrice(coinSet.getBlackCoins());
                slots[slotPos].setPriceColor(getResources().getColor(android.R.color.white));
                slotPos++;
            }
            if (coinSet.getWhiteCoins() > 0 && slotPos < maxSlots) {
                slots[slotPos].setVisibility(View.VISIBLE);
                slots[slotPos].setCoinColor(TokenColor.WHITE);
                slots[slotPos].setPrice(coinSet.getWhiteCoins());
                // White coins get black price text; every other color gets white text.
                slots[slotPos].setPriceColor(getResources().getColor(android.R.color.black));
                slotPos++;
            }
            if (coinSet.getJokers() > 0 && slotPos < maxSlots) {
                slots[slotPos].setVisibility(View.VISIBLE);
                slots[slotPos].setCoinColor(TokenColor.JOKER);
                slots[slotPos].setPrice(coinSet.getJokers());
                slots[slotPos].setPriceColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    /**
     * slotNo must be 0 to 5; the slot returned may be GONE if updateState did not fill it.
     */
    public View getSlot(int slotNo) {
        return slots[slotNo];
    }
}
