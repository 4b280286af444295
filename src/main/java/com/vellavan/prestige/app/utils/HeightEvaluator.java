/*
 * Animation evaluator with a side effect: on every frame it interpolates the int as IntEvaluator
 * does and writes the result into the view's layout height, so animating between two heights
 * resizes the view.
 */
package com.vellavan.prestige.app.utils;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Evaluates an int animation value and applies it as the height of the given view.
 */
public class HeightEvaluator extends IntEvaluator {

    private View v;

    public HeightEvaluator(View v) {
        super();
        this.v = v;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int num = super.evaluate(fraction, startValue, endValue);

        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = num;
        // The params object is changed in place, yet setLayoutParams is still needed so that the
        // view lays itself out again.
        v.setLayoutParams(params);

        return num;
    }
}
