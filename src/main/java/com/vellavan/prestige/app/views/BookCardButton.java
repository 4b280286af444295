/*
 * A reserve-card button that shows an active or an inactive image. It starts with the active
 * image. enable and enableJokerCoin set that same image, disable sets the inactive one, and
 * disableJokerCoin changes nothing.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellavan.prestige.app.R;

public class BookCardButton extends LinearLayout {

    View container;
    ImageView img;

    public BookCardButton(Context context) {
        super(context);
        init(context);
    }

    public BookCardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookCardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.book_card_button, this);
        // In the layout editor the lookups and the first image are skipped, so img stays null
        // there.
        if (!isInEditMode()) {
            container = findViewById(R.id.book_card_button_container);
            img = (ImageView) findViewById(R.id.book_card_button_img);
            enableJokerCoin();
        }
    }

    public void enableJokerCoin() {
        img.setImageResource(R.drawable.reserve_card_active);
    }

    public void disableJokerCoin() {
    }

    public void disable() {
        img.setImageResource(R.drawable.reserve_card);
    }

    public void enable() {
        img.setImageResource(R.drawable.reserve_card_active);
    }
}
