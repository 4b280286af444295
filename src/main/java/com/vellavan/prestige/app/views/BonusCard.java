/*
 * Renders a square visitor card into an off-screen bitmap that is shown in an ImageView. The
 * drawing has a scaled shared background, a stack of price boxes for each nonzero colour, and then
 * either an orange selection outline or a grey veil for inactive cards. With an owner, the card is
 * darkened and the owner's avatar appears in an overlaid ImageView; without one, the prestige
 * points are drawn instead. The bitmap is built once and reused, and setSelected and setActive
 * drop it so that the redraw runs again. Every position is scaled from a 180-unit design.
 */
package com.vellavan.prestige.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.game.VisitorCard;

public class BonusCard extends RelativeLayout {
    /**
     * Cached rendering; updateStateIntl draws only while this is null.
     */
    private Bitmap bitmap = null;
    private VisitorCard visitorCard;
    private float left_margin;
    private float top_margin;
    private int   avatar_width_height;

    private ImageView flat;
    private ImageView ownerAvatar;
    private boolean ownerDrawn = false;

    /**
     * Stays -1 until measured. updateState uses the sign to decide whether it must wait for layout
     * before drawing.
     */
    private int  width = -1;
    private int  height = -1;

    private Paint whitePaint;
    private Paint blackPaint;
    private Paint colorPaint;
    private Paint orangePaint;
    private Paint greyPaint;

    private boolean isSelected = false;
    private boolean isActive = true;

    /**
     * A ratio of 1.0 keeps the card square, so width and height come out equal.
     */
    private ViewAspectRatioMeasurer aspectRatioMeasurer = new ViewAspectRatioMeasurer( VIEW_ASPECT_RATIO );

    private static final double VIEW_ASPECT_RATIO  = 1.0;

