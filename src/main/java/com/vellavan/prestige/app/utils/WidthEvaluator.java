package com.vellavan.prestige.app.utils;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Evaluates an int animation value and applies it as the width of the given view.
 * With twist enabled, the width shrinks to 0 during the first half of the
 * animation and grows to the end value during the second half.
 */
public class WidthEvaluator extends IntEvaluator {

    private View v;
    private boolean twist = false;

    public WidthEvaluator(View v) {
        super();
        this.v = v;
    }

    public WidthEvaluator(View v, boolean twist) {
        super();
        this.v = v;
        this.twist = twist;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int num;
        if (twist) {
            // With twist, each half runs the full interpolation. For 200 to 300, fraction 0.25
            // gives 100 on the way down, and 0.75 gives 150 on the way up.
            if (fraction < 0.5) {
                num = super.evaluate(2 * fraction, startValue, 0);
            } else {
                num = super.evaluate(2 * (fraction - 0.5f), 0, endValue);
            }
        } else {
            num = super.evaluate(fraction, startValue, endValue);
        }

        // The view must already have layout params. Setting them again requests a layout, so the
        // new width takes effect.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = num;
        v.setLayoutParams(params);

        return num;
    }
}
