/*
 * Builds the shared game table: three rows of four face-up cards, a deck for each row, up to five
 * visitor cards and a joker pile, all inflated once in init. Touches on cards and decks are not
 * handled here but posted to the application bus as CardTouchEvent or DeckTouchEvent with the row
 * level and slot. updateState copies an AndroidGameState onto these views, and the getters expose
 * single child views so other code can animate from or to them. switchToBitmap and switchToView
 * swap this whole view for a static image of itself and back, sharing the parent and iv fields.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.CardTouchEvent;
import com.vellavan.prestige.app.events.DeckTouchEvent;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.Card;
import com.vellavan.prestige.model.game.VisitorCard;

import java.util.List;

public class CardsArea extends LinearLayout {

    /**
     * Set by switchToBitmap and read by switchToView: parent is set whenever this view had a
     * parent at swap time, iv only when the swap actually happened.
     */
    ViewGroup parent;
    ImageView iv;

    int[] ids_row0 = new int[] {R.id.card_row0_0, R.id.card_row0_1, R.id.card_row0_2, R.id.card_row0_3};
    int[] ids_row1 = new int[] {R.id.card_row1_0, R.id.card_row1_1, R.id.card_row1_2, R.id.card_row1_3};
    int[] ids_row2 = new int[] {R.id.card_row2_0, R.id.card_row2_1, R.id.card_row2_2, R.id.card_row2_3};

    int[] bonusesIds = new int[] {R.id.bonus_0, R.id.bonus_1, R.id.bonus_2, R.id.bonus_3, R.id.bonus_4};
    int[] deckIds = new int[] {R.id.singledeck_row0, R.id.singledeck_row1, R.id.singledeck_row2};

    /**
     * Each row holds four slots, indexed by the slot number carried in CardTouchEvent and by
     * getCardView.
     */
    SingleCard[] cards0 = new SingleCard[4];
    SingleCard[] cards1 = new SingleCard[4];
    SingleCard[] cards2 = new SingleCard[4];
    BonusCard[] bonusCards = new BonusCard[bonusesIds.length];
    JokerStack jokers;
    SingleDeck[] decks = new SingleDeck[deckIds.length];

    public CardsArea(Context context) {
        super(context);
        init(context);
    }

    public CardsArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardsArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.cards_area, this);
        jokers = (JokerStack) findViewById(R.id.cards_area_jokers);

        // j is a final copy of i so each anonymous listener captures its own slot index; each row
        // gets exactly four slots.
        for(int i=0; i<4; i++) {
            final int j = i;
            cards0[i] = (SingleCard) findViewById(ids_row0[i]);
            cards0[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new CardTouchEvent(CardLevel.ONE, j));
                }
            });

            cards1[i] = (SingleCard) findViewById(ids_row1[i]);
            cards1[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new CardTouchEvent(CardLevel.TWO, j));
                }
            });

            cards2[i] = (SingleCard) findViewById(ids_row2[i]);
            cards2[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new CardTouchEvent(CardLevel.THREE, j));
                }
            });
        }

        for(int i=0; i< bonusesIds.length; i++) {
            bonusCards[i] = (BonusCard) findViewById(bonusesIds[i]);
        }

        // Deck touches carry only the level of their row, not a slot.
        decks[0] = (SingleDeck) findViewById(deckIds[0]);
        decks[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationController.getBus().post(new DeckTouchEvent(CardLevel.ONE));
            }
        });
        decks[1] = (SingleDeck) findViewById(deckIds[1]);
        decks[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationController.getBus().post(new DeckTouchEvent(CardLevel.TWO));
            }
        });
        decks[2] = (SingleDeck) findViewById(deckIds[2]);
        decks[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationController.getBus().post(new DeckTouchEvent(CardLevel.THREE));
            }
        });

    }

    /**
     * Refreshes decks, table cards, visitors and the joker pile from gameState; whether each card
     * can be bought comes from GameUtils.canPlayerBuyCard for currentPlayer, and playerInfo is
     * passed on to the visitor cards.
     */
    public void updateState(AndroidGameState gameState, Player currentPlayer, PlayerInfo[] playerInfo, ImageView animSource, ImageView animObject) {
        decks[0].updateView(gameState.getCardsLeftNo(CardLevel.ONE));
        decks[1].updateView(gameState.getCardsLeftNo(CardLevel.TWO));
        decks[2].updateView(gameState.getCardsLeftNo(CardLevel.THREE));

        if(animSource != null) {
            // A width of 0 means animSource has not been laid out yet, so it gets half this view's
            // width and height, placed top-center; an 800x600 area gives a 400x300 source. The
            // RelativeLayout rules only take effect when its parent is a RelativeLayout.
            if(animSource.getWidth() == 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWidth() / 2, getHeight() / 2);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                animSource.setLayoutParams(lp);
            }
        }

        // Deck click listeners are attached only in init, so once a deck reports zero cards left
        // it stays unclickable for the life of this view.
        if(gameState.getCardsLeftNo(CardLevel.ONE) == 0) {
            decks[0].setOnClickListener(null);
        }
        if(gameState.getCardsLeftNo(CardLevel.TWO) == 0) {
            decks[1].setOnClickListener(null);
        }
        if(gameState.getCardsLeftNo(CardLevel.THREE) == 0) {
            decks[2].setOnClickListener(null);
        }

        jokers.setVisibility(View.VISIBLE);

        // Empty table slots come back as null and become INVISIBLE, keeping their place in the row
        // so the other cards do not slide over.
        for(int i=0; i<4; i++) {
            Card card = gameState.getTableCards(CardLevel.ONE)[i];

            if(card == null) {
                cards0[i].setVisibility(View.INVISIBLE);
                cards0[i].setOnClickListener(null);
            }
            else {
                cards0[i].setVisibility(View.VISIBLE);
                cards0[i].updateState(card, true, GameUtils.canPlayerBuyCard(gameState, currentPlayer, CardLevel.ONE, i));
                cards0[i].setRotation(Utils.hashToRange(card, Utils.CARDS_ROTATION));
            }

            card = gameState.getTableCards(CardLevel.TWO)[i];

            if(card == null) {
                cards1[i].setVisibility(View.INVISIBLE);
                cards1[i].setOnClickListener(null);
            }
            else {
                cards1[i].setVisibility(View.VISIBLE);
                cards1[i].updateState(card, true, GameUtils.canPlayerBuyCard(gameState, currentPlayer, CardLevel.TWO, i));
                cards1[i].setRotation(Utils.hashToRange(card, Utils.CARDS_ROTATION));
            }

            card = gameState.getTableCards(CardLevel.THREE)[i];

            if(card == null) {
                cards2[i].setVisibility(View.INVISIBLE);
                cards2[i].setOnClickListener(null);
            }
            else {
                cards2[i].setVisibility(View.VISIBLE);
                cards2[i].updateState(card, true, GameUtils.canPlayerBuyCard(gameState, currentPlayer, CardLevel.THREE, i));
                cards2[i].setRotation(Utils.hashToRange(card, Utils.CARDS_ROTATION));
            }
        }

        updateVisitorsOnly(gameState, playerInfo);
        jokers.setStackHeight(gameState.getTableCoins().getJokers());
    }

    /**
     * Shows one visitor per player plus one; three players give four visible visitors and
     * bonusCards[4] is GONE. gameState.getTableVisitors() must hold at least that many, or get
     * throws. The owner is found by searching the players' lists in order, and a visitor no one
     * holds gets a null owner.
     */
    public void updateVisitorsOnly(AndroidGameState gameState, PlayerInfo[] playerInfo) {
        List<VisitorCard> all = gameState.getTableVisitors();
        List<VisitorCard> player0 = gameState.getPlayerVisitors(Player.PLAYER0);
        List<VisitorCard> player1 = gameState.getPlayerVisitors(Player.PLAYER1);
        // Lists for the third and fourth player are fetched only when those seats exist; the null
        // checks below rely on this.
        List<VisitorCard> player2 = null, player3 = null;
        if(gameState.getPlayersNum() > 2) {
            player2 = gameState.getPlayerVisitors(Player.PLAYER2);
        }
        if(gameState.getPlayersNum() > 3) {
            player3 = gameState.getPlayerVisitors(Player.PLAYER3);
        }

        for(int i=0; i<bonusesIds.length; i++) {
            if(i < gameState.getPlayersNum() + 1) {
                VisitorCard card = all.get(i);
                float rot = Utils.hashToRange(card, 15.0f);

                bonusCards[i].setRotation(rot);

                bonusCards[i].setVisibility(View.VISIBLE);
                if (player0.contains(card)) {
                    bonusCards[i].updateState(card, Player.PLAYER0, playerInfo);
                } else if (player1.contains(card)) {
                    bonusCards[i].updateState(card, Player.PLAYER1, playerInfo);
                } else if (player2 != null && player2.contains(card)) {
                    bonusCards[i].updateState(card, Player.PLAYER2, playerInfo);
                } else if (player3 != null && player3.contains(card)) {
                    bonusCards[i].updateState(card, Player.PLAYER3, playerInfo);
                } else {
                    bonusCards[i].updateState(card, null, playerInfo);
                }
            }
            else {
                bonusCards[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any level other than ONE or TWO, including THREE, returns a third-row card; cardNo must be 0
     * to 3, or the array access throws.
     */
    public View getCardView(CardLevel level, int cardNo) {
        SingleCard card = null;

        switch(level) {
            case ONE:
                card = cards0[cardNo];
                break;
            case TWO:
                card = cards1[cardNo];
                break;
            case THREE:
            default:
                card = cards2[cardNo];
                break;
        }

        return card;
    }

    /**
     * Table visitor i is drawn on bonusCards[i], the same index mapping updateVisitorsOnly uses,
     * so only cards held in ownerCards get the owner's bitmap.
     */
    public void drawVisitorsAfterAnimation(AndroidGameState gameState, List<VisitorCard> ownerCards, Bitmap ownerBitmap) {
        List<VisitorCard> all = gameState.getTableVisitors();

        for(int i=0; i<all.size(); i++) {
            VisitorCard card = all.get(i);
            if(ownerCards.contains(card)) {
                bonusCards[i].drawVisitorsAfterAnimation(card, ownerBitmap);
            }
        }
    }

    /**
     * Indexes decks by the level's ordinal, so CardLevel's declaration order must match rows 0 to
     * 2 as wired in init.
     */
    public View getDeckView(CardLevel level, int cardNo) {
        return decks[level.ordinal()].getCard(cardNo);
    }

    public BonusCard getVisitorView(int index) {
        return bonusCards[index];
    }

    public JokerStack getJokersView() {
        return jokers;
    }

    /**
     * Renders this view into an ARGB_8888 bitmap of its current size, removes this view, and puts
     * an ImageView with the same layout params at the same child index. The view must already be
     * laid out, since Bitmap.createBitmap rejects a width or height of 0.
     */
    public void switchToBitmap() {
        if(getParent() != null) {
            parent = (ViewGroup) getParent();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int idx = parent.indexOfChild(this);
            if(idx >= 0) {
                Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                draw(canvas);
                iv = new ImageView(getContext());
                iv.setLayoutParams(layoutParams);
                iv.setImageBitmap(bmp);
                parent.removeView(this);
                parent.addView(iv, idx);
            }
        }
    }

    /**
     * Reverses switchToBitmap by putting this view back at the image's index; it needs parent from
     * an earlier switchToBitmap call, and does nothing if the image is no longer a child.
     */
    public void switchToView() {
        int idx = parent.indexOfChild(iv);
        if(idx >= 0) {
            parent.removeView(iv);
            parent.addView(this, idx);
        }
    }
}