    public BonusCard(Context context) {
        super(context);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public BonusCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public BonusCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.bonus_card, this);
        flat = (ImageView) findViewById(R.id.flat_iv);
        ownerAvatar = (ImageView) findViewById(R.id.owner_avatar);
        whitePaint.setColor(Color.WHITE);
        blackPaint.setColor(Color.BLACK);
        orangePaint.setColor(getResources().getColor(R.color.PGS_ORANGE));
        orangePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is a fixed 20 px and does not scale with the card size.
        orangePaint.setStrokeWidth(20);
        greyPaint.setColor(Color.BLACK);
        // Alpha 150 of 255 on black gives a translucent darkening for inactive cards.
        greyPaint.setAlpha(150);
    }

    public void updateState(final VisitorCard card, final Player owner, final PlayerInfo[] playerInfo) {
        this.visitorCard = card;
        // Without a size the bitmap cannot be created, so drawing waits for a layout pass that
        // reports a nonzero size.
        if (width < 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // Layout passes with zero size leave the listener attached. It is removed only
                    // once a real size arrives, so drawing happens exactly once here.
                    if (getWidth() > 0 && getHeight() > 0) {
                        // removeOnGlobalLayoutListener exists only from Jelly Bean on; older
                        // releases need the deprecated name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        width = getWidth();
                        height = getHeight();
                        resizeAvatarView();
                        updateStateIntl(card, owner, playerInfo);
                    }
                }
            });
        }
        else {
            updateStateIntl(card, owner, playerInfo);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        width = aspectRatioMeasurer.getMeasuredWidth();
        height = aspectRatioMeasurer.getMeasuredHeight();
        resizeAvatarView();

        // Hands the aspect-corrected size to RelativeLayout so the children are laid out within
        // the square.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec( width, MeasureSpec.getMode( MeasureSpec.EXACTLY ) ),
                MeasureSpec.makeMeasureSpec( height, MeasureSpec.getMode( MeasureSpec.EXACTLY ) ) );
    }

    private void resizeAvatarView() {
        // Places the avatar from the height alone. At height 360 this gives left 120, top 110 and
        // a 200 px square avatar.
        left_margin = height * 60 / 180f;
        top_margin = height * 55 / 180f;
        avatar_width_height = (int) (height * 100 / 180f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(avatar_width_height, avatar_width_height);
        params.setMargins((int) left_margin, (int) top_margin, 0, 0);
        ownerAvatar.setLayoutParams(params);
    }

    public void updateStateIntl(final VisitorCard card, final Player owner, final PlayerInfo[] playerInfo) {

        // If a bitmap already exists, nothing is redrawn even when card or owner differ; it must
        // first be set to null, as setSelected and setActive do.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = drawWithoutPts(card);

            if (owner != null) {
                // Looks up the owner's entry by matching its id against the given array.
                PlayerInfo info = getPlayerInfo(playerInfo, owner);
                // Darkens the whole card with a 0x66 black layer, so the avatar stands out above
                // it.
                c.drawColor(Color.parseColor("#66000000"));

                ownerAvatar.setImageBitmap(info.getAvatar());
                ownerAvatar.setVisibility(VISIBLE);
                ownerDrawn = true;

            } else {
                // These locals shadow the avatar margins. At height 180, text of size 64 has its
                // baseline at x 120, y 160, near the bottom right.
                float left_margin = height * 120 / 180f;
                float top_margin  = height * 160 / 180f;
                float textsize = height * 64 / 180f;

                blackPaint.setTextSize(textsize);
                c.drawText(Integer.toString(card.getPrestigePoints()),
                        left_margin,
                        top_margin,
                        blackPaint);
            }
            flat.setImageBitmap(bitmap);
        }
    }

    public Canvas drawWithoutPts(VisitorCard card) {
        Canvas c = new Canvas(bitmap);
        Bitmap bitmapTmp = ApplicationController.getImageCache().getVisitorBitmap();
        // createScaledBitmap may return its source when the size already matches. The copy is
        // recycled only when it is a new bitmap, so the cached shared image is never recycled
        // here.
        Bitmap bitmapTmpScaled = Bitmap.createScaledBitmap(bitmapTmp, width, height, true);
        c.drawBitmap(bitmapTmpScaled, 0, 0, whitePaint);
        if (bitmapTmp != bitmapTmpScaled) {
            bitmapTmpScaled.recycle();
        }
        // j counts the boxes drawn so far. Each nonzero price goes one slot higher, and zero
        // prices leave no gap.
        int j = 0;

        if (card.getWhitePrice() > 0) {
            // The white box gets black text for contrast; the other colours use white text.
            drawRect(c, j, getResources().getColor(R.color.COLOR_WHITE), blackPaint, String.valueOf(card.getWhitePrice()));
            j++;
        }
        if (card.getBlackPrice() > 0) {
            drawRect(c, j, getResources().getColor(R.color.COLOR_BLACK), whitePaint, String.valueOf(card.getBlackPrice()));
            j++;
        }
        if (card.getBluePrice() > 0) {
            drawRect(c, j, getResources().getColor(R.color.COLOR_BLUE), whitePaint, String.valueOf(card.getBluePrice()));
            j++;
        }
        if (card.getGreenPrice() > 0) {
            drawRect(c, j, getResources().getColor(R.color.COLOR_GREEN), whitePaint, String.valueOf(card.getGreenPrice()));
            j++;
        }
        if (card.getRedPrice() > 0) {
            drawRect(c, j, getResources().getColor(R.color.COLOR_RED), whitePaint, String.valueOf(card.getRedPrice()));
            j++;
        }

        // The selection outline takes precedence, so a card that is both selected and inactive
        // shows only the outline.
        if (isSelected) {
            RectF rect = new RectF(0, 0, width, height);
            c.drawRect(rect, orangePaint);
        } else if (!isActive) {
            RectF rect = new RectF(0, 0, width, height);
            c.drawRect(rect, greyPaint);
        }

        return c;
    }

    /**
     * Returns the first entry whose id is the same Player, or null when none matches.
     */
    private PlayerInfo getPlayerInfo(PlayerInfo[] playerInfo, Player player) {
        for (PlayerInfo info : playerInfo) {
            if (info.getId() == player) {
                return info;
            }
        }
        return null;
    }

    private void drawRect(Canvas c, int offset, int bgcolor, Paint textPaint, String txt) {
        // Boxes stack up from the bottom-left corner, each offset raising the box by 55/180 of the
        // height. On a 180x180 card, offset 0 spans y 115 to 165 and offset 1 spans y 60 to 110.
        float left_margin = width * 15 / 180f;
        float bottom_margin = height * 15 / 180f;
        float rect_y_distance = height * 55 / 180f;

        float rect_width_white = width * 35 / 180f;
        float rect_height_white = height * 50 / 180f;
        float rect_width = width * 31 / 180f;
        float rect_height = height * 46 / 180f;
        // The inset of the colored box, already in pixels: 35 - 31 gives 4 px at width 180.
        float width_diff = rect_width_white - rect_width;
        // At height 180 this is 50 - 46 = 4 px.
        float height_diff = rect_height_white - rect_height;

        float textsize = height * 27 / 180f;

        c.drawRect(left_margin,
                height - offset * rect_y_distance - bottom_margin - rect_height_white,
                left_margin + rect_width_white,
                height - offset * rect_y_distance - bottom_margin,
                whitePaint);
        colorPaint.setColor(bgcolor);
        // The coloured box sits inside the white one with the inset on every side. At 180 px it
        // spans x 19 to 46 against 15 to 50 and rises from 4 px above the white box's bottom edge.
        c.drawRect(left_margin + width_diff,
                height - offset * rect_y_distance - bottom_margin - rect_height,
                left_margin + rect_width,
                height - offset * rect_y_distance - bottom_margin - height_diff,
                colorPaint);

        textPaint.setTextSize(textsize);
        // The text starts a third of the way into the box, with its baseline a third of the box
        // height above the bottom margin.
        c.drawText(txt,
                left_margin + rect_width / 3,
                height - offset * rect_y_distance - rect_height / 3 - bottom_margin,
                textPaint);
    }

    /**
     * Draws over the bitmap built earlier, so updateStateIntl must already have created it. The
     * supplied bitmap becomes the avatar rather than a player's stored one.
     */
    public void drawVisitorsAfterAnimation(VisitorCard card, Bitmap visitorBitmap) {
        Canvas c = drawWithoutPts(card);
        c.drawColor(Color.parseColor("#66000000"));

        ownerAvatar.setImageBitmap(visitorBitmap);
        flat.setImageBitmap(bitmap);
        ownerAvatar.setVisibility(VISIBLE);
        ownerDrawn = true;
    }

    public boolean isOwnerDrawn() {
        return ownerDrawn;
    }

    public ImageView getOwnerAvatar() {
        return ownerAvatar;
    }

    @Override
    public void setSelected(boolean selected) {
        // Changes are ignored while the card is inactive or when the value is unchanged.
        if (isSelected != selected && isActive) {
            bitmap = null;
            isSelected = selected;
            // Passing a null owner makes the redraw take the points branch; the avatar view and
            // ownerDrawn keep their current state.
            updateState(visitorCard, null, null);
        }
    }

    public void setActive(boolean active) {
        // Unlike setSelected, this always drops and redraws the bitmap, even when the value is
        // unchanged.
        bitmap = null;
        isActive = active;
        updateState(visitorCard, null, null);
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
