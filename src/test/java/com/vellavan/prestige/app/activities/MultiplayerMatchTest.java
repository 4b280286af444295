/*
 * Robolectric tests of online turn-based play: two MainActivity instances, one per signed-in
 * player, take the foreground in turn while the match service keeps the shared match.
 * aliceInvitesBob, bobJoins and aliceAfterBobJoined build a match through the real menu and result
 * intents. switchTo stops one activity, changes the player property and restarts the other, and
 * play posts a BuyerBot move as if it had been tapped. Each test reads the match through
 * currentMatch or load and checks the game state from its data, after a finished match, a
 * recreation, a failed creation, an invitation hint and a jump over two moves.
 */
package com.vellavan.prestige.app.activities;

import static com.vellavan.prestige.app.activities.MainActivityTest.click;
import static com.vellavan.prestige.app.activities.MainActivityTest.launch;
import static com.vellavan.prestige.app.activities.MainActivityTest.run;
import static com.vellavan.prestige.app.activities.MainActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.parse.ParseReset;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.MatchChangedEvent;
import com.vellavan.prestige.app.events.MoveMadeEvent;
import com.vellavan.prestige.app.fragments.GameFragment;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.views.CustomRadioGroup;
import com.vellavan.prestige.app.views.GameTableTest;
import com.vellavan.prestige.arena.bot.BuyerBot;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.exceptions.InvalidMoveException;
import com.vellavan.prestige.model.game.Move;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two players signed in to the turn-based match service play one match, each in their own
 * MainActivity, which take turns in the foreground as two phones would.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerMatchTest {

    @After
    public void tearDown() {
        System.clearProperty(GoogleApiClient.PLAYER_PROPERTY);
        ParseReset.reset();
    }

    static AndroidGameState matchState(MainActivity activity) {
        // The match data holds the game state's JSON; this reads it as the activity currently
        // holds it, while load reads the service's copy.
        return AndroidGameState.deserialize(new String(activity.currentMatch.getData()));
    }

    /** Puts the other player's phone in the foreground. */
    static void switchTo(ActivityController<MainActivity> from, ActivityController<MainActivity> to, String player) throws Exception {
        // The leaving phone stops before the property changes, so it never runs as the other
        // player; the arriving one restarts and reconnects as player.
        from.pause().stop();
        run(500);
        System.setProperty(GoogleApiClient.PLAYER_PROPERTY, player);
        to.restart().resume();
        run(1500);
    }

    /** alice, signed in, opens a match for two humans from the menu and invites bob. */
    static ActivityController<MainActivity> aliceInvitesBob() throws Exception {
        ActivityController<MainActivity> alice = launch("alice");
        MainActivity a = alice.get();
        ((CustomRadioGroup) a.findViewById(R.id.human_count_radio)).checkByValue(2);
        ((CustomRadioGroup) a.findViewById(R.id.bots_count_radio)).checkByValue(0);
        // Two humans and no bots make start open the player picker for a result.
        click(a, R.id.start_game_button);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answering the picker with bob's id is what creates the match and opens alice's game
        // screen.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYERS, new ArrayList<>(Arrays.asList("bob"))));
        run(1500);
        return alice;
    }

    /** bob, signed in, picks the match from his inbox. */
    static ActivityController<MainActivity> bobJoins() throws Exception {
        ActivityController<MainActivity> bob = launch("bob");
        MainActivity b = bob.get();
        click(b, R.id.join_game_button);
        Intent inbox = shadowOf(b).getNextStartedActivityForResult().intent;
        // The inbox lists matches; the first, bob's only one here, is loaded as bob sees it and
        // returned as the picked match.
        List<TurnBasedMatch> listed = inbox.getParcelableArrayListExtra(TurnBasedMultiplayer.EXTRA_MATCHES);
        shadowOf(b).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, load(b, listed.get(0).getMatchId())));
        run(1500);
        return bob;
    }

    /** alice invites bob, bob joins, and alice comes back to the match, where the initial sync ends. */
    static ActivityController<MainActivity> aliceAfterBobJoined() throws Exception {
        ActivityController<MainActivity> alice = aliceInvitesBob();
        // alice leaves the foreground before bob's activity starts, so only one phone is ever
        // active.
        alice.pause().stop();
        run(500);
        switchTo(bobJoins(), alice, "alice");
        return alice;
    }

    /** The match as the service gives it to the activity's player. */
    static TurnBasedMatch load(MainActivity activity, String matchId) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand back the match; if the callback has
        // not run after 500 ms, null is returned.
        final TurnBasedMatch[] loaded = new TurnBasedMatch[1];
        Games.TurnBasedMultiplayer.loadMatch(activity.googleApiClient, matchId).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
                        loaded[0] = result.getMatch();
                    }
                });
        run(500);
        return loaded[0];
    }

    /** The player on turn makes the move a BuyerBot would, with the first visitor it earns. */
    static void play(AndroidGameState state) throws InterruptedException {
        Move move = new BuyerBot(state.getTurnTakingPlayer()).makeMove(state);
        // Null when the move earns no visitor; otherwise the move names the first earned one
        // explicitly.
        List<Integer> visitors = state.checkVisitorsBeforeMove(move);
        if (visitors != null) {
            move.setSelectedVisitor(visitors.get(0));
        }
        // Posting on the app's bus sends the move down the same path a tapped move takes, through
        // the activity to the service.
        ApplicationController.getBus().post(new MoveMadeEvent(move));
        run(1500);
    }

    @Test
    public void twoPlayersPlayAMatchToItsEnd() throws Exception {
        ActivityController<MainActivity> alice = aliceInvitesBob();
        MainActivity a = alice.get();
        assertTrue(screen(a) instanceof GameFragment);
        alice.pause().stop();
        run(500);

        // bob picks the match from his inbox.
        ActivityController<MainActivity> bob = bobJoins();
        assertTrue(screen(bob.get()) instanceof GameFragment);

        // Back with alice, PLAYER0, the initial sync ends; then each plays on their own turn.
        ActivityController<MainActivity> active = bob;
        ActivityController<MainActivity> other = alice;
        String[] players = {"alice", "bob"};
        int moves = 0;
        // At most 400 turns; if the match is still open then, the completion check below fails.
        // Turn 0 brings alice (PLAYER0) forward from bob and turn 1 brings bob forward from alice,
        // so players[turn % 2] always names the arriving player.
        for (int turn = 0; turn < 400; turn++) {
            switchTo(active, other, players[turn % 2]);
            ActivityController<MainActivity> t = active;
            active = other;
            other = t;
            MainActivity m = active.get();
            // The completion is seen by the phone that comes forward after the last move, so the
            // loop ends there, before any move it would make.
            if (m.currentMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
                break;
            }
            assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, m.currentMatch.getTurnStatus());
            AndroidGameState state = matchState(m);
            // moves counts the moves played so far, so the match data must hold exactly that many:
            // on turn 3, three moves.
            assertEquals(moves, state.getMoveHistory().size());
            assertEquals(turn % 2 == 0 ? Player.PLAYER0 : Player.PLAYER1, state.getTurnTakingPlayer());

            play(state);
            moves++;
        }

        // Both phones end on the finished match, with its winners.
        MainActivity last = active.get();
        assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, last.currentMatch.getStatus());
        assertNotNull(matchState(last).getWinners());
        assertEquals(moves, matchState(last).getMoveHistory().size());
        // last == a tells which phone finished, so the other one is brought forward to check that
        // it also shows the finished match.
        switchTo(active, other, last == a ? "bob" : "alice");
        assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, other.get().currentMatch.getStatus());
        assertTrue(screen(other.get()) instanceof GameFragment);
    }

    @Test
    public void aRecreatedGameScreenTakesTheReloadedMatchAndPlaysOn() throws Exception {
        ActivityController<MainActivity> alice = aliceAfterBobJoined();
        // After the join sync it is alice's turn, which the recreated activity must keep.
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, alice.get().currentMatch.getTurnStatus());

        // The activity is made anew (a configuration change): its game screen waits for the match,
        // which the reconnect reloads, and alice's move goes out.
        alice.recreate();
        run(1500);
        MainActivity a = alice.get();
        assertTrue(screen(a) instanceof GameFragment);
        // matchState reads the new activity's currentMatch, so this also checks that the reloaded
        // match reached it.
        play(matchState(a));
        // Reading back from the service shows the move was sent: one move in the history and bob's
        // turn.
        AndroidGameState sent = AndroidGameState.deserialize(new String(load(a, a.currentMatch.getMatchId()).getData()));
        assertEquals(1, sent.getMoveHistory().size());
        assertEquals(Player.PLAYER1, sent.getTurnTakingPlayer());
    }

    @Test
    public void aFailedMatchCreationLeavesTheMenuFreeToStartAGame() throws Exception {
        MainActivity a = launch("alice").get();
        ((CustomRadioGroup) a.findViewById(R.id.human_count_radio)).checkByValue(2);
        click(a, R.id.start_game_button);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The connection is lost while the picker shows, so the service refuses the match.
        a.googleApiClient.disconnect();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYERS, new ArrayList<>(Arrays.asList("bob"))));
        run(1500);
        // The refusal shows an error dialog; dismissing it must leave the start button working.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((CustomRadioGroup) a.findViewById(R.id.human_count_radio)).checkByValue(1);
        // With one human the same button goes straight to the game screen, without the picker.
        click(a, R.id.start_game_button);
        assertTrue(screen(a) instanceof GameFragment);
    }

    @Test
    public void aMatchWithoutDataInTheConnectionHintOpensTheGameScreen() throws Exception {
        // bob invites alice, and has not yet taken his first turn.
        MainActivity b = launch("bob").get();
        final TurnBasedMatch[] created = new TurnBasedMatch[1];
        // bob creates the match through the service directly, so it has no game data yet.
        Games.TurnBasedMultiplayer.createMatch(b.googleApiClient, TurnBasedMatchConfig.builder()
                .addInvitedPlayers(new ArrayList<>(Arrays.asList("alice"))).setVariant(1).build()).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                        created[0] = result.getMatch();
                    }
                });
        run(500);

        // alice opens it from the invitation: the connection hint carries the match.
        MainActivity a = launch("alice").get();
        Bundle hint = new Bundle();
        // The hint carries the match as alice loads it, the way an invitation delivers it to
        // onConnected.
        hint.putParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH, load(a, created[0].getMatchId()));
        a.onConnected(hint);
        run(1500);
        assertTrue(screen(a) instanceof GameFragment);
    }

    @Test
    public void aGameScreenTwoMovesBehindShowsTheNewStateDirectly() throws Exception {
        ActivityController<MainActivity> alice = aliceAfterBobJoined();
        MainActivity a = alice.get();
        // Names for the match-changed events below: PLAYER0 is alice and PLAYER1 is bob, both
        // human.
        PlayerInfo[] players = {new PlayerInfo(Player.PLAYER0, "alice", (String) null, PlayerInfo.PLAYER_TYPE.HUMAN),
                new PlayerInfo(Player.PLAYER1, "bob", (String) null, PlayerInfo.PLAYER_TYPE.HUMAN)};

        // The match goes on until the player on turn can reserve a table card whose successor the
        // next player can pay for, and the reserved card they could not.
        AndroidGameState shown = matchState(a);
        AndroidGameState later = null;
        while (later == null) {
            for (CardLevel level : CardLevel.values()) {
                for (int i = 0; i < 4 && later == null; i++) {
                    // A JSON round trip gives an independent copy, so trying one slot never alters
                    // shown.
                    AndroidGameState next = AndroidGameState.deserialize(shown.toJson());
                    try {
                        // Booking with nothing given back; a slot that cannot be booked throws and
                        // is skipped.
                        next.makeMove(Move.getMoveBookCardFromTable(shown.getTurnTakingPlayer(), level, i, 0, 0, 0, 0, 0, 0));
                    } catch (InvalidMoveException e) {
                        continue;
                    }
                    Player buyer = next.getTurnTakingPlayer();
                    // canBuyCardFromTable gives null when the buyer cannot pay. The card at the
                    // slot in shown, the booked one, must be unaffordable, while the card that
                    // replaced it in next must be affordable.
                    if (shown.canBuyCardFromTable(buyer, level, i) == null && next.canBuyCardFromTable(buyer, level, i) != null) {
                        // Buying it puts later two moves ahead of shown.
                        next.makeMove(Move.getMoveBuyCardFromTable(buyer, level, i));
                        later = next;
                    }
                }
            }
            if (later == null) {
                // No slot fits on any level, so the match goes one BuyerBot move further and the
                // search repeats.
                shown.makeMove(new BuyerBot(shown.getTurnTakingPlayer()).makeMove(shown));
            }
        }

        // The game screen first shows shown from alice's seat as PLAYER0; the last argument is
        // true when PLAYER0 is on turn.
        ApplicationController.getBus().post(new MatchChangedEvent(shown, Player.PLAYER0, players, shown.getTurnTakingPlayer() == Player.PLAYER0));
        run(1500);
        // Then it receives later directly, skipping the state in between.
        ApplicationController.getBus().post(new MatchChangedEvent(later, Player.PLAYER0, players, later.getTurnTakingPlayer() == Player.PLAYER0));
        run(1500);
        // The table must show later's exact state, not shown with one move replayed.
        assertEquals(later.toJson(), GameTableTest.shown(a).toJson());
    }
}
