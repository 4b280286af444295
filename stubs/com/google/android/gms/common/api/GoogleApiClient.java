/*
 * A stand-in for Google Play services' GoogleApiClient, not the real library. There is no Google
 * account here: sign-in is a setting.
 *
 * connect() reads the system property "prestige.games.player" (PLAYER_PROPERTY) each time it is
 * called. A non-empty value signs this client in as the player with that id (the player's display
 * name is the same text). With none set, the connection fails with a ConnectionResult
 * (SIGN_IN_REQUIRED) that has no resolution. Connection callbacks and listeners run on the main
 * looper, CONNECT_DELAY_MS after connect() has returned, as a service's answer would. Several clients may be signed in at once, as the same or
 * different players: the Games stand-in serves them all from one in-memory match service.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String PLAYER_PROPERTY = "prestige.games.player";
    static final String TAG = "GoogleApiClient";
    static final long CONNECT_DELAY_MS = 200;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<Api> apis;
    private final List<Scope> scopes;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private String playerId;
    private boolean connecting;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        scopes = builder.scopes;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        if (playerId != null || connecting) {
            return;
        }
        connecting = true;
        final String player = System.getProperty(PLAYER_PROPERTY);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the answer came
                }
                connecting = false;
                if (player == null || player.isEmpty()) {
                    Log.i(TAG, "sign-in failed: no player set in " + PLAYER_PROPERTY);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                } else {
                    playerId = player;
                    Log.i(TAG, "signed in as " + player + " with " + apis + " " + scopes);
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                        c.onConnected(null);
                    }
                }
            }
        }, CONNECT_DELAY_MS);
    }

    public void disconnect() {
        if (playerId != null) {
            Log.i(TAG, "signed out " + playerId);
        }
        playerId = null;
        connecting = false;
    }

    /**
     * The real client also offers isConnecting(), which this stub lacks; while a connect() is
     * pending, this gives false.
     */
    public boolean isConnected() {
        return playerId != null;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (!failedListeners.contains(listener)) {
            failedListeners.add(listener);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    /** The signed-in player's id, null while not connected (used by the Games stand-in). */
    public String getPlayerId() {
        return playerId;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (!callbacks.contains(listener)) {
                callbacks.add(listener);
            }
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (!failedListeners.contains(listener)) {
                failedListeners.add(listener);
            }
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            // This builds even when addApi was never called; the real Builder.build() throws
            // IllegalArgumentException unless at least one API was added.
            return new GoogleApiClient(this);
        }
    }
}
