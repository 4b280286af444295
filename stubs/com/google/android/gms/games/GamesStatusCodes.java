/*
 * A stand-in for Google Play Games' GamesStatusCodes, not the real library: the codes the match
 * service stand-in answers with (real values).
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE = 6500;
    public static final int STATUS_MATCH_ERROR_INACTIVE_MATCH = 6501;
    public static final int STATUS_MATCH_NOT_FOUND = 6506;

    private GamesStatusCodes() {
    }
}
