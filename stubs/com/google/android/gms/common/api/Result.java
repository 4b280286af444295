/*
 * A stand-in for Google Play services' Result (com.google.android.gms.common.api), not the real
 * library: what a PendingResult delivers.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
