/*
 * A container for up to four OtherPlayer panels, found by the fixed ids in otherPlayerIds, so
 * array index i is panel i. updateState highlights the panel of the player taking the turn, fills
 * the first getPlayersNum() panels from playerInfo and the game state, and hides the rest. The
 * getters hand out single child views by panel index for callers that need them. setIsPopup pushes
 * the popup flag into every panel.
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
import com.vellavan.prestige.model.enums.Player;

public class OtherPlayersResources extends LinearLayout {
    /**
     * The order matters: in updateState, index i here is both the panel index and the PlayerInfo
     * index.
     */
    static final int[] otherPlayerIds = {R.id.other_player_0, R.id.other_player_1, R.id.other_player_2, R.id.other_player_3};
    OtherPlayer[] otherPlayers = new OtherPlayer[otherPlayerIds.length];
    boolean isPopup = false;

    public OtherPlayersResources(Context context) {
        super(context);

        init(context);
    }

    public OtherPlayersResources(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public OtherPlayersResources(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.other_players_resources, this);

        // In the layout editor preview the array keeps only null entries.
        if (!isInEditMode()) {
            for (int i = 0; i < otherPlayers.length; i++) {
                otherPlayers[i] = (OtherPlayer) findViewById(otherPlayerIds[i]);
            }
        }
    }

    /**
     * Call this before updateState, because each panel reads the flag only while setActive runs.
     */
    public void setIsPopup(boolean isPopup) {
        this.isPopup = isPopup;
        for (int i = 0; i < otherPlayers.length; i++) {
            otherPlayers[i].setIsPopup(isPopup);
        }
    }

    public void updateState(AndroidGameState gameState, PlayerInfo[] playerInfo) {
        // A null playerInfo leaves every panel unchanged.
        if (playerInfo != null) {
            // All four panels get setActive, hidden ones included, so at most one is highlighted.
            otherPlayers[0].setActive(gameState.getTurnTakingPlayer() == Player.PLAYER0);
            otherPlayers[1].setActive(gameState.getTurnTakingPlayer() == Player.PLAYER1);
            otherPlayers[2].setActive(gameState.getTurnTakingPlayer() == Player.PLAYER2);
            otherPlayers[3].setActive(gameState.getTurnTakingPlayer() == Player.PLAYER3);

            // For example, with 3 players panels 0 to 2 are shown and filled, and the loop below
            // sets panel 3 to GONE. Coins and prestige are looked up by playerInfo[i].getId(),
            // while the name and avatar come straight from playerInfo[i].
            for (int i = 0; i < gameState.getPlayersNum(); i++) {
                otherPlayers[i].setVisibility(VISIBLE);
                otherPlayers[i].setNick(playerInfo[i].getName());
                otherPlayers[i].updateState(gameState.getPlayerCoinsAndBonuses(playerInfo[i].getId()).toCoinSet(), gameState.getPrestige(playerInfo[i].getId()), gameState.getPlayersNum());
                if (playerInfo[i].getAvatar() != null) {
                    otherPlayers[i].setAvatar(playerInfo[i].getAvatar());
                }
                else {
                    otherPlayers[i].setAvatar(playerInfo[i].getAvatarUrl());
                }
            }

            for (int i = gameState.getPlayersNum(); i < 4; i++) {
                otherPlayers[i].setVisibility(GONE);
            }
        }

    }
    /**
     * slot follows the PlayerColors order red, green, blue, black, white. The result is null until
     * that panel's first updateState, because PlayerColors inflates its layout lazily.
     */
    public View getCoinSlot(int player, int slot) {
        return otherPlayers[player].coins.getSlot(slot);
    }
    public View getGeneralSlot(int player) {
        return otherPlayers[player].prestigeTextView;
    }
    public View getPlayerAvatar(int player) {
        return otherPlayers[player].avatar;
    }
}
