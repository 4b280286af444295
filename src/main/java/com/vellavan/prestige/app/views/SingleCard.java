/*
 * Renders a game card into a bitmap and shows it in this ImageView. The bitmap holds the
 * background art, the frame, a colored bonus strip, an optional prestige-points overlay and a
 * column of price circles. Every public entry point goes through prepareCardIntl, which waits
 * until the first layout gives the view a size. updateStateIntl then draws either into the
 * displayed bitmap or into secondSideBitmap. prepareCard fills the off-screen bitmap without
 * showing it and updateSecondSide swaps it in later, so the two are called in that order.
 */
package com.vellavan.prestige.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.model.game.Card;

public class SingleCard extends ImageView {
	final float FONT_TO_HEIGHT = 0.8f;
	/**
	 * Handed to aspectRatioMeasurer, which sets this view's size in onMeasure unless
	 * disableAspectRatio is set.
	 */
	private static final double VIEW_ASPECT_RATIO = 0.722d;

	public SingleCard(Context context) {
		super(context);
		init();
	}

	public SingleCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public SingleCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Last card drawn and the highlight flag it was drawn with; updateStateIntl compares against
	 * both to decide whether to redraw.
	 */
	Card shownCard = null;
	boolean currHighlightPrice = false;
	boolean disableAspectRatio = false;

	/**
	 * bitmap is the one set on the view, and secondSideBitmap holds a card drawn by prepareCard
	 * until updateSecondSide swaps the two; each slot's old bitmap is recycled before that slot is
	 * redrawn.
	 */
	Bitmap bitmap = null;
	Bitmap secondSideBitmap = null;

	/**
	 * View size in pixels, -1 until the first global layout records it; every drawing coordinate
	 * is scaled from these two values.
	 */
	int width = -1;
	int height = -1;

	Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private void init() {
		whitePaint.setColor(Color.WHITE);
		blackPaint.setColor(Color.BLACK);
		greenPaint.setColor(Color.GREEN);
	}

	/**
	 * Only read in onMeasure, so it takes effect on the next measure pass.
	 */
	public void disableAspectRatio(boolean disable) {
		disableAspectRatio = disable;
	}

