/*
 * A rectangular price badge: a centred white number on a bordered rectangle drawable whose fill
 * follows a token colour. onMeasure takes the width and height separately from
 * ViewAspectRatioMeasurer with ratio 0.75 and passes them on to TextView. init also sets
 * MATCH_PARENT params and a 100 dp minimum size. The text size is set to 0.7 of the laid-out
 * height after layout, once after construction and again after each setPrice.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.TokenColor;

public class PriceRectangle extends TextView {
    /**
     * For example, a badge 80 px tall gets 56 px text.
     */
    final float FONT_TO_HEIGHT = 0.7f;

    /**
     * The ratio handed to the measurer, compared with 1.0 for the round badge.
     */
    protected static final double VIEW_ASPECT_RATIO = 0.75;
    protected ViewAspectRatioMeasurer varm = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);

    public PriceRectangle(Context context) {
        super(context);

        init(context);
    }

    public PriceRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PriceRectangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void init(Context ctx) {
        // When the view is inflated from XML, the inflater applies the parent's layout params
        // after the constructor, replacing these MATCH_PARENT ones.
        final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // Width of TextView
                ViewGroup.LayoutParams.MATCH_PARENT); // Height of TextView
        this.setLayoutParams(layoutParams);

        setGravity(Gravity.CENTER);

        setTextColor(getResources().getColor(android.R.color.white));

        // Both minimums are 100 dp, converted to pixels for this device by Utils.convertDpToPx,
        // and they feed into the TextView measurement.
        setMinimumWidth((int) Utils.convertDpToPx(ctx, 100));
        setMinimumHeight((int)Utils.convertDpToPx(ctx, 100));
        setBackgroundResource(R.drawable.rectangle_with_border);

        ViewTreeObserver vto = getViewTreeObserver();
        // The height is 0 before layout, so the size is set from a listener that removes itself
        // first and therefore runs once.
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
        // Width and height are read separately, so the 0.75 ratio from the measurer decides the
        // rectangle's shape.
        int w = varm.getMeasuredWidth();
        int h = varm.getMeasuredHeight();
        super.onMeasure(View.MeasureSpec.makeMeasureSpec( w, View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY)),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY)));
    }

    public void setCoinColor(TokenColor tokenColor) {
        // The cast needs the background to still be the GradientDrawable from
        // rectangle_with_border. Only the fill colour changes.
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
