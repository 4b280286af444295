/*
 * Interpolator that ignores progress and always returns its constructor value, so the parent
 * CycleInterpolator's curve never applies.
 */
package com.vellavan.prestige.app.utils;

import android.view.animation.CycleInterpolator;

public class ConstInterpolator extends CycleInterpolator {

    private float val;

    public ConstInterpolator(float i) {
        super(i);

        val = i;
    }

    @Override
    public float getInterpolation(float input) {
        return val;
    }
}
