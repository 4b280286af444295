/*
 * A stand-in for Google Play services' SignInButton, not the real library: a plain clickable
 * frame labelled "Sign in with Google"; its owner sets the click listener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    /**
     * The colour and label are always these; the real button also has setSize and setColorScheme,
     * which this stub lacks.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(Color.rgb(0xDD, 0x4B, 0x39));
        TextView label = new TextView(context);
        label.setText("Sign in with Google");
        label.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(pad * 2, pad, pad * 2, pad);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
