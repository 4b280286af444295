/*
 * Builds the main menu screen: the player picks how many humans and bots play and the bot
 * difficulty, and each button tap becomes a MenuActionEvent posted on the application bus.
 * onCreateView wires the views and listeners and measures the screen. onStart decodes the
 * background and logo bitmaps to fit that screen and registers on the bus. onStop unregisters and
 * recycles them, so bus events arrive only between the two calls. The two radio listeners correct
 * each other so that, outside the sign-in dialog paths, the opponent count stays between 1 and 3.
 * The start/resume panel slides in when one human is chosen and a single-player game is saved.
 */
package com.vellavan.prestige.app.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.common.SignInButton;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.GamesInProgressCountChangedEvent;
import com.vellavan.prestige.app.events.MainActivityStateEvent;
import com.vellavan.prestige.app.events.MenuActionEvent;
import com.vellavan.prestige.app.utils.FontsUtil;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.app.views.CustomRadioGroup;
import com.squareup.otto.Subscribe;

public class MenuFragment extends Fragment {


    /**
     * Bundle keys under which onSaveInstanceState stores the selected human and bot counts;
     * onCreateView reads them back.
     */
    public static final String EXTRA_MULTIPLAYER_HUMANS_COUNT = "extra-humans-count";
    public static final String EXTRA_MULTIPLAYER_BOTS_COUNT = "extra-bots-count";

    /**
     * Value-based radio groups: humanRadio offers 1 to 4 humans and botsRadio 0 to 3 bots, as set
     * by the init calls in onCreateView.
     */
    CustomRadioGroup botsRadio;
    CustomRadioGroup humanRadio;
    ProgressBar progressBar;
    ImageView logoContainer;

    Button startGameButton;
    Button startGameMulti;
    Button resumeGameMulti;
    View startResumePanel;

    SignInButton signInButton;

    Button joinGameButton;
    Button difficultyButton;

    ImageButton aboutButton;
    ImageButton helpButton;
    /**
     * Decoded in loadBitmaps on every onStart and recycled and nulled in onStop, so both are null
     * while the fragment is stopped.
     */
    Bitmap mainBg;
    Bitmap logoBg;

    View mainContainer;
    /**
     * Set from MainActivityStateEvent: true only after ONLOGIN, false after ONSTART or ONLOGOUT.
     */
    boolean loggedIn = false;

    /**
     * Built in onCreateView after the listeners that show it. The listeners are attached only
     * after earlier steps in the same method, so the dialog exists by the time one can fire.
     */
    MaterialDialog signInDialog;

    /**
     * While correcting the other group, each listener detaches that group's listener and
     * reattaches it afterwards, so a correction does not trigger a second round of balancing.
     */
    RadioGroup.OnCheckedChangeListener humansChangeListener, botsChangeListener;


    public enum DIFFICULTY {
        EASY,
        MEDIUM
    }

