/*
 * Shows one page of a tutorial, chosen by an integer step that onCreate reads from the fragment
 * arguments before onCreateView picks the layout and fills its texts. Step 0 also subscribes to
 * the shared event bus from create to destroy and plays a finger swipe hint. In game, that hint
 * runs once after the first layout pass and again whenever a game-table-ready event arrives while
 * the view exists.
 */
package com.vellavan.prestige.app.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.TutorialEvent;
import com.squareup.otto.Subscribe;

public class TutorialStepFragment extends Fragment
{

  /**
   * Missing arguments or missing keys keep the defaults: step 0 and not in game.
   */
  public static final String STEP_EXTRA = "extra-step";
  public static final String IN_GAME = "IN_GAME";
  private int step = 0;
  boolean inGame = false;
  /**
   * Base time unit in milliseconds for the finger hint; each phase lasts one unit and the phases
   * start one, two and three units in.
   */
  int DELAY = 500;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = null;
    // Steps with no case here, including 1, 5 and 8, get the generic title-and-text layout.
    switch (step)
    {
      case 0:
        root = inflater.inflate(R.layout.tutorial_opening, container, false);
        break;
      case 10:
        root = inflater.inflate(R.layout.tutorial_playerlist, container, false);
        break;
      case 7:
        root = inflater.inflate(R.layout.tutorial_player, container, false);
        break;
      case 6:
        root = inflater.inflate(R.layout.tutorial_coins, container, false);
        break;
      case 9:
        root = inflater.inflate(R.layout.tutorial_visitors, container, false);
        break;
      case 2:
        root = inflater.inflate(R.layout.tutorial_cards, container, false);
        break;
      case 3:
        root = inflater.inflate(R.layout.tutorial_buycard, container, false);
        break;
      case 4:
        root = inflater.inflate(R.layout.tutorial_reserve, container, false);
        break;
      default:
        root = inflater.inflate(R.layout.tutorial_titleandtext, container, false);
        break;
    }

    // These lookups are only used for steps 1, 5 and 8, which all land on the generic layout
    // above; for other steps the results are never touched.
    TextView title = (TextView) root.findViewById(R.id.tutorial_titleandtext_title);
    TextView tv0 = (TextView) root.findViewById(R.id.tutorial_titleandtext_text0);
    TextView tv1 = (TextView) root.findViewById(R.id.tutorial_titleandtext_text1);
    TextView tv2 = (TextView) root.findViewById(R.id.tutorial_titleandtext_text2);

    switch (step)
    {
      case 8:
        title.setText(R.string.manual8_title);
        tv0.setText(R.string.manual8_text0);
        tv1.setText(R.string.manual8_text1);
        // The generic layout has three text lines and these steps fill two, so the third is taken
        // out of the layout rather than left blank.
        tv2.setVisibility(View.GONE);
        break;
      case 5:
        title.setText(R.string.manual5_title);
        tv0.setText(R.string.manual5_text0);
        tv1.setText(R.string.manual5_text1);
        tv2.setVisibility(View.GONE);
        break;
      case 1:
        title.setText(R.string.manual1_title);
        tv0.setText(R.string.manual1_text0);
        tv1.setText(R.string.manual1_text1);
        tv2.setVisibility(View.GONE);
        break;
    }

    final View localRoot = root;
    // Width and height stay zero until the view is laid out, so the in-game hint waits for the
    // first global layout instead of animating here.
    if (step == 0 && inGame)
    {
      root.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener()
          {
            @Override
            public void onGlobalLayout()
            {
              // Removing the listener first makes it fire once rather than on every later layout
              // pass.
              localRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              // By the time layout runs onCreateView has returned, so getView() gives this same
              // root.
              animateFinger(getView());
            }
          }
      );
    }


    return root;
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle extra = getArguments();
    if (extra != null)
    {
      step = extra.getInt(STEP_EXTRA, 0);
      inGame = extra.getBoolean(IN_GAME, false);
    }
    if (step == 0)
      ApplicationController.getBus().register(this);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if (step == 0)
      ApplicationController.getBus().unregister(this);
  }

  @Subscribe
  public void onTutorialEvent(TutorialEvent event)
  {
    // Only step 0 is registered, so this check matters only if registration rules change. The
    // fragment stays registered from create to destroy, so the event may come without a view.
    if (step == 0)
    {
      if (event.getType() == TutorialEvent.Type.GAMETABLE_READY && getView() != null)
        animateFinger(getView());
    }
  }

  private void animateFinger(View mainLayout)
  {
    View fingerImage = mainLayout.findViewById(R.id.tutorial_finger);

    int mainLayoutWidth = mainLayout.getWidth();
    // The finger starts at the right edge and two thirds down; e.g. a 1080 by 1920 layout with a
    // 120-pixel finger puts it at x 960, y 1280.
    fingerImage.setTranslationX(mainLayoutWidth - fingerImage.getWidth());
    fingerImage.setTranslationY((mainLayout.getHeight() * 2) / 3);

    // All three animators start at once, but their delays stagger them: fade in from 500 to 1000
    // ms, slide from 1000 to 1500 ms, fade out from 1500 to 2000 ms.
    ObjectAnimator showFinger = ObjectAnimator.ofFloat(fingerImage, "alpha", 0.f, 1.f);
    showFinger.setStartDelay(DELAY);
    showFinger.setDuration(DELAY);

    // Slides from the x set above to a quarter of the width, 1080 / 4 = 270 in the example, using
    // integer division.
    Animator moveFinger = ObjectAnimator.ofFloat(fingerImage, "translationX", fingerImage.getTranslationX(),
        mainLayoutWidth / 4);
    moveFinger.setDuration(DELAY);
    moveFinger.setStartDelay(DELAY * 2);
    moveFinger.setInterpolator(new AccelerateDecelerateInterpolator());

    Animator hideFinger = ObjectAnimator.ofFloat(fingerImage, "alpha", 1.f, 0.f);
    hideFinger.setDuration(DELAY);
    hideFinger.setStartDelay(DELAY * 3);

    showFinger.start();
    moveFinger.start();
    hideFinger.start();
  }
}
