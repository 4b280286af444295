/*
 * Shows five coin counts for a player panel, one TextView per colour. The child layout is not
 * inflated in the constructor but on the first updateState, because the choice of layout depends
 * on the number of players. Later calls reuse the same views and change only their text.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.game.CoinSet;

public class PlayerColors extends RelativeLayout {
    /**
     * The order red, green, blue, black, white is shared by colors, updateState and getSlot.
     */
    static final int[] colorsIds = {R.id.player_colors_red, R.id.player_colors_green, R.id.player_colors_blue, R.id.player_colors_black, R.id.player_colors_white};
    private TextView[] colors = new TextView[colorsIds.length];
    Context ctx;
    /**
     * Guards the one-time inflation. A later call with a different playersNo keeps the first
     * layout.
     */
    boolean initialized = false;

    public PlayerColors(Context context) {
        super(context);

        init(context);
    }

    public PlayerColors(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PlayerColors(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void init(Context ctx) {
        this.ctx = ctx;
    }

    public void updateState(CoinSet coinSet, int playersNo) {
        if (!initialized) {
            // For example, playersNo 3 or 4 picks player_colors, while 2 or fewer picks
            // player_colors_wide.
            LayoutInflater.from(ctx).inflate(playersNo > 2 ? R.layout.player_colors : R.layout.player_colors_wide, this);
            for (int i = 0; i < colorsIds.length; i++) {
                colors[i] = (TextView) findViewById(colorsIds[i]);
            }
            initialized = true;
        }

        // A null coin set is shown as a newly constructed CoinSet instead of throwing.
        if (coinSet == null) {
            coinSet = new CoinSet();
        }

        colors[0].setText(Integer.toString(coinSet.getRedCoins()));
        colors[1].setText(Integer.toString(coinSet.getGreenCoins()));
        colors[2].setText(Integer.toString(coinSet.getBlueCoins()));
        colors[3].setText(Integer.toString(coinSet.getBlackCoins()));
        colors[4].setText(Integer.toString(coinSet.getWhiteCoins()));
    }

    /**
     * Returns null until the first updateState has inflated the layout.
     */
    public View getSlot(int no) {
        return colors[no];
    }
}