    /**
     * Filled with the display size at the end of onCreateView. loadBitmaps in onStart depends on
     * it, and the fragment lifecycle runs onStart after the view is created.
     */
    Point screenSize = new Point();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);
        signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        botsRadio = (CustomRadioGroup) view.findViewById(R.id.bots_count_radio);
        humanRadio = (CustomRadioGroup) view.findViewById(R.id.human_count_radio);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        startGameButton = (Button) view.findViewById(R.id.start_game_button);
        startGameMulti = (Button) view.findViewById(R.id.startresume_game_button);
        resumeGameMulti = (Button) view.findViewById(R.id.resumestart_game_button);
        startResumePanel = view.findViewById(R.id.startresumepanel);

        joinGameButton = (Button) view.findViewById(R.id.join_game_button);
        helpButton = (ImageButton) view.findViewById(R.id.help_button);

        mainContainer = view.findViewById(R.id.menu_main_container);
        logoContainer = (ImageView) view.findViewById(R.id.menu_logo);


        // The arrays are the selectable values. checkByValue, getValueById and getSelectedValue
        // work in these values rather than in view ids.
        humanRadio.init(new int[]{1, 2, 3, 4});
        botsRadio.init(new int[]{0, 1, 2, 3});

        int humans = 1;
        int bots = 1;

        joinGameButton.setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SMEARED));


        LikeView mLikeButton = (LikeView) view.findViewById(R.id.likeview1);
        mLikeButton.setObjectIdAndType("YOUR_FACEBOOK_OBJECT_ID", LikeView.ObjectType.UNKNOWN);
        mLikeButton.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        mLikeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        mLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
        mLikeButton.setForegroundColor(Color.BLACK);

        // Restores counts saved by onSaveInstanceState, defaulting to 1 each. The selection is
        // applied before any listener is attached, so restoring neither runs the balancing nor
        // opens the sign-in dialog.
        if (savedInstanceState != null) {
            humans = savedInstanceState.getInt(EXTRA_MULTIPLAYER_HUMANS_COUNT, 1);
            bots = savedInstanceState.getInt(EXTRA_MULTIPLAYER_BOTS_COUNT, 1);
        }
        humanRadio.checkByValue(humans);
        botsRadio.checkByValue(bots);


        humansChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int humanCount = humanRadio.getValueById(checkedId);
                int botsCount = botsRadio.getSelectedValue();
                // More than one human needs a signed-in user. While the sign-in button is visible,
                // the choice goes back to 1 and the dialog offers sign-in.
                if (humanCount > 1 && signInButton.getVisibility() == View.VISIBLE) {
                    humanRadio.checkByValue(1);
                    signInDialog.show();
                } else {

                    // Opponents are the other humans plus the bots. For example, 3 humans and 3
                    // bots give 5 opponents, so bots become max(0, 3 - 2) = 1, for 3 opponents. 1
                    // human and 0 bots give 0 opponents, so bots become 1.
                    int opponentsCount = humanCount - 1 + botsCount;

                    // detached so adjusting the bots count does not trigger its own listener
                    botsRadio.setOnCheckedChangeListener(null);

                    if (opponentsCount > 3) {
                        botsRadio.checkByValue(Math.max(0, 3 - (humanCount - 1)));

                    } else if (opponentsCount < 1) {
                        botsRadio.checkByValue(1);
                    }
                    botsRadio.setOnCheckedChangeListener(botsChangeListener);
                    // The human count may have moved to or from 1, and that decides whether the
                    // resume panel is shown.
                    checkSinglePlayerPendingGame();

                }
            }

        };

        botsChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int botsCount = botsRadio.getValueById(checkedId);
                int selectedHumansCount = humanRadio.getValueById(humanRadio.getCheckedRadioButtonId());
                int opponentsCount = selectedHumansCount - 1 + botsCount;

                // The 1-human, 0-bot combination is kept only when signed in; otherwise bots go
                // back to 1 and the dialog opens.
                if (selectedHumansCount == 1 && botsCount == 0 && signInButton.getVisibility() == View.VISIBLE) {

                    botsRadio.checkByValue(1);
                    signInDialog.show();
                } else {

                    humanRadio.setOnCheckedChangeListener(null);

                    // Here the human count is adjusted instead. For example, 3 bots with 3 humans
                    // give 5 opponents, so humans become max(1, 4 - 3) = 1. 0 bots with 1
                    // signed-in human give 0 opponents, so humans become 2.
                    if (opponentsCount > 3) {

                        humanRadio.checkByValue(Math.max(1, 4 - botsCount));
                    } else if (opponentsCount < 1) {

                        humanRadio.checkByValue(2);
                    }
                    humanRadio.setOnCheckedChangeListener(humansChangeListener);
                    checkSinglePlayerPendingGame();

                }
            }

        };


        humanRadio.setOnCheckedChangeListener(humansChangeListener);

        botsRadio.setOnCheckedChangeListener(botsChangeListener);


        // The positive button posts the same SIGN_IN action as the sign-in button does.
        signInDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.sign_in_to_play_multiplayer)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.label_sign_in_to_google)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        ApplicationController.getBus().post(new MenuActionEvent(MenuActionEvent.EVENT.SIGN_IN));

                    }
                })
                .build();

        // One shared listener, defined below, maps each button's id to its MenuActionEvent.
        helpButton.setOnClickListener(onClickListener);
        signInButton.setOnClickListener(onClickListener);
        startGameButton.setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SANCHEZ));
        startGameButton.setOnClickListener(onClickListener);

        startGameMulti.setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SANCHEZ));
        startGameMulti.setOnClickListener(onClickListener);

        resumeGameMulti.setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SANCHEZ));
        resumeGameMulti.setOnClickListener(onClickListener);

        joinGameButton.setOnClickListener(onClickListener);

        aboutButton = (ImageButton) view.findViewById(R.id.about_button);
        aboutButton.setOnClickListener(onClickListener);

        ((TextView) view.findViewById(R.id.players_count_multiplayer_label)).setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SMEARED));
        ((TextView) view.findViewById(R.id.multiplayer_bots_tv)).setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SMEARED));
        difficultyButton = (Button) view.findViewById(R.id.difficulty_button);
        difficultyButton.setTypeface(FontsUtil.getInstance().getTypeface(getActivity(), FontsUtil.Fonts.SMEARED));
        // The tag holds the current DIFFICULTY and getBotsDifficulty reads it, so the background,
        // text and tag must always change together.
        difficultyButton.setBackground(getResources().getDrawable(R.drawable.btndifeasy));
        difficultyButton.setText(getResources().getString(R.string.easy));
        difficultyButton.setTag(DIFFICULTY.EASY);
        difficultyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles from EASY to MEDIUM and back, updating all three properties.
                DIFFICULTY diff = (DIFFICULTY) difficultyButton.getTag();
                switch (diff) {
                    case EASY:
                        difficultyButton.setBackground(getResources().getDrawable(R.drawable.btndifmedium));
                        difficultyButton.setText(getResources().getString(R.string.medium));
                        difficultyButton.setTag(DIFFICULTY.MEDIUM);
                        break;
                    case MEDIUM:
                        difficultyButton.setBackground(getResources().getDrawable(R.drawable.btndifeasy));
                        difficultyButton.setText(getResources().getString(R.string.easy));
                        difficultyButton.setTag(DIFFICULTY.EASY);
                        break;
                }

            }
        });


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);

        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the ids listed in the switch produce an event. The help button disables itself
            // on tap and stays disabled until onBackPressed re-enables it, so a second tap cannot
            // request the rules again meanwhile.
            MenuActionEvent ev = null;
            switch (v.getId()) {
                case R.id.resumestart_game_button:
                    ev = new MenuActionEvent(MenuActionEvent.EVENT.FORCE_SINGLEPLAYER_RESUME);
                    break;
                case R.id.startresume_game_button:
                    ev = new MenuActionEvent(MenuActionEvent.EVENT.FORCE_SINGLEPLAYER_START);
                    break;
                case R.id.start_game_button:

                    ev = new MenuActionEvent(MenuActionEvent.EVENT.START_GAME);
                    break;

                case R.id.about_button:
                    ev = new MenuActionEvent(MenuActionEvent.EVENT.ABOUT);
                    break;
                case R.id.help_button:

                    v.setEnabled(false);
                    ev = new MenuActionEvent(MenuActionEvent.EVENT.GAME_RULES);
                    break;
                case R.id.join_game_button:
                    ev = new MenuActionEvent(MenuActionEvent.EVENT.JOIN_GAME);
                    break;
                case R.id.sign_in_button:
                    ev = new MenuActionEvent(MenuActionEvent.EVENT.SIGN_IN);
                    break;
            }
            ApplicationController.getBus().post(ev);
        }
    };

    @Subscribe
    public void onMainActivityStateEvent(MainActivityStateEvent ev) {
        // Events are ignored unless the fragment is visible.
        if (isVisible()) {

            switch (ev.getState()) {
                // While sign-in is pending, the progress bar takes the place of both the sign-in
                // and join buttons.
                case ONSTART:
                    progressBar.setVisibility(View.VISIBLE);
                    signInButton.setVisibility(View.GONE);
                    joinGameButton.setVisibility(View.GONE);
                    loggedIn = false;
                    break;
                case ONLOGIN:
                    progressBar.setVisibility(View.GONE);
                    signInButton.setVisibility(View.GONE);
                    joinGameButton.setVisibility(View.VISIBLE);
                    loggedIn = true;
                    break;
                // After logout, several humans are no longer allowed, so the human count drops
                // back to 1.
                case ONLOGOUT:

                    progressBar.setVisibility(View.GONE);
                    joinGameButton.setVisibility(View.GONE);
                    signInButton.setVisibility(View.VISIBLE);
                    loggedIn = false;
                    humanRadio.checkByValue(1);
                    break;
            }
        }
    }

    @Subscribe
    public void onGamesInProgressCountChanged(GamesInProgressCountChangedEvent ev) {
        // The count from the event is formatted into the join button's label.
        joinGameButton.setText(getString(R.string.games_in_progress, ev.getCount()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bitmaps are decoded here rather than in onCreateView so that onStop can free them. Bus
        // registration comes last, after the views have their images.
        loadBitmaps();
        mainContainer.setBackground(new BitmapDrawable(getResources(), mainBg));
        logoContainer.setImageBitmap(logoBg);
        ApplicationController.getBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationController.getAnalytics().screenVisible(this);
        ApplicationController.getBus().post(new MenuActionEvent(MenuActionEvent.EVENT.MENU_FRAGMENT_RESUMED));
        // The saved single-player state is read again on every resume, so the panel position
        // matches it.
        checkSinglePlayerPendingGame();
        checkSinglePlayerPendingGame();
    }

    private void loadBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight, allocating no
        // pixels, so the sample size can be chosen from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.menubg, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Utils.calculateInSampleSize(options, screenSize.x, screenSize.y);
        mainBg = BitmapFactory.decodeResource(getResources(), R.drawable.menubg, options);
        // Caps the background at the screen size. With inJustDecodeBounds off, outWidth and
        // outHeight now hold the decoded size, so each side becomes the smaller of the screen size
        // and the decoded size.
        Bitmap mWallpaperBitmap = Bitmap.createScaledBitmap(mainBg, Math.min(screenSize.x, options.outWidth), Math.min(screenSize.y, options.outHeight), false);

        // createScaledBitmap may return the source itself. Recycling only when a new bitmap came
        // back avoids destroying the one that is kept.
        if (mWallpaperBitmap != mainBg) {
            mainBg.recycle();
            mainBg = mWallpaperBitmap;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.title, options);

        options.inJustDecodeBounds = false;
        // The logo is sampled against the screen width, with 0 passed for the height. The decoded
        // logo is not scaled further.
        options.inSampleSize = Utils.calculateInSampleSize(options, screenSize.x, 0);
        logoBg = BitmapFactory.decodeResource(getResources(), R.drawable.title, options);
    }

    private void checkSinglePlayerPendingGame() {
        // With one human and a saved single-player game, the start/resume panel slides to 0 and
        // the start button slides down by one menu button height; otherwise the reverse happens.
        // Each animation starts from the current translation, so repeated calls do not make the
        // views jump.
        float trans = getResources().getDimension(R.dimen.menu_button_height);
        if (getHumansCount() == 1 && Utils.getSinglePlayerGameState(getActivity()) != null) {
            ObjectAnimator.ofFloat(startResumePanel, "translationY", startResumePanel.getTranslationY(), 0).start();
            ObjectAnimator.ofFloat(startGameButton, "translationY", startGameButton.getTranslationY(), trans).start();
        } else {

            ObjectAnimator.ofFloat(startResumePanel, "translationY", startResumePanel.getTranslationY(), trans).start();
            ObjectAnimator.ofFloat(startGameButton, "translationY", startGameButton.getTranslationY(), 0).start();
        }
    }


    @Override
    public void onStop() {

        ApplicationController.getBus().unregister(this);
        // The views drop their references before the bitmaps are recycled, so nothing draws a
        // recycled bitmap.
        mainContainer.setBackground(null);
        logoContainer.setImageBitmap(null);
        if (mainBg != null) {
            mainBg.recycle();
            mainBg = null;
        }
        if (logoBg != null) {
            logoBg.recycle();
            logoBg = null;
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // humanRadio is null if the view was never created. Nothing is saved then, and
        // onCreateView falls back to 1 human and 1 bot.
        if (humanRadio != null) {
            outState.putInt(EXTRA_MULTIPLAYER_HUMANS_COUNT, humanRadio.getSelectedValue());
            outState.putInt(EXTRA_MULTIPLAYER_BOTS_COUNT, botsRadio.getSelectedValue());
        }
    }

    /**
     * This getter and the two below read the live widgets, so they are valid only after
     * onCreateView has run.
     */
    public int getBotsCount() {
        return botsRadio.getSelectedValue();
    }

    public DIFFICULTY getBotsDifficulty() {
        return (DIFFICULTY) difficultyButton.getTag();
    }

    public int getHumansCount() {
        return humanRadio.getSelectedValue();
    }

    /**
     * Re-enables the help button that was disabled when the rules were opened.
     */
    public void onBackPressed() {
        helpButton.setEnabled(true);
    }
}
