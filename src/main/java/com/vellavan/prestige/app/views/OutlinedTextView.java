/*
 * Text view that draws a black glow around its text by setting a shadow layer once in each
 * constructor.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view whose text is drawn with a dark outline, so it stays readable on any background.
 */
public class OutlinedTextView extends TextView {
    /**
     * Outline width in px, drawn as an unshifted shadow around the glyphs.
     */
    final float OUTLINE_RADIUS = 4f;

    public OutlinedTextView(Context context) {
        super(context);
        init();
    }

    public OutlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so views made in code and views made from XML get the same
     * outline.
     */
    private void init() {
        setShadowLayer(OUTLINE_RADIUS, 0, 0, Color.BLACK);
    }
}
