/*
 * A price badge: a centred white number on a bordered circle drawable whose fill follows a token
 * colour. onMeasure runs ViewAspectRatioMeasurer with ratio 1.0 and passes the size it yields on
 * to TextView. The text size is set to 0.7 of the laid-out height after layout, once after
 * construction and again after each setPrice.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.model.enums.TokenColor;

public class PriceCircle extends TextView {
    /**
     * The font size in pixels is this fraction of the view height: for example, a badge 60 px tall
     * gets 42 px text.
     */
    final float FONT_TO_HEIGHT = 0.7f;

    protected static final double VIEW_ASPECT_RATIO = 1.0;
    protected ViewAspectRatioMeasurer varm = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);

    public PriceCircle(Context context) {
        super(context);

        init(context);
    }

    public PriceCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PriceCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void init(Context ctx) {
        setGravity(Gravity.CENTER);

        setTextColor(getResources().getColor(android.R.color.white));

        setBackgroundResource(R.drawable.circle_with_border);

        ViewTreeObserver vto = getViewTreeObserver();
        // The height is 0 until layout has run, so the size is applied from a global layout
        // listener that removes itself first and therefore runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_TO_HEIGHT * getHeight());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        varm.measure(widthMeasureSpec, heightMeasureSpec);
        int w = varm.getMeasuredHeight();
        int h = varm.getMeasuredHeight();
        super.onMeasure(View.MeasureSpec.makeMeasureSpec( w, View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY)),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY)));
    }

    public void setCoinColor(TokenColor tokenColor) {
        // The cast needs the background to still be the GradientDrawable from circle_with_border.
        // Only the fill colour changes, and the border stays.
        GradientDrawable s=(GradientDrawable) getBackground();
        s.setColor(GameUtils.getColor(getContext(), tokenColor));
    }

    /**
     * New text does not resize itself, so a fresh one-shot listener applies the 0.7 ratio again
     * after the next layout.
     */
    public void setPrice(int price) {
        this.setText(Integer.toString(price));
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_TO_HEIGHT * getHeight());
            }
        });
    }

    /**
     * Replaces the white text colour set in init.
     */
    public void setPriceColor(int color) {
        setTextColor(color);
    }
}
