/*
 * Hosts the app's single screen container and runs the whole game flow around it: menu actions
 * arrive as bus events and become single-player or turn-based multiplayer games shown in that
 * container. A GoogleApiClient connected in onStart and dropped in onStop carries sign-in, match
 * creation, the inbox and turns. Its async callbacks feed match snapshots into
 * onTurnBasedMatchReceived, which checks them against a locally cached state and posts
 * MatchChangedEvent for the game screen. Turns finished in the game screen come back as
 * TurnEndedEvent and are sent through takeTurn. The current match, the sign-in flags and a
 * game-creation flag are shared fields that these callbacks read and update in turn.
 */
package com.vellavan.prestige.app.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.plus.Plus;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.parse.ParseAnalytics;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.events.FbShareFinishEvent;
import com.vellavan.prestige.app.events.GamesInProgressCountChangedEvent;
import com.vellavan.prestige.app.events.MainActivityStateEvent;
import com.vellavan.prestige.app.events.MatchChangedEvent;
import com.vellavan.prestige.app.events.MenuActionEvent;
import com.vellavan.prestige.app.events.TurnEndedEvent;
import com.vellavan.prestige.app.events.TutorialEvent;
import com.vellavan.prestige.app.fragments.AboutFragment;
import com.vellavan.prestige.app.fragments.GameFragment;
import com.vellavan.prestige.app.fragments.MenuFragment;
import com.vellavan.prestige.app.fragments.TutorialFragment;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.app.utils.Analytics;
import com.vellavan.prestige.app.utils.GameUtils;
import com.vellavan.prestige.app.utils.PlayerInfo;
import com.vellavan.prestige.app.utils.PusherUtils;
import com.vellavan.prestige.app.utils.Utils;
import com.vellavan.prestige.model.enums.BotTypes;
import com.vellavan.prestige.model.enums.Player;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Acts as the Play Games connection and match listener itself, so this one instance receives
 * connection results, pushed match updates and invitations while it is registered between onStart
 * and onStop.
 */