	private ViewAspectRatioMeasurer aspectRatioMeasurer = new ViewAspectRatioMeasurer(
			VIEW_ASPECT_RATIO);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With the ratio disabled the ImageView measures itself as usual; otherwise the measurer's
		// width and height are passed down as fixed sizes.
		if (disableAspectRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
			int w = aspectRatioMeasurer.getMeasuredWidth();
			int h = aspectRatioMeasurer.getMeasuredHeight();

			super.onMeasure(MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.getMode(MeasureSpec.EXACTLY)), MeasureSpec
					.makeMeasureSpec(h,
							MeasureSpec.getMode(MeasureSpec.EXACTLY)));
		}
	}

	/**
	 * Draws onto the shown bitmap, with price highlighting off.
	 */
	public void updateState(Card card, boolean drawPrestige) {
		updateState(card, drawPrestige, false);
	}

	public void updateState(Card card, boolean drawPrestige,
			boolean highlightPrice) {
		prepareCardIntl(card, drawPrestige, highlightPrice, false);
	}

	/**
	 * Draws into secondSideBitmap only; nothing changes on screen until updateSecondSide is
	 * called.
	 */
	public void prepareCard(Card card, boolean drawPrestige,
			boolean highlightPrice) {
		prepareCardIntl(card, drawPrestige, highlightPrice, true);
	}

	public void updateSecondSide() {
		// The shown side becomes the displayed bitmap and the old one the off-screen slot, so the
		// next prepareCard recycles a bitmap that is no longer shown.
		Bitmap shown = secondSideBitmap;
		secondSideBitmap = bitmap;
		bitmap = shown;
		setImageBitmap(bitmap);
	}

	private void updateStateIntl(Card card, boolean drawPrestige,
			boolean highlightPrice, boolean prepare) {
		// prepare picks which slot is redrawn and recycled; the other slot is left untouched.
		Bitmap bmp = prepare ? secondSideBitmap : bitmap;
		// A null card always redraws the deck back; otherwise the work is skipped when the card
		// equals shownCard and the highlight flag is unchanged.
		if (card == null || !card.equals(shownCard)
				|| currHighlightPrice != highlightPrice) {
			shownCard = card;
			currHighlightPrice = highlightPrice;
			if (bmp != null) {
				bmp.recycle();
			}
			whitePaint.setColor(Color.WHITE);
			blackPaint.setColor(Color.BLACK);
			Bitmap tempBmp;
			Bitmap bitmapTmp;
			try {
				Canvas canvas;
				if (card != null) {
					bmp = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bmp);
					// The margin scales with height: a height of 748 px gives 12 px and 374 px
					// gives 6 px; the background art is inset by it on every side.
					float margin = 12f * (height / 748f);
					// createScaledBitmap hands back the cached source itself when the sizes
					// match, so only a distinct copy is recycled.
					tempBmp = ApplicationController.getInstance()
							.getImageCache()
							.getImgBg(card.getBonus(), card);
					bitmapTmp = Bitmap.createScaledBitmap(tempBmp,
							(int) (width - (2f * margin)),
							(int) (height - (2f * margin)), true);
					canvas.drawBitmap(bitmapTmp, margin, margin, whitePaint);
					if (bitmapTmp != tempBmp) {
						bitmapTmp.recycle();
					}

					tempBmp = ApplicationController.getImageCache().getBitmapCardFrame();
					bitmapTmp = Bitmap.createScaledBitmap(tempBmp, width,
							height, true);
					canvas.drawBitmap(bitmapTmp, 0, 0, whitePaint);
					if (bitmapTmp != tempBmp) {
						bitmapTmp.recycle();
					}

					// Bonus-colored strip across the right half of the card near its top, drawn
					// with the shared colorPaint.
					drawRect(canvas, GameUtils.getColor(getContext(),
							card.getBonus()), colorPaint);
				} else {
					// Null card: the deck-back drawable is decoded and stretched to the view size,
					// and the unscaled decode is recycled only if scaling made a new bitmap.
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.deck2);
					tempBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
					if (tempBmp != bmp) {
						bmp.recycle();
						bmp = tempBmp;
					}

					canvas = new Canvas(bmp);
					// Turning this off keeps the overlay and price steps below from calling
					// methods on the null card.
					drawPrestige = false;
				}
				// The points overlay is a quarter of the card in each dimension, placed 4% of the
				// width in from the left and 3% of the height down.
				if (drawPrestige && card.getPrestigePoints() > 0) {
					tempBmp = ApplicationController
							.getImageCache()
							.getBitmapCardOverlayPoints(card.getPrestigePoints());
					bitmapTmp = Bitmap.createScaledBitmap(tempBmp,
							width / 4, height / 4, true);
					canvas.drawBitmap(bitmapTmp, width * 0.04f,
							height * 0.03f, whitePaint);
					if (bitmapTmp != tempBmp) {
						bitmapTmp.recycle();
					}
				}

				// The bitmap is stored in its slot before the price circles are painted, and the
				// circles are drawn onto that same bitmap through canvas.
				if (!prepare) {
					setImageBitmap(bmp);
				}

				if (prepare) {
					secondSideBitmap = bmp;
				} else {
					this.bitmap = bmp;
				}

				if (card != null && drawPrestige) {
					// pricePos counts only nonzero prices, so circles stack up from the bottom
					// without gaps in the order white, black, blue, green, red; a card with only
					// blue and red prices puts blue at 0 and red at 1.
					int pricePos = 0;
					if (card.getWhitePrice() > 0) {
						drawCircle(
								canvas,
								pricePos++,
								getResources().getColor(R.color.COLOR_WHITE),
								blackPaint,
								String.valueOf(card.getWhitePrice()),
								highlightPrice);
					}
					if (card.getBlackPrice() > 0) {
						drawCircle(
								canvas,
								pricePos++,
								getResources().getColor(R.color.COLOR_BLACK),
								whitePaint,
								String.valueOf(card.getBlackPrice()),
								highlightPrice);
					}
					if (card.getBluePrice() > 0) {
						drawCircle(
								canvas,
								pricePos++,
								getResources().getColor(R.color.COLOR_BLUE),
								whitePaint,
								String.valueOf(card.getBluePrice()),
								highlightPrice);
					}
					if (card.getGreenPrice() > 0) {
						drawCircle(
								canvas,
								pricePos++,
								getResources().getColor(R.color.COLOR_GREEN),
								whitePaint,
								String.valueOf(card.getGreenPrice()),
								highlightPrice);
					}
					if (card.getRedPrice() > 0) {
						drawCircle(
								canvas,
								pricePos++,
								getResources().getColor(R.color.COLOR_RED),
								whitePaint,
								String.valueOf(card.getRedPrice()),
								highlightPrice);
					}
				}
			} catch (IllegalArgumentException e) {
				// thrown e.g. when the view has no size to create a bitmap for. The old bitmap is
				// already recycled, so it is let go, and the next call draws the card again.
				shownCard = null;
				if (prepare) {
					secondSideBitmap = null;
				} else {
					bitmap = null;
					setImageBitmap(null);
				}
			}
		}
	}

	private void drawCircle(Canvas canvas, int offset, int bgcolor,
			Paint textPaint, String txt, boolean highlightPrice) {
		// Sizes are fractions of a 180-unit-tall card: at a height of 180 the centers sit 23 px
		// from the left, the first at y = 157 and each next one 32 px higher, with a 15 px ring
		// behind a 13 px disc and 20 px text.
		float left_margin = 23f * height / 180f;
		float bottom_margin = 23f * height / 180f;
		float circle_y_dist = 32f * height / 180f;
		float circle_radius = 13f * height / 180;
		float circle_radius_white = 15f * height / 180;
		float textsize = 20f * height / 180;

		// The ring is green when highlightPrice is set and white otherwise; the disc drawn over it
		// leaves a rim of 2/180 of the height.
		canvas.drawCircle(left_margin, height - offset * circle_y_dist
				- bottom_margin, circle_radius_white, highlightPrice ? greenPaint
				: whitePaint);
		colorPaint.setColor(bgcolor);
		canvas.drawCircle(left_margin, height - offset * circle_y_dist
				- bottom_margin, circle_radius, colorPaint);
		textPaint.setTextSize(textsize);
		// Text starts 0.4 radius left of the center and its baseline sits half a radius below it;
		// at a height of 180 that is x = 17.8, y = 163.5.
		canvas.drawText(txt, left_margin - circle_radius / 2.5f, height
				- offset * circle_y_dist + circle_radius / 2f - bottom_margin,
				textPaint);
	}

	private void drawRect(Canvas canvas, int bgcolor, Paint paint) {
		// The strip runs from half the width to the right edge and from 20/180 to 40/180 of the
		// height; on a card 180 px tall that is y = 20 to 40.
		float left = (90f * width / 180f);
		float top = (20f * height / 180f);
		float right = width;
		float bottom = (40f * height / 180f);
		paint.setColor(bgcolor);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	private void prepareCardIntl(final Card card, final boolean drawPrestige,
			final boolean highlightPrice, final boolean prepared) {
		// A width below zero means no layout has happened yet, so the request is parked in a
		// one-shot layout listener that records the size and then draws; once a size is recorded,
		// calls draw at once.
		if (width < 0) {
			this.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							// The listener removes itself on its first callback so each deferred
							// request draws once; below API 16 the older method name is used.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							// After this, width is no longer negative, so later calls draw
							// directly even if the size recorded here was 0.
							width = getWidth();
							height = getHeight();
							updateStateIntl(card, drawPrestige, highlightPrice,
									prepared);
						}
					});
		} else {
			updateStateIntl(card, drawPrestige, highlightPrice, prepared);
		}
	}
}
