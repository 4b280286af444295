/*
 * Draws one color's pile for a player: up to six table cards fanned in a stack, up to seven coins
 * stacked on each other, and a colored digit showing cards plus coins. setStackColor must run
 * first, because it tints the coins and stores the color that setState later uses to pick the
 * digit image. setState then chooses one of three cases from the card list and coin count and
 * toggles the visibility of the child views built in init; no views are created after that.
 * getCoin exposes a single coin view, for example as an animation target.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.Card;

import java.util.List;

public class CardsAndCoinStack extends RelativeLayout {

    /**
     * Seven coin slots and six card slots; the arrays below are sized from these, so each id added
     * here becomes a child that init looks up in the layout.
     */
    static final int[] coinIds = {R.id.stackcoin0, R.id.stackcoin1, R.id.stackcoin2, R.id.stackcoin3,
            R.id.stackcoin4, R.id.stackcoin5, R.id.stackcoin6};
    static final int[] cardIds = {R.id.stackcard0, R.id.stackcard1, R.id.stackcard2, R.id.stackcard3,
            R.id.stackcard4, R.id.stackcard5};

    View[] coins = new View[coinIds.length];
    ImageView cardSum;

    TokenColor stackColor;
    View container;

    SingleCard[] cards = new SingleCard[cardIds.length];

    public CardsAndCoinStack(Context context) {
        super(context);
        init(context);
    }

    public CardsAndCoinStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardsAndCoinStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Looks up every card and coin child once after inflating; the casts require the card ids to
     * name SingleCard views in the layout.
     */
    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.cards_and_coin_stack, this);
        cardSum = (ImageView) findViewById(R.id.stacksum);
        container = findViewById(R.id.stackcontainer);

        for(int i=0; i<cardIds.length; i++) {
            cards[i] = (SingleCard) findViewById(cardIds[i]);
        }

        for(int i=0; i<coinIds.length; i++) {
            coins[i] = findViewById(coinIds[i]);
        }
    }

    /**
     * Coin i is lifted by 5i dp, so coin 3 sits 15 dp above coin 0, and every coin starts
     * invisible until setState reveals it.
     */
    public void setStackColor(TokenColor tokenColor) {
        stackColor = tokenColor;
        for(int i=0; i<coinIds.length; i++) {
            // mutate() gives this coin its own state, so other stacks keep their own color.
            GradientDrawable s = (GradientDrawable) coins[i].getBackground().mutate();
            s.setColor(GameUtils.getColor(getContext(), stackColor));
            coins[i].setTranslationY(-Utils.dpToPx(i*5, getContext()));
            coins[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the first min(size, 6) cards and the first min(coinsNo, 7) coins, but the digit counts
     * every card in the list, so seven cards and two coins still show nine. An empty list with
     * coinsNo 0 hides the digit entirely.
     */
    public void setState(int coinsNo, List<Card> playerTableCards) {
        if(playerTableCards.size() > 0) {
            // Card i is rotated by i steps and shifted 7i dp up and 2i dp right; for i = 2 that is
            // 14 dp up and 4 dp right, which fans the cards.
            for(int i=0; i<cardIds.length; i++) {
                if(i<playerTableCards.size()) {
                    cards[i].setVisibility(View.VISIBLE);
                    cards[i].setRotation(i * Utils.CARDS_IN_STACK_ROTATION_STEP);
                    cards[i].setTranslationY(-Utils.dpToPx(7, getContext())*i);
                    cards[i].setTranslationX(Utils.dpToPx(2, getContext())*i);
                    cards[i].updateState(playerTableCards.get(i), false);
                }
                else {
                    cards[i].setVisibility(View.GONE);
                }
            }

            cardSum.setVisibility(View.VISIBLE);
            // Example: three cards and two coins give digit 5 in the stack color; a total above 9
            // has no drawable, and getDigitFor yields 0.
            cardSum.setImageResource(getDigitFor(stackColor, playerTableCards.size() + coinsNo));
        }
        else if(coinsNo > 0) {
            for(int i=0; i<cardIds.length; i++) {
                cards[i].setVisibility(View.GONE);
            }

            cardSum.setVisibility(View.VISIBLE);
            cardSum.setImageResource(getDigitFor(stackColor, coinsNo));
        }
        else {
            for(int i=0; i<cardIds.length; i++) {
                cards[i].setVisibility(View.GONE);
            }

            cardSum.setVisibility(View.GONE);
        }


        // Coins use INVISIBLE rather than GONE, so hidden coins keep their space and the stack
        // does not shift; a coinsNo above seven shows all seven.
        for(int i=0; i<coins.length; i++) {
            if(i < coinsNo) {
                if(coins[i].getVisibility() != View.VISIBLE) {
                    coins[i].setVisibility(View.VISIBLE);
                }
            }
            else if(coins[i] != null) {
                coins[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a color and a count from 1 to 9 to its digit drawable; any other count, or a color with
     * no block here such as JOKER or null, falls through every block and returns 0.
     */
    private int getDigitFor(TokenColor stackColor, int i) {

        if(stackColor == TokenColor.RED) {
            switch(i) {
                case 1:
                    return R.drawable.digitr1;
                case 2:
                    return R.drawable.digitr2;
                case 3:
                    return R.drawable.digitr3;
                case 4:
                    return R.drawable.digitr4;
                case 5:
                    return R.drawable.digitr5;
                case 6:
                    return R.drawable.digitr6;
                case 7:
                    return R.drawable.digitr7;
                case 8:
                    return R.drawable.digitr8;
                case 9:
                    return R.drawable.digitr9;
            }
        }

        if(stackColor == TokenColor.GREEN) {
            switch(i) {
                case 1:
                    return R.drawable.digitg1;
                case 2:
                    return R.drawable.digitg2;
                case 3:
                    return R.drawable.digitg3;
                case 4:
                    return R.drawable.digitg4;
                case 5:
                    return R.drawable.digitg5;
                case 6:
                    return R.drawable.digitg6;
                case 7:
                    return R.drawable.digitg7;
                case 8:
                    return R.drawable.digitg8;
                case 9:
                    return R.drawable.digitg9;
            }
        }


        if(stackColor == TokenColor.BLUE) {
            switch(i) {
                case 1:
                    return R.drawable.digitb1;
                case 2:
                    return R.drawable.digitb2;
                case 3:
                    return R.drawable.digitb3;
                case 4:
                    return R.drawable.digitb4;
                case 5:
                    return R.drawable.digitb5;
                case 6:
                    return R.drawable.digitb6;
                case 7:
                    return R.drawable.digitb7;
                case 8:
                    return R.drawable.digitb8;
                case 9:
                    return R.drawable.digitb9;
            }
        }


        if(stackColor == TokenColor.BLACK) {
            switch(i) {
                case 1:
                    return R.drawable.digitbl1;
                case 2:
                    return R.drawable.digitbl2;
                case 3:
                    return R.drawable.digitbl3;
                case 4:
                    return R.drawable.digitbl4;
                case 5:
                    return R.drawable.digitbl5;
                case 6:
                    return R.drawable.digitbl6;
                case 7:
                    return R.drawable.digitbl7;
                case 8:
                    return R.drawable.digitbl8;
                case 9:
                    return R.drawable.digitbl9;
            }
        }


        if(stackColor == TokenColor.WHITE) {
            switch(i) {
                case 1:
                    return R.drawable.digitwh1;
                case 2:
                    return R.drawable.digitwh2;
                case 3:
                    return R.drawable.digitwh3;
                case 4:
                    return R.drawable.digitwh4;
                case 5:
                    return R.drawable.digitwh5;
                case 6:
                    return R.drawable.digitwh6;
                case 7:
                    return R.drawable.digitwh7;
                case 8:
                    return R.drawable.digitwh8;
                case 9:
                    return R.drawable.digitwh9;
            }
        }


        return 0;
    }

    /**
     * Returns null for an index outside 0 to 6 instead of throwing, so callers must check the
     * result.
     */
    public View getCoin(int coinNo) {
        if(coinNo >= 0 && coinNo < coins.length) {
            return coins[coinNo];
        }
        else {
            return null;
        }
    }
}
