/*
 * A stand-in for Google Play Games' TurnBasedMatch, not the real library. The match service
 * stand-in (TurnBasedMultiplayer) keeps one record a match and hands out copies seen by one
 * player: getTurnStatus() is that player's. A copy survives parcelling (Intent extras, Bundles).
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * The pending participant and variant are kept in fields, but this stub has no
 * getPendingParticipantId() or getVariant(), both of which the real match offers.
 */
public final class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_CANCELED = 4;
    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    final String matchId;
    final int variant;
    byte[] data;
    int status;
    int turnStatus;
    int autoMatchSlots;
    String pendingParticipantId;
    final ArrayList<Participant> participants = new ArrayList<>();

    TurnBasedMatch(String matchId, int variant) {
        this.matchId = matchId;
        this.variant = variant;
    }

    /** The copy that the player sees. */
    TurnBasedMatch viewFor(String playerId) {
        TurnBasedMatch view = new TurnBasedMatch(matchId, variant);
        view.data = data;
        view.status = status;
        view.autoMatchSlots = autoMatchSlots;
        view.pendingParticipantId = pendingParticipantId;
        view.participants.addAll(participants);
        Participant me = participant(playerId);
        if (status == MATCH_STATUS_COMPLETE || status == MATCH_STATUS_CANCELED) {
            view.turnStatus = MATCH_TURN_STATUS_COMPLETE;
        } else if (me != null && me.getStatus() == Participant.STATUS_INVITED) {
            view.turnStatus = MATCH_TURN_STATUS_INVITED;
        } else if (me != null && me.getParticipantId().equals(pendingParticipantId)) {
            view.turnStatus = MATCH_TURN_STATUS_MY_TURN;
        } else {
            view.turnStatus = MATCH_TURN_STATUS_THEIR_TURN;
        }
        return view;
    }

    Participant participant(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) {
                return p;
            }
        }
        return null;
    }

    public String getMatchId() {
        return matchId;
    }

    public byte[] getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public int getAvailableAutoMatchSlots() {
        return autoMatchSlots;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) {
            ids.add(p.getParticipantId());
        }
        return ids;
    }

    /** The participant id of the player in this match, null when the player has no seat. */
    public String getParticipantId(String playerId) {
        Participant p = participant(playerId);
        return p == null ? null : p.getParticipantId();
    }

    @Override
    public String toString() {
        return "TurnBasedMatch{" + matchId + ", status " + status + ", turn " + turnStatus
                + ", pending " + pendingParticipantId + ", open slots " + autoMatchSlots + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(matchId);
        out.writeInt(variant);
        out.writeByteArray(data);
        out.writeInt(status);
        out.writeInt(turnStatus);
        out.writeInt(autoMatchSlots);
        out.writeString(pendingParticipantId);
        out.writeInt(participants.size());
        for (Participant p : participants) {
            out.writeString(p.getParticipantId());
            out.writeString(p.getPlayerId());
            out.writeInt(p.getStatus());
        }
    }

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel in) {
            TurnBasedMatch match = new TurnBasedMatch(in.readString(), in.readInt());
            match.data = in.createByteArray();
            match.status = in.readInt();
            match.turnStatus = in.readInt();
            match.autoMatchSlots = in.readInt();
            match.pendingParticipantId = in.readString();
            for (int n = in.readInt(); n > 0; n--) {
                match.participants.add(new Participant(in.readString(), in.readString(), in.readInt()));
            }
            return match;
        }

        @Override
        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
