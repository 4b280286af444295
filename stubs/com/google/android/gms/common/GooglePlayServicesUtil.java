/*
 * A stand-in for Google Play services' GooglePlayServicesUtil, not the real library: a dialog for
 * the errors a user fixes by installing, updating or enabling Play services; none for the others,
 * so callers show their own.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        String message;
        switch (errorCode) {
            case 1: message = "Google Play services is missing."; break;
            case 2: message = "Google Play services must be updated."; break;
            case 3: message = "Google Play services is disabled."; break;
            case 9: message = "This copy of Google Play services is not valid."; break;
            default:
                Log.d("GooglePlayServicesUtil", "no dialog for error " + errorCode + " (request " + requestCode + ")");
                return null;
        }
        // The OK button only closes the dialog and requestCode goes unused; the real dialog's
        // button starts the install, update or enable screen for result with that request code.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
