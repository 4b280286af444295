/*
 * Shows one player's holdings as five card-and-coin stacks, one per token colour, plus a joker
 * stack inside a joker-and-hand area. init inflates the layout and gives each stack its colour.
 * updateState then fills each stack from AndroidGameState for the given player. The coin-slot and
 * card-slot getters return child views by stack index.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;

public class ThisPlayerResources extends LinearLayout {

    /**
     * Ordered to match TokenColor.values(), because init colours stack i with the i-th enum value
     * and updateState indexes stacks by ordinal.
     */
    static final int[] stackIds = new int[]{R.id.cardsandcoin_0, R.id.cardsandcoin_1,
            R.id.cardsandcoin_2, R.id.cardsandcoin_3, R.id.cardsandcoin_4};

    JokerStack jokerStack;
    CardsAndCoinStack[] stacks = new CardsAndCoinStack[stackIds.length];

    public ThisPlayerResources(Context context) {
        super(context);
        init(context);
    }

    public ThisPlayerResources(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThisPlayerResources(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.this_player_resources, this);

        jokerStack = (JokerStack)findViewById(R.id.player_jokers_stack);

        for (int i = 0; i < stackIds.length; i++) {
            stacks[i] = (CardsAndCoinStack)findViewById(stackIds[i]);
            stacks[i].setStackColor(TokenColor.values()[i]);
        }
    }

    /**
     * Each stack gets the player's coin count of its colour and the table cards whose bonus colour
     * matches that colour.
     */
    public void updateState(AndroidGameState gameState, Player currentPlayer, boolean showJokerAndHand) {
        stacks[TokenColor.RED.ordinal()].setState(
                gameState.getPlayerCoins(currentPlayer).getRedCoins(),
                gameState.getPlayerTableCardsWithBonusColor(currentPlayer, TokenColor.RED));
        stacks[TokenColor.GREEN.ordinal()].setState(
                gameState.getPlayerCoins(currentPlayer).getGreenCoins(),
                gameState.getPlayerTableCardsWithBonusColor(currentPlayer, TokenColor.GREEN));
        stacks[TokenColor.BLUE.ordinal()].setState(
                gameState.getPlayerCoins(currentPlayer).getBlueCoins(),
                gameState.getPlayerTableCardsWithBonusColor(currentPlayer, TokenColor.BLUE));
        stacks[TokenColor.BLACK.ordinal()].setState(
                gameState.getPlayerCoins(currentPlayer).getBlackCoins(),
                gameState.getPlayerTableCardsWithBonusColor(currentPlayer, TokenColor.BLACK));
        stacks[TokenColor.WHITE.ordinal()].setState(
                gameState.getPlayerCoins(currentPlayer).getWhiteCoins(),
                gameState.getPlayerTableCardsWithBonusColor(currentPlayer, TokenColor.WHITE));

        // When showJokerAndHand is false, the whole joker-and-hand area is set to GONE and the
        // joker height is not touched. This method never makes that area visible again, so a later
        // call with true only updates the joker stack height.
        if (!showJokerAndHand) {
            findViewById(R.id.thisplayer_jokerandhand).setVisibility(View.GONE);
        } else {
            jokerStack.setStackHeight(gameState.getPlayerCoins(currentPlayer).getJokers());
        }
    }

    public View getCoinSlot(int slotNo, int coinNo) {
        return stacks[slotNo].getCoin(coinNo);
    }

    public View getCardSlot(int slotNo) {
        // Returns the view at index 0 of stack slotNo's cards array.
        return stacks[slotNo].cards[0];
    }
}
