/*
 * A stand-in for the Facebook SDK's LikeView, not the real library. There is no Facebook here: a
 * plain "Like" label for the object it is given that a tap toggles to "Liked", on this device only.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LikeView extends FrameLayout {
    public enum ObjectType { UNKNOWN }

    public enum Style { BOX_COUNT }

    public enum AuxiliaryViewPosition { INLINE }

    public enum HorizontalAlignment { CENTER }

    private final TextView label;
    private String objectId;
    private ObjectType objectType;
    private Style style;
    private AuxiliaryViewPosition auxiliaryViewPosition;
    private boolean liked;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setBackgroundColor(Color.rgb(0x3B, 0x59, 0x98));
        label.setTextColor(Color.WHITE);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        label.setPadding(pad * 2, pad, pad * 2, pad);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                Log.i("LikeView", (liked ? "liked " : "unliked ") + objectId + " (" + objectType + ")");
                refresh();
            }
        });
        refresh();
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    /**
     * Stored but unused; the SDK's view draws the like count for BOX_COUNT.
     */
    public void setLikeViewStyle(Style style) {
        this.style = style;
    }

    /**
     * Stored but unused; the SDK places its auxiliary view by it.
     */
    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
        auxiliaryViewPosition = position;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        ((LayoutParams) label.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        label.requestLayout();
    }

    /**
     * Colours the label text; the SDK colours its auxiliary view's text with it.
     */
    public void setForegroundColor(int color) {
        label.setTextColor(color);
    }

    private void refresh() {
        label.setText(liked ? "Liked" : "Like");
    }
}
