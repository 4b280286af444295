/*
 * A stand-in for the Facebook SDK's ShareDialog, not the real library. There is no Facebook here:
 * it logs the content and shows it in a plain dialog; nothing is posted.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static void show(Activity activity, ShareContent content) {
        Log.i("ShareDialog", "share " + content);
        new AlertDialog.Builder(activity)
                .setTitle("Share on Facebook")
                .setMessage(String.valueOf(content))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
