/*
 * Builds Android AnimatorSets that fly a floating view from one on-screen view to another while
 * resizing it, for cards and coins. Most builders start from createSimpleAnimationList, which
 * reads the source and target screen positions and sizes when it is called, so every view must
 * already be laid out. The resulting animators are then played together in one AnimatorSet with a
 * shared duration. Visibility is handled only through listeners: ObjectInvisibleAfterListener
 * shows a view for the run and hides it after, and ObjectInvisibleBeforeListener does the reverse.
 * CoinAnimationObject bundles each coin's source, target and moving view, and nothing starts here,
 * so callers must start the returned set.
 */
package com.vellavan.prestige.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.vellavan.prestige.model.game.Card;

import java.util.ArrayList;
import java.util.List;

public class AnimationFactory {

    /**
     * Height of a card relative to its width in createUpDownAnimationList: a 100 px wide source
     * gives a (int)(100 * 1.4) = 140 px tall card.
     */
    public static final float CARD_FROM_HAND_HEIGHT_TO_WIDTH_RATIO = 1.4f;
    /**
     * Length in milliseconds of each fade at the start and at the end of the up-down card run.
     */
    private static final int CARD_FROM_HAND_ALPHA_ANIM_DURATION = 200;
    /**
     * Milliseconds; used as the total length of most sets here, and as the unit of the up-down
     * timeline, which lasts twice this.
     */
    private static final int CARD_FROM_HAND_ANIM_DURATION = 1000;
    /**
     * Pixels the card drops below its source in the up-down animation before rising back.
     */
    private static final int CARD_FROM_HAND_ANIM_Y_OFFSET = 300;

