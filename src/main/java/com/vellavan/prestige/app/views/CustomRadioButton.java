/*
 * A radio button styled entirely in code. It takes an equal share of its RadioGroup's width and
 * has centered black text with a white glow and fixed dp padding. Its background depends on the
 * bots flag, which the XML constructors always set to false.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.Utils;

public class CustomRadioButton extends RadioButton {

    boolean bots;

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bots = false;
        init();
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bots = false;
        init();
    }

    public CustomRadioButton(Context context, boolean bots) {
        super(context);
        this.bots = bots;
        init();
    }

    private void init() {

        // A width of 0 with weight 1 makes every button in a horizontal group share the group's
        // width equally. For example, four buttons each get a quarter.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1f;
        this.setLayoutParams(lp);
        this.setTextColor(Color.BLACK);


        // A 6 dp blur with zero offset draws the white shadow evenly around the text, like a halo.
        this.setShadowLayer(Utils.dpToPx(6,getContext()), 0, 0, Color.WHITE);
        // Buttons created with bots set to true get their own background drawable. All other
        // buttons get the regular one.
        this.setBackgroundResource(bots?R.drawable.custom_radio_button_bots:R.drawable.custom_radio_button);
        this.setGravity(Gravity.CENTER);
        int paddingTopDown = Utils.dpToPx(4, getContext());
        int paddingLeftRight = Utils.dpToPx(20, getContext());
        this.setPadding(paddingLeftRight, paddingTopDown, paddingLeftRight, paddingTopDown);
    }
}
