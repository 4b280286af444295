/*
 * Shows the end-of-game results: a result bar and nickname for each of two to four players, a
 * points line placed over the bars, and a share button. init inflates the layout, caches the
 * views, runs an Apptimize test that may animate the share button, and wires the button to post a
 * FbShareFinishEvent on the app bus. updateState stores the current player's score and win flag
 * for that event. On its first call it defers drawing the bars to a global layout listener,
 * because bar sizes are only known after layout. A nested listener then places the points line
 * once the nicknames row has a height.
 */
package com.vellavan.prestige.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.FbShareFinishEvent;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.model.enums.Player;

public class WinnersPopup extends LinearLayout {

    Context ctx;

    static final int[] playerIds = new int[] {R.id.winners_player0, R.id.winners_player1,
            R.id.winners_player2, R.id.winners_player3};

    static final int[] playerNickIds = new int[] {R.id.winners_nick0, R.id.winners_nick1,
            R.id.winners_nick2, R.id.winners_nick3};

    SinglePlayerResult[] playerResults = new SinglePlayerResult[playerIds.length];
    TextView[] playerNicks = new TextView[playerNickIds.length];
    View pointsLine;
    View playerContainer;
    View nicksContainer;

    ViewTreeObserver.OnGlobalLayoutListener vtoListener;

    /**
     * Filled by updateState and read when the share button is tapped. Before any updateState call,
     * the event carries 0 and false.
     */
    int currentPlayerScore = 0;
    boolean hasCurrentPlayerWon = false;

    public WinnersPopup(Context context) {
        super(context);
        init(context);
    }

    public WinnersPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WinnersPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        this.ctx = ctx;

        LayoutInflater.from(ctx).inflate(R.layout.winners_popup, this);

        pointsLine = findViewById(R.id.winners_points_line);
        playerContainer = findViewById(R.id.winners_player_container);
        nicksContainer = findViewById(R.id.winners_nicks_container);
        // The bound is the literal 4, so both id arrays must keep exactly four entries.
        for (int i = 0; i < 4; i++) {
            playerResults[i] = (SinglePlayerResult)findViewById(playerIds[i]);
            playerNicks[i] = (TextView) findViewById(playerNickIds[i]);
        }

        final ImageView fbshare = (ImageView)findViewById(R.id.fbshare);

        // Variation methods are invoked by Apptimize by name
        Apptimize.runTest("FbShareOnResults", new ApptimizeTest() {
            @Override
            public void baseline() {

            }

            // Shows the face image and bounces it from 50 pixels up down to its resting place over
            // one second, reversing and repeating without end.
            public void variation1() {
                ImageView face = (ImageView)findViewById(R.id.fbshareface);
                face.setVisibility(VISIBLE);
                ObjectAnimator animY = ObjectAnimator.ofFloat(face, "translationY", -50, 0);
                animY.setDuration(1000);
                animY.setInterpolator(new BounceInterpolator());
                animY.setRepeatCount(ObjectAnimator.INFINITE);
                animY.setRepeatMode(ObjectAnimator.REVERSE);
                animY.start();
            }

            // Shakes the share button itself: a vertical swing between -5 and 5 over 300 ms and a
            // horizontal swing between -3 and 3 over 700 ms, both repeating without end. Because
            // the periods differ, the two motions drift out of step.
            public void variation2() {
                ObjectAnimator animY = ObjectAnimator.ofFloat(fbshare, "translationY", -5, 5);
                animY.setDuration(300);
                animY.setInterpolator(new BounceInterpolator());
                animY.setRepeatCount(ObjectAnimator.INFINITE);
                animY.setRepeatMode(ObjectAnimator.REVERSE);
                animY.start();

                ObjectAnimator animX = ObjectAnimator.ofFloat(fbshare, "translationX", -3, 3);
                animX.setDuration(700);
                animX.setInterpolator(new BounceInterpolator());
                animX.setRepeatCount(ObjectAnimator.INFINITE);
                animX.setRepeatMode(ObjectAnimator.REVERSE);
                animX.start();
            }
        });

