/*
 * Static helpers for the game screens. Two routines turn Google Play sign-in failures or
 * activity-result failures into either a resolution activity or a dialog. The others map model
 * values (token colors, player slots, coin sets from moves) to what the views use. The methods
 * share no state and work only on their arguments, apart from Android resources read through the
 * given Context or Activity.
 */
package com.vellavan.prestige.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;
import com.vellavan.prestige.model.enums.CardLevel;
import com.vellavan.prestige.model.enums.Player;
import com.vellavan.prestige.model.enums.TokenColor;
import com.vellavan.prestige.model.game.CoinSet;
import com.vellavan.prestige.model.game.Move;

public class GameUtils {
    public static final String TAG = GameUtils.class.getSimpleName();

    // Resolve a connection failure from Google games helper class
    // Returns true if a resolution activity was started
    public static boolean resolveConnectionFailure(ConnectionResult mConnectionResult, Activity activity, int requestCode, GoogleApiClient currGameClient) {
        // Only a resolvable result starts an activity, and its outcome returns to the activity
        // under requestCode. For that reason true is returned only on this path.
        if (mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                currGameClient.connect();
            }
        } else {
            // not resolvable... so show an error message
            int errorCode = mConnectionResult.getErrorCode();
            // The Play services dialog is tried first. It can be null for codes it has no dialog
            // for, hence the check below.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);

            if (errorDialog != null) {
                errorDialog.show();
            } else {
                // no built-in dialog: show the fallback error dialog
                new MaterialDialog.Builder(activity)
                        .content("Error with sign in. Please try again later")
                        .neutralText(android.R.string.ok)
                        .build()
                        .show();
            }
        }
        // Reached after a reconnect attempt or after a dialog was shown, so false tells the caller
        // that no resolution result will arrive.
        return false;
    }
    /**
     * Shows an error dialog, depending on the activity response code:
     * <p/>
     * <p>For known games response codes a simple dialog with a matching message is shown.
     * <p>Otherwise <code>GooglePlayServicesUtil#getErrorDialog</code> is used, with a
     * simple fallback dialog if none is available.
     * <p>If there is no activity, the failure is only logged.
     */
    public static void showActivityResultError(Activity activity, int requestCode,
                                               int actResp, int errorCode, int errorDescription) {
        if (activity == null) {
            Log.e(TAG, "*** No Activity. Can't show failure dialog!");
            return;
        }

        Dialog errorDialog = null;

        // Known response codes map to a fixed message; for example, 10002 shows the sign-in-failed
        // string. Any other value falls through to the Play services dialog built from errorCode.
        switch (actResp) {
            case 10004: // app misconfigured
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.gamehelper_app_misconfigured));
                break;
            case 10002: // sign in failed
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.gamehelper_sign_in_failed));
                break;
            case 10003: // license failed
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.gamehelper_license_failed));
                break;
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, null);

                if (errorDialog == null) {
                    // get fallback dialog
                    Log.e(TAG, "No standard error dialog available. Making fallback dialog.");
                    // Here errorCode and errorDescription are read as string resource ids, so
                    // callers must pass valid ids or getString throws.
                    errorDialog = makeSimpleDialog(activity,
                            activity.getString(errorCode)
                                    + " " + activity.getString(errorDescription));
                }
        }

        // Every branch leaves errorDialog non-null by this point, because the fallback always
        // builds one.
        errorDialog.show();
    }

    /**
     * Builds the dialog but does not show it; callers call show() themselves, as
     * showActivityResultError does.
     */
    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new MaterialDialog.Builder(activity)
                .content(text)
                .neutralText(android.R.string.ok)
                .build();
    }

    /**
     * Returns a packed ARGB color value, not a resource id. Any enum value without its own case
     * falls back to the platform black.
     */
    public static int getColor(Context context, TokenColor color) {
        int res;
        switch (color) {
            case RED:
                res = context.getResources().getColor(R.color.COLOR_RED);
                break;
            case GREEN:
                res = context.getResources().getColor(R.color.COLOR_GREEN);
                break;
            case BLUE:
                res = context.getResources().getColor(R.color.COLOR_BLUE);
                break;
            case BLACK:
                res = context.getResources().getColor(R.color.COLOR_BLACK);
                break;
            case WHITE:
                res = context.getResources().getColor(R.color.COLOR_WHITE);
                break;
            case JOKER:
                res = context.getResources().getColor(R.color.COLOR_JOKER);
                break;
            default:
                res = context.getResources().getColor(android.R.color.black);
                break;
        }
        return res;
    }

    /**
     * Maps slots 0 to 3 to PLAYER0 through PLAYER3. Any other position, negative ones included,
     * yields null, so callers must check the result.
     */
    public static Player playerPositionToId(int pos) {
        Player player = null;
        switch (pos) {
            case 0:
                player = Player.PLAYER0;
                break;
            case 1:
                player = Player.PLAYER1;
                break;
            case 2:
                player = Player.PLAYER2;
                break;
            case 3:
                player = Player.PLAYER3;
                break;
        }
        return player;
    }

    /**
     * Returns the first color with a positive count, in the fixed order red, green, blue, black,
     * white, joker. For example, 0 red, 2 blue and 1 white gives BLUE. Returns null when no count
     * is above zero.
     */
    public static TokenColor getPresentColor(CoinSet cs) {
        return cs.getRedCoins() > 0 ? TokenColor.RED :
                (cs.getGreenCoins() > 0 ? TokenColor.GREEN :
                        (cs.getBlueCoins() > 0 ? TokenColor.BLUE :
                                (cs.getBlackCoins() > 0 ? TokenColor.BLACK :
                                        (cs.getWhiteCoins() > 0 ? TokenColor.WHITE :
                                                (cs.getJokers() > 0 ? TokenColor.JOKER : null)))));
    }

    /**
     * Copies the move's taken counts for the five colors. The last argument is fixed at 0, whereas
     * getRemoveCoinColors passes the move's removed jokers in that slot.
     */
    public static CoinSet getGetCoinColors(Move move) {
        return new CoinSet(move.getGetRed(),
                move.getGetGreen(),
                move.getGetBlue(),
                move.getGetBlack(),
                move.getGetWhite(), 0);
    }

    public static CoinSet getRemoveCoinColors(Move move) {
        return new CoinSet(move.getRemoveRed(),
                move.getRemoveGreen(),
                move.getRemoveBlue(),
                move.getRemoveBlack(),
                move.getRemoveWhite(),
                move.getRemoveJokers());
    }

    /**
     * Any non-null result from canBuyCardFromTable counts as buyable; cardLevel and idx pass
     * through unchanged.
     */
    public static boolean canPlayerBuyCard(AndroidGameState gs, Player player, CardLevel cardLevel, int idx) {
        return gs.canBuyCardFromTable(player, cardLevel, idx) != null;
    }
}
