/*
 * A details popup for one opponent: it inflates a layout holding a large and a small avatar, a
 * triangle pointer, the nickname, prestige, joker and pocket counters, and a ThisPlayerResources
 * view. After construction only updateState changes it. It first places the small avatar and the
 * triangle at pixel positions given by the caller, then fills every field from that player's
 * PlayerInfo and from the game state.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.model.enums.Player;

public class OtherPlayerDetailsPopup extends LinearLayout {
    ImageView avatarBig;
    ImageView avatarSmall;
    View triangle;
    TextView prestige;
    TextView nick;
    TextView jokers;
    TextView pocket;
    ThisPlayerResources resources;

    public OtherPlayerDetailsPopup(Context context) {
        super(context);

        init(context);
    }

    public OtherPlayerDetailsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public OtherPlayerDetailsPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Caches every child once, so updateState does no lookups. Unlike the other panels, it has no
     * edit-mode check.
     */
    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.other_player_details_popup, this);

        avatarBig = (ImageView) findViewById(R.id.other_player_details_avatar_big);
        avatarSmall = (ImageView) findViewById(R.id.other_player_details_avatar_small);
        triangle = findViewById(R.id.other_player_details_triangle);
        prestige = (TextView) findViewById(R.id.other_player_details_prestige);
        nick = (TextView) findViewById(R.id.other_player_details_nick);
        jokers = (TextView) findViewById(R.id.other_player_details_joker_counter);
        pocket = (TextView) findViewById(R.id.other_player_details_pocket_counter);
        resources = (ThisPlayerResources) findViewById(R.id.other_player_details_resources);
    }

    /**
     * The small avatar and the triangle are placed by left and top margins, so their parents in
     * the layout must be RelativeLayouts or the casts throw ClassCastException. The width and
     * height apply only to the small avatar, while the triangle keeps its own size.
     */
    public void updateState(PlayerInfo[] playerInfos, AndroidGameState gameState, Player player, int avatarX, int avatarY, int avatarWidth, int avatarHeight, int triangleX, int triangleY) {
        RelativeLayout.LayoutParams avatarSmallParams = (RelativeLayout.LayoutParams) avatarSmall.getLayoutParams();
        avatarSmallParams.leftMargin = avatarX;
        avatarSmallParams.topMargin = avatarY;
        avatarSmallParams.width = avatarWidth;
        avatarSmallParams.height = avatarHeight;
        avatarSmall.setLayoutParams(avatarSmallParams);

        RelativeLayout.LayoutParams triangleParams = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
        triangleParams.leftMargin = triangleX;
        triangleParams.topMargin = triangleY;
        triangle.setLayoutParams(triangleParams);

        // playerInfos is indexed by the Player ordinal: for example, PLAYER2 reads playerInfos[2],
        // so the array must have an entry at that position.
        PlayerInfo pi = playerInfos[player.ordinal()];
        // A bitmap held in PlayerInfo takes precedence. Otherwise the image loader loads both
        // avatars from the same URL in the background.
        if (pi.getAvatar() != null) {
            avatarBig.setImageBitmap(pi.getAvatar());
            avatarSmall.setImageBitmap(pi.getAvatar());
        }
        else {
            ImageLoader.getInstance().displayImage(playerInfos[player.ordinal()].getAvatarUrl(), avatarBig);
            ImageLoader.getInstance().displayImage(playerInfos[player.ordinal()].getAvatarUrl(), avatarSmall);
        }

        nick.setText(playerInfos[player.ordinal()].getName());
        prestige.setText(getResources().getString(R.string.points, gameState.getPrestige(player)));
        // The joker count comes from the player's coins, and the pocket counter shows how many
        // cards the player holds in hand.
        jokers.setText(Integer.toString(gameState.getPlayerCoins(player).getJokers()));
        pocket.setText(Integer.toString(gameState.checkHowManyCardsInHand(player)));

        // Reuses the ThisPlayerResources view to show this opponent's resources, passing false as
        // its third argument.
        resources.updateState(gameState, player, false);
    }
}
