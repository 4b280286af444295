/*
 * A stand-in for Google Play Games' turn-based multiplayer service (TurnBasedMultiplayer, and the
 * Invitations API), not the real library: one in-memory match service for every GoogleApiClient
 * of the process (a new Application, as each Robolectric test makes, starts it empty).
 *
 * - Calls act at once and answer through their PendingResult on the main looper. A client that
 *   is not connected gets STATUS_CLIENT_RECONNECT_REQUIRED.
 * - createMatch seats the creator (joined), the invited players (invited) and opens as many
 *   auto-match seats as the criteria's maximum; the creator has the first turn. A player who asks
 *   for auto-matching takes an open seat of someone else's match of the same variant instead,
 *   and the turn when it was passed to an auto-match seat (null participant id).
 * - Each change of a match (taking a turn, joining, finishing, cancelling) is sent to the
 *   registered match listener of every other connected client whose player has joined it, as
 *   that player sees it. Invited players' invitation listeners hear of the match when it is made.
 * - A player invited to a match joins it by loading it or by taking a turn in it.
 * - getSelectOpponentsIntent and getInboxIntent return intents for the host's own screens
 *   (actions ACTION_SELECT_OPPONENTS and ACTION_INBOX). The picker's result carries
 *   Games.EXTRA_PLAYERS and Multiplayer.EXTRA_MIN/MAX_AUTOMATCH_PLAYERS; the inbox's carries
 *   Multiplayer.EXTRA_TURN_BASED_MATCH, the chosen match as loadMatch gives it to that player
 *   (which accepts an invitation). The inbox intent lists the player's matches under EXTRA_MATCHES.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TurnBasedMultiplayer implements Invitations {
    public static final String ACTION_SELECT_OPPONENTS = "prestige.games.SELECT_OPPONENTS";
    public static final String ACTION_INBOX = "prestige.games.INBOX";
    /** Extras of the picker intent: what the app asked for. */
    public static final String EXTRA_MIN_OPPONENTS = "min_opponents";
    public static final String EXTRA_MAX_OPPONENTS = "max_opponents";
    public static final String EXTRA_ALLOW_AUTOMATCH = "allow_automatch";
    /** Extra of the inbox intent: the player's matches (ArrayList of TurnBasedMatch). */
    public static final String EXTRA_MATCHES = "matches";
    static final String TAG = "TurnBasedMultiplayer";

    private final Map<String, TurnBasedMatch> matches = new LinkedHashMap<>();
    private final Map<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> matchListeners = new LinkedHashMap<>();
    private final Map<GoogleApiClient, OnInvitationReceivedListener> invitationListeners = new LinkedHashMap<>();
    private Object application;
    private int matchCount;

    /**
     * While the client is not connected, this and the other calls answer with a status code; the
     * real service throws IllegalStateException instead.
     */
    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        String me = signedIn(client);
        if (me == null) {
            return answer(new InitiateMatchResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null, null));
        }
        TurnBasedMatch match = config.autoMatchSlots > 0 ? openSeatFor(me, config.variant) : null;
        if (match != null) {
            match.participants.add(new Participant(participantId(me), me, Participant.STATUS_JOINED));
            match.autoMatchSlots--;
            if (match.autoMatchSlots == 0) {
                match.status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
            }
            if (match.pendingParticipantId == null) {
                match.pendingParticipantId = participantId(me);
            }
            Log.i(TAG, me + " auto-matched into " + match);
            changed(client, match);
        } else {
            match = new TurnBasedMatch("match-" + ++matchCount, config.variant);
            match.participants.add(new Participant(participantId(me), me, Participant.STATUS_JOINED));
            for (String invitee : config.invitedPlayers) {
                if (match.participant(invitee) == null) {
                    match.participants.add(new Participant(participantId(invitee), invitee, Participant.STATUS_INVITED));
                }
            }
            match.autoMatchSlots = config.autoMatchSlots;
            match.status = match.autoMatchSlots > 0 ? TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING : TurnBasedMatch.MATCH_STATUS_ACTIVE;
            match.pendingParticipantId = participantId(me);
            matches.put(match.matchId, match);
            Log.i(TAG, me + " created " + match + " inviting " + config.invitedPlayers);
            invite(match, config.invitedPlayers);
        }
        return answer(new InitiateMatchResult(GamesStatusCodes.STATUS_OK, match, me));
    }

    public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
        String me = signedIn(client);
        int code = check(me, matchId, false);
        TurnBasedMatch match = matches.get(matchId);
        if (code == GamesStatusCodes.STATUS_OK) {
            // Here, loading a match seats a player who was invited; in the real service an
            // invitation is taken up through acceptInvitation, which this stub lacks.
            joinIfInvited(client, match, me);
        }
        return answer(new LoadMatchResult(code, match, me));
    }

    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
        String me = signedIn(client);
        if (me == null) {
            return answer(new LoadMatchesResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
        }
        List<Invitation> invitations = new ArrayList<>();
        List<TurnBasedMatch> myTurn = new ArrayList<>();
        List<Integer> wanted = new ArrayList<>();
        for (int turnStatus : turnStatuses) {
            wanted.add(turnStatus);
        }
        for (TurnBasedMatch view : viewsFor(me)) {
            if (!wanted.contains(view.turnStatus)) {
                continue;
            }
            // Other wanted turn statuses are dropped here, since this response has no their-turn
            // or completed buffers as the real one does.
            if (view.turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
                invitations.add(new Invitation(view.matchId));
            } else if (view.turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                myTurn.add(view);
            }
        }
        return answer(new LoadMatchesResult(GamesStatusCodes.STATUS_OK, new LoadMatchesResponse(invitations, myTurn)));
    }

    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data, String pendingParticipantId) {
        String me = signedIn(client);
        int code = check(me, matchId, true);
        TurnBasedMatch match = matches.get(matchId);
        if (code == GamesStatusCodes.STATUS_OK) {
            boolean mine = participantId(me).equals(match.pendingParticipantId);
            boolean nextKnown = pendingParticipantId == null ? match.autoMatchSlots > 0
                    : match.getParticipantIds().contains(pendingParticipantId);
            if (!mine || !nextKnown) {
                code = GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE;
            }
        }
        if (code == GamesStatusCodes.STATUS_OK) {
            joinIfInvited(null, match, me);
            match.data = data == null ? null : data.clone();
            match.pendingParticipantId = pendingParticipantId;
            Log.i(TAG, me + " took a turn in " + match);
            changed(client, match);
        } else {
            Log.w(TAG, me + " could not take a turn in " + matchId + ": " + code);
        }
        return answer(new UpdateMatchResult(code, match, me));
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
        String me = signedIn(client);
        int code = check(me, matchId, false);
        TurnBasedMatch match = matches.get(matchId);
        if (code == GamesStatusCodes.STATUS_OK && match.status == TurnBasedMatch.MATCH_STATUS_CANCELED) {
            code = GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
        } else if (code == GamesStatusCodes.STATUS_OK && match.status != TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            match.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
            match.pendingParticipantId = null;
            Log.i(TAG, me + " finished " + match);
            changed(client, match);
        }
        return answer(new UpdateMatchResult(code, match, me));
    }

    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        String me = signedIn(client);
        int code = check(me, matchId, true);
        TurnBasedMatch match = matches.get(matchId);
        if (code == GamesStatusCodes.STATUS_OK) {
            match.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
            match.pendingParticipantId = null;
            Log.i(TAG, me + " cancelled " + match);
            // Listeners hear of a cancelled match only through onTurnBasedMatchReceived; this stub
            // never calls onTurnBasedMatchRemoved or onInvitationRemoved, which the real service
            // calls when a match or invitation is removed.
            changed(client, match);
        }
        return answer(new CancelMatchResult(code, match, me));
    }

    public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
        // A client that is not connected still registers here; the real call throws
        // IllegalStateException.
        signedIn(client);
        matchListeners.put(client, listener);
    }

    public void unregisterMatchUpdateListener(GoogleApiClient client) {
        matchListeners.remove(client);
    }

    @Override
    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        signedIn(client);
        invitationListeners.put(client, listener);
    }

    @Override
    public void unregisterInvitationListener(GoogleApiClient client) {
        invitationListeners.remove(client);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent(ACTION_SELECT_OPPONENTS)
                .putExtra(EXTRA_MIN_OPPONENTS, minPlayers)
                .putExtra(EXTRA_MAX_OPPONENTS, maxPlayers)
                .putExtra(EXTRA_ALLOW_AUTOMATCH, allowAutomatch);
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        String me = signedIn(client);
        return new Intent(ACTION_INBOX).putParcelableArrayListExtra(EXTRA_MATCHES,
                me == null ? new ArrayList<TurnBasedMatch>() : viewsFor(me));
    }

    /** The client's player, or null when it is not connected. */
    private String signedIn(GoogleApiClient client) {
        Object app = client.getContext().getApplicationContext();
        if (app != application) {
            application = app;
            matches.clear();
            matchListeners.clear();
            invitationListeners.clear();
        }
        return client.getPlayerId();
    }

    private int check(String me, String matchId, boolean mustBeOpen) {
        TurnBasedMatch match = matches.get(matchId);
        if (me == null) {
            return GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
        } else if (match == null || match.participant(me) == null) {
            return GamesStatusCodes.STATUS_MATCH_NOT_FOUND;
        } else if (mustBeOpen && (match.status == TurnBasedMatch.MATCH_STATUS_COMPLETE
                || match.status == TurnBasedMatch.MATCH_STATUS_CANCELED)) {
            return GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
        }
        return GamesStatusCodes.STATUS_OK;
    }

    private static String participantId(String playerId) {
        return "p_" + playerId;
    }

    private ArrayList<TurnBasedMatch> viewsFor(String playerId) {
        ArrayList<TurnBasedMatch> views = new ArrayList<>();
        for (TurnBasedMatch match : matches.values()) {
            if (match.participant(playerId) != null && match.status != TurnBasedMatch.MATCH_STATUS_CANCELED) {
                views.add(match.viewFor(playerId));
            }
        }
        return views;
    }

    /**
     * Only the variant and an open seat count here, and the criteria's exclusive bit mask plays no
     * part; the real service auto-matches only players whose masks share no bits.
     */
    private TurnBasedMatch openSeatFor(String playerId, int variant) {
        for (TurnBasedMatch match : matches.values()) {
            if (match.status == TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING && match.variant == variant
                    && match.participant(playerId) == null) {
                return match;
            }
        }
        return null;
    }

    /** Seats an invited player; the other players hear of it unless a turn (told later) follows. */
    private void joinIfInvited(GoogleApiClient client, TurnBasedMatch match, String playerId) {
        Participant p = match.participant(playerId);
        if (p.getStatus() == Participant.STATUS_INVITED) {
            match.participants.set(match.participants.indexOf(p),
                    new Participant(p.getParticipantId(), playerId, Participant.STATUS_JOINED));
            Log.i(TAG, playerId + " joined " + match);
            if (client != null) {
                changed(client, match);
            }
        }
    }

    private void changed(GoogleApiClient caller, TurnBasedMatch match) {
        for (Map.Entry<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> e : matchListeners.entrySet()) {
            final GoogleApiClient client = e.getKey();
            final OnTurnBasedMatchUpdateReceivedListener listener = e.getValue();
            Participant p = client.isConnected() ? match.participant(client.getPlayerId()) : null;
            if (client != caller && p != null && p.getStatus() == Participant.STATUS_JOINED) {
                final TurnBasedMatch view = match.viewFor(client.getPlayerId());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (client.isConnected() && matchListeners.get(client) == listener) {
                            listener.onTurnBasedMatchReceived(view);
                        }
                    }
                });
            }
        }
    }

    private void invite(TurnBasedMatch match, List<String> invitees) {
        final Invitation invitation = new Invitation(match.matchId);
        for (Map.Entry<GoogleApiClient, OnInvitationReceivedListener> e : invitationListeners.entrySet()) {
            final GoogleApiClient client = e.getKey();
            final OnInvitationReceivedListener listener = e.getValue();
            if (client.isConnected() && invitees.contains(client.getPlayerId())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (client.isConnected() && invitationListeners.get(client) == listener) {
                            listener.onInvitationReceived(invitation);
                        }
                    }
                });
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <R extends Result> PendingResult<R> answer(R result) {
        return new PendingResult<>(result);
    }

    /** A call's status and the match as the calling player sees it (null on failure). */
    static class MatchResult implements Result {
        private final Status status;
        private final TurnBasedMatch match;

        MatchResult(int statusCode, TurnBasedMatch match, String viewer) {
            status = new Status(statusCode);
            this.match = statusCode == GamesStatusCodes.STATUS_OK ? match.viewFor(viewer) : null;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public TurnBasedMatch getMatch() {
            return match;
        }
    }

    public static final class InitiateMatchResult extends MatchResult {
        InitiateMatchResult(int statusCode, TurnBasedMatch match, String viewer) {
            super(statusCode, match, viewer);
        }
    }

    public static final class LoadMatchResult extends MatchResult {
        LoadMatchResult(int statusCode, TurnBasedMatch match, String viewer) {
            super(statusCode, match, viewer);
        }
    }

    public static final class UpdateMatchResult extends MatchResult {
        UpdateMatchResult(int statusCode, TurnBasedMatch match, String viewer) {
            super(statusCode, match, viewer);
        }
    }

    /**
     * The match comes through getMatch() like the other results, and there is no getMatchId(); the
     * real CancelMatchResult gives only the match id.
     */
    public static final class CancelMatchResult extends MatchResult {
        CancelMatchResult(int statusCode, TurnBasedMatch match, String viewer) {
            super(statusCode, match, viewer);
        }
    }

    /**
     * This result has no release(); the real LoadMatchesResult must be released after use.
     */
    public static final class LoadMatchesResult implements Result {
        private final Status status;
        private final LoadMatchesResponse matches;

        LoadMatchesResult(int statusCode, LoadMatchesResponse matches) {
            status = new Status(statusCode);
            this.matches = matches;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public LoadMatchesResponse getMatches() {
            return matches;
        }
    }
}
