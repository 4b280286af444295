/*
 * Shows one player's end-of-game column: an avatar, a points label and a bar whose height grows
 * with the player's prestige. updateState compares the player's prestige with the first winner's
 * and styles the column to match. A match gets a dark orange top and a gradient sized to the
 * avatar. Any other score gets a grayscale avatar, light orange bars and no gradient. Then the
 * avatar is loaded and the bar and label are sized.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.Player;

import java.util.List;

public class SinglePlayerResult extends RelativeLayout {
	TextView prestigeResult;
	ImageView avatar;
	View barResult;
	View barTop;
	View barBottom;
	View avatarGradient;

	/**
	 * Prestige of the first listed winner; it is kept between calls, so when winners is null the
	 * previous value, 0 at first, decides the styling.
	 */
	int maxPoints = 0;

	public SinglePlayerResult(Context context) {
		super(context);
		init(context);
	}

	public SinglePlayerResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SinglePlayerResult(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context ctx) {
		LayoutInflater.from(ctx).inflate(R.layout.single_player_result, this);
		barResult = findViewById(R.id.single_player_bar_result);
		prestigeResult = (TextView) findViewById(R.id.single_player_prestige_result);
		avatar = (ImageView) findViewById(R.id.single_player_avatar);
		barTop = findViewById(R.id.single_player_bar_top);
		barBottom = findViewById(R.id.single_player_bar_bottom);
		avatarGradient = findViewById(R.id.single_player_avatar_gradient);
	}

	public void updateState(Player player, AndroidGameState gameState,
			PlayerInfo[] players, int pointHeight) {
		// If any of these arguments is null, the view is left as it is.
		if (player == null || gameState == null || players == null) {
			return;
		}

		List<Player> winners = gameState.getWinners();
		if (winners != null) {
			maxPoints = gameState.getPrestige(winners.get(0));
		}

		int playerPos = -1;
		// Maps the player to its index in players, which is where the avatar URL is read.
		switch (player) {
		case PLAYER0:
			playerPos = 0;
			break;
		case PLAYER1:
			playerPos = 1;
			break;
		case PLAYER2:
			playerPos = 2;
			break;
		case PLAYER3:
			playerPos = 3;
			break;
		default:
			break;
		}
		int prestige = gameState.getPrestige(player);
		prestigeResult.setText(getResources().getString(R.string.points,
				prestige));
		// Every player whose prestige equals the first winner's gets winner styling, so tied
		// players all look like winners.
		if (prestige != maxPoints) {
			changeToGrayScale();
			barBottom.setBackgroundColor(getResources().getColor(
					R.color.winners_bar_light_orange));
			avatarGradient.setVisibility(View.INVISIBLE);
			barResult.setBackgroundColor(getResources().getColor(
					R.color.winners_bar_light_orange));

			Drawable d = getResources().getDrawable(R.drawable.winners_top);
			d.setColorFilter(
					getResources().getColor(R.color.winners_bar_light_orange),
					PorterDuff.Mode.SRC_ATOP);
			barTop.setBackground(d);

		} else {
			// The gradient overlay is stretched to the avatar's current height.
			RelativeLayout.LayoutParams avatarGradientLayoutParams = (RelativeLayout.LayoutParams) avatarGradient
					.getLayoutParams();
			avatarGradientLayoutParams.height = avatar.getHeight();
			avatarGradient.setLayoutParams(avatarGradientLayoutParams);
			Drawable d = getResources().getDrawable(R.drawable.winners_top);
			d.setColorFilter(
					getResources().getColor(R.color.winners_bar_dark_orange),
					PorterDuff.Mode.SRC_ATOP);
			barTop.setBackground(d);
		}
		String avatarUrl = players[playerPos].getAvatarUrl();
		// Universal Image Loader loads the avatar into the ImageView in the background, and an
		// empty URL shows the contact placeholder instead.
		ImageLoader.getInstance().displayImage(
				avatarUrl,
				avatar,
				new DisplayImageOptions.Builder().showImageForEmptyUri(
						R.drawable.ic_contact_picture_holo_light).build());

		LayoutParams layoutParams = (RelativeLayout.LayoutParams) barResult
				.getLayoutParams();
		// Bar height is prestige times pointHeight, less 10 dp: 5 points at 40 px each, where 10
		// dp is 20 px, gives 180 px.
		layoutParams.height = prestige * pointHeight
				- Utils.dpToPx(10.0f, getContext());
		barResult.setLayoutParams(layoutParams);
		LayoutParams pointsLayoutParams = (RelativeLayout.LayoutParams) prestigeResult
				.getLayoutParams();
		// When the bar is too short to hold the label and its vertical margins, addRule with 0
		// clears the label's ALIGN_TOP rule and the label is placed above barTop instead.
		if (layoutParams.height < (prestigeResult.getHeight()
				+ pointsLayoutParams.topMargin + pointsLayoutParams.bottomMargin)) {
			pointsLayoutParams.addRule(ALIGN_TOP, 0);
			pointsLayoutParams.addRule(RelativeLayout.ABOVE, barTop.getId());
		}
	}

	private void changeToGrayScale() {
		// Each of the first three rows weights red, green and blue by 0.33 alike, so the three
		// output channels match, and the last row passes alpha through; only the avatar gets this
		// filter.
		ColorFilter filter = new ColorMatrixColorFilter(new float[] { 0.33f,
				0.33f, 0.33f, 0, 1, 0.33f, 0.33f, 0.33f, 0, 1, 0.33f, 0.33f,
				0.33f, 0, 1, 0, 0, 0, 1, 0 });
		avatar.setColorFilter(filter);
	}
}
