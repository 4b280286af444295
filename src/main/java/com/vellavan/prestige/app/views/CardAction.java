/*
 * Groups one card view with its book and buy buttons inside a tilted popup. The button height
 * comes from the cardActionButtonHeight attribute and falls back to 73 dp; init applies it to both
 * buttons, so the attributes are read before init. updateState shows the buy coins and enables the
 * buy button only when coins are given. It sets the book image from canBookCard and rotates the
 * popup by an angle derived from the card.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.CoinSet;

public class CardAction extends LinearLayout {

    SingleCard cardView;
    BookCardButton bookButton;
    BuyCardButton buyButton;
    View popup;

    /**
     * Field initializers run before the constructor body, so loadAttrs can override this default
     * before init uses it.
     */
    int buttonHeight = Utils.dpToPx(73,getContext());

    public CardAction(Context context) {
        super(context);
        init(context);
    }

    public CardAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(context, attrs);
        init(context);
    }

    public CardAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttrs(context, attrs);
        init(context);
    }

    private void loadAttrs(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CardAction);

        for (int i = 0; i < a.getIndexCount(); ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                // button height attribute
                case R.styleable.CardAction_cardActionButtonHeight:
                    // A negative size falls back to 73 dp, while zero is kept as given.
                    buttonHeight = a.getDimensionPixelSize(attr, 0) >=0 ? a.getDimensionPixelSize(attr, 0) : Utils.dpToPx(73,getContext());
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.card_action, this);
        cardView = (SingleCard) findViewById(R.id.card_action_card);
        bookButton = (BookCardButton) findViewById(R.id.card_action_book);
        buyButton = (BuyCardButton) findViewById(R.id.card_action_buy);
        popup = findViewById(R.id.card_action_layout);

        // The cast requires the buttons' parent in card_action to be a LinearLayout.
        LayoutParams bookButtonLayoutParams = (LayoutParams) bookButton.getLayoutParams();
        bookButtonLayoutParams.height = buttonHeight;
        bookButton.setLayoutParams(bookButtonLayoutParams);

        LayoutParams buyButtonLayoutParams = (LayoutParams) buyButton.getLayoutParams();
        buyButtonLayoutParams.height = buttonHeight;
        buyButton.setLayoutParams(buyButtonLayoutParams);
    }

    public void updateState(Card card, final CoinSet buyButtonCoins, final CoinSet tableCoins, boolean canBookCard) {
        buyButton.updateState(buyButtonCoins);

        if (buyButtonCoins == null) {
            buyButton.disable();
        } else {
            buyButton.enable();
        }

        // tableCoins must not be null. Whatever this sets, the canBookCard branch below replaces
        // the image afterwards, so the final look depends on canBookCard alone.
        if (tableCoins.getJokers() > 0) {
            bookButton.enableJokerCoin();
        } else {
            bookButton.disableJokerCoin();
        }

        if (canBookCard) {
            bookButton.enable();
        } else {
            bookButton.disable();
        }

        cardView.updateState(card, true);
        float fRotate = 0;
        if (card != null) {
            // An empty slot with a null card stays at rotation 0.
            fRotate = Utils.hashToRange(card, Utils.CARDS_ROTATION);
        }

        popup.setRotation(fRotate);
    }
}
