/*
 * Scrolls its content downward automatically by running an Animation that sets the scroll offset
 * on each frame. After the first global layout it finds the elements container and schedules the
 * first scroll two seconds later. A touch-down stops the running animation and cancels any pending
 * start. A touch-up schedules a restart three seconds later, from wherever the user left the view.
 * Each run's duration is cut in proportion to the distance already scrolled, so the scroll speed
 * is the same on every restart.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vellavan.prestige.app.R;

import java.util.List;

public class AutoScrollableScrollView extends ScrollView implements View.OnTouchListener {

    private final int ANIM_DURATION = 30000;
    private final int INITIAL_ANIM_DELAY = 2000;
    private final int ANIM_DELAY = 3000;

    LinearLayout elementsContainer;
    private Handler handler = new Handler();
    private Runnable startScrolling = new Runnable() {
        @Override
        public void run() {
            startScroll();
        }
    };

    public AutoScrollableScrollView(Context context) {
        super(context);
        init();
    }

    public AutoScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so the container lookup and the first scheduled
                // scroll happen on the first layout only and not on every later one.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // addElements writes into this container, so it can only be called after this
                // first layout has run.
                elementsContainer = (LinearLayout) findViewById(R.id.about_elements_container);
                handler.postDelayed(startScrolling, INITIAL_ANIM_DELAY);
            }
        });

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stopScroll();
            handler.removeCallbacks(startScrolling);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.postDelayed(startScrolling, ANIM_DELAY);
        }
        // Returning false lets ScrollView still handle the touch, so the user can scroll by hand
        // between automatic runs.
        return false;
    }

    public void startScroll() {
        final ScrollAnimation anim = new ScrollAnimation(this, getScrollY(), getContentHeight());
        anim.setDuration(getAnimDuration());
        anim.setInterpolator(new LinearInterpolator());
        startAnimation(anim);

    }

    public void stopScroll() {
        clearAnimation();
    }

    public void addElements(List<? extends View> elements) {
        for (View v : elements) {
            elementsContainer.addView(v);
        }
    }

    private int getContentHeight() {
        return getChildAt(0).getHeight();
    }

    private int getAnimDuration() {
        // Keeps the speed constant. With content height 2000 and scrollY 500, the duration is
        // 30000 * (1 - 0.25) = 22500 ms for the remaining 1500 px, the same rate as 30000 ms for
        // 2000 px.
        return (int) (ANIM_DURATION * (1 - ((float) getScrollY() / getContentHeight())));
    }

    public static class ScrollAnimation extends Animation {

        private ScrollView view;
        private int from;
        private int to;

        public ScrollAnimation(ScrollView view, int from, int to) {
            this.view = view;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1 and the interpolator is linear. Going from 500 to
            // 2000, at 0.5 the offset is 500 + 1500 * 0.5 = 1250.
            view.setScrollY((int) (from + (to - from) * interpolatedTime));
        }
    }
}
