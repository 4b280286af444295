/*
 * Animator evaluator that flips a card view's face midway. The first call with a fraction of 0.5
 * or more calls updateSecondSide on the view, which must be a SingleCard. From then on it returns
 * 1 instead of 0 and ignores the start and end values. The switched flag is never reset, so each
 * instance flips only once.
 */
package com.vellavan.prestige.app.utils;

import android.animation.IntEvaluator;
import android.view.View;

import com.vellavan.prestige.app.views.SingleCard;
import com.vellavan.prestige.model.game.Card;

public class HalfDrawableEvaluator extends IntEvaluator {
    boolean switched = false;
    private View v;
    private Card secondStageCard;

    public HalfDrawableEvaluator(View v, Card secondStageCard) {
        this.v = v;
        this.secondStageCard = secondStageCard;
    }

    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        if (!switched && fraction >= 0.5f) {
            switched = true;
            ((SingleCard) v).updateSecondSide();
        }
        return switched ? 1 : 0;
    }
}
