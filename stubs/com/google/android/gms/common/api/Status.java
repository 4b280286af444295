/*
 * A stand-in for Google Play services' Status (com.google.android.gms.common.api), not the real
 * library: the outcome code of a call; 0 (and below) is success.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{" + statusCode + "}";
    }
}
