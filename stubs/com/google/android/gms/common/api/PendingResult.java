/*
 * A stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), not the
 * real library: holds the result of a call already made and hands it to the callback on the main
 * looper, as the real service answers asynchronously.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Each call delivers the result again; the real class throws IllegalStateException once a
     * callback has already been set.
     */
    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