        // The button is shown whichever branch the test picked.
        fbshare.setVisibility(VISIBLE);
        fbshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the metric, then posts the event with the win flag and score stored by
                // the latest updateState. The button is hidden and shown again within this same
                // call, around the post.
                Apptimize.metricAchieved("ShareClicked");
                fbshare.setVisibility(GONE);
                ApplicationController.getBus().post(new FbShareFinishEvent(hasCurrentPlayerWon,
                        currentPlayerScore));
                fbshare.setVisibility(VISIBLE);
            }
        });
    }

    public void updateState(final AndroidGameState gameState, final PlayerInfo[] playerInfos, Player currentPlayer) {

        currentPlayerScore = gameState.getPrestige(currentPlayer);
        hasCurrentPlayerWon = false;
        // A null winners list counts as the current player not having won.
        if (gameState.getWinners() != null && gameState.getWinners().contains(currentPlayer)) {
            hasCurrentPlayerWon = true;
        }

        // Only the first call registers the layout listener. It captures that call's gameState and
        // playerInfos, so later calls only refresh the score and win flag used by the share
        // button.
        if (vtoListener == null) {
            vtoListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once, so the bars are set up only on the first layout pass after
                    // registration.
                    WinnersPopup.this.getViewTreeObserver().removeOnGlobalLayoutListener(vtoListener);

                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointsLine.getLayoutParams();
                    int barHeight = playerResults[0].barResult.getHeight();
                    // Pixels per point: the bar height minus the points line's top margin, split
                    // into 15 steps by integer division. Example: a 330 px bar with a 30 px top
                    // margin gives 20 px. A 335 px bar also gives 20, because the remainder is
                    // dropped.
                    final int singlePoint = (barHeight - layoutParams.topMargin) / 15;

                    // Players 0 and 1 are always shown. Players 2 and 3 are shown only when
                    // getPlayersNum exceeds 2 or 3; otherwise their views are set GONE so a
                    // smaller game leaves no empty slots.
                    playerResults[0].setVisibility(VISIBLE);
                    playerNicks[0].setVisibility(VISIBLE);
                    playerResults[0].updateState(Player.PLAYER0, gameState, playerInfos, singlePoint);
                    playerNicks[0].setText(playerInfos[0].getName());

                    playerResults[1].setVisibility(VISIBLE);
                    playerNicks[1].setVisibility(VISIBLE);
                    playerResults[1].updateState(Player.PLAYER1, gameState, playerInfos, singlePoint);
                    playerNicks[1].setText(playerInfos[1].getName());

                    if (gameState.getPlayersNum() > 2) {
                        playerResults[2].setVisibility(VISIBLE);
                        playerResults[2].updateState(Player.PLAYER2, gameState, playerInfos, singlePoint);
                        playerNicks[2].setVisibility(VISIBLE);
                        playerNicks[2].setText(playerInfos[2].getName());
                    } else {
                        playerResults[2].setVisibility(GONE);
                        playerNicks[2].setVisibility(GONE);
                    }

                    if (gameState.getPlayersNum() > 3) {
                        playerResults[3].setVisibility(VISIBLE);
                        playerResults[3].updateState(Player.PLAYER3, gameState, playerInfos, singlePoint);
                        playerNicks[3].setText(playerInfos[3].getName());
                        playerNicks[3].setVisibility(VISIBLE);
                    } else {
                        playerResults[3].setVisibility(GONE);
                        playerNicks[3].setVisibility(GONE);
                    }

                    // The points line's offset depends on the nicknames row height. It is
                    // therefore computed in a later layout pass, after the names and visibilities
                    // set above have been applied.
                    nicksContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            nicksContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // layoutParams is the same object pointsLine already holds. Setting it
                            // back with setLayoutParams makes the view lay out again with the new
                            // margin.
                            int h = nicksContainer.getHeight();
                            // The bottom margin adds up the heights below the bars' scale
                            // (nicknames row, bar bottom, container margin, avatar, bar margin)
                            // plus 15 points' worth of pixels. Example: 40 + 10 + 8 + 60 + 2 + 15
                            // × 20 = 420 px.
                            int h1 = h + playerResults[0].barBottom.getHeight();
                            int h2 = h1 + ((LinearLayout.LayoutParams)playerContainer.getLayoutParams()).bottomMargin;
                            int h3 = h2 + playerResults[0].avatar.getHeight();
                            layoutParams.bottomMargin = h3 + ((RelativeLayout.LayoutParams)playerResults[0].barResult.getLayoutParams()).bottomMargin
                                    + (15 * singlePoint);
                            pointsLine.setLayoutParams(layoutParams);
                        }
                    });
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(vtoListener);
        }
    }
}