    /**
     * Moves the card view from source to target while each coin flies to its own target, all in
     * the same 1000 ms; the card also turns from the source's rotation to the target's. With
     * hideTarget the card view is made visible at once and stays visible after the run, while the
     * target is hidden during it and shown again at the end. Without hideTarget the card view
     * shows during the run and hides at the end. The source view is hidden on start and is not
     * restored here.
     */
    public static AnimatorSet createBoughtCardAnimation(final View source, View target, final View object, final List<CoinAnimationObject> coins,
                                                        boolean hideTarget) {
        //card animation
        AnimatorSet simpleSet = createSimpleAnimation(source, target, object);
        // Only the child animators of simpleSet are reused; its listener is not carried over, so
        // card visibility is set by the listeners added below.
        List<Animator> animatorList = simpleSet.getChildAnimations();
        //rotation
        ObjectAnimator animr = ObjectAnimator.ofFloat(object, "rotation",
                source.getRotation(),
                target.getRotation());
        //add to list
        animatorList.add(animr);

        //coins animation
        for (CoinAnimationObject coin : coins) {
            // Coins are sized as squares whose side is the view width, and the offset lifts the
            // end point so the square's bottom lines up with the target's bottom. Example: a 60
            // wide, 40 high target gives an offset of -(60 - 40) = -20, so the 60 px square ends
            // 20 px above the target's top and its bottom meets the target's bottom at 40.
            animatorList.addAll(createSimpleAnimationList(coin.source, coin.target, coin.object,
                    coin.source.getWidth(),
                    coin.source.getWidth(),
                    coin.target.getWidth(),
                    coin.target.getWidth(),
                    -(coin.target.getWidth() - coin.target.getHeight())));
        }

        //result
        AnimatorSet animSet = new AnimatorSet();
        //first play all animations together
        animSet.playTogether(animatorList);
        //over all animation duration
        animSet.setDuration(CARD_FROM_HAND_ANIM_DURATION);

        // Runs on start only, so the source card stays invisible after the run unless a caller
        // shows it again.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                source.setVisibility(View.INVISIBLE);
            }
        });

        // The object is shown before the set starts and gets no after-listener, so it stays
        // visible once the run ends.
        if (hideTarget) {
            object.setVisibility(View.VISIBLE);
        } else {
            //hide object at the end
            animSet.addListener(new ObjectInvisibleAfterListener(object));
        }

        // if we want to hide target, we hide it while animating
        if (hideTarget) {
            // Hides the target for the run and shows it again on end or cancel, so only the moving
            // object is seen at that spot meanwhile.
            animSet.addListener(new ObjectInvisibleBeforeListener(target));
        }

        // for all coin objects
        for (CoinAnimationObject coin : coins) {
            // Each coin's moving view shows while it flies and hides on end or cancel.
            animSet.addListener(new ObjectInvisibleAfterListener(coin.object));
        }

        //set sources invisible on start
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (CoinAnimationObject coin : coins) {
                    // Only coins flagged hideSource lose their source view; the other coins keep
                    // their source view shown.
                    if (coin.hideSource) {
                        coin.source.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        return animSet;
    }

    /**
     * Same as a bought card with hideTarget false, so the card view is hidden after reaching the
     * target and the target itself stays visible.
     */
    public static AnimatorSet createBookedCardAnimation(View source, View target, View object, final List<CoinAnimationObject> coins) {
        return createBoughtCardAnimation(source, target, object, coins, false);
    }

    /**
     * Coins-only version of the bought-card animation: no card animator is built, only the coin
     * views move, and each of them is hidden at the end.
     */
    public static AnimatorSet createBoughtCardFromHandOtherPlayerAnimation(final List<CoinAnimationObject> coins) {
        List<Animator> animatorList = new ArrayList<>();

        //coins animation
        for (CoinAnimationObject coin : coins) {
            // Coins are sized and offset the same way as in createBoughtCardAnimation, so their
            // bottoms meet their targets' bottoms.
            animatorList.addAll(createSimpleAnimationList(coin.source, coin.target, coin.object,
                    coin.source.getWidth(),
                    coin.source.getWidth(),
                    coin.target.getWidth(),
                    coin.target.getWidth(),
                    -(coin.target.getWidth() - coin.target.getHeight())));
        }

        //result
        AnimatorSet animSet = new AnimatorSet();
        //first play all animations together
        animSet.playTogether(animatorList);
        //over all animation duration
        animSet.setDuration(CARD_FROM_HAND_ANIM_DURATION);

        // for all coin objects
        for (CoinAnimationObject coin : coins) {
            animSet.addListener(new ObjectInvisibleAfterListener(coin.object));
        }

        //set sources invisible on start
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (CoinAnimationObject coin : coins) {
                    if (coin.hideSource) {
                        coin.source.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        return animSet;
    }

    /**
     * Plays the up-down card animation in place over sourceTarget. No set duration is applied, so
     * each child keeps its own duration and start delay and the whole run lasts 2 *
     * CARD_FROM_HAND_ANIM_DURATION = 2000 ms; a duration set on this set would replace those child
     * durations.
     */
    public static AnimatorSet createBoughtCardFromHandOtherPlayerCardAnimation(View sourceTarget, View object, Card card) {
        //card animation
        List<Animator> animatorList = createUpDownAnimationList(sourceTarget, object, card);

        //result
        AnimatorSet animSet = new AnimatorSet();
        //first play all animations together
        animSet.playTogether(animatorList);

        // Shows the card view on start and hides it on end or cancel, on top of the alpha fades in
        // the list.
        animSet.addListener(new ObjectInvisibleAfterListener(object));

        return animSet;
    }

    /**
     * Like createBoughtCardAnimation but without rotation and without a hideTarget choice: the
     * card view is shown for the run and hidden at the end, and the card's source view is left as
     * it is.
     */
    public static AnimatorSet createBoughtCardFromHandAnimation(View source, View target, View object, final List<CoinAnimationObject> coins) {
        //card animation
        AnimatorSet simpleSet = createSimpleAnimation(source, target, object);
        // The simple set's own listener is dropped here; the listener added below gives the card
        // view the same show-then-hide behaviour.
        List<Animator> animatorList = simpleSet.getChildAnimations();

        //coins animation
        for (CoinAnimationObject coin : coins) {
            animatorList.addAll(createSimpleAnimationList(coin.source, coin.target, coin.object,
                    coin.source.getWidth(),
                    coin.source.getWidth(),
                    coin.target.getWidth(),
                    coin.target.getWidth(),
                    -(coin.target.getWidth() - coin.target.getHeight())));
        }

        //result
        AnimatorSet animSet = new AnimatorSet();
        //first play all animations together
        animSet.playTogether(animatorList);
        //over all animation duration
        animSet.setDuration(CARD_FROM_HAND_ANIM_DURATION);

        animSet.addListener(new ObjectInvisibleAfterListener(object));

        // for all coin objects
        for (CoinAnimationObject coin : coins) {
            animSet.addListener(new ObjectInvisibleAfterListener(coin.object));
        }

        //set sources invisible on start
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (CoinAnimationObject coin : coins) {
                    if (coin.hideSource) {
                        coin.source.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        return animSet;
    }

    public static AnimatorSet createBookedCardFromDeckAnimation(View source, View target, View object, final List<CoinAnimationObject> coins) {
        // Booking from the deck moves and hides views the same way as buying from the hand.
        return createBoughtCardFromHandAnimation(source, target, object, coins);
    }

    /**
     * Flies a card from the stack to the target while its width twists, and turns it from the
     * source's angle to one taken from newCard by Utils.hashToRange. The flip's show-on-start
     * listener is copied across.
     */
    public static AnimatorSet createNewCardFromStackAnimation(View source, View target, Card newCard, View object) {
        // Seconds; multiplied by 1000 below, giving a 1000 ms set.
        int animDuration = 1;

        // flip
        AnimatorSet flip = createFlipAnimationWithoutCard(source, target, object);

        //HalfDrawableEvaluator
        ValueAnimator animd = ValueAnimator.ofObject(new HalfDrawableEvaluator(object, newCard), 0, 0);

        ObjectAnimator animr = ObjectAnimator.ofFloat(object, "rotation",
                source.getRotation(),
                Utils.hashToRange(newCard, Utils.CARDS_ROTATION));

        // add animation to flip
        List<Animator> animators = flip.getChildAnimations();
        // animd runs from 0 to 0, so any change it makes comes from HalfDrawableEvaluator acting
        // on the running fraction rather than from these values.
        animators.add(animd);
        animators.add(animr);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // Replaces the flip's child durations so that all four flip animators and the two added
        // here run for the same 1000 ms.
        set.setDuration(animDuration * 1000);

        // Copying the flip's listeners keeps its show-on-start step, which would otherwise be lost
        // because only the child animators were taken from it.
        for (Animator.AnimatorListener listener : flip.getListeners()) {
            set.addListener(listener);
        }

        return set;
    }

    /**
     * Moves the object from source to target, resizing it between their sizes, and turns it from 0
     * to the given rotation regardless of its current angle, over 1000 ms. No visibility listener
     * is attached, so the caller decides when the object shows and hides.
     */
    public static AnimatorSet createVisitorOwnerAnimation(View source, View target, View object, float rotation) {
        //rotation animation
        ObjectAnimator animr = ObjectAnimator.ofFloat(object, "rotation", 0, rotation);
        // simple animation
        List<Animator> animators = createSimpleAnimationList(source, target, object);
        // add rotation animation
        animators.add(animr);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animators);

        animSet.setDuration(1000);

        return animSet;
    }

    public static AnimatorSet createGetCoinsAnimation(final List<CoinAnimationObject> coins, boolean hideTargets) {
        List<Animator> animatorList = new ArrayList<>();

        for (CoinAnimationObject coin : coins) {
            List<Animator> list = createSimpleAnimationList(coin.source, coin.target, coin.object,
                    coin.source.getWidth(),
                    coin.source.getWidth(),
                    coin.target.getWidth(),
                    coin.target.getWidth(),
                    -(coin.target.getWidth() - coin.target.getHeight()));
            // Each coin view keeps its own four animators in its tag, so code holding that view
            // can reach the animators that move it.
            coin.object.setTag(list);
            animatorList.addAll(list);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(1000);

        for (CoinAnimationObject coin : coins) {
            animatorSet.addListener(new ObjectInvisibleAfterListener(coin.object));
            // With hideTargets each target is hidden for the run and shown again on end or cancel.
            if (hideTargets) {
                animatorSet.addListener(new ObjectInvisibleBeforeListener(coin.target));
            }
        }

        //set sources invisible on start
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (CoinAnimationObject coin : coins) {
                    if (coin.hideSource) {
                        coin.source.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        return animatorSet;
    }

    public static AnimatorSet createGetCoinsPopupAnimation(final List<CoinAnimationObject> coins) {
        // Builds the standard coin run only for its animators; every listener on it is replaced
        // below.
        AnimatorSet getCoins = createGetCoinsAnimation(coins, true);

        // Removing the listeners also drops the after-listeners, so the coin views stay visible
        // when this run ends.
        getCoins.removeAllListeners();

        // for all targets
        for (CoinAnimationObject coin : coins) {
            // Targets are hidden during the run and shown again on end or cancel.
            getCoins.addListener(new ObjectInvisibleBeforeListener(coin.target));
        }

        //show objects and hide sources on start
        getCoins.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (CoinAnimationObject coin : coins) {
                    // Objects are shown here because the after-listeners that showed them on start
                    // were removed.
                    coin.object.setVisibility(View.VISIBLE);
                    if (coin.hideSource) {
                        coin.source.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        return getCoins;
    }

    /**
     * Like the popup version, but each coin view is hidden again at the end, and hideSource is
     * handled by one start listener for each flagged coin.
     */
    public static AnimatorSet createGetCoinsPopupRemoveAnimation(final List<CoinAnimationObject> coins) {
        AnimatorSet getCoins = createGetCoinsAnimation(coins, true);

        getCoins.removeAllListeners();

        // for all targets
        for (CoinAnimationObject coin : coins) {
            // Shows the coin view on start and hides it on end or cancel.
            getCoins.addListener(new ObjectInvisibleAfterListener(coin.object));
            getCoins.addListener(new ObjectInvisibleBeforeListener(coin.target));
            if (coin.hideSource) {
                getCoins.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Each listener captures its own loop variable, so it hides only that
                        // coin's source.
                        coin.source.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        return getCoins;
    }

    /**
     * Combines two sets into one that plays all their child animators together and fires both
     * sets' listeners. The duration comes from set1 alone and, as an AnimatorSet duration, applies
     * to every child, so set2's duration is not kept. Neither set's own start delay is copied.
     */
    public static AnimatorSet mergeAnimatorSets(AnimatorSet set1, AnimatorSet set2) {
        List<Animator> animSetList = new ArrayList<>();
        animSetList.addAll(set1.getChildAnimations());
        animSetList.addAll(set2.getChildAnimations());

        AnimatorSet result = new AnimatorSet();
        result.playTogether(animSetList);
        result.setDuration(set1.getDuration());

        for (Animator.AnimatorListener listener : set1.getListeners()) {
            result.addListener(listener);
        }

        for (Animator.AnimatorListener listener : set2.getListeners()) {
            result.addListener(listener);
        }

        return result;
    }

    /**
     * Height stays at the target's height for the whole run, and the width twists: it shrinks to 0
     * and grows back to the target's width. The object starts centered over the source and ends at
     * the target.
     */
    private static AnimatorSet createFlipAnimationWithoutCard(final View source, View target, final View object) {
        //HeightEvaluator
        ValueAnimator animh = ValueAnimator.ofObject(new HeightEvaluator(object), target.getHeight(), target.getHeight());
        //WidthEvaluator
        ValueAnimator animw = ValueAnimator.ofObject(new WidthEvaluator(object, true), target.getWidth(), target.getWidth());

        //source pos
        int[] sourcePos = new int[2];
        // The source position is taken on screen, but the target position below adds only the
        // target's and its direct parent's X and Y, so just one level of parent offset is counted.
        source.getLocationOnScreen(sourcePos);
        //target pos
        int[] targetPos = new int[2];
        targetPos[0] = (int)target.getX() + (int)((View)target.getParent()).getX();
        targetPos[1] = (int)target.getY() + (int)((View)target.getParent()).getY();
        //pos animations
        ObjectAnimator animx = ObjectAnimator.ofFloat(object, "translationX", sourcePos[0] + (source.getWidth() - target.getWidth()) / 2, targetPos[0]);
        // Start points centre the target-sized object over the source on both axes. For X, a 200
        // wide source at x 50 and a 100 wide target give 50 + (200 - 100) / 2 = 100.
        ObjectAnimator animy = ObjectAnimator.ofFloat(object, "translationY", sourcePos[1] + (source.getHeight() - target.getHeight()) / 2, targetPos[1]);

        //interpolations
        animx.setInterpolator(new AccelerateDecelerateInterpolator());
        animy.setInterpolator(new AccelerateDecelerateInterpolator());

        //result
        AnimatorSet animset = new AnimatorSet();
        // make card VISIBLE on animation start
        animset.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown on start because the object may begin invisible; nothing in this set hides
                // it at the end.
                object.setVisibility(View.VISIBLE);
            }
        });
        //first play all animations together
        animset.playTogether(animh, animw, animx, animy);
        //over all animation duration
        animset.setDuration(1 * 1000);

        return animset;
    }

    /**
     * Wraps createSimpleAnimationList in a 1000 ms set whose listener shows the object on start
     * and hides it after. The callers here only take its child animators, so that listener does
     * not reach their sets.
     */
    private static AnimatorSet createSimpleAnimation(View source, View target, View object) {
        //result
        AnimatorSet animset = new AnimatorSet();
        //we need it for make card INVISIBLE at the end of animation
        animset.addListener(new ObjectInvisibleAfterListener(object));
        //first play all animations together
        animset.playTogether(createSimpleAnimationList(source, target, object));
        //over all animation duration
        animset.setDuration(1 * 1000);

        return animset;
    }

    /**
     * elm dimensions are taken from source and target elms
     */
    private static List<Animator> createSimpleAnimationList(View source, View target, View object) {
        // An offset of 0 ends the object exactly at the target's top-left corner.
        return createSimpleAnimationList(source, target, object,
                source.getWidth(),
                source.getHeight(),
                target.getWidth(),
                target.getHeight(),
                0);
    }

    /**
     * Builds four animators on the object: height and width go from the source size to the target
     * size, and translationX and translationY go from the source's screen position to the
     * target's. yTranslationOffset is added to the end Y only. Screen coordinates are written
     * straight into the translation properties, and positions are read when this method is called.
     */
    private static List<Animator> createSimpleAnimationList(View source, View target, View object,
                                                            int sourceWidth,
                                                            int sourceHeight,
                                                            int targetWidth,
                                                            int targetHeight,
                                                            int yTranslationOffset) {
        //HeightEvaluator
        ValueAnimator animh = ValueAnimator.ofObject(new HeightEvaluator(object), sourceHeight, targetHeight);
        //WidthEvaluator
        ValueAnimator animw = ValueAnimator.ofObject(new WidthEvaluator(object), sourceWidth, targetWidth);

        //source pos
        int[] sourcePos = new int[2];
        source.getLocationOnScreen(sourcePos);
        //target pos
        int[] targetPos = new int[2];
        target.getLocationOnScreen(targetPos);
        //pos animations
        ObjectAnimator animx = ObjectAnimator.ofFloat(object, "translationX", sourcePos[0], targetPos[0]);
        ObjectAnimator animy = ObjectAnimator.ofFloat(object, "translationY", sourcePos[1], targetPos[1] + yTranslationOffset);

        //interpolations
        animx.setInterpolator(new AccelerateDecelerateInterpolator());
        animy.setInterpolator(new AccelerateDecelerateInterpolator());

        // No durations are set on these animators; the set that plays them gives them its own.
        List<Animator> animList = new ArrayList<>();
        animList.add(animh);
        animList.add(animw);
        animList.add(animx);
        animList.add(animy);

        return animList;
    }

    /**
     * Drops the card 300 px below its source and raises it back on one 2000 ms timeline driven by
     * start delays, with fades, a width twist and a drawable change. Height runs 0-500 ms, the
     * fall 0-1000, the fade-in 0-200, the twist and sideways shift 500-1500, the drawable 0-2000,
     * the rise 1000-2000 and the fade-out 1800-2000.
     */
    private static List<Animator> createUpDownAnimationList(final View source, final View object, Card card) {
        //elm dimensions are taken from source elm
        int cardWidth = source.getWidth();
        int cardHeight = (int) (cardWidth * CARD_FROM_HAND_HEIGHT_TO_WIDTH_RATIO);

        //source pos
        int[] sourcePos = new int[2];
        source.getLocationOnScreen(sourcePos);
        //target pos
        int[] targetPos = new int[2];
        targetPos[0] = sourcePos[0];
        //card will go down by this value
        targetPos[1] = sourcePos[1] + CARD_FROM_HAND_ANIM_Y_OFFSET;

        //pos animations
        ObjectAnimator animyDown = ObjectAnimator.ofFloat(object, "translationY", sourcePos[1], targetPos[1]);
        // Both vertical animators set translationY, and the rise is delayed until the fall ends so
        // the two never drive the property at the same time.
        ObjectAnimator animyUp = ObjectAnimator.ofFloat(object, "translationY", targetPos[1], sourcePos[1]);

        //HalfDrawableEvaluator
        ValueAnimator animd = ValueAnimator.ofObject(new HalfDrawableEvaluator(object, card), 0);

        //WidthEvaluator from cardWidth to cardWidth
        ValueAnimator animTwist = ValueAnimator.ofObject(new WidthEvaluator(object, true), cardWidth, cardWidth);
        // card will not change height
        ValueAnimator animh = ValueAnimator.ofObject(new HeightEvaluator(object), cardHeight, cardHeight);
        // card will change translationX back and forth
        ObjectAnimator animwTwistPos = ObjectAnimator.ofFloat(object, "translationX", sourcePos[0], sourcePos[0] + cardWidth / 2, sourcePos[0]);

        // card fades in at the start of "down"
        ObjectAnimator alphaAnimatorDown = ObjectAnimator.ofFloat(object, "alpha", 0f, 1f);
        // card go to invisible at the end of "up"
        ObjectAnimator alphaAnimatorUp = ObjectAnimator.ofFloat(object, "alpha", 1f, 0f);

        //set durations and start delays
        animh.setDuration(CARD_FROM_HAND_ANIM_DURATION / 2);

        animyDown.setDuration(CARD_FROM_HAND_ANIM_DURATION);

        alphaAnimatorDown.setDuration(CARD_FROM_HAND_ALPHA_ANIM_DURATION);

        animTwist.setDuration(CARD_FROM_HAND_ANIM_DURATION);
        // The twist and the sideways shift share one delay and length. The shift reaches sourcePos
        // + cardWidth / 2 halfway through, at 1000 ms (50 px right for a 100 px card), and is back
        // at the start by 1500 ms.
        animTwist.setStartDelay(CARD_FROM_HAND_ANIM_DURATION / 2);

        animwTwistPos.setDuration(CARD_FROM_HAND_ANIM_DURATION);
        animwTwistPos.setStartDelay(CARD_FROM_HAND_ANIM_DURATION / 2);

        animd.setDuration(2 * CARD_FROM_HAND_ANIM_DURATION);

        animyUp.setDuration(CARD_FROM_HAND_ANIM_DURATION);
        animyUp.setStartDelay(CARD_FROM_HAND_ANIM_DURATION);

        alphaAnimatorUp.setDuration(CARD_FROM_HAND_ALPHA_ANIM_DURATION);
        // Starts 200 ms before the 2000 ms end, so the fade-out finishes exactly as the rise does.
        alphaAnimatorUp.setStartDelay(2 * CARD_FROM_HAND_ANIM_DURATION - CARD_FROM_HAND_ALPHA_ANIM_DURATION);

        //result
        List<Animator> animList = new ArrayList<>();
        //first play all animations together
        animList.add(animh);
        animList.add(animyDown);
        animList.add(animyUp);

        animList.add(animd);
        animList.add(animTwist);
        animList.add(animwTwistPos);
        animList.add(alphaAnimatorDown);
        animList.add(alphaAnimatorUp);

        return animList;
    }

    /**
     * Shows its views on start and hides them on end or cancel, for views that should be seen only
     * while they move. The constructor is private, so only AnimationFactory creates these
     * listeners.
     */
    public static class ObjectInvisibleAfterListener extends AnimatorListenerAdapter {
        View[] views;

        private ObjectInvisibleAfterListener(View... views) {
            this.views = views;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reverse of ObjectInvisibleAfterListener: hides its views for the run and shows them again on
     * end or cancel, which is used for targets during a move.
     */
    public static class ObjectInvisibleBeforeListener extends AnimatorListenerAdapter {
        View[] views;

        private ObjectInvisibleBeforeListener(View... views) {
            this.views = views;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Describes one coin move: where it starts, where it lands, the view that actually moves, and
     * whether the start view is hidden when the run begins. The fields are private but are read
     * directly by AnimationFactory, which Java allows for nested classes.
     */
    public static class CoinAnimationObject {
        private View source;
        private View target;
        private View object;
        private boolean hideSource = false;

        public CoinAnimationObject(View source, View target, View object, boolean hideSource) {
            this.source = source;
            this.target = target;
            this.object = object;
            this.hideSource = hideSource;
        }
    }
}
