/*
 * Shows a stack of up to three deck-back images inside a box kept at a fixed aspect ratio. init
 * inflates the layout and gives each card ImageView a layout listener. The first card to report a
 * nonzero size decodes the deck-back drawable once into the shared image cache, and every card
 * then shows that cached bitmap. updateView hides the cards beyond a count, and getCard returns
 * one card view.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.Utils;

public class SingleDeck extends RelativeLayout {

	private static final double VIEW_ASPECT_RATIO = 0.722d;
	/**
	 * The order of these ids fixes the card indexes that updateView and getCard use.
	 */
	static final int[] cardIds = { R.id.deck_card0, R.id.deck_card1,
			R.id.deck_card2 };
	ImageView[] cards = new ImageView[cardIds.length];
	private ViewAspectRatioMeasurer aspectRatioMeasurer;

	public SingleDeck(Context context) {
		super(context);
		aspectRatioMeasurer = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);
		init(context);
	}

	public SingleDeck(Context context, AttributeSet attrs) {
		super(context, attrs);
		aspectRatioMeasurer = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);
		init(context);
	}

	public SingleDeck(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		aspectRatioMeasurer = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);
		init(context);
	}

	public void init(Context ctx) {
		LayoutInflater.from(ctx).inflate(R.layout.single_deck, this);
		for (int i = 0; i < cardIds.length; i++) {
			cards[i] = (ImageView) findViewById(cardIds[i]);
			// Copied into a final local so the anonymous listener can index cards.
			final int index = i;
			cards[i].getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int width = cards[index].getWidth();
							int height = cards[index].getHeight();
							// A pass with zero size keeps the listener attached, so it fires again
							// until the card has been laid out, and only then detaches.
							if (width > 0 && height > 0) {
								loadBackground(width, height);
								cards[index]
										.setImageBitmap(ApplicationController
												.getImageCache()
												.getDeckBitmap());
								cards[index].getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						}
					});
		}
	}

	private void loadBackground(int width, int height) {
		// Only a call that finds no cached bitmap decodes; the other cards reuse the result, so
		// the bitmap is sized for whichever card got its size first.
		if (ApplicationController.getImageCache().getDeckBitmap() == null) {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.deck2,
					options);

			// Calculate inSampleSize
			options.inJustDecodeBounds = false;
			options.inSampleSize = Utils.calculateInSampleSize(options, width,
					height);

			Bitmap background = BitmapFactory.decodeResource(getResources(),
					R.drawable.deck2, options);
			// After the real decode, outWidth and outHeight hold the subsampled size, so the min
			// never scales up: a 200x277 decode for a 150x208 card becomes 150x208, while a
			// 300x416 card keeps 200x277. Filtering is off for this scale.
			Bitmap scaledBackground = Bitmap.createScaledBitmap(background,
					Math.min(width, options.outWidth),
					Math.min(height, options.outHeight), false);
			// createScaledBitmap can return its input unchanged, so the decode is recycled only
			// when a separate copy was made.
			if (background != scaledBackground) {
				background.recycle();
				background = scaledBackground;
			}

			ApplicationController.getImageCache().addDeckBitmap(background);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measurer's result is forced on the RelativeLayout, so its children are laid out
		// inside the box with the fixed ratio.
		aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
		int w = aspectRatioMeasurer.getMeasuredWidth();
		int h = aspectRatioMeasurer.getMeasuredHeight();

		super.onMeasure(
				MeasureSpec.makeMeasureSpec(w,
						MeasureSpec.getMode(MeasureSpec.EXACTLY)),
				MeasureSpec.makeMeasureSpec(h,
						MeasureSpec.getMode(MeasureSpec.EXACTLY)));
	}

	public void updateView(int cardCount) {
		for (int i = 0; i < cardIds.length; i++) {
			// Cards at index cardCount and above become GONE; a count of 3 or more shows all of
			// them, and 0 or less hides all of them.
			cards[i].setVisibility(i < cardCount ? VISIBLE : GONE);
		}
	}

	public View getCard(int i) {
		// Any index outside 0..2 falls back to the last card view.
		return i >= 0 && i < cardIds.length ? cards[i] : cards[2];
	}
}
