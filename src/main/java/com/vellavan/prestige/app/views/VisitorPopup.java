/*
 * Popup for picking a visitor card. It shows the other players' resources and up to five visitor
 * cards from the table, each marked with its owner if a player holds it. updateState rebuilds the
 * cards, marks those matching availableVisitors as active and pre-selects the first of them. Taps
 * then move the single selection among active cards. getSelectedVisitor reads back the chosen
 * card's index into the game's full visitor list.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.VisitorCard;

import java.util.List;

public class VisitorPopup extends LinearLayout {

    OtherPlayersResources otherPlayersResources;
    /**
     * Slot ids for the five card views; table visitors beyond this count are not shown.
     */
    int[] bonusesIds = new int[] {R.id.bonus_0, R.id.bonus_1, R.id.bonus_2, R.id.bonus_3, R.id.bonus_4};
    BonusCard[] bonusCards = new BonusCard[bonusesIds.length];
    PlayerInfo[] playerInfos;
    AndroidGameState gameState;
    Player player;

    public VisitorPopup(Context context) {
        super(context);
        init(context);
    }

    public VisitorPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VisitorPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.visitor_popup, this);

        otherPlayersResources = (OtherPlayersResources)findViewById(R.id.visitor_popup_other_players_resources);
        otherPlayersResources.setIsPopup(true);

        for (int i = 0; i < bonusesIds.length; i++) {
            final int index = i;
            bonusCards[i] = (BonusCard) findViewById(bonusesIds[i]);
            // Taps on an inactive card are ignored. A tap on an active card selects it and clears
            // every other card, so at most one card stays selected.
            bonusCards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bonusCards[index].isActive()) {
                        for (int j = 0; j < bonusCards.length; j++) {
                            bonusCards[j].setSelected(index == j);
                        }
                    }
                }
            });
        }
    }

    public void updateState(PlayerInfo[] playerInfos, AndroidGameState gameState, Player player, List<Integer> availableVisitors) {
        this.playerInfos = playerInfos;
        this.gameState = gameState;
        this.player = player;

        otherPlayersResources.updateState(gameState, playerInfos);

        boolean firstSelected = false;
        List<VisitorCard> visitorCards = gameState.getTableVisitors();
        for (int i = 0; i < bonusCards.length; i++) {
            if (i < visitorCards.size()) {
                float rot = Utils.hashToRange(visitorCards.get(i), 15.0f);
                bonusCards[i].setRotation(rot);
                bonusCards[i].setVisibility(VISIBLE);
                // Owners are checked in player order. PLAYER2 and PLAYER3 are only checked when
                // the game has more than two or three players. A card that no player holds is
                // given a null owner.
                if (gameState.getPlayerVisitors(Player.PLAYER0).contains(visitorCards.get(i))) {
                    bonusCards[i].updateState(visitorCards.get(i), Player.PLAYER0, playerInfos);
                } else if (gameState.getPlayerVisitors(Player.PLAYER1).contains(visitorCards.get(i))) {
                    bonusCards[i].updateState(visitorCards.get(i), Player.PLAYER1, playerInfos);
                } else if (gameState.getPlayersNum() > 2 && gameState.getPlayerVisitors(Player.PLAYER2).contains(visitorCards.get(i))) {
                    bonusCards[i].updateState(visitorCards.get(i), Player.PLAYER2, playerInfos);
                } else if (gameState.getPlayersNum() > 3 && gameState.getPlayerVisitors(Player.PLAYER3).contains(visitorCards.get(i))) {
                    bonusCards[i].updateState(visitorCards.get(i), Player.PLAYER3, playerInfos);
                } else {
                    bonusCards[i].updateState(visitorCards.get(i), null, playerInfos);
                }

                // Active state is rebuilt on every update. A card is deselected before it is made
                // inactive, since an inactive card ignores setSelected. The first available card in
                // table order becomes selected, and any later available cards are deselected.
                bonusCards[i].setSelected(false);
                bonusCards[i].setActive(false);
                // availableVisitors holds indices into getAllVisitors(), matched here by equals.
                // The matching index is stored as the card's tag for getSelectedVisitor. Example:
                // with availableVisitors [7, 2], where getAllVisitors()[2] equals table card 1 and
                // [7] equals table card 2, card 1 is selected, because selection follows table
                // order, not list order.
                for (Integer availIndex : availableVisitors) {
                    if (gameState.getAllVisitors()[availIndex].equals(visitorCards.get(i))) {
                        bonusCards[i].setActive(true);
                        bonusCards[i].setTag(availIndex);
                        if (!firstSelected) {
                            bonusCards[i].setSelected(true);
                            firstSelected = true;
                        } else {
                            bonusCards[i].setSelected(false);
                        }
                        break;
                    }
                }
            } else {
                // Slots past the number of table visitors are hidden.
                bonusCards[i].setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the tag of the first selected card, which updateState set to that card's index in
     * getAllVisitors(). Returns null when no card is selected, for example when availableVisitors
     * matched no table card.
     */
    public Integer getSelectedVisitor() {
        for (BonusCard card: bonusCards) {
            if (card.isSelected()) {
                return (Integer)card.getTag();
            }
        }
        return null;
    }
}
