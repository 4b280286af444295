/*
 * Robolectric tests that drive MainActivity through real clicks and back presses, then check the
 * fragment in the container, view visibility, the sign-in state and the saved single-player game.
 * The static helpers run, launch, click and clickDialogButton advance the main looper after each
 * action so that posted work and animations finish; MultiplayerMatchTest and StartExample reuse
 * them. A system property names the player that sign-in connects as, and tearDown clears it and
 * Parse so each test starts signed out.
 */
package com.vellavan.prestige.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseReset;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.fragments.AboutFragment;
import com.vellavan.prestige.app.fragments.GameFragment;
import com.vellavan.prestige.app.fragments.MenuFragment;
import com.vellavan.prestige.app.fragments.TutorialFragment;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's screens as MainActivity joins them: the menu, sign-in, about, the tutorial and a
 * single-player game.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        System.clearProperty(GoogleApiClient.PLAYER_PROPERTY);
        ParseReset.reset();
    }

    /** Runs the main looper, letting animations and delayed posts come due. */
    public static void run(long millis) throws InterruptedException {
        // Steps in 100 ms slices, so 1500 runs fifteen slices and 150 rounds up to two; the short
        // real sleep between slices gives background threads time to post their results to the
        // looper.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /** Starts the app signed in as the given player (none: signed out), and waits for its images. */
    public static ActivityController<MainActivity> launch(String player) throws InterruptedException {
        // With null the property is left as tearDown cleared it, so the app starts signed out.
        if (player != null) {
            System.setProperty(GoogleApiClient.PLAYER_PROPERTY, player);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits at most 300 rounds for the image cache and goes on even if it never loads; the
        // following 1500 ms let the menu settle.
        for (int i = 0; i < 300 && !ApplicationController.getImageCache().isLoaded(); i++) {
            run(100);
            Thread.sleep(20);
        }
        run(1500);
        return controller;
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void click(MainActivity activity, int id) throws InterruptedException {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(activity.findViewById(id).performClick());
        run(1500);
    }

    @Test
    public void signInButtonReportsAFailureThenSignsIn() throws Exception {
        MainActivity activity = launch(null).get();

        // Signed out, the menu offers sign-in only: join is hidden and no progress bar runs.
        assertTrue(screen(activity) instanceof MenuFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.join_game_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // With no player to sign in as, the failure has no resolution and its error dialog shows.
        click(activity, R.id.sign_in_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.googleApiClient.isConnected());
        ShadowDialog.getLatestDialog().dismiss();

        System.setProperty(GoogleApiClient.PLAYER_PROPERTY, "alice");
        click(activity, R.id.sign_in_button);
        assertTrue(activity.googleApiClient.isConnected());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.join_game_button).getVisibility());
    }

    @Test
    public void signedInMenuConnectsAgainAfterTheBackground() throws Exception {
        ActivityController<MainActivity> controller = launch("alice");
        MainActivity activity = controller.get();
        assertTrue(activity.googleApiClient.isConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.join_game_button).getVisibility());

        // Stopping and restarting the same controller takes the activity through onStop and
        // onStart, as leaving the app and coming back would.
        controller.pause().stop();
        run(500);
        controller.restart().resume();
        run(1500);

        // onConnected ran again: the ONSTART progress bar is replaced by the signed-in menu.
        assertTrue(activity.googleApiClient.isConnected());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.join_game_button).getVisibility());
    }

    @Test
    public void aboutOpensFromTheMenuAndBackReturns() throws Exception {
        MainActivity activity = launch(null).get();

        click(activity, R.id.about_button);
        assertTrue(screen(activity) instanceof AboutFragment);

        activity.onBackPressed();
        run(500);
        assertTrue(screen(activity) instanceof MenuFragment);
    }

    @Test
    public void tutorialShowsElevenPagesOverTheDemoTable() throws Exception {
        MainActivity activity = launch(null).get();

        click(activity, R.id.help_button);
        assertTrue(screen(activity) instanceof TutorialFragment);
        // The tutorial is drawn over a GameFragment found by its class-name tag, whose card popup
        // the pages open and close.
        GameFragment game = (GameFragment) activity.getSupportFragmentManager().findFragmentByTag(GameFragment.class.getSimpleName());
        assertNotNull(game);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_fragment_pager);
        assertEquals(11, pager.getAdapter().getCount());
        View cardPopup = game.getView().findViewById(R.id.gametable_card_popup);
        assertEquals(View.GONE, cardPopup.getVisibility());

        // The buy-card page opens the demo table's card popup.
        pager.setCurrentItem(3);
        run(2000);
        assertEquals(View.VISIBLE, cardPopup.getVisibility());

        // Every page shows; leaving the buy-card pages closes the popup.
        for (int page = 0; page < 11; page++) {
            pager.setCurrentItem(page);
            run(1000);
            // instantiateItem is used here to reach each page's fragment, whose view must be on
            // screen.
            assertTrue(((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().isShown());
        }
        // The loop ends on the last page, index 10, so the popup must be closed there.
        assertEquals(View.GONE, cardPopup.getVisibility());

        // The sound switch turns the setting off and back on.
        click(activity, R.id.tutorial_sound);
        assertFalse(ApplicationController.getConfig().isSoundEnabled());
        // Toggling twice checks both directions and ends where it started.
        click(activity, R.id.tutorial_sound);
        assertTrue(ApplicationController.getConfig().isSoundEnabled());
    }

    @Test
    public void singlePlayerReserveIsAnsweredByTheBotAndTheGameResumes() throws Exception {
        MainActivity activity = launch(null).get();

        click(activity, R.id.start_game_button);
        assertTrue(screen(activity) instanceof GameFragment);
        // Lets the game screen finish appearing before its cards are tapped.
        run(2000);

        // A reserve made on the table: tap a level-one card, then the reserve button.
        click(activity, R.id.card_row0_0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gametable_card_popup).getVisibility());
        click(activity, R.id.card_action_book);
        // Five seconds let the bot's reply and the save run before the state is read.
        run(5000);

        // The bot has answered and the game, saved on the human's turn, holds both moves.
        AndroidGameState saved = AndroidGameState.deserialize(Utils.getSinglePlayerGameState(activity));
        assertEquals(Player.PLAYER0, saved.getTurnTakingPlayer());
        assertEquals(2, saved.getMoveHistory().size());
        assertEquals(MoveType.BOOK_CARD_FROM_TABLE, saved.getMoveHistory().get(0).getMoveType());
        assertEquals(Player.PLAYER1, saved.getMoveHistory().get(1).getPlayer());
        // The booked card is in the human's hand, and booking gave one joker.
        assertEquals(1, saved.checkHowManyCardsInHand(Player.PLAYER0));
        assertEquals(1, saved.getPlayerCoins(Player.PLAYER0).getJokers());

        // Back in the menu, the resume button shows the saved game.
        activity.onBackPressed();
        run(1000);
        assertTrue(screen(activity) instanceof MenuFragment);
        click(activity, R.id.resumestart_game_button);
        assertTrue(screen(activity) instanceof GameFragment);
        // The resumed game's JSON must match the state saved before, so resuming neither changed
        // nor replaced it.
        assertEquals(saved.toJson(), AndroidGameState.deserialize(Utils.getSinglePlayerGameState(activity)).toJson());

        // Starting again offers the saved game; a new game replaces it.
        activity.onBackPressed();
        run(1000);
        click(activity, R.id.start_game_button);
        // Tapping start with a saved game opens a dialog; its start-new-game button is pressed by
        // its label.
        clickDialogButton(activity.getString(R.string.label_start_new_game));
        assertTrue(screen(activity) instanceof GameFragment);
        // An empty move history shows that the saved game was replaced by a new one.
        assertEquals(0, AndroidGameState.deserialize(Utils.getSinglePlayerGameState(activity)).getMoveHistory().size());
    }

    /**
     * Presses the latest dialog's one Button showing the given text; views that are not buttons
     * are dropped, and zero or several matches fail the assertion before anything is clicked.
     */
    public static void clickDialogButton(String text) throws InterruptedException {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof android.widget.Button));
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
        run(1500);
    }
}
