/*
 * Picks the coin drawable for one token stack from its color and from the full, selected and
 * dialogActive flags.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.enums.TokenColor;

public class SingleStackCoin extends ImageView {

	public SingleStackCoin(Context context) {
		super(context);
	}

	public SingleStackCoin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleStackCoin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void updateState(TokenColor type, boolean full, boolean selected,
			boolean dialogActive) {
		// Selection overrides color: every selected stack uses the same selected art, two-sided or
		// one-sided depending on full.
		if (selected) {
			if (full) {
				setImageResource(R.drawable.coin_two_sided_selected);
			} else {
				setImageResource(R.drawable.coin_one_sided_selected);
			}
		} else {
			switch (type) {
			case RED:
				setImageResource(full ? R.drawable.coin_full_red
						: R.drawable.coin_part_red);
				break;
			case GREEN:
				setImageResource(full ? R.drawable.coin_full_green
						: R.drawable.coin_part_green);
				break;
			case BLUE:
				setImageResource(full ? R.drawable.coin_full_blue
						: R.drawable.coin_part_blue);
				break;
			case BLACK:
				setImageResource(full ? R.drawable.coin_full_black
						: R.drawable.coin_part_black);
				break;
			// dialogActive only matters for white coins, where it switches to the white-stroke
			// variants.
			case WHITE:
				setImageResource(full ? (dialogActive ? R.drawable.coin_full_white_stroke_white
						: R.drawable.coin_full_white)
						: dialogActive ? R.drawable.coin_part_white_stroke_white
								: R.drawable.coin_part_white);
				break;
			// Any other color leaves the current image unchanged.
			default:
				break;
			}
		}
	}
}
