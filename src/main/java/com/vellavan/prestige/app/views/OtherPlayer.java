/*
 * A compact panel for one opponent: it inflates a layout holding a nickname, an avatar, a prestige
 * text, a coin-count view and a marker triangle, and it maps its own view id to a Player. Touching
 * it posts an OtherPlayerPanelEvent on the application bus, with true when the finger goes down
 * and false when it lifts or the gesture is cancelled, so a listener can show details only while
 * the panel is pressed. The owner fills it through setNick, setAvatar and updateState. setActive
 * switches the turn highlight, and its text colour depends on the isPopup flag set beforehand.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.OtherPlayerPanelEvent;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.CoinSet;

public class OtherPlayer extends LinearLayout {
    PlayerColors coins;
    TextView nickText;
    TextView prestigeTextView;
    ImageView avatar;
    /**
     * Set once in init from this view's id. It stays null if the id is none of the four panel ids,
     * and the touch events then carry null.
     */
    Player player;
    View triangle;
    /**
     * Read only by setActive, so it must be set before setActive runs for the white text to
     * appear.
     */
    boolean isPopup = false;

    public OtherPlayer(Context context) {
        super(context);

        init(context);
    }

    public OtherPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public OtherPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Runs from every constructor after super, so getId() below already holds any android:id taken
     * from the XML attributes.
     */
    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.other_player, this);

        // In the layout editor preview the children are not looked up and player is not mapped,
        // but the touch listener is still attached.
        if (!isInEditMode()) {
            coins = (PlayerColors) findViewById(R.id.other_player_coins);
            nickText = (TextView)findViewById(R.id.other_player_nick);
            avatar = (ImageView)findViewById(R.id.other_player_avatar);
            prestigeTextView = (TextView)findViewById(R.id.other_player_prestige);
            triangle = findViewById(R.id.other_player_triangle);

            switch (getId()) {
                case R.id.other_player_0:
                    player = Player.PLAYER0;
                    break;
                case R.id.other_player_1:
                    player = Player.PLAYER1;
                    break;
                case R.id.other_player_2:
                    player = Player.PLAYER2;
                    break;
                case R.id.other_player_3:
                    player = Player.PLAYER3;
                    break;
            }
            // Starts in the same look that setActive(false) produces: no triangle and no avatar
            // border.
            triangle.setVisibility(INVISIBLE);
            avatar.setBackground(null);
        }

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // Returning true on ACTION_DOWN makes the view receive the later UP or CANCEL,
                // which is what lets the matching false event be posted.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ApplicationController.getBus().post(new OtherPlayerPanelEvent(player, true));
                    ret = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ApplicationController.getBus().post(new OtherPlayerPanelEvent(player, false));
                    ret = true;
                }
                return ret;
            }
        });
    }

    public void setNick(String nick) {
        nickText.setText(nick);
    }

    public void setAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, avatar);
    }

    public void setAvatar(Bitmap bitmap) {
        avatar.setImageBitmap(bitmap);
    }

    public void updateState(CoinSet coinSet, int prestige, int playersNo) {
        coins.updateState(coinSet, playersNo);
        // R.string.points is a format string that is filled with the prestige number.
        prestigeTextView.setText(getResources().getString(R.string.points, prestige));
    }

    public void setIsPopup(boolean isPopup) {
        this.isPopup = isPopup;
    }

    public void setActive(boolean activated) {
        if (activated) {
            // Active text is white when shown in the popup and black otherwise. Inactive text uses
            // the grey resource whatever isPopup is.
            nickText.setTextColor(getResources().getColor(isPopup ? android.R.color.white : android.R.color.black));
            prestigeTextView.setTextColor(getResources().getColor(isPopup ? android.R.color.white : android.R.color.black));
            triangle.setVisibility(VISIBLE);
            avatar.setBackgroundResource(R.drawable.avatar_border);
        }
        else {
            nickText.setTextColor(getResources().getColor(R.color.inactive_grey));
            prestigeTextView.setTextColor(getResources().getColor(R.color.inactive_grey));
            triangle.setVisibility(INVISIBLE);
            avatar.setBackground(null);
        }
    }
}
