/*
 * Sends game, tutorial, sign-in and per-move events to several analytics back ends at once: a
 * Google Analytics tracker, Parse, Localytics and, when ApplicationController provides one, an AWS
 * analytics client. Some start and end events are also passed to PusherUtils. Each public method
 * builds the same event in each back end's own shape. GA gets a category, an action and numbered
 * custom dimensions and metrics; the others get one name made by joining category and action, plus
 * a string map or attributes. Ending a game copies the game state and does all reporting on a new
 * background thread, including one event per recorded move. The only instance state is the GA
 * tracker, created in the constructor and reused by every call.
 */
package com.vellavan.prestige.app.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.localytics.android.Localytics;
import com.parse.ParseAnalytics;
import com.parse.ParseObject;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.fragments.GameFragment;
import com.vellavan.prestige.app.fragments.MenuFragment;
import com.vellavan.prestige.app.fragments.TutorialFragment;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.modeladdon.MoveExtended;
import com.vellavan.prestige.model.enums.MoveType;
import com.vellavan.prestige.model.enums.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class Analytics {

    /**
     * Index numbers passed to setCustomDimension on GA hits; each must match a custom dimension
     * index defined for the tracking property, and index 6 is not used here.
     */
    public static int DIM_HUMANCOUNT = 1;
    public static int DIM_BOTCOUNT = 2;
    public static int DIM_DISMISSSINGLEGAME = 3;
    public static int DIM_MOVETYPE = 4;
    public static int DIM_WINNERPLAYER = 5;
    public static int DIM_AUTOMATCH = 7;
    public static int DIM_MATCHID = 8;
    public static int DIM_BOTNAME = 9;


    /**
     * Index numbers passed to setCustomMetric; the values sent with them are counts, seconds or
     * points, and the builder call converts them to float.
     */
    public static int METRIC_COINOVERFLOW = 1;
    public static int METRIC_GAMEDURATION = 2;
    public static int METRIC_CARDLEVEL = 3;
    public static int METRIC_HUMANCOUNT = 4;
    public static int METRIC_BOTCOUNT = 5;
    public static int METRIC_POINTSAFTERMOVE = 6;

    /**
     * Attribute keys used only by the per-move Localytics and AWS events. The per-game events
     * write their keys as lowercase literals such as "humancount", so the two sets of keys differ
     * in case.
     */
    public static String HUMANCOUNT = "humanCount";
    public static String BOTCOUNT = "botCount";
    public static String POINTSAFTERMOVE = "pointsAfterMove";
    public static String MOVETYPE = "moveType";
    public static String PLAYER = "player";
    public static String ROUND = "round";
    public static String WINNERPLAYER = "winnerPlayer";
    public static String MATCHID = "matchID";
    public static String BOTNAME = "botName";

    /**
     * Created once in the constructor and never replaced; every GA hit in this class goes through
     * it, including those sent from the end-of-game background thread.
     */
    private Tracker tracker;

    /**
     * GA event categories. For Parse, Localytics and AWS a category is joined directly to an
     * action, e.g. EVENTCAT_GAME plus EVENTACT_ENDSINGLEPLAYERGAME gives the event name
     * "gameendsingle".
     */
    public static String EVENTCAT_GOOGLEPLUSSIGNIN = "plussignin";
    public static String EVENTCAT_GAME = "game";
    public static String EVENTCAT_MOVE = "move";
    public static String EVENTCAT_TUTORIAL = "tutorial";

    /**
     * GA actions under the "game" category; the three STARTMULTIPLAYERGAME values are reported as
     * separate steps by three different methods.
     */
    public static String EVENTACT_STARTSINGLEPLAYERGAME = "startsingle";
    public static String EVENTACT_RESUMESINGLEPLAYERGAME = "resumesingle";
    public static String EVENTACT_ENDSINGLEPLAYERGAME = "endsingle";
    public static String EVENTACT_STARTMULTIPLAYERGAME_1BUTTON = "startmulti1button";
    public static String EVENTACT_STARTMULTIPLAYERGAME_2SYNC = "startmulti2sync";
    public static String EVENTACT_STARTMULTIPLAYERGAME_3READY = "startmulti3ready";
    public static String EVENTACT_RESUMEMULTIPLAYERGAME = "resumemulti";
    public static String EVENTACT_ENDMULTIPLAYERGAME = "endmulti";
    public static String EVENTACT_JUSTINSTALLED = "justinstalled";

    /**
     * Key names for crash report context, kept here alongside the analytics names.
     */
    public static String CRASHLYTICS_PLAYERSINFO = "PLAYERS_INFO";
    public static String CRASHLYTICS_PLAYERSINFO_BEFOREBOTS = "PLAYERS_INFO_BEFORE_BOTS";
    public static String CRASHLYTICS_PLAYERSINFO_AFTERBOTS = "PLAYERS_INFO_AFTER_BOTS";
    public static String CRASHLYTICS_EXTRA_SINGLE_PLAYER_GAME_MODE = "EXTRA_SINGLE_PLAYER_GAME_MODE";
    public static String CRASHLYTICS_EXTRA_BOTS_COUNT = "EXTRA_BOTS_COUNT";
    public static String CRASHLYTICS_EXTRA_GAME_MODE = "EXTRA_GAME_MODE";
    public static String CRASHLYTICS_EXTRA_GOOGLE_PLAYER_NAME = "EXTRA_GOOGLE_PLAYER_NAME";
    public static String CRASHLYTICS_EXTRA_GOOGLE_PLAYER_AVATAR_URL = "EXTRA_GOOGLE_PLAYER_AVATAR_URL";

    public static String CRASHLYTICS_ERROR_NO_ARGS = "ERROR_NO_ARGS";
    public static String CRASHLYTICS_SP_GAMESTATE_NULL = "SINGLE_PLAYER_GAME_STATE_NULL";
    public static String CRASHLYTICS_SAVEDINSTANCESTATE_NULL = "SAVED_INSTANCE_STATE_NULL";

    public static final String CRASHLYTICS_102_PLAYERSINFO = "CRASHLYTICS_102_PLAYERSINFO";

    public static final String CRASHLYTICS_139_MATCHID = "CRASHLYTICS_139_MATCHID";
    public static final String CRASHLYTICS_139_CURRENTPLAYER = "CRASHLYTICS_139_CURRENTPLAYER";
    public static final String CRASHLYTICS_139_TURNTAKINGPLAYER= "CRASHLYTICS_139_TURNTAKINGPLAYER";
    public static final String CRASHLYTICS_139_MOVE= "CRASHLYTICS_139_MOVE";

    /**
     * Chooses one of two tracker IDs by Utils.isDebug(), so debug and release builds report to
     * different properties. With auto activity tracking on, the tracker sends activity screen
     * views by itself, in addition to the fragment views sent by screenVisible.
     */
    public Analytics(Context ctx){
        GoogleAnalytics analytics;
        analytics = GoogleAnalytics.getInstance(ctx);
        if (Utils.isDebug()) {
            tracker = analytics.newTracker("UA-00000000-1");
        } else {
            tracker = analytics.newTracker("UA-00000000-2");
        }
        tracker.enableAutoActivityTracking(true);
        tracker.setAppName("Prestige");
    }


    /**
     * Sets the screen name from the fragment's type, then sends an app-view hit. The checks are
     * independent ifs rather than else-ifs. For a fragment matching none of the three types, the
     * tracker keeps the name from the previous call, so the hit is counted against that earlier
     * screen.
     */
    public void screenVisible(Fragment f) {
        if (f instanceof MenuFragment) {
            tracker.setScreenName("menu");
        }
        if (f instanceof GameFragment) {
            tracker.setScreenName("game");
        }
        if (f instanceof TutorialFragment){
            tracker.setScreenName("tutorial");
        }
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Every event method delivers in this same order. The GA hit is sent first, then Parse queues
     * the event in the background, then Localytics is tagged inside a try because it throws when
     * not initialized. That exception is printed and swallowed so the AWS step still runs. AWS is
     * skipped whenever ApplicationController.getAWSAnalytics() returns null, and each of its calls
     * fetches the client again.
     */
    public void plusSignInClicked() {
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GOOGLEPLUSSIGNIN).build());
        ParseAnalytics.trackEventInBackground(EVENTCAT_GOOGLEPLUSSIGNIN);
        try {
            Localytics.tagEvent(EVENTCAT_GOOGLEPLUSSIGNIN);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GOOGLEPLUSSIGNIN));
        }
    }

    public void tutorialOpened(boolean fromMenu, int page){
        // The action records where the tutorial was opened from and the label carries the page,
        // e.g. fromMenu false and page 3 give action "game" and label "Page 3".
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_TUTORIAL).setAction((fromMenu) ? "menu" : "game").setLabel("Page " + page).build());
        // The same from/page pair as the GA hit, used as the Parse and Localytics map and rebuilt
        // as attributes for AWS.
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("from", (fromMenu) ? "menu" : "game");
        dimensions.put("page", String.valueOf(page));
        ParseAnalytics.trackEventInBackground(EVENTCAT_TUTORIAL, dimensions);
        try {
            Localytics.tagEvent(EVENTCAT_TUTORIAL, dimensions);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_TUTORIAL)
                            .withAttribute("from", (fromMenu) ? "menu" : "game")
                            .withAttribute("page", String.valueOf(page)));
        }
    }

    /**
     * Single player always has exactly one human, so the human count is the literal 1 in every
     * back end; dismissGameInProgress is reported as "dismiss" or "nodismiss".
     */
    public void startSinglePlayerGame(boolean dismissGameInProgress, int botPlayers){
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME).setAction(EVENTACT_STARTSINGLEPLAYERGAME)
                .setCustomDimension(DIM_DISMISSSINGLEGAME, (dismissGameInProgress) ? "dismiss" : "nodismiss")
                .setCustomDimension(DIM_HUMANCOUNT, String.valueOf(1))
                .setCustomDimension(DIM_BOTCOUNT, String.valueOf(botPlayers))
                .setCustomMetric(METRIC_HUMANCOUNT, 1.0F)
                .setCustomMetric(METRIC_BOTCOUNT, botPlayers)
                .build());

        // Parse and Localytics share this map, so the keys and string values are identical in
        // both.
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("dismiss", (dismissGameInProgress) ? "dismiss" : "nodismiss");
        dimensions.put("humancount", String.valueOf(1));
        dimensions.put("botcount", String.valueOf(botPlayers));

        ParseAnalytics.trackEventInBackground(EVENTCAT_GAME + EVENTACT_STARTSINGLEPLAYERGAME, dimensions);
        try {
            Localytics.tagEvent(EVENTCAT_GAME + EVENTACT_STARTSINGLEPLAYERGAME, dimensions);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        // AWS receives botcount as a numeric metric, while Parse and Localytics receive it as a
        // string in the map.
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME + EVENTACT_STARTSINGLEPLAYERGAME)
                            .withAttribute("dismiss", (dismissGameInProgress) ? "dismiss" : "nodismiss")
                            .withAttribute("humancount", String.valueOf(1))
                            .withMetric("botcount", (double) botPlayers));
        }

        // After the analytics back ends, a start event goes through PusherUtils with the debug
        // flag, as also happens for the ready step and at game end.
        PusherUtils.pusherSendEvent(EVENTACT_STARTSINGLEPLAYERGAME, Utils.isDebug());
    }

    /**
     * First of three multiplayer start steps; it records the requested human and bot counts, sent
     * to GA as both dimensions and metrics and to AWS as metrics.
     */
    public void startMultiPlayerGame1Button(int humanPlayers, int botPlayers){
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME).setAction(EVENTACT_STARTMULTIPLAYERGAME_1BUTTON)
                .setCustomDimension(DIM_HUMANCOUNT, String.valueOf(humanPlayers))
                .setCustomDimension(DIM_BOTCOUNT, String.valueOf(botPlayers))
                .setCustomMetric(METRIC_HUMANCOUNT, humanPlayers)
                .setCustomMetric(METRIC_BOTCOUNT, botPlayers)
                .build());
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("humancount", String.valueOf(humanPlayers));
        dimensions.put("botcount", String.valueOf(botPlayers));
        ParseAnalytics.trackEventInBackground(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_1BUTTON, dimensions);
        try {
            Localytics.tagEvent(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_1BUTTON, dimensions);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_1BUTTON)
                            .withMetric("humancount", (double) humanPlayers)
                            .withMetric("botcount", (double) botPlayers));
        }
    }

    /**
     * Second multiplayer step, reporting only whether automatching was chosen; it carries no
     * player counts.
     */
    public void startMultiPlayerGame2Sync(boolean automatch){
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME).setAction(EVENTACT_STARTMULTIPLAYERGAME_2SYNC)
                .setCustomDimension(DIM_AUTOMATCH, (automatch) ? "automatch" : "noautomatch")
                .build());
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("automatch", (automatch) ? "automatch" : "noautomatch");
        ParseAnalytics.trackEventInBackground(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_2SYNC, dimensions);
        try {
            Localytics.tagEvent(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_2SYNC, dimensions);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_2SYNC)
                            .withAttribute("automatch", (automatch) ? "automatch" : "noautomatch"));
        }
    }

    /**
     * Third multiplayer step, sent with the player counts of the ready game; unlike the first two
     * steps it also sends a PusherUtils event.
     */
    public void startMultiPlayerGame3Ready(int humanPlayers, int botPlayers){
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME).setAction(EVENTACT_STARTMULTIPLAYERGAME_3READY)
                .setCustomDimension(DIM_HUMANCOUNT, String.valueOf(humanPlayers))
                .setCustomDimension(DIM_BOTCOUNT, String.valueOf(botPlayers))
                .setCustomMetric(METRIC_HUMANCOUNT, humanPlayers)
                .setCustomMetric(METRIC_BOTCOUNT, botPlayers)
                .build());

        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("humancount", String.valueOf(humanPlayers));
        dimensions.put("botcount", String.valueOf(botPlayers));
        ParseAnalytics.trackEventInBackground(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_3READY, dimensions);
        try {
            Localytics.tagEvent(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_3READY, dimensions);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME + EVENTACT_STARTMULTIPLAYERGAME_3READY)
                            .withMetric("humancount", (double) humanPlayers)
                            .withMetric("botcount", (double) botPlayers));
        }
        PusherUtils.pusherSendEvent(EVENTACT_STARTMULTIPLAYERGAME_3READY, Utils.isDebug());
    }

    /**
     * Same as startSinglePlayerGame but without the dismiss flag and without a PusherUtils event.
     */
    public void resumeSinglePlayerGame(int botPlayers) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME).setAction(EVENTACT_RESUMESINGLEPLAYERGAME)
                .setCustomDimension(DIM_HUMANCOUNT, String.valueOf(1))
                .setCustomDimension(DIM_BOTCOUNT, String.valueOf(botPlayers))
                .setCustomMetric(METRIC_HUMANCOUNT, 1.0F)
                .setCustomMetric(METRIC_BOTCOUNT, botPlayers)
                .build());
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("humancount", String.valueOf(1));
        dimensions.put("botcount", String.valueOf(botPlayers));
        ParseAnalytics.trackEventInBackground(EVENTCAT_GAME + EVENTACT_RESUMESINGLEPLAYERGAME, dimensions);
        try {
            Localytics.tagEvent(EVENTCAT_GAME + EVENTACT_RESUMESINGLEPLAYERGAME, dimensions);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME + EVENTACT_RESUMESINGLEPLAYERGAME)
                            .withAttribute("humancount", String.valueOf(1))
                            .withMetric("botcount", (double) botPlayers));
        }
    }

    public void reconnectSuccess(){

    }

    public void reconnectFailed(){

    }

    /**
     * Carries no dimensions, so every back end receives only the event name.
     */
    public void resumeMultiPlayerGame() {
        tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME).setAction(EVENTACT_RESUMEMULTIPLAYERGAME).build());
        ParseAnalytics.trackEventInBackground(EVENTCAT_GAME + EVENTACT_RESUMEMULTIPLAYERGAME);
        try {
            Localytics.tagEvent(EVENTCAT_GAME + EVENTACT_RESUMEMULTIPLAYERGAME);
        } catch (Localytics.LocalyticsNotInitializedException e) {
            e.printStackTrace();
        }
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                    ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME + EVENTACT_RESUMEMULTIPLAYERGAME));
        }
    }

    /**
     * Joins each winner's toString with no separator, so two winners appear back to back in one
     * string; an empty winner list yields "".
     */
    private String getWinnersStr(AndroidGameState gameState ){
        StringBuilder sb = new StringBuilder();
        for(Player p: gameState.getWinners()){
            sb.append(p.toString());
        }
        return sb.toString();
    }

    /**
     * Both arguments are millisecond timestamps and the result is whole seconds, truncated: 1000
     * and 91500 give 90. The result is negative if end comes before start.
     */
    private int getSecondsBetween(long start, long end){
        return Seconds.secondsBetween(new DateTime(start), new DateTime(end)).getSeconds();
    }

    /**
     * Both public end methods delegate to endPlayerGame and differ only in the singleplayer flag,
     * which picks the endsingle or endmulti action.
     */
    public void endSinglePlayerGame(AndroidGameState gameState, long timestampEnd){
        endPlayerGame(gameState, timestampEnd, true);
    }

    public void endMultiPlayerGame(AndroidGameState gameState, long timestampEnd){
        endPlayerGame(gameState, timestampEnd, false);
    }

    public void sendGameStatesAfterError(String tag, AndroidGameState... gameStates){

        List<ParseObject> listToSave = new ArrayList<ParseObject>();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        for(AndroidGameState gs : gameStates) {
            ParseObject parseObj = new ParseObject(tag);
            parseObj.put(tag, gson.toJson(gs));
            listToSave.add(parseObj);
        }
        ParseObject.saveAllInBackground(listToSave);
    }

    /**
     * Returns as soon as the thread starts, so the caller never learns whether any event was
     * delivered.
     */
    private void endPlayerGame(AndroidGameState gameStateOrig, long timestampEnd, boolean singleplayer){
        // work on a copy so the reporting thread is unaffected by later changes to the live state
        final AndroidGameState gameState = AndroidGameState.deserialize(gameStateOrig.toJson());
        // A new thread for each finished game; every back end call below, including all the
        // per-move loops, runs on it one after another.
        Thread thread = new Thread(){
            @Override
            public void run(){
                // The GA label is the winners string and the value is the round number; the
                // duration metric runs from the copy's start timestamp to timestampEnd.
                tracker.send(new HitBuilders.EventBuilder().setCategory(EVENTCAT_GAME)
                        .setAction((singleplayer) ? EVENTACT_ENDSINGLEPLAYERGAME : EVENTACT_ENDMULTIPLAYERGAME)
                        .setLabel(getWinnersStr(gameState))
                        .setValue(gameState.getRoundNumber())
                        .setCustomDimension(DIM_HUMANCOUNT, String.valueOf(gameState.getHumanPlayersCount()))
                        .setCustomDimension(DIM_BOTCOUNT, String.valueOf(gameState.getBotsCount()))
                        .setCustomMetric(METRIC_GAMEDURATION, getSecondsBetween(gameState.getGameStartTimestamp(), timestampEnd))
                        .setCustomMetric(METRIC_HUMANCOUNT, gameState.getHumanPlayersCount())
                        .setCustomMetric(METRIC_BOTCOUNT, gameState.getBotsCount())
                        .setCustomDimension(DIM_BOTNAME, (gameState.getBotsCount() > 0) ? gameState.getBotTypes()[0].toString() : "")
                        .build());

                Map<String, String> dimensions = new HashMap<String, String>();
                // Duration is computed again here and for AWS from the same two inputs, so all
                // three back ends get the same number.
                dimensions.put("duration", String.valueOf(getSecondsBetween(gameState.getGameStartTimestamp(), timestampEnd)));
                dimensions.put("humancount", String.valueOf(gameState.getHumanPlayersCount()));
                dimensions.put("botcount", String.valueOf(gameState.getBotsCount()));
                dimensions.put("winners", getWinnersStr(gameState));
                dimensions.put("rounds", String.valueOf(gameState.getRoundNumber()));
                // The bot name is the first entry of getBotTypes, guarded by getBotsCount() > 0 so
                // a game with no bots sends an empty string instead of reading the array.
                dimensions.put("botname", (gameState.getBotsCount() > 0) ? gameState.getBotTypes()[0].toString() : "");

                ParseAnalytics.trackEventInBackground(EVENTCAT_GAME +
                        ((singleplayer) ? EVENTACT_ENDSINGLEPLAYERGAME : EVENTACT_ENDMULTIPLAYERGAME), dimensions);
                try {
                    Localytics.tagEvent(EVENTCAT_GAME +
                            ((singleplayer) ? EVENTACT_ENDSINGLEPLAYERGAME : EVENTACT_ENDMULTIPLAYERGAME), dimensions);
                } catch (Localytics.LocalyticsNotInitializedException e) {
                    e.printStackTrace();
                }
                // AWS gets duration and rounds as numeric metrics but the player counts as string
                // attributes, unlike the start events, where the counts are metrics.
                if (ApplicationController.getAWSAnalytics() != null) {
                    ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                            ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_GAME +
                                    ((singleplayer) ? EVENTACT_ENDSINGLEPLAYERGAME : EVENTACT_ENDMULTIPLAYERGAME))
                                    .withAttribute("humancount", String.valueOf(gameState.getHumanPlayersCount()))
                                    .withAttribute("botcount", String.valueOf(gameState.getBotsCount()))
                                    .withAttribute("winners", getWinnersStr(gameState))
                                    .withMetric("duration", (double) getSecondsBetween(gameState.getGameStartTimestamp(), timestampEnd))
                                    .withMetric("rounds", (double) gameState.getRoundNumber())
                                    .withAttribute("botname", (gameState.getBotsCount() > 0) ? gameState.getBotTypes()[0].toString() : "")
                    );
                }

                // Per-move reporting starts only after the game-level events; each helper walks
                // the whole move history of the copy.
                sendMovesGA(gameState);
                sendMovesParse(gameState);

                // If Localytics is not initialized, the first tagEvent in the loop throws and the
                // remaining Localytics moves are dropped; because the exception is caught here,
                // AWS and Pusher still run.
                try {
                    sendMovesLocalytics(gameState);
                } catch (Localytics.LocalyticsNotInitializedException e) {
                    e.printStackTrace();
                }

                sendMovesAWS(gameState);
                // Sent last, after every per-move event has been handed to its back end.
                PusherUtils.pusherSendEvent((singleplayer) ? EVENTACT_ENDSINGLEPLAYERGAME : EVENTACT_ENDMULTIPLAYERGAME, Utils.isDebug());
            }
        };
        thread.start();
    }

    /**
     * One GA event per move, with category "move", the move type as action, the player as label
     * and the round index as value.
     */
    private void sendMovesGA(AndroidGameState gameState){
        // The round counter starts at -1 and goes up on each PLAYER0 move, so rounds count from 0:
        // moves by PLAYER0, PLAYER1, PLAYER0 get rounds 0, 0, 1. Any moves before the first
        // PLAYER0 move get -1.
        int roundCnt = -1;
        for(MoveExtended move: gameState.getMoveHistory()) {
            if (move.getPlayer() == Player.PLAYER0) {
                roundCnt ++;
            }

            // A player whose ordinal is at least the human count is treated as a bot. With 2
            // humans, PLAYER2 has ordinal 2 and gets the first bot type's name, while PLAYER0 and
            // PLAYER1 get "". Winner or loser depends on whether the player is in getWinners.
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder().setCategory(EVENTCAT_MOVE)
                    .setAction(move.getMoveType().toString())
                    .setLabel(move.getPlayer().toString())
                    .setValue(roundCnt)
                    .setCustomDimension(DIM_MOVETYPE, move.getMoveType().toString())
                    .setCustomDimension(DIM_HUMANCOUNT, String.valueOf(gameState.getHumanPlayersCount()))
                    .setCustomDimension(DIM_BOTCOUNT, String.valueOf(gameState.getBotsCount()))
                    .setCustomDimension(DIM_WINNERPLAYER, (gameState.getWinners().contains(move.getPlayer()) ? "winner" : "loser"))
                    .setCustomDimension(DIM_BOTNAME, (move.getPlayer().ordinal() >= gameState.getHumanPlayersCount() ? gameState.getBotTypes()[0].toString() : ""))
                    .setCustomDimension(DIM_MATCHID, gameState.getMatchId())
                    .setCustomMetric(METRIC_HUMANCOUNT, gameState.getHumanPlayersCount())
                    .setCustomMetric(METRIC_BOTCOUNT, gameState.getBotsCount())
                    .setCustomMetric(METRIC_POINTSAFTERMOVE, move.getPointsAfterMove());

            // The coin overflow metric is added only to coin-taking moves, using getRemoveSUM.
            if (move.getMoveType() == MoveType.TAKE_COINS){
                eb.setCustomMetric(METRIC_COINOVERFLOW, move.getRemoveSUM());
            }
            // The card level is the enum ordinal plus one, so the first level is reported as 1.
            if (move.getMoveType() == MoveType.BUY_CARD_FROM_TABLE || move.getMoveType() == MoveType.BUY_CARD_FROM_HAND){
                eb.setCustomMetric(METRIC_CARDLEVEL, move.getCardLevel().ordinal() + 1);
            }

            // Each move is sent as its own hit, so a long game produces one GA hit per move.
            tracker.send(eb.build());
        }
    }

    private void sendMovesParse(AndroidGameState gameState){
        List<ParseObject> list = new ArrayList<ParseObject>();
        int roundCnt = -1;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        for(MoveExtended move: gameState.getMoveHistory()) {
            if (move.getPlayer() == Player.PLAYER0) {
                roundCnt ++;
            }

            // "move" is the Parse class name shared by all move rows.
            ParseObject moveObj = new ParseObject("move");
            // The player is stored as its ordinal number here, while the other back ends send the
            // player's string form.
            moveObj.put("playerno", move.getPlayer().ordinal());
            moveObj.put("movetype", move.getMoveType().toString());
            moveObj.put("round", roundCnt);
            moveObj.put("winnerplayer", (gameState.getWinners().contains(move.getPlayer()) ? "winner" : "loser"));
            moveObj.put("botname", (move.getPlayer().ordinal() >= gameState.getHumanPlayersCount() ? gameState.getBotTypes()[0].toString() : ""));
            moveObj.put("points", move.getPointsAfterMove());
            // The coinoverflow and cardlevel fields exist only on rows for the matching move
            // types, so readers must handle them being absent.
            if (move.getMoveType() == MoveType.TAKE_COINS){
                moveObj.put("coinoverflow", move.getRemoveSUM());
            }
            if (move.getMoveType() == MoveType.BUY_CARD_FROM_TABLE || move.getMoveType() == MoveType.BUY_CARD_FROM_HAND){
                moveObj.put("cardlevel", move.getCardLevel().ordinal() + 1);
            }
            moveObj.put("json", gson.toJson(move));
            moveObj.put("points", move.getPointsAfterMove());
            moveObj.put("matchid", gameState.getMatchId());
            list.add(moveObj);
        }

        ParseObject.saveAllInBackground(list);
    }

    /**
     * Sends one Localytics "move" event per move using the shared key constants. It has no catch
     * of its own, so the not-initialized exception reaches the caller's handler. It sends no coin
     * overflow or card level.
     */
    private void sendMovesLocalytics(AndroidGameState gameState) {
        int roundCnt = -1;
        for(MoveExtended move: gameState.getMoveHistory()) {
            if (move.getPlayer() == Player.PLAYER0) {
                roundCnt ++;
            }

            // A new map for each move, so values never carry over from one move's event to the
            // next.
            HashMap<String, String> values = new HashMap<String, String>();
            values.put(HUMANCOUNT, Integer.toString(gameState.getHumanPlayersCount()));
            values.put(BOTCOUNT, Integer.toString(gameState.getBotsCount()));
            values.put(POINTSAFTERMOVE, Integer.toString(move.getPointsAfterMove()));
            values.put(PLAYER, move.getPlayer().toString());
            values.put(MOVETYPE, move.getMoveType().toString());
            // Uses the same round counting, starting at -1, as the GA helper.
            values.put(ROUND, Integer.toString(roundCnt));
            values.put(WINNERPLAYER, (gameState.getWinners().contains(move.getPlayer()) ? "winner" : "loser"));
            values.put(BOTNAME, (move.getPlayer().ordinal() >= gameState.getHumanPlayersCount() ? gameState.getBotTypes()[0].toString() : ""));
            values.put(MATCHID, gameState.getMatchId());

            Localytics.tagEvent(EVENTCAT_MOVE, values);
        }
    }

    /**
     * Checks the AWS client once before the loop but fetches it again for every event. It sends
     * the same fields as the Localytics map, so it also has no coin overflow or card level.
     */
    private void sendMovesAWS(AndroidGameState gameState){
        if (ApplicationController.getAWSAnalytics() != null) {
            int roundCnt = -1;
            for(MoveExtended move: gameState.getMoveHistory()) {
                // The same PLAYER0-based round counting as the other helpers, so all back ends
                // agree on each move's round.
                if (move.getPlayer() == Player.PLAYER0) {
                    roundCnt ++;
                }

                ApplicationController.getAWSAnalytics().getEventClient().recordEvent(
                        ApplicationController.getAWSAnalytics().getEventClient().createEvent(EVENTCAT_MOVE)
                                .withAttribute(HUMANCOUNT, Integer.toString(gameState.getHumanPlayersCount()))
                                .withAttribute(BOTCOUNT, Integer.toString(gameState.getBotsCount()))
                                .withAttribute(POINTSAFTERMOVE, Integer.toString(move.getPointsAfterMove()))
                                .withAttribute(PLAYER, move.getPlayer().toString())
                                .withAttribute(MOVETYPE, move.getMoveType().toString())
                                .withAttribute(ROUND, Integer.toString(roundCnt))
                                .withAttribute(WINNERPLAYER, (gameState.getWinners().contains(move.getPlayer()) ? "winner" : "loser"))
                                .withAttribute(BOTNAME, (move.getPlayer().ordinal() >= gameState.getHumanPlayersCount() ? gameState.getBotTypes()[0].toString() : ""))
                                .withAttribute(MATCHID, gameState.getMatchId())
                );
            }
        }
    }
}
