/*
 * The popup for taking coins. It has five columns (red, green, blue, black, white), each holding
 * up to seven small coins stacked upward, plus a TableResources view for the table's coins and a
 * label showing the sum. init inflates the layout, sizes the columns from the screen width and
 * wires each column's click to post a PopupCoinTouchEvent on the application bus. updateState
 * totals the player's coins plus the coins being taken minus the selected ones, colors and
 * animates the sum, and redraws every column. removeCoinsMode is shared by the click events and
 * updateSingleStack and switches both to removal behavior.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.PopupCoinTouchEvent;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.CoinSet;

public class GetCoinsPopup extends LinearLayout {

    /* Fractions of the screen width */
    private static final float STACK_CONTAINER_WIDTH = 0.078125f;

    /**
     * On a screen 1280 px wide, the red column gets a 50 px left margin, and STACK_CONTAINER_WIDTH
     * makes every column 100 px wide.
     */
    private static final float LEFT_MARGIN = 0.0390625f;

    /**
     * The same seven ids are looked up inside each color container. Array index i is the coin's
     * position counted up from the bottom of its column.
     */
    static final int[] coinIds = new int[]{R.id.stackcoin0, R.id.stackcoin1, R.id.stackcoin2, R.id.stackcoin3,
            R.id.stackcoin4, R.id.stackcoin5, R.id.stackcoin6};

    View redContainer;
    View greenContainer;
    View blueContainer;
    View blackContainer;
    View whiteContainer;

    OutlinedTextView sumTextView;
    TableResources stack;

    /**
     * Each array holds one column's coins by position. getCoinSlot maps slots 0 to 4 to these
     * arrays in the order declared here.
     */
    View redCoins[] = new View[coinIds.length];
    View greenCoins[] = new View[coinIds.length];
    View blueCoins[] = new View[coinIds.length];
    View blackCoins[] = new View[coinIds.length];
    View whiteCoins[] = new View[coinIds.length];

    ScaleAnimation pulseAnimation;

    int screenWidth;
    int screenHeight;

    /**
     * Read on every click and every redraw. When true, clicks are reported as removals and the
     * selected coins are drawn highlighted. Nothing in this class sets it.
     */
    boolean removeCoinsMode = false;

    public GetCoinsPopup(Context context) {
        super(context);
        init(context);
    }

    public GetCoinsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GetCoinsPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context ctx) {
        // In the layout editor nothing is inflated, and every view field stays null.
        if (!this.isInEditMode()) {
            LayoutInflater.from(ctx).inflate(R.layout.get_coins_popup, this);

            redContainer = findViewById(R.id.get_coins_popup_red);
            greenContainer = findViewById(R.id.get_coins_popup_green);
            blueContainer = findViewById(R.id.get_coins_popup_blue);
            blackContainer = findViewById(R.id.get_coins_popup_black);
            whiteContainer = findViewById(R.id.get_coins_popup_white);

            stack = (TableResources) this.findViewById(R.id.get_coins_popup_stack);

            sumTextView = (OutlinedTextView) this.findViewById(R.id.get_coins_popup_sum);


            // screenWidth must be stored before the setContainerParams calls below, because they
            // read it.
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            screenWidth = size.x;
            screenHeight = size.y;

            // Only the red column gets the left margin.
            RelativeLayout.LayoutParams redP = (RelativeLayout.LayoutParams) redContainer.getLayoutParams();
            redP.leftMargin = (int) (size.x * LEFT_MARGIN);
            redContainer.setLayoutParams(redP);

            setContainerParams(redContainer);
            setContainerParams(greenContainer);
            setContainerParams(blueContainer);
            setContainerParams(blackContainer);
            setContainerParams(whiteContainer);

            for (int i = 0; i < coinIds.length; i++) {
                redCoins[i] = redContainer.findViewById(coinIds[i]);
                greenCoins[i] = greenContainer.findViewById(coinIds[i]);
                blueCoins[i] = blueContainer.findViewById(coinIds[i]);
                blackCoins[i] = blackContainer.findViewById(coinIds[i]);
                whiteCoins[i] = whiteContainer.findViewById(coinIds[i]);

                setCoinParams(redCoins[i], i, TokenColor.RED);
                setCoinParams(greenCoins[i], i, TokenColor.GREEN);
                setCoinParams(blueCoins[i], i, TokenColor.BLUE);
                setCoinParams(blackCoins[i], i, TokenColor.BLACK);
                setCoinParams(whiteCoins[i], i, TokenColor.WHITE);
            }

            redContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener posts a CoinSet with a single 1 in its own color's position:
                    // first for red, then green, blue, black and white. The sixth position is
                    // always 0. The current removeCoinsMode is sent with it.
                    ApplicationController.getBus().post(new PopupCoinTouchEvent(new CoinSet(1, 0, 0, 0, 0, 0), removeCoinsMode));
                }
            });

            greenContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new PopupCoinTouchEvent(new CoinSet(0, 1, 0, 0, 0, 0), removeCoinsMode));
                }
            });

            blueContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new PopupCoinTouchEvent(new CoinSet(0, 0, 1, 0, 0, 0), removeCoinsMode));
                }
            });

            blackContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new PopupCoinTouchEvent(new CoinSet(0, 0, 0, 1, 0, 0), removeCoinsMode));
                }
            });

            whiteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getBus().post(new PopupCoinTouchEvent(new CoinSet(0, 0, 0, 0, 1, 0), removeCoinsMode));
                }
            });

            // The pivot sits at the horizontal center of the top edge, so the label grows down and
            // outward. With CycleInterpolator(1), each 1500 ms cycle runs one full sine wave, so
            // the scale goes 1 → 1.1 → 1 → 0.9 → 1.
            pulseAnimation = new ScaleAnimation(
                    1f, 1.1f,
                    1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.f);
            pulseAnimation.setDuration(1500);
            pulseAnimation.setInterpolator(new CycleInterpolator(1f));
            pulseAnimation.setRepeatMode(Animation.INFINITE);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    private void setContainerParams(View container) {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        containerParams.width = (int) (screenWidth * STACK_CONTAINER_WIDTH);
        // Aligning each column's bottom with the table stack lines up the bases of all five
        // columns with it.
        containerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.get_coins_popup_stack);
        container.setLayoutParams(containerParams);
    }

    private void setCoinParams(View coin, int i, TokenColor color) {
        ViewGroup.LayoutParams layoutParams = coin.getLayoutParams();
        // Each coin is made square, with both sides set from the small-coin dimension.
        layoutParams.width = (int) getResources().getDimension(R.dimen.get_coins_popup_coin_stack_small_coin_size);
        layoutParams.height = layoutParams.width;
        coin.setLayoutParams(layoutParams);

        // The coin's background must be a GradientDrawable, or this cast fails.
        GradientDrawable s = (GradientDrawable) coin.getBackground();
        s.setColor(GameUtils.getColor(getContext(), color));

        // Each coin is raised 15 dp per position, so coin 3 sits 45 dp above coin 0. A translation
        // is used so the container's own size does not change.
        coin.setTranslationY(-Utils.dpToPx(i * 15, getContext()));

        // Coins start hidden until updateState decides which ones to show.
        coin.setVisibility(INVISIBLE);
    }


    public void updateState(CoinSet playerCoinSet, CoinSet coinSet, CoinSet selectedCoins) {
        // If either set is null, nothing is redrawn and the previous state stays on screen.
        if (playerCoinSet != null && coinSet != null) {
            // For example, if the player holds 7, takes 4 and has 1 selected, the total is 10 and
            // is shown in green. Taking 5 instead gives 11, which is shown in red with the pulse.
            CoinSet total = new CoinSet();
            total.add(playerCoinSet);
            total.add(coinSet);
            total.subtract(selectedCoins);

            if (total.sum() <= 10) {
                sumTextView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                sumTextView.clearAnimation();
            } else {
                sumTextView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                // The pulse is started only when it is not already running, so repeated updates do
                // not restart it from the beginning.
                if (!pulseAnimation.hasStarted() || pulseAnimation.hasEnded()) {
                    sumTextView.startAnimation(pulseAnimation);
                }

            }


            sumTextView.setText(Integer.toString(total.sum()));

            // Columns are forced visible here even if setCoinsVisibility hid them.
            redContainer.setVisibility(View.VISIBLE);
            greenContainer.setVisibility(View.VISIBLE);
            blueContainer.setVisibility(View.VISIBLE);
            blackContainer.setVisibility(View.VISIBLE);
            whiteContainer.setVisibility(View.VISIBLE);

            updateSingleStack(redCoins, redContainer, coinSet.getRedCoins(), playerCoinSet.getRedCoins(), selectedCoins.getRedCoins(), TokenColor.RED);
            updateSingleStack(greenCoins, greenContainer, coinSet.getGreenCoins(), playerCoinSet.getGreenCoins(), selectedCoins.getGreenCoins(), TokenColor.GREEN);
            updateSingleStack(blueCoins, blueContainer, coinSet.getBlueCoins(), playerCoinSet.getBlueCoins(), selectedCoins.getBlueCoins(), TokenColor.BLUE);
            updateSingleStack(blackCoins, blackContainer, coinSet.getBlackCoins(), playerCoinSet.getBlackCoins(), selectedCoins.getBlackCoins(), TokenColor.BLACK);
            updateSingleStack(whiteCoins, whiteContainer, coinSet.getWhiteCoins(), playerCoinSet.getWhiteCoins(), selectedCoins.getWhiteCoins(), TokenColor.WHITE);
        }
    }

    /**
     * The table stack is drawn with an empty selection and the flag set to false. A null set
     * leaves it unchanged.
     */
    public void updateTableState(CoinSet tableCoinSet, ThisPlayerResources thisPlayerResources) {
        if (tableCoinSet != null) {
            stack.updateState(tableCoinSet, new CoinSet(), false, thisPlayerResources);
        }
    }

    /**
     * The first getCoinsNo + playerCoinsNo positions are shown. Normally the bottom playerCoinsNo
     * are gray and the rest colored. For example, with 2 held and 1 taken, positions 0 and 1 are
     * gray, 2 is colored and 3 to 6 are hidden. In removal mode every shown coin is colored, and
     * then the bottom selectedCoins are drawn in the JOKER color.
     */
    private void updateSingleStack(View[] stack, View container, int getCoinsNo, int playerCoinsNo, int selectedCoins, TokenColor color) {

        // At most seven coins are drawn, however large the counts are.
        for (int i = 0; i < coinIds.length; i++) {
            // An id missing from a container's layout leaves its entry null, and that entry is
            // skipped.
            if (stack[i] != null) {
                stack[i].setVisibility((i < getCoinsNo + playerCoinsNo) ? VISIBLE : INVISIBLE);

                if (!removeCoinsMode) {


                    if (i < playerCoinsNo) {
                        changeToGray(stack[i]);
                    } else {
                        changeToColor(stack[i], color);
                    }
                } else {
                    if (i < getCoinsNo + playerCoinsNo) {
                        changeToColor(stack[i], color);
                    }
                    // This runs after the coloring, so a selected coin ends up in the JOKER color,
                    // overriding its normal color.
                    if (i < selectedCoins) {
                        changeToYellow(stack[i]);
                    }

                }
            }
        }
    }


    public void setStackSize(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stack.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        stack.setLayoutParams(layoutParams);
    }

    /**
     * Any slot outside 0 to 4 returns null. coinNo must be in 0 to 6 for the array access.
     */
    public View getCoinSlot(int slotNo, int coinNo) {
        View retView = null;
        switch (slotNo) {
            case 0:
                retView = redCoins[coinNo];
                break;
            case 1:
                retView = greenCoins[coinNo];
                break;

            case 2:
                retView = blueCoins[coinNo];
                break;

            case 3:
                retView = blackCoins[coinNo];
                break;

            case 4:
                retView = whiteCoins[coinNo];
                break;

            default:
                break;
        }
        return retView;
    }


    public void animateSumExpand() {
        // With CycleInterpolator(0.5), the 250 ms run covers half a sine wave, so the label grows
        // from 1 to 1.5 and back to 1.
        ScaleAnimation anim = new ScaleAnimation(
                1f, 1.5f,
                1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.f);

        anim.setDuration(250);
        anim.setInterpolator(new CycleInterpolator(0.5f));

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the expand ends, the pulse always starts, whatever the current sum is.
                sumTextView.startAnimation(pulseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        sumTextView.startAnimation(anim);

    }

    public void stopPulseAnimation() {
        // Clears whichever animation is running. A later updateState with a sum over 10 starts the
        // pulse again.
        sumTextView.clearAnimation();
    }


    public void setCoinsVisibility(int visibility) {
        redContainer.setVisibility(visibility);
        greenContainer.setVisibility(visibility);
        blueContainer.setVisibility(visibility);
        blackContainer.setVisibility(visibility);
        whiteContainer.setVisibility(visibility);
    }

    public void setTableResourcesMargin(int marginLeft, int marginTop) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stack.getLayoutParams();
        layoutParams.topMargin = marginTop;
        layoutParams.leftMargin = marginLeft;
        stack.setLayoutParams(layoutParams);
    }


    /**
     * Gray marks coins the player already holds and uses the thin-border circle; the colored
     * variants use the regular border. Each coin recolors its own mutate()d drawable, so coins of
     * other colors keep theirs.
     */
    private void changeToGray(View v) {
        v.setBackground(getResources().getDrawable(R.drawable.circle_with_border_thin));
        GradientDrawable s = (GradientDrawable) v.getBackground().mutate();
        s.setColor(getResources().getColor(R.color.inactive_grey));
    }

    /**
     * Each call installs a fresh, mutated copy of the bordered circle, so recoloring one coin
     * leaves the others unchanged.
     */
    private void changeToColor(View v, TokenColor color) {
        v.setBackground(getResources().getDrawable(R.drawable.circle_with_border));
        GradientDrawable s = (GradientDrawable) v.getBackground().mutate();
        s.setColor(GameUtils.getColor(getContext(), color));
    }

    /**
     * Uses the color GameUtils returns for JOKER, and marks coins selected in removal mode.
     */
    private void changeToYellow(View v) {
        v.setBackground(getResources().getDrawable(R.drawable.circle_with_border));
        GradientDrawable s = (GradientDrawable) v.getBackground().mutate();
        s.setColor(GameUtils.getColor(getContext(), TokenColor.JOKER));
    }


}
