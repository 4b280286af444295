/*
 * Shows an 11-page tutorial in a ViewPager with a circle indicator. Each page is a
 * TutorialStepFragment told its step number and whether the tutorial was opened during a game.
 * Arguments choose the in-game mode and the first page, and saved state overrides that page.
 * Outside a game, page changes post TutorialEvents on the application bus. Two buttons toggle
 * vibration and sound in the shared config and redraw their icons.
 */
package com.vellavan.prestige.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.TutorialEvent;
import com.vellavan.prestige.app.utils.CachedConfig;
import com.vellavan.prestige.app.utils.Utils;

import me.relex.circleindicator.CircleIndicator;

public class TutorialFragment extends Fragment{

    /**
     * Page count returned by the adapter, so the valid steps are 0 to 10.
     */
    private final  int TUTORIAL_PAGES=11;

    ViewPager viewPager;
    CircleIndicator indicator;

    ImageView vibraBtn, soundBtn;

    public static String IN_GAME ="IN_GAME";
    public static String INITIAL_PAGE ="INITIAL_PAGE";

    boolean inGame;
    int startPage=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Missing arguments or a missing key both mean the tutorial is not in game.
        inGame = getArguments()!=null && getArguments().containsKey(IN_GAME)  && getArguments().getBoolean(IN_GAME);

        if(getArguments()!=null && getArguments().containsKey(INITIAL_PAGE)){
            startPage = getArguments().getInt(INITIAL_PAGE);
        }
        // Saved state wins over the arguments when both hold a page.
        if(savedInstanceState!=null && savedInstanceState.containsKey(INITIAL_PAGE)){
            startPage = savedInstanceState.getInt(INITIAL_PAGE);
        }

        // Reports whether the tutorial was opened from outside a game (!inGame) and at which page.
        ApplicationController.getAnalytics().tutorialOpened(!inGame, startPage);

        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        viewPager = (ViewPager)view.findViewById(R.id.tutorial_fragment_pager);
        indicator = (CircleIndicator)view.findViewById(R.id.tutorial_fragment_indicator);

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager
                .setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(!inGame){
                    // Pages 3 to 5 ask for the buy-card display and every other page posts
                    // DISMISS_ALL; for example, moving from page 5 to page 6 posts DISMISS_ALL.
                    // Inside a game, nothing is posted.
                    if(position==3 || position==4 || position==5){
                        ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.SHOW_BUYCARD));
                    }else{
                        ApplicationController.getBus().post(new TutorialEvent(TutorialEvent.Type.DISMISS_ALL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vibraBtn = (ImageView)view.findViewById(R.id.tutorial_vibra);
        soundBtn = (ImageView)view.findViewById(R.id.tutorial_sound);
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration toggle is hidden on devices without a vibrator, so its click listener is
        // attached only when it can be used.
        if(v.hasVibrator()){
            vibraBtn.setVisibility(View.VISIBLE);
            vibraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CachedConfig config = ApplicationController.getConfig();
                    // The flag is flipped first, so refreshButtons and the Utils call that follows
                    // see the new value.
                    config.setVibraEnabled(!config.isVibraEnabled());
                    refreshButtons();
                    Utils.vibrationYourMove();
                }
            });

        }else{
            vibraBtn.setVisibility(View.GONE);
        }

        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CachedConfig config = ApplicationController.getConfig();
                config.setSoundEnabled(!config.isSoundEnabled());
                refreshButtons();
                Utils.finishMoveClick();
            }
        });

        refreshButtons();

        // Jumps to startPage without animation. This runs after the adapter is set, so the page
        // exists.
        viewPager.setCurrentItem(startPage, false);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationController.getAnalytics().screenVisible(this);
    }



    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets a new fragment carrying its step and the in-game flag as arguments.
            Bundle b = new Bundle();
            b.putInt(TutorialStepFragment.STEP_EXTRA, position);
            b.putBoolean(TutorialStepFragment.IN_GAME, inGame);
            TutorialStepFragment f = new TutorialStepFragment();
            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            return TUTORIAL_PAGES;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores startPage, the page chosen when the view was created; page changes do not update
        // it.
        outState.putInt(INITIAL_PAGE, startPage);
    }

    private void refreshButtons(){
        // The icons mirror the current config flags and are called after every toggle and once at
        // creation.
        vibraBtn.setImageResource(ApplicationController.getConfig().isVibraEnabled() ? R.drawable.vibration : R.drawable.vibrationoff );
        soundBtn.setImageResource(ApplicationController.getConfig().isSoundEnabled() ? R.drawable.soundon : R.drawable.soundoff);
    }
}
