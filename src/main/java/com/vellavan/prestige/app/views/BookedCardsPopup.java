/*
 * Shows up to three booked cards, each as a CardAction whose buy button posts a BookedCardBuyEvent
 * with the card's hand slot on the application bus. Three prebuilt layouts, for one, two or three
 * cards, are swapped in as the count changes, and cards is refilled from the layout now shown.
 * updateState packs the occupied hand slots into consecutive views while each buy button still
 * reports its original slot.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.BookedCardBuyEvent;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.CoinSet;

public class BookedCardsPopup extends LinearLayout {

    /**
     * View ids in display order; the array length also caps the popup at three cards.
     */
    static final int[] cardIds = {R.id.booked_card0, R.id.booked_card1, R.id.booked_card2};
    CardAction[] cards = new CardAction[cardIds.length];
    /**
     * Starts at 3 to match init, which inflates the three-card layout.
     */
    int cardsNo = 3;

    /**
     * Each layout is inflated once without attaching, then reused on every swap instead of being
     * inflated again.
     */
    View view1 = LayoutInflater.from(getContext()).inflate(R.layout.booked_cards_popup_one, this, false);
    View view2 = LayoutInflater.from(getContext()).inflate(R.layout.booked_cards_popup_two, this, false);
    View view3 = LayoutInflater.from(getContext()).inflate(R.layout.booked_cards_popup_three, this, false);

    private OnClickListener listener0 = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ApplicationController.getBus().post(new BookedCardBuyEvent(0));
        }
    };
    private OnClickListener listener1 = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ApplicationController.getBus().post(new BookedCardBuyEvent(1));
        }
    };
    private OnClickListener listener2 = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ApplicationController.getBus().post(new BookedCardBuyEvent(2));
        }
    };
    /**
     * Indexed by hand slot, not by display position.
     */
    private OnClickListener[] listeners = new OnClickListener[]{listener0, listener1, listener2};

    public BookedCardsPopup(Context context) {
        super(context);
        init(context);
    }

    public BookedCardsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookedCardsPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        inflateLayout(cardsNo);
    }

    public void updateState(Card[] bookedCards, CoinSet[] buyButtonCoins, CoinSet tableCoins) {
        int booked = 0;
        // Expects an array of exactly three slots, where null marks an empty one.
        booked += bookedCards[0] != null ? 1 : 0;
        booked += bookedCards[1] != null ? 1 : 0;
        booked += bookedCards[2] != null ? 1 : 0;

        // With zero booked, inflateLayout does nothing and the previous layout stays in place,
        // though cardsNo becomes 0.
        if (booked != cardsNo) {
            inflateLayout(booked);
            cardsNo = booked;
        }

        int pos = 0;
        // With slots 0 and 2 booked, views 0 and 1 are filled, and view 1's button posts the event
        // for slot 2.
        for (int handindex = 0; handindex < cardIds.length; ++handindex) {
            if (bookedCards[handindex] != null) {
                cards[pos].setVisibility(View.VISIBLE);
                // The buy coins are taken by hand slot. false disables booking, and the book
                // button is hidden anyway.
                cards[pos].updateState(bookedCards[handindex], buyButtonCoins[handindex], tableCoins, false);
                cards[pos].buyButton.setOnClickListener(listeners[handindex]);
                pos += 1;
            }
        }
    }

    /**
     * buttonNo is a display position, not a hand slot.
     */
    public void animateShakeBuyButton(int buttonNo) {
        if (buttonNo < cardIds.length && buttonNo >= 0) {
            cards[buttonNo].buyButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
        }
    }

    private void inflateLayout(int booked) {
        if (booked != 0) {
            if (booked == 1) {
                removeAllViews();
                addView(view1);
            } else if (booked == 2) {
                removeAllViews();
                addView(view2);
            } else if (booked == 3) {
                removeAllViews();
                addView(view3);
            }
            findIds(booked);
        }
    }

    private void findIds(int booked) {
        for (int i = 0; i < cards.length && i < booked; ++i) {
            cards[i] = (CardAction) findViewById(cardIds[i]);
            // A card that is already booked cannot be booked again, so its book button is hidden.
            cards[i].bookButton.setVisibility(GONE);
        }
    }

    public View getPopupBlend() {
        return findViewById(R.id.booked_cards_popup_blend);
    }
}