public class MainActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnTurnBasedMatchUpdateReceivedListener, OnInvitationReceivedListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    GoogleApiClient googleApiClient;
    /**
     * True while a sign-in resolution screen is open; later connection failures skip the
     * resolution step until onActivityResult clears it.
     */
    boolean resolvingConnectionFailure;
    boolean autoStartSignInFlow;
    /**
     * Set when the user taps sign in, so that the next connection failure starts the resolution
     * flow; cleared once that flow begins or the connection is suspended.
     */
    boolean signInClicked;
    /**
     * Match id read back from the saved instance state; lets onConnected reload the match when the
     * activity was recreated while a multiplayer game was shown.
     */
    private String savedMatchId;
    /**
     * Request codes for startActivityForResult, each handled by its own case in onActivityResult.
     */
    static final int RC_SIGN_IN = 9001;
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_JOIN_GAME = 10001;

    boolean gameCreationInProgress = false;

    /**
     * Match this device is playing; replaced by every accepted snapshot in
     * onTurnBasedMatchReceived and read by the turn, finish and cancel calls for its match id.
     */
    TurnBasedMatch currentMatch;
    public static final String EXTRA_SHOW_INBOX = "extra_show_inbox";
    /**
     * Progress dialog shown while a saved match is reloaded; dismissed when the load succeeds or
     * when the connection fails or is suspended.
     */
    MaterialDialog reconnectionDialog;

    /**
     * Passed to GameFragment as an ordinal; its getGameMode is compared with these values to
     * decide whether connection loss and turn events concern the shown game.
     */
    public enum GAME_MODE {
        MULTIPLAYER,
        SINGLE_PLAYER,
    }

    /**
     * Localytics lifecycle callback created in each onStart and unregistered in onStop, so a fresh
     * instance is registered for each visible period.
     */
    LocalyticsActivityLifecycleCallbacks lalc;

    /**
     * Bundle key under which onSaveInstanceState keeps the running multiplayer match id.
     */
    public static final String EXTRA_CURRENT_MATCH_ID = "extra-current-match";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Built once here and shared by the restore, connect and failure paths, which only show or
        // dismiss it; cancelable(false) stops back or outside taps from closing it while a reload
        // runs.
        reconnectionDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_reconnection, false)
                .cancelable(false)
                .build();

        // Cleared here; onRestoreInstanceState, which runs after onCreate, sets it again when a
        // match id was saved.
        savedMatchId = null;

        // remove old match caches
        Utils.removeOldMultiPlayerGameStates(this, DateTime.now());

        FragmentManager fm = getSupportFragmentManager();
        MenuFragment menuFragment = new MenuFragment();
        // On recreation the fragment manager restores the earlier fragments itself, so the menu is
        // placed in the container only on a fresh start.
        if (savedInstanceState == null) {
            fm.beginTransaction().replace(R.id.container, menuFragment, MenuFragment.class.getSimpleName()).commit();
        }

        // Sends the install event once: the flag is cleared right after the send.
        if (Utils.getJustInstalled()) {
            PusherUtils.pusherSendEvent(Analytics.EVENTACT_JUSTINSTALLED, Utils.isDebug());
            Utils.setJustInstalled(false);
        }

        // The client is only built here and onStart connects it; the Plus and Games APIs with
        // their scopes back the account name, player id and turn-based calls used below.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
        lalc = new LocalyticsActivityLifecycleCallbacks(this);
        ApplicationController.getInstance().registerActivityLifecycleCallbacks(lalc);
        // onStop unregisters these, so they are registered again before connecting.
        googleApiClient.registerConnectionCallbacks(this);
        googleApiClient.registerConnectionFailedListener(this);
        // Results of connect() arrive later through onConnected or onConnectionFailed; the bus
        // registration and the ONSTART event follow so subscribers learn this activity has
        // started.
        googleApiClient.connect();
        ApplicationController.getBus().register(this);
        ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONSTART));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, when connect() was already called: if the client is connected the
        // match is loaded here, otherwise connect is requested again and onConnected reloads
        // savedMatchId.
        if(savedInstanceState != null) {
            savedMatchId = savedInstanceState.getString(EXTRA_CURRENT_MATCH_ID);
            if (savedMatchId != null) {
                // The dialog stays up until the load result or a connection failure dismisses it.
                reconnectionDialog.show();
                if (googleApiClient.isConnected()) {
                    // can load game directly
                    Games.TurnBasedMultiplayer.loadMatch(googleApiClient, savedMatchId).setResultCallback(
                            new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
                                @Override
                                public void onResult(TurnBasedMultiplayer.LoadMatchResult loadMatchResult) {
                                    if (loadMatchResult.getStatus().isSuccess()) {
                                        ApplicationController.getAnalytics().reconnectSuccess();
                                        onTurnBasedMatchReceived(loadMatchResult.getMatch());
                                        if (reconnectionDialog.isShowing()) {
                                            reconnectionDialog.dismiss();
                                        }
                                    } else {
                                        // A failed load is handled as a connection failure with no
                                        // result: the dialog closes, the logout state is posted, a
                                        // shown multiplayer game returns to the menu, and no
                                        // resolution starts because the result is null.
                                        onConnectionFailed(null);
                                    }
                                }
                            }
                    );
                } else {
                    // we must connect first
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Fragment currentFragment = getCurrentVisibleFragment();
        // Only a shown multiplayer game saves its match id; any other screen saves nothing extra.
        if (currentFragment instanceof GameFragment) {
            if (((GameFragment) currentFragment).getGameMode() == GAME_MODE.MULTIPLAYER) {
                outState.putString(EXTRA_CURRENT_MATCH_ID, currentMatch.getMatchId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared sound player held by ApplicationController when this activity is
        // destroyed.
        ApplicationController.releaseSoundPlayer();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected(): Connection successful");

        // Tells bus subscribers that the user is now signed in.
        ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGIN));

        // These make this activity receive invitations and pushed match updates; onStop removes
        // both before disconnecting.
        Games.Invitations.registerInvitationListener(googleApiClient, this);
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(googleApiClient, this);

        // Refreshes the menu badge now that match lists can be loaded.
        updateGamesInProgressCount();

        // Finds the device account matching the signed-in games account and warns when contacts
        // sync for that account or global auto-sync is off; either one being off shows the alert.
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        for (Account ac : accounts) {
            if (ac.name.equals(Games.getCurrentAccountName(googleApiClient))) {
                boolean accountSyncEnabled = (ContentResolver.getSyncAutomatically(ac, ContactsContract.AUTHORITY));
                boolean masterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
                if (!accountSyncEnabled || !masterSyncEnabled) {
                    Utils.showSimpleAlertDialog(this, getString(R.string.auto_data_sync_disabled));
                }
            }
        }

        // A connection hint that carries a match under Multiplayer.EXTRA_TURN_BASED_MATCH opens
        // that match directly; when its data is empty the game fragment is shown with no state.
        if (bundle != null) {
            TurnBasedMatch tempMatch = bundle.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
            if (tempMatch != null) {
                currentMatch = tempMatch;
                if (googleApiClient == null || !googleApiClient.isConnected()) {
                    Log.d(TAG, "Warning: accessing TurnBasedMatch when not connected");
                }
                // The snapshot goes through onTurnBasedMatchReceived before the game fragment is
                // created, so its checks and events apply first.
                onTurnBasedMatchReceived(currentMatch);
                AndroidGameState state = null;
                if (currentMatch.getData() != null) {
                    state = AndroidGameState.deserialize(new String(currentMatch.getData()));
                }
                showGameFragmentMultiplayer(state);
            }
        } else {
            // Without a hint, a reconnect reloads the match in play or the one saved before
            // recreation, with currentMatch taking precedence when both are set; an empty back
            // stack means only the menu is shown, so nothing is reloaded.
            if (currentMatch != null || savedMatchId != null) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    // user is in menu, ignore
                } else {
                    Games.TurnBasedMultiplayer.loadMatch(googleApiClient, currentMatch != null ? currentMatch.getMatchId() : savedMatchId).setResultCallback(
                            new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
                                @Override
                                public void onResult(TurnBasedMultiplayer.LoadMatchResult loadMatchResult) {
                                    if (loadMatchResult.getStatus().isSuccess()) {
                                        ApplicationController.getAnalytics().reconnectSuccess();
                                        onTurnBasedMatchReceived(loadMatchResult.getMatch());
                                        if (reconnectionDialog.isShowing()) {
                                            reconnectionDialog.dismiss();
                                        }
                                    } else {
                                        onConnectionFailed(null);
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Mirrors onConnectionFailed for the UI: closes the reload dialog, posts the logout state
        // and leaves a multiplayer game, whose turns cannot be sent without a connection.
        if (reconnectionDialog.isShowing()) {
            reconnectionDialog.dismiss();
        }
        ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGOUT));
        Fragment currentFragment = getCurrentVisibleFragment();
        if (currentFragment instanceof GameFragment) {
            if (((GameFragment) currentFragment).getGameMode() == GAME_MODE.MULTIPLAYER) {
                backToMenu();
                Utils.showSimpleAlertDialog(this, getString(R.string.failed_to_connect_google_services));
            }
        }
        // Clears the sign-in tap so that a later failure does not start a resolution by itself.
        signInClicked = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Counted as a failed reconnect whatever the cause, including the null-result calls made
        // when a match load fails.
        ApplicationController.getAnalytics().reconnectFailed();
        if (reconnectionDialog.isShowing()) {
            reconnectionDialog.dismiss();
        }
        ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGOUT));
        Fragment currentFragment = getCurrentVisibleFragment();
        if (currentFragment instanceof GameFragment) {
            if (((GameFragment)currentFragment).getGameMode() == GAME_MODE.MULTIPLAYER) {
                backToMenu();
                Utils.showSimpleAlertDialog(this, getString(R.string.failed_to_connect_google_services));
            }
        }

        // The UI reset above always runs; only the resolution step is skipped while one is already
        // in progress.
        if (resolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): ignoring connection failure, already resolving.");
            return;
        }

        // A resolution starts only for a user-requested or automatic sign-in; both flags are
        // cleared first so that one failure leads to at most one attempt, and a null result skips
        // it.
        if (signInClicked || autoStartSignInFlow) {
            autoStartSignInFlow = false;
            signInClicked = false;
            if (connectionResult != null) {
                // GameUtils reports whether it launched a resolution; if it did, its outcome comes
                // back to onActivityResult under RC_SIGN_IN.
                resolvingConnectionFailure = GameUtils.resolveConnectionFailure(connectionResult, this, RC_SIGN_IN, googleApiClient);
            }
        }
    }

    /**
     * Posts the number of invitations plus matches where it is this player's turn as a
     * GamesInProgressCountChangedEvent. When connected it loads only while the menu is shown and
     * checks again in the callback, because the user may have left the menu during the async load;
     * when not connected it posts zero at once. Example: 2 invitations and 1 my-turn match post 3.
     */
    private void updateGamesInProgressCount() {
        if (googleApiClient.isConnected()) {
            if (getCurrentVisibleFragment() instanceof MenuFragment) {
                int matchStatuses[] = {TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, TurnBasedMatch.MATCH_TURN_STATUS_INVITED};
                Games.TurnBasedMultiplayer.loadMatchesByStatus(googleApiClient, matchStatuses).setResultCallback(
                        new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.LoadMatchesResult loadMatchesResult) {
                                if (loadMatchesResult.getStatus().isSuccess() && getCurrentVisibleFragment() instanceof MenuFragment) {
                                    LoadMatchesResponse lmr = loadMatchesResult.getMatches();
                                    ApplicationController.getBus().post(new GamesInProgressCountChangedEvent(
                                            lmr.getInvitations().getCount() + lmr.getMyTurnMatches().getCount()
                                    ));
                                }
                            }
                        }
                );
            }
        } else {
            ApplicationController.getBus().post(new GamesInProgressCountChangedEvent(0));
        }
    }

    @Override
    protected void onStop() {
        // Unregistered whether or not the client is connected, matching the unconditional
        // registration in onStart.
        ApplicationController.getInstance().unregisterActivityLifecycleCallbacks(lalc);
        // Listeners are removed only while connected, since the Games calls need a connected
        // client; the connection callbacks go last and onStart adds them back.
        if (googleApiClient.isConnected()) {
            Games.Invitations.unregisterInvitationListener(googleApiClient);
            Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(googleApiClient);
            googleApiClient.disconnect();
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
        }
        ApplicationController.getInstance().getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // AWS analytics may be absent, so both lifecycle hooks check for it; pausing also submits
        // the queued events.
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getSessionClient().pauseSession();
            ApplicationController.getAWSAnalytics().getEventClient().submitEvents();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (ApplicationController.getAWSAnalytics() != null) {
            ApplicationController.getAWSAnalytics().getSessionClient()
                    .resumeSession();
        }
    }

    @Subscribe
    public void onMenuActionEvent(MenuActionEvent event) {
        // Every menu action is ignored until the image cache has loaded.
        if (!ApplicationController.getImageCache().isLoaded()) {
            return;
        }

        switch (event.getEvent()) {

            case MENU_FRAGMENT_RESUMED: {
                // Re-posts the sign-in state for the newly resumed menu and refreshes its badge.
                if (googleApiClient.isConnected()) {
                    ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGIN));
                } else {
                    ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGOUT));
                }
                updateGamesInProgressCount();
            } break;

            case SIGN_IN: {
                signInClicked = true;
                ApplicationController.getAnalytics().plusSignInClicked();
                // With signInClicked set, a failure from this connect starts the resolution in
                // onConnectionFailed.
                googleApiClient.connect();
            } break;
            case FORCE_SINGLEPLAYER_START: {
                // Discards any stored single-player game and starts a new one; ignored while a
                // multiplayer match is being created.
                if (!gameCreationInProgress) {
                    Utils.storeSinglePlayerGameState(this, null);
                    Fragment currentFragment = getCurrentVisibleFragment();
                    if (currentFragment instanceof MenuFragment) {
                        ApplicationController.getAnalytics().startSinglePlayerGame(true, ((MenuFragment)currentFragment).getBotsCount());
                    }
                    showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.NEW_GAME);
                }
            } break;
            case FORCE_SINGLEPLAYER_RESUME: {
                // In debug builds a state file on external storage brings up a choice dialog; the
                // break inside exits the switch, so the normal resume below runs only when the
                // file is absent or the build is not a debug build.
                if (Utils.isDebug()) {
                    final String filename = String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), Utils.DEBUG_GAME_STATE_FILE_NAME);
                    final File f = new File(filename);
                    if (f.exists()) {
                        new MaterialDialog.Builder(this)
                                .title("DEBUG")
                                .content("Load game state from DEBUGSTATE.JSON?")
                                .positiveText("Load")
                                .negativeText("New game")
                                .neutralText("Remove JSON and new game")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        AndroidGameState.deserialize(Utils.getStringFromFile(filename));
                                        showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.LOAD_DEBUG_STATE);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.NEW_GAME);
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        super.onNeutral(dialog);
                                        f.delete();
                                        showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.NEW_GAME);
                                    }
                                }).build().show();
                            break;
                        }
                    }

                    // Resumes only an unfinished stored game, one without winners; with no such
                    // game this action does nothing.
                    if (!gameCreationInProgress) {
                        AndroidGameState state = AndroidGameState.deserialize(Utils.getSinglePlayerGameState(this));
                        if (state != null && state.getWinners() == null) {
                            Fragment currentFragment = getCurrentVisibleFragment();
                            if (currentFragment instanceof MenuFragment) {
                                ApplicationController.getAnalytics().startSinglePlayerGame(true, ((MenuFragment) currentFragment).getBotsCount());
                            }
                            showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.RESUME);
                        }
                    }
                } break;
            case START_GAME: {
                final Fragment currentFragment = getCurrentVisibleFragment();
                // Acts only from the menu and while no match creation is pending; one human means
                // a single-player game, more means a multiplayer match.
                if (!gameCreationInProgress && currentFragment instanceof MenuFragment) {
                    if (((MenuFragment) currentFragment).getHumansCount() == 1) {
                        // single player
                        final AndroidGameState state = AndroidGameState.deserialize(Utils.getSinglePlayerGameState(this));
                        // An unfinished stored game leads to a choice: resume it, or discard it
                        // and start a new one; the message shows the stored game's bot count and
                        // round number.
                        if (state != null && state.getWinners() == null) {
                            new MaterialDialog.Builder(this)
                                    .title(R.string.game_in_progress_detected)
                                    .content(getString(R.string.would_you_like_to_resume,
                                            getResources().getQuantityString(R.plurals.bots_count, state.getBotsCount(), state.getBotsCount()),
                                            state.getRoundNumber()))
                                    .positiveText(R.string.label_resume)
                                    .negativeText(R.string.label_start_new_game)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            ApplicationController.getAnalytics().resumeSinglePlayerGame(state.getBotsCount());
                                            showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.RESUME);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                            Utils.storeSinglePlayerGameState(MainActivity.this, null);
                                            Fragment currentFragment = getCurrentVisibleFragment();
                                            if (currentFragment instanceof MenuFragment) {
                                                ApplicationController.getAnalytics().startSinglePlayerGame(true, ((MenuFragment) currentFragment).getBotsCount());
                                            }
                                            showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.NEW_GAME);
                                        }
                                    })
                                    .build().show();
                        } else {
                            ApplicationController.getAnalytics().startSinglePlayerGame(false, ((MenuFragment)currentFragment).getBotsCount());
                            showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE.NEW_GAME);
                        }
                    } else {
                        if (googleApiClient.isConnected()) {
                            // The picker asks for exactly humans minus one opponents with
                            // auto-match allowed; for 3 humans both minimum and maximum are 2. The
                            // choice returns under RC_SELECT_PLAYERS.
                            Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(
                                    googleApiClient, ((MenuFragment)currentFragment).getHumansCount() - 1, ((MenuFragment)currentFragment).getHumansCount() - 1, true);
                            ApplicationController.getAnalytics().startMultiPlayerGame1Button(((MenuFragment)currentFragment).getHumansCount(), ((MenuFragment)currentFragment).getBotsCount());
                            startActivityForResult(intent, RC_SELECT_PLAYERS);
                        } else {
                            // Not signed in, so the logout state is posted again instead of
                            // opening the picker.
                            ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGOUT));
                        }
                    }
                }
            } break;
            case JOIN_GAME: {
                if (googleApiClient.isConnected()) {
                    // The inbox returns the chosen match under RC_JOIN_GAME.
                    startActivityForResult(Games.TurnBasedMultiplayer.getInboxIntent(googleApiClient), RC_JOIN_GAME);
                } else {
                    ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGOUT));
                }
            } break;
            case GAME_RULES: {
                showTutorialFragment();
            } break;
            case ABOUT: {
                showAboutFragment();
            } break;

            default:
        }
    }

    // prepare and show AboutFragment
    private void showAboutFragment() {
        // Added over the current fragment rather than replacing it, with its own back-stack entry,
        // so back removes it and the screen beneath shows again.
        AboutFragment af = new AboutFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, af, af.getClass().getSimpleName())
                .addToBackStack(af.getClass().getSimpleName())
                .commit();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        if (response == RC_JOIN_GAME && (
                (request == RC_SELECT_PLAYERS)|| (request == RC_SIGN_IN) || (request == RC_JOIN_GAME)
        )) {
            // result code 10001 from the games UI: drop the connection and show the logged out state
            // (a sign-in resolution has ended, so a later failure may start a new one)
            resolvingConnectionFailure = false;
            googleApiClient.disconnect();
            ApplicationController.getBus().post(new MainActivityStateEvent(MainActivityStateEvent.STATE.ONLOGOUT));
        } else {
            switch (request) {
                case RC_SIGN_IN:
                    // Both flags are reset before acting so the next failure can start a fresh
                    // resolution; RESULT_OK connects again to finish signing in.
                    signInClicked = false;
                    resolvingConnectionFailure = false;
                    if (response == Activity.RESULT_OK) {
                        googleApiClient.connect();
                    } else {
                        // Bring up an error dialog to alert the user that sign-in
                        // failed.
                        GameUtils.showActivityResultError(
                                this, request, response, R.string.signin_failure, R.string.signin_other_error);
                    }
                    break;
                // gameCreationInProgress is set before the async createMatch, so repeated menu
                // taps cannot start a second game. startGame clears it when the match arrives, and
                // a failed creation clears it at once.
                case RC_SELECT_PLAYERS: {
                    // A canceled picker leaves gameCreationInProgress unset, so the menu stays
                    // usable.
                    if (response == Activity.RESULT_CANCELED) {
                        // user canceled
                        return;
                    }
                    // mark game creation in progress
                    gameCreationInProgress = true;

                    // get the invitee list
                    ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYERS);

                    // get auto-match criteria
                    int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                    // Both counts default to 0 when absent; only a positive minimum creates
                    // auto-match criteria, with exclusive bitmask 0 so players are not split by
                    // role.
                    int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

                    Bundle autoMatchCriteria;
                    if (minAutoMatchPlayers > 0) {
                        autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                                minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                    } else {
                        autoMatchCriteria = null;
                    }

                    Fragment currentFragment = getCurrentVisibleFragment();
                    // The variant carries the bot count plus one, keeping it positive: 0 bots give
                    // variant 1 and 2 bots give 3, so auto-match pairs only players who chose the
                    // same bot count. The cast needs the menu to still be the shown fragment.
                    TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
                            .addInvitedPlayers(invitees)
                            .setVariant(((MenuFragment)currentFragment).getBotsCount() + 1)
                            .setAutoMatchCriteria(autoMatchCriteria)
                            .build();

                    ApplicationController.getAnalytics().startMultiPlayerGame2Sync(minAutoMatchPlayers > 0);

                    // Start the match
                    Games.TurnBasedMultiplayer.createMatch(googleApiClient, tbmc).setResultCallback(
                            new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                                @Override
                                public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                                    // A null match means creation failed.
                                    TurnBasedMatch tempMatch = result.getMatch();
                                    if (tempMatch == null) {
                                        // No game starts, so menu taps may start one again.
                                        gameCreationInProgress = false;
                                        Utils.showSimpleAlertDialog(MainActivity.this,
                                                getResources().getString(R.string.failed_to_create_match));
                                    } else {
                                        // The new match becomes current before startGame reads its
                                        // participants and data.
                                        currentMatch = tempMatch;
                                        startGame();
                                    }
                                }
                            }
                    );
                } break;
                case RC_JOIN_GAME: {
                    if (response == Activity.RESULT_OK) {
                        // Match chosen in the inbox; a null or canceled one only shows a toast.
                        TurnBasedMatch tempMatch = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
                        if (tempMatch == null || tempMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_CANCELED) {
                            Toast.makeText(this, R.string.selected_match_cancelled, Toast.LENGTH_SHORT).show();
                        } else {
                            currentMatch = tempMatch;

                            AndroidGameState gameState = null;
                            if (currentMatch.getData() != null) {
                                gameState = AndroidGameState.deserialize(new String(currentMatch.getData()));
                            }
                            // A match without readable state cannot be shown, so it is canceled;
                            // the cancel result then returns to the menu.
                            if (gameState == null) {
                                cancelMatch();
                            } else {
                                ApplicationController.getAnalytics().resumeMultiPlayerGame();
                                // Shows the game from the inbox snapshot, then runs the same
                                // snapshot through the central handler for verification and
                                // events.
                                showGameFragmentMultiplayer(gameState);
                                onTurnBasedMatchReceived(currentMatch);
                            }
                        }
                    }
                } break;
                default:
            }
        }
    }

    /**
     * Opens the rules: a tutorial-only GameFragment replaces the container and a TutorialFragment
     * is added above it in one transaction with a single back-stack entry, so back removes both
     * and the earlier screen returns.
     */
    private void showTutorialFragment() {
        TutorialFragment tutorialFragment = new TutorialFragment();

        Bundle tutorialargs = new Bundle();
        tutorialargs.putBoolean(TutorialFragment.IN_GAME, false);
        tutorialFragment.setArguments(tutorialargs);

        // Records in crash reports which path created the game screen; each game-screen builder
        // sets this same key.
        Crashlytics.setString("GameFragment", "showTutorialFragment");

        GameFragment gameFragment = new GameFragment();
        Bundle args = new Bundle();
        args.putInt(GameFragment.EXTRA_SINGLE_PLAYER_GAME_MODE, GameFragment.SINGLE_PLAYER_MODE.TUTORIAL.ordinal());
        args.putInt(GameFragment.EXTRA_GAME_MODE, GAME_MODE.SINGLE_PLAYER.ordinal());
        args.putBoolean(GameFragment.EXTRA_TUTORIAL_ONLY, true);
        gameFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, gameFragment, GameFragment.class.getSimpleName())
                .add(R.id.container, tutorialFragment, TutorialFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Maps each tutorial event type to its starting page, 0, 3, 4 or 6; any other type leaves -1
     * and nothing is shown. The in-game tutorial is added above the game with its own back-stack
     * entry.
     */
    @Subscribe
    public void onTutorialEvent(TutorialEvent event) {
        int page = -1;
        if (event.getType() == TutorialEvent.Type.SHOW_TUTORIAL_PAGE0) {
            page = 0;
        }
        if (event.getType() == TutorialEvent.Type.SHOW_TUTORIAL_PAGE3_BUYCARD) {
            page = 3;
        }
        if (event.getType() == TutorialEvent.Type.SHOW_TUTORIAL_PAGE4_RESERVECARD) {
            page = 4;
        }
        if (event.getType() == TutorialEvent.Type.SHOW_TUTORIAL_PAGE6_TAKECOINS) {
            page = 6;
        }
        if (page >= 0) {
            TutorialFragment tutorialFragment = new TutorialFragment();
            Bundle tutorialargs = new Bundle();
            tutorialargs.putBoolean(TutorialFragment.IN_GAME, true);
            tutorialargs.putInt(TutorialFragment.INITIAL_PAGE, page);
            tutorialFragment.setArguments(tutorialargs);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, tutorialFragment, TutorialFragment.class.getSimpleName())
                    .addToBackStack(TutorialFragment.class.getSimpleName())
                    .commit();
        }
    }


    /**
     * Only a shown multiplayer game sends turns; turn events from single-player games or with no
     * game screen are ignored. NORMAL passes the turn to the next participant, BOT_TURN passes it
     * back to this device's own participant, and any other status sends nothing.
     */
    @Subscribe
    public void onTurnEndedEvent(TurnEndedEvent event) {
        Fragment currentFragment = getCurrentVisibleFragment();
        if (currentFragment instanceof GameFragment) {
            if (((GameFragment)currentFragment).getGameMode() != GAME_MODE.MULTIPLAYER) {
                return;
            }
        } else {
            return;
        }

        AndroidGameState newState = event.getGameState();
        switch (event.getEndTurnStatus()) {
            case NORMAL: {
                takeTurn(newState, getNextParticipantId());
                break;
            } case BOT_TURN: {
                takeTurn(newState, getMyParticipantId());
                break;
            } default: {
                break;
            }
        }
    }

    private void takeTurn(AndroidGameState newState, String nextParticipantId) {
        // only hard-confirm state change if we make move
        if (newState.getInitialSyncInProgress() || newState.getLastMove() == null || newState.getLastMove().getPlayer() != getMyPlayer()) {
            Games.TurnBasedMultiplayer.takeTurn(googleApiClient, currentMatch.getMatchId(),
                    newState.toJson().getBytes(), nextParticipantId).setResultCallback(
                    new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                            if (updateMatchResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                // MatchChangedEvent event will be posted from onTurnBasedMatchReceived
                                onTurnBasedMatchReceived(updateMatchResult.getMatch());
                            } else {
                                onGooglePlayCallbackFailed();
                            }
                        }
                    }
            );
        } else {
            // For this player's own move the state is cached first, so the check in
            // onTurnBasedMatchReceived can later replay newer moves on top of it, and the screen
            // updates at once with isMyTurn false, before the server answers; only a failure is
            // handled afterwards.
            Utils.storeMultiPlayerGameState(this, currentMatch.getMatchId(), newState, DateTime.now());
            ApplicationController.getInstance().getBus().post(new MatchChangedEvent(newState, getMyPlayer(), getPlayersInfo(newState), false));
            Games.TurnBasedMultiplayer.takeTurn(googleApiClient, currentMatch.getMatchId(),
                    newState.toJson().getBytes(), nextParticipantId).setResultCallback(
                    new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                            if (updateMatchResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                                onGooglePlayCallbackFailed();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Reports the game end to analytics and finishes the match; on success the match cache is
     * removed and the finished match goes through onTurnBasedMatchReceived, whose COMPLETE branch
     * posts the final MatchChangedEvent. A failed finish does nothing further.
     */
    private void finishMatch(AndroidGameState gameState) {
        ApplicationController.getAnalytics().endMultiPlayerGame(gameState, DateTime.now().getMillis());
        Games.TurnBasedMultiplayer.finishMatch(googleApiClient, currentMatch.getMatchId()).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                        if (updateMatchResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                            Utils.removeMultiPlayerGameState(MainActivity.this, currentMatch.getMatchId());
                            onTurnBasedMatchReceived(updateMatchResult.getMatch());
                        }
                    }
                }
        );
    }

    /**
     * Cancels the current match; on success its cache is removed and the null snapshot makes
     * onTurnBasedMatchReceived show the cancel toast and return to the menu.
     */
    private void cancelMatch() {
        Games.TurnBasedMultiplayer.cancelMatch(googleApiClient, currentMatch.getMatchId()).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.CancelMatchResult cancelMatchResult) {
                        if (cancelMatchResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                            Utils.removeMultiPlayerGameState(MainActivity.this, currentMatch.getMatchId());
                            onTurnBasedMatchReceived(null);
                        }
                    }
                }
        );
    }

    /**
     * Shows a dialog that closes only through OK, which returns to the menu and leaves the game
     * screen after a failed server call.
     */
    public void onGooglePlayCallbackFailed() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .cancelable(false)
                .content(getString(R.string.google_play_sync_error))
                .neutralText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        backToMenu();
                    }
                });
        builder.build().show();
    }

    /**
     * Starts play once the created match arrives. When all chosen humans have already joined, the
     * match data holds a state that is shown and passed on. Otherwise a state is built from the
     * menu's choices when the match has no data, or read from it, and handed to
     * startMultiplayerGame. Every path clears gameCreationInProgress: at the end, or in the debug
     * dialog's buttons when the early return skips the last line.
     */
    private void startGame() {
        Fragment currentFragment = getCurrentVisibleFragment();
        int connectedPlayers = getConnectedPlayersCount();
        // The casts rely on the menu still being the shown fragment, as it was when the picker
        // opened.
        if (connectedPlayers == ((MenuFragment)currentFragment).getHumansCount()) {
            AndroidGameState state = AndroidGameState.deserialize(new String(currentMatch.getData()));
            showGameFragmentMultiplayer(state);
            takeTurn(state, getNextParticipantId());
        } else {
            // One bot type per bot: EASY gives BUYER and MEDIUM gives EQUAL_BONUS; an empty array
            // reaches the new state as null.
            BotTypes[] botTypes = new BotTypes[((MenuFragment)currentFragment).getBotsCount()];
            MenuFragment.DIFFICULTY botsDifficulty = ((MenuFragment)currentFragment).getBotsDifficulty();
            for (int i = 0; i < ((MenuFragment)currentFragment).getBotsCount(); i++) {
                switch (botsDifficulty) {
                    case EASY: {
                        botTypes[i] = BotTypes.BUYER;
                        break;
                    } case MEDIUM: {
                        botTypes[i] = BotTypes.EQUAL_BONUS;
                    }
                }
            }
            final AndroidGameState newGameState;
            if (currentMatch.getData() == null) {
                newGameState = new AndroidGameState(
                        ((MenuFragment)currentFragment).getHumansCount(),
                        ((MenuFragment)currentFragment).getBotsCount(),
                        botTypes.length == 0 ? null : botTypes,
                        DateTime.now().getMillis()
                );
            } else {
                newGameState = AndroidGameState.deserialize(new String(currentMatch.getData()));
            }

            // In debug builds a state file on external storage can replace the new state through
            // the dialog.
            if (Utils.isDebug()) {
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Utils.DEBUG_GAME_STATE_FILE_NAME);
                if (f.exists()) {
                    final AndroidGameState debugState = AndroidGameState.deserialize(Utils.getStringFromFile(f.getPath()));
                    new MaterialDialog.Builder(this)
                            .title("DEBUG")
                            .content("Load game state from DEBUGSTATE.JSON?")
                            .positiveText("Load")
                            .negativeText("New game")
                            .neutralText("Remove JSON and new game")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    startMultiplayerGame(debugState);
                                    gameCreationInProgress = false;
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    startMultiplayerGame(newGameState);
                                    gameCreationInProgress = false;
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                    f.delete();
                                    startMultiplayerGame(newGameState);
                                    gameCreationInProgress = false;
                                }
                            }).build().show();
                        return;
                    }
            }
            startMultiplayerGame(newGameState);
        }
        gameCreationInProgress = false;
    }

    /**
     * Marks the state as in initial sync, so takeTurn waits for server confirmation and
     * onTurnBasedMatchReceived runs its setup branch instead of verifying; fills in the match id
     * when missing, shows the game, then passes the turn on so the state reaches the other
     * participants.
     */
    private void startMultiplayerGame(AndroidGameState newGameState) {
        newGameState.setInitialSyncInProgress(true);
        if (newGameState.getMatchId() == null) {
            newGameState.setMatchId(currentMatch.getMatchId());
        }
        showGameFragmentMultiplayer(newGameState);
        takeTurn(newGameState, getNextParticipantId());
    }

    /**
     * Counts participants whose status is STATUS_JOINED; invited or declined ones are not counted.
     * Example: 3 participants, 2 joined and 1 invited, give 2.
     */
    private int getConnectedPlayersCount() {
        final ArrayList<Participant> participants = currentMatch.getParticipants();
        int connectedCount = 0;
        for (Participant p : participants) {
            connectedCount += p.getStatus() == Participant.STATUS_JOINED ? 1 : 0;
        }
        return connectedCount;
    }

    /**
     * Central handler for every match snapshot, whether it comes from the server push listener,
     * from a load, or from our own take, finish or cancel calls. The steps run in order: refresh
     * the menu badge, leave on a removed match, drop snapshots of other matches, stop at a match
     * without data, verify against the cache, then act on match status.
     */
    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch turnBasedMatch) {
        if (getCurrentVisibleFragment() instanceof MenuFragment) {
            updateGamesInProgressCount();
        }
        if (turnBasedMatch == null || turnBasedMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_CANCELED) {
            // this case is met when match is being removed
            Toast.makeText(this, R.string.match_cancelled, Toast.LENGTH_SHORT).show();
            backToMenu();
            return;
        }
        // With no current match any snapshot is accepted and becomes current; otherwise a snapshot
        // for another match id is ignored, so updates pushed for other games do not replace the
        // one shown.
        if (currentMatch != null && !currentMatch.getMatchId().equals(turnBasedMatch.getMatchId())) {
            return;
        }

        currentMatch = turnBasedMatch;
        int matchStatus = currentMatch.getStatus();
        int turnStatus = currentMatch.getTurnStatus();

        // A match without data has no game state yet; the turn that brings one comes here again.
        if (currentMatch.getData() == null) {
            return;
        }
        AndroidGameState state = AndroidGameState.deserialize(new String(currentMatch.getData()));

        // verify that the cached state, replayed with the new moves, matches the received state;
        // cancel the match if it does not
        AndroidGameState storedGameState = Utils.getMultiPlayerGameState(this, currentMatch.getMatchId());
        // Verification is skipped during initial sync and when nothing is cached. movesToCheck is
        // how many moves the server state has beyond the cache, and it must stay below the player
        // count. Example: cache 10 moves, server 12, 4 players: 2 < 4, so moves 10 and 11 are
        // replayed on the cache and both JSON forms must then match.
        if (!state.getInitialSyncInProgress() && storedGameState != null) {
            int historySize = state.getMoveHistory().size();
            int movesToCheck = (historySize - storedGameState.getMoveHistory().size());
            boolean isMovesCountValid = movesToCheck < storedGameState.getPlayersNum();

            if (isMovesCountValid) {
                for (int i = historySize - movesToCheck; i < historySize; i++) {
                    storedGameState.makeMove(state.getMoveHistory().get(i));
                }
            }

            // Too many new moves or any difference after the replay cancels the match, and the
            // snapshot is not acted on.
            if (!isMovesCountValid || !state.toJson().equals(storedGameState.toJson())) {
                cancelMatch();
                return;
            }
        }

        switch (matchStatus) {
            // While auto-matching, nothing is shown or sent.
            case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING: {
                break;
            } case TurnBasedMatch.MATCH_STATUS_ACTIVE: {
                // A state with winners finishes the match; the COMPLETE snapshot that finishMatch
                // passes back then posts the final event.
                if (state.getWinners() != null) {
                    finishMatch(state);
                } else {
                    // While auto-match slots remain open nothing is posted or sent.
                    if (currentMatch.getAvailableAutoMatchSlots() == 0) {
                        // no free auto-match slots means that all slots are taken
                        if (state.getInitialSyncInProgress()) {
                            // During initial sync the state travels between participants until
                            // every human has joined: whoever holds the turn passes it on, and no
                            // MatchChangedEvent is posted yet.
                            if (getConnectedPlayersCount() != state.getHumanPlayersCount()) {
                                // still waiting...
                                if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                                        takeTurn(state, getNextParticipantId());
                                }
                                break;
                            } else {
                                // Once all humans have joined, PLAYER0 ends the sync and sends the
                                // state to itself, skipping the event here because takeTurn posts
                                // or triggers one; other seats holding the turn pass it on and
                                // then post the event below.
                                if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                                    if (getMyPlayer() == Player.PLAYER0) {
                                        state.setInitialSyncInProgress(false);
                                        ApplicationController.getAnalytics().startMultiPlayerGame3Ready(state.getHumanPlayersCount(), state.getBotsCount());
                                        takeTurn(state, getMyParticipantId());
                                        break;
                                    } else {
                                        takeTurn(state, getNextParticipantId());
                                    }
                                }
                            }
                        }

                        // Posted for an active, fully joined match, with isMyTurn telling the game
                        // screen whether it may move.
                        ApplicationController.getInstance().getBus().post(new MatchChangedEvent(
                                    state,
                                    getMyPlayer(),
                                    getPlayersInfo(state),
                                    currentMatch.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN
                            ));
                    }
                }
                break;
            } case TurnBasedMatch.MATCH_STATUS_COMPLETE: {
                    // A completed match posts its final state, with isMyTurn read from the match
                    // as in the active case.
                    ApplicationController.getInstance().getBus().post(new MatchChangedEvent(
                            state,
                            getMyPlayer(),
                            getPlayersInfo(state),
                            currentMatch.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN
                        ));
                break;
            }
        }
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Refreshes the badge for a new invitation only when the back stack is empty, which is
        // when the menu is shown.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            updateGamesInProgressCount();
        }
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
    }
    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// UTILITY METHODS ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private String getNextParticipantId() {
        // Seat order is the order of getParticipantIds: the turn goes to the participant after
        // this one, wrapping to the first once no auto-match slots are open; while slots remain it
        // returns null, which the Games API treats as giving the turn to an auto-match slot.
        // Example: ids [a, b, c] with this device as b gives c; as c, index 3 is past the end, so
        // a, or null while a slot is open.
        ArrayList<String> participantIds = currentMatch.getParticipantIds();
        String myParticipantId = getMyParticipantId();
        int desiredIndex = -1;
        for (int i = 0; i < participantIds.size(); i++) {
            if (participantIds.get(i).equals(myParticipantId)) {
                desiredIndex = i + 1;
            }
        }

        return desiredIndex < participantIds.size() ? participantIds.get(desiredIndex) :
                (currentMatch.getAvailableAutoMatchSlots() <= 0 ? participantIds.get(0) : null);
    }

    private String getMyParticipantId() {
        // Converts the signed-in player id to this match's participant id, which is what the
        // match's id lists hold.
        String playerId = Games.Players.getCurrentPlayerId(googleApiClient);
        return currentMatch.getParticipantId(playerId);
    }

    /**
     * The seat is this participant's index in getParticipantIds, the same order
     * getNextParticipantId uses, converted by GameUtils; it stays -1 when the participant is not
     * found.
     */
    private Player getMyPlayer() {
        ArrayList<String> participantsIds = currentMatch.getParticipantIds();
        int pos = -1;
        for (int i = 0; i < participantsIds.size(); i++) {
            String id = participantsIds.get(i);
            if (currentMatch.getParticipantId(Games.Players.getCurrentPlayerId(googleApiClient)).equals(id)) {
                pos = i;
                break;
            }
        }
        return GameUtils.playerPositionToId(pos);
    }

    /**
     * Builds one entry per player of the state: participants first, in participant order, then
     * auto-pick placeholders up to the human count; the remaining entries stay null. Example: 3
     * humans and 1 bot with 2 participants fill 0 and 1 from participants, 2 as auto pick, and
     * leave 3 null.
     */
    private PlayerInfo[] getPlayersInfo(AndroidGameState state) {
        PlayerInfo[] players = new PlayerInfo[state.getPlayersNum()];

        int i;
        final ArrayList<Participant> participants = currentMatch.getParticipants();
        for (i = 0; i < participants.size(); i++) {
            Participant p = participants.get(i);
            players[i] = new PlayerInfo(
                    GameUtils.playerPositionToId(i),
                    p.getDisplayName(),
                    p.getIconImageUrl(),
                    PlayerInfo.PLAYER_TYPE.HUMAN
                );
        }
        for (i = participants.size(); i < state.getHumanPlayersCount(); i++) {   // auto-pick slots
            players[i] = new PlayerInfo(
                    GameUtils.playerPositionToId(i),
                    getString(R.string.auto_pick_slot),
                    null,
                    PlayerInfo.PLAYER_TYPE.HUMAN
            );
        }

        return players;
    }

    /**
     * Builds single-player arguments from the menu's choices, so the menu must be the shown
     * fragment; the user always plays PLAYER0 and moves first, and the Google name and avatar are
     * added only when connected.
     */
    private GameFragment getFragmentForSinglePlayer(GameFragment.SINGLE_PLAYER_MODE mode) {
        Crashlytics.setString("GameFragment", "getFragmentForSinglePlayer");

        GameFragment gameFragment = new GameFragment();
        Bundle args = new Bundle();
        final Fragment currentFragment = getCurrentVisibleFragment();
        args.putInt(GameFragment.EXTRA_BOTS_COUNT, ((MenuFragment)currentFragment).getBotsCount());
        args.putInt(GameFragment.EXTRA_SINGLE_PLAYER_GAME_MODE, mode.ordinal());
        args.putInt(GameFragment.EXTRA_GAME_MODE, GAME_MODE.SINGLE_PLAYER.ordinal());
        args.putBoolean(GameFragment.EXTRA_DEMO_ONLY, false);
        args.putInt(GameFragment.EXTRA_PLAYER, Player.PLAYER0.ordinal());
        args.putBoolean(GameFragment.EXTRA_IS_MY_TURN, true);
        args.putInt(GameFragment.EXTRA_BOTS_DIFFICULTY, ((MenuFragment)currentFragment).getBotsDifficulty().ordinal());
        if (googleApiClient.isConnected()) {
            com.google.android.gms.games.Player myGooglePlayer = Games.Players.getCurrentPlayer(googleApiClient);
            args.putString(GameFragment.EXTRA_GOOGLE_PLAYER_NAME, myGooglePlayer.getDisplayName());
            args.putString(GameFragment.EXTRA_GOOGLE_PLAYER_AVATAR_URL, myGooglePlayer.getIconImageUrl());
        }
        gameFragment.setArguments(args);
        return gameFragment;
    }

    /**
     * With a null state the fragment gets empty arguments; otherwise it receives the state JSON,
     * this device's seat, whether it is this device's turn, and the player info.
     */
    private void showGameFragmentMultiplayer(AndroidGameState state) {
        Crashlytics.setString("GameFragment", "showGameFragmentMultiplayer");

        GameFragment gameFragment = new GameFragment();
        Bundle args = new Bundle();
        if (state != null) {
            args.putString(GameFragment.EXTRA_GAME_STATE, state.toJson());
            args.putInt(GameFragment.EXTRA_GAME_MODE, GAME_MODE.MULTIPLAYER.ordinal());
            args.putBoolean(GameFragment.EXTRA_DEMO_ONLY, false);
            args.putInt(GameFragment.EXTRA_PLAYER, getMyPlayer().ordinal());
            args.putBoolean(GameFragment.EXTRA_IS_MY_TURN, currentMatch.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
            args.putParcelableArray(GameFragment.EXTRA_PLAYERS_INFO, getPlayersInfo(state));
        }
        gameFragment.setArguments(args);
        showGameFragment(gameFragment);
    }

    private void showGameFragmentSinglePlayer(GameFragment.SINGLE_PLAYER_MODE singlePlayerMode) {
        showGameFragment(getFragmentForSinglePlayer(singlePlayerMode));
    }

    /**
     * Skips the transaction when the activity is finishing or destroyed; isDestroyed exists only
     * from API 17, hence the version check. commitAllowingStateLoss lets async callbacks show the
     * game even after state was saved, at the cost of that transaction not being restored.
     */
    private void showGameFragment(GameFragment fragment) {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (isDestroyed()) {
                return;
            }
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Pops the whole back stack by popping up to and including its first entry, then replaces the
     * container with a new menu; an IllegalStateException from committing after state was saved is
     * logged and ignored.
     */
    private void backToMenu() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            MenuFragment mf = new MenuFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mf)
                    .commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment in the container, which is the most recently added one when several are
     * stacked, such as a tutorial above a game.
     */
    private Fragment getCurrentVisibleFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onBackPressed() {
        // A visible tutorial is popped by the default handling; a game may consume back itself;
        // otherwise the menu is told first and the default handling then pops the stack or closes
        // the activity.
        Fragment top = getCurrentVisibleFragment();
        if (top instanceof TutorialFragment && top.isVisible()) {
            super.onBackPressed();
        } else if (top instanceof GameFragment && ((GameFragment)top).onBackPressed()) {
            return;
        } else {
            if (top instanceof MenuFragment && top.isVisible()) {
                ((MenuFragment)top).onBackPressed();
            }
            super.onBackPressed();
        }
    }

    /**
     * Builds a share of the finished game: an Open Graph object with a screenshot of the whole
     * content view when writing it succeeds, titled as a win or a play with the score in its
     * description, wrapped in the matching action and opened in the share dialog.
     */
    @Subscribe
    public void onFbShareFinishEvent(FbShareFinishEvent event) {
        ShareOpenGraphAction action;

        ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
                .putString("og:type", "prestigetheapp:prestigegame")
                .putString("prestigetheapp:name", "a game");
        try {
            File photoFile = new File(Utils.writeScreenshotToFile(findViewById(android.R.id.content), "final"));
            final SharePhoto photoFinal = new SharePhoto.Builder()
                    .setImageUrl(Uri.fromFile(photoFile))
                    .build();
            objectBuilder.putPhoto("og:image", photoFinal);

        } catch (Exception ex) {
            // A failed screenshot is only logged; the share goes on without an image.
            ex.printStackTrace();
        }

        if (event.hasWon()) {
            ShareOpenGraphObject object = objectBuilder
                    .putString("og:title", getResources().getString(R.string.open_graph_win_title))
                    .putString("og:description", String.format(getResources().getString(R.string.open_graph_win_content), event.getScore()))
                    .build();
            action = new ShareOpenGraphAction.Builder()
                    .setActionType("prestigetheapp:win")
                    .putObject("prestigegame", object)
                    .build();
        } else {
            ShareOpenGraphObject object = objectBuilder
                    .putString("og:title", getResources().getString(R.string.open_graph_play_title))
                    .putString("og:description", String.format(getResources().getString(R.string.open_graph_play_content), event.getScore()))
                    .build();
            action = new ShareOpenGraphAction.Builder()
                    .setActionType("prestigetheapp:play")
                    .putObject("prestigegame", object)
                    .build();
        }

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("prestigegame")
                .setAction(action)
                .build();
        ShareDialog.show(this, content);
    }

}
