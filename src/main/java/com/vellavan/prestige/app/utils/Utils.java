/*
 * Static helpers for the app's game screens: saving single- and multi-player game state and user
 * settings in one private SharedPreferences file, converting dp to pixels, reading raw resources
 * and files, writing game-state JSON and view screenshots to external storage, and firing short
 * vibrations and sounds. Multi-player state is stored under a key prefix joined with the match ID,
 * and a date key is written in the same commit. removeOldMultiPlayerGameStates scans those date
 * keys to drop both entries for stale matches. Settings getters fall back to true when nothing is
 * stored. Several methods reach the app-wide context through ApplicationController instead of
 * taking a Context.
 */
package com.vellavan.prestige.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.modeladdon.AndroidGameState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class Utils {

    // ANALYTICS
    public final static boolean ANALYTICS_ALLOWED                 = true;

    public final static boolean ANALYTICS_GA_ENABLED              = true;
    public final static boolean ANALYTICS_PUSHER_ENABLED          = true;
    public final static boolean ANALYTICS_LOCALYTICS_ENABLED      = true;
    public final static boolean ANALYTICS_PARSE_ENABLED           = true;
    public final static boolean ANALYTICS_AMAZON_ENABLED          = true;
    public final static boolean ANALYTICS_APPTIMIZE_ENABLED       = true;

    /**
     * Used as the delay, in milliseconds, before the delayed vibration helpers run, so 1000 means
     * one second.
     */
    public final static int ANIMATION_DURATION = 1000;
    public final static int BOT_MOVE_DURATION = 300;

    public final static float CARDS_ROTATION = 5f;
    public final static float CARDS_IN_STACK_ROTATION_STEP = 2f;

    public static final String DEBUG_GAME_STATE_FILE_NAME = "debugstate.json";

    /**
     * Key prefixes; the match ID is appended to each. The state prefix is also the start of the
     * date prefix, which is why the cleanup scan filters on the longer date prefix.
     */
    private static final String MULTI_PLAYER_GAME_STATE =
            "multi_player_game_state";
    private static final String MULTI_PLAYER_GAME_STATE_DATE =
            "multi_player_game_state_date";
    private static final String SINGLE_PLAYER_GAME_STATE =
            "single_player_game_state";
    /**
     * Every preference read and write in this class uses this one file name in MODE_PRIVATE, so
     * all keys share one namespace.
     */
    private static final String SHARED_PREFS = "shared_preferences";
    private static final String VIBRAENABLED = "VIBRAENABLED";
    private static final String SOUNDENABLED = "SOUNDENABLED";
    private static final String JUST_INSTALLED = "just_installed";

    /**
     * The dialog is built and shown at once with a single OK button. Its onPositive override only
     * calls the superclass, so OK adds no behaviour of its own.
     */
    public static void showSimpleAlertDialog(Context ctx, String message) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx)
                .content(message)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                });

        builder.show();
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param context Context to get resources and device specific display
     *                metrics
     * @param dp_size A value in dp (density independent pixels) unit. Which we need
     *           to convert into pixels
     * @return A float value to represent px equivalent to dp depending on
     *         device density, rounded to a whole number
     */
    public static float convertDpToPx(Context context,float dp_size){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Worked example: at density 1.5, 10 dp gives 15.0, plus 0.5 is 15.5, and the int cast
        // gives 15. At density 2.625, 3 dp gives 7.875, then 8.375, then 8. Adding 0.5 before
        // truncating rounds half up for positive input, and the whole number is widened back to
        // float.
        float px_size = dp_size * (metrics.density);
        return (int)(px_size + 0.5f);
    }

    public static void storeSinglePlayerGameState(
            Context ctx, AndroidGameState gameState) {
        // A null context makes this a silent no-op. A null state removes the saved entry, so
        // getSinglePlayerGameState returns null afterwards. commit() writes synchronously on the
        // calling thread.
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(
                    SHARED_PREFS, Context.MODE_PRIVATE);
            if (gameState != null) {
                prefs
                    .edit()
                    .putString(SINGLE_PLAYER_GAME_STATE, gameState.toJson())
                    .commit();
            } else {
                prefs
                    .edit()
                    .remove(SINGLE_PLAYER_GAME_STATE)
                    .commit();
            }
        }
    }

    /**
     * Returns the raw JSON string, or null if none is stored. Unlike the multi-player getter, it
     * does not deserialize.
     */
    public static String getSinglePlayerGameState(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        return prefs.getString(SINGLE_PLAYER_GAME_STATE, null);
    }

    /**
     * State and date go into one editor, so one commit writes both keys together. The date is
     * saved as epoch milliseconds for the age check in removeOldMultiPlayerGameStates. toJson and
     * getMillis are called directly, so gameState and date must be non-null.
     */
    public static void storeMultiPlayerGameState(Context ctx, String matchId,
                                                 AndroidGameState gameState,
                                                 DateTime date) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefs.edit()
                .putString(MULTI_PLAYER_GAME_STATE + matchId,
                        gameState.toJson())
                .putLong(MULTI_PLAYER_GAME_STATE_DATE + matchId,
                        date.getMillis()).commit();
    }

    /**
     * Returns null when no state exists for this match. Otherwise it rebuilds the object from the
     * stored JSON.
     */
    public static AndroidGameState getMultiPlayerGameState(Context ctx,
                                                           String matchId) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        String jsonStr = prefs.getString(MULTI_PLAYER_GAME_STATE + matchId,
                null);
        return jsonStr != null ?
                AndroidGameState.deserialize(jsonStr) : null;
    }

    /**
     * Returns true until a value has been stored with setVibraEnabled.
     */
    public static boolean getVibraEnabled() {
        SharedPreferences prefs =
                ApplicationController.getInstance().getSharedPreferences(
                        SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(VIBRAENABLED, true);
    }

    public static void setVibraEnabled(boolean value) {
        SharedPreferences prefs =
                ApplicationController.getInstance().getSharedPreferences(
                        SHARED_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(VIBRAENABLED, value)
                .commit();
    }

    public static boolean getSoundEnabled() {
        SharedPreferences prefs =
                ApplicationController.getInstance().getSharedPreferences(
                        SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SOUNDENABLED, true);
    }

    public static void setSoundEnabled(boolean value) {
        SharedPreferences prefs =
                ApplicationController.getInstance().getSharedPreferences(
                        SHARED_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(SOUNDENABLED, value)
                .commit();
    }

    /**
     * Removes both the state and its date key in one commit. The cleanup below calls this for each
     * expired match.
     */
    public static void removeMultiPlayerGameState(Context ctx, String matchId) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefs.edit()
                .remove(MULTI_PLAYER_GAME_STATE + matchId)
                .remove(MULTI_PLAYER_GAME_STATE_DATE + matchId)
                .commit();
    }

    /**
     * Fetches all the multi player game states (and their dates) from
     * the preferences and removes the ones that are older than 15 days
     * @param ctx context
     * @param now current date with time
     */
    public static void removeOldMultiPlayerGameStates(Context ctx, DateTime now) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        Set<String> keys = all.keySet();
        for (String key : keys) {
            // Only date keys are examined; each one leads back to its match ID through the shared
            // prefix.
            if (!key.startsWith(MULTI_PLAYER_GAME_STATE_DATE)) {
                continue;
            }
            long storedDate = prefs.getLong(key, 0);
            DateTime date = new DateTime(storedDate);
            // Example: the key "multi_player_game_state_date42" yields match ID "42".
            String matchId = key.replace(MULTI_PLAYER_GAME_STATE_DATE, "");
            // isAfter is strict. A match saved at some instant is removed only once now is later
            // than 15 days after it, not at exactly 15 days.
            if (now.isAfter(date.plusDays(15))) {
                removeMultiPlayerGameState(ctx, matchId);
            }
        }
    }

    /**
     * Returns true only if both, current state of the game that the caller
     * passed, and the saved state from prefs are the null, or both are the
     * same as given.
     * This is to find out if the current game state was changed (typically by
     * calling Utils.storeMultiPlayerGameState()) or not.
     * @param ctx context
     * @param matchId match ID
     * @param gameState currently set game state
     * @return Indication of that the game state has been set or not
     */
    public static boolean isEqualToSavedMultiPlayerGameState(Context ctx,
                                                     String matchId,
                                                     AndroidGameState gameState) {
        // Both absent counts as equal, and only one present stays false. Otherwise the stored
        // string is compared character by character with a fresh toJson(), so equality depends on
        // toJson producing identical text for equal states.
        boolean isEqual = false;
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        String jsonStr = prefs.getString(MULTI_PLAYER_GAME_STATE + matchId,
                null);
        if (jsonStr == null && gameState == null) {
            isEqual = true;
        } else if (jsonStr != null && gameState != null) {
            isEqual = jsonStr.equals(gameState.toJson());
        }

        return isEqual;
    }

    /**
     * Truncates instead of rounding: 3 dp at density 2.625 gives 7.875, which becomes 7 here but 8
     * in convertDpToPx.
     */
    public static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static boolean isDebug() {
        return ApplicationController.getInstance().getResources().getBoolean(
                R.bool.showdebugoptions);
    }

    /**
     * "???" is returned if opening or reading the resource throws, because the catch block
     * swallows the exception.
     */
    public static String getBuildDate(Context ctx) {
        String buildDate = "???";
        try {
            InputStream in_s =
                    ctx.getResources().openRawResource(R.raw.buildinfo);
            // The buffer is sized by available() and filled by one read. The bytes are then
            // decoded with the platform default charset.
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            buildDate = new String(b, Charset.defaultCharset());
        } catch (Exception ex) {
        }
        return buildDate;
    }

    /**
     * Returns a float value obtained by hashing the given object,
     * taking the remainder of division by 256,
     * dividing by 256 to normalize the range (0 to 1 for non-negative hashes),
     * then subtracting 0.5 to offset the range,
     * then multiplying the result by range multiplier
     *
     * @param obj to hash
     * @return float equal to ((hash(obj) % 256) / 256 - 0.5) * rangeMultiplier
     */
    public static float hashToRange(Object obj, float rangeMultiplier) {
        // Java's % keeps the sign of the hash, so the factor before the multiplier lies in (-1.5,
        // 0.5), not in (-0.5, 0.5). Example: hash 300 gives 44, then 0.171875 - 0.5 = -0.328125,
        // and with multiplier 10 the result is -3.28125. Hash -100 gives -100, then -0.890625. obj
        // must be non-null, and the same hash always gives the same value.
        return ((obj.hashCode() % 256) / 256f - 0.5f)
                * rangeMultiplier;
    }

    public static String getUriFromDrawable(int resId) {
        return String.format("drawable://%d", resId);
    }

    public static String getStringFromFile(String filePath) {
        // Returns null on any failure, such as a missing file or a read error, instead of
        // throwing.
        String ret = null;
        try {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            ret = convertStreamToString(fin);
            fin.close();
        } catch (Exception ex) {
            ret = null;
        }

        return ret;
    }

    public static String convertStreamToString(InputStream is)
            throws Exception {
        // Decodes with the default charset. readLine strips \n, \r and \r\n, and each line is
        // re-terminated with "\n", so line endings are normalized and the text always ends with a
        // newline when there is at least one line. Closing the reader also closes the passed
        // stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Writes a given string to a file in the external storage directory with the name
     * dd-MM-yyyy HH-mm-ss.json
     * @param gameState string to be stored in the file
     * @throws IOException
     */
    public static void writeGameStateToFile(String gameState)
        throws IOException {
        // The name has one-second resolution, so two calls within the same second overwrite the
        // same file. getBytes uses the platform default charset.
        File f = new File(String.format("%s/%s",
                Environment.getExternalStorageDirectory().getPath(),
                DateTime.now().toString("dd-MM-yyyy HH-mm-ss") + ".json"));
        FileOutputStream stream = new FileOutputStream(f);
        stream.write(gameState.getBytes());
        stream.close();
    }

    public static void writeGameStateToFileDebug(String gameState)
            throws IOException {
        // Always writes the same fixed name in the external storage root, replacing the previous
        // dump.
        File f = new File(String.format("%s/%s",
                Environment.getExternalStorageDirectory().getPath(),
                Utils.DEBUG_GAME_STATE_FILE_NAME));
        FileOutputStream stream = new FileOutputStream(f);
        stream.write(gameState.getBytes());
        stream.close();
    }

    public static String writeScreenshotToFile(View v, String path)
        throws IOException {
        // The view is drawn into an ARGB_8888 bitmap of its current size. A view not yet laid out
        // has zero width or height, and createBitmap rejects zero dimensions.
        Bitmap bmp = Bitmap.createBitmap(
                v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.draw(c);
        File f;
        // With no path the file gets a timestamp name. Otherwise path is taken relative to the
        // external storage root, with ".jpg" appended.
        if (path == null) {
            f = new File(String.format("%s/%s",
                    Environment.getExternalStorageDirectory().getPath(),
                    DateTime.now().toString("dd-MM-yyyy HH-mm-ss") + ".jpg"));
        } else {
            f = new File(String.format("%s/%s",
                    Environment.getExternalStorageDirectory().getPath(),
                    path + ".jpg"));
        }
        FileOutputStream stream = new FileOutputStream(f);
        // JPEG at quality 90, written straight to the file stream.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        // The bitmap is recycled once compressed, because only the file is kept. The canonical
        // path is returned so callers can locate it.
        bmp.recycle();
        return f.getCanonicalPath();
    }

    private static void vibrationClick() {
        // Vibration here is gated by the app config object, not by reading the preference through
        // getVibraEnabled.
        if (ApplicationController.getConfig().isVibraEnabled()) {
            Vibrator vibra =
                    (Vibrator) ApplicationController.getInstance().
                            getSystemService(Context.VIBRATOR_SERVICE);
            // A single 5 ms pulse.
            vibra.vibrate(5);
        }
    }

    public static void vibrationYourMove() {
        if (ApplicationController.getConfig().isVibraEnabled()) {
            Vibrator vibra =
                    (Vibrator) ApplicationController.getInstance().
                getSystemService(Context.VIBRATOR_SERVICE);
            // The first value is the delay before starting, followed by alternating on and off
            // times in ms: wait 100, buzz 100, pause 100, buzz 100. The -1 repeat index plays the
            // pattern once.
            long[] pattern = {100, 100, 100, 100};
            vibra.vibrate(pattern, -1);
        }
    }

    public static void vibrationTheirMove() {
        if (ApplicationController.getConfig().isVibraEnabled()) {
            Vibrator vibra =
                    (Vibrator) ApplicationController.getInstance().
                            getSystemService(Context.VIBRATOR_SERVICE);
            // A single 50 ms pulse, longer than the click pulse.
            vibra.vibrate(50);
        }
    }

    public static void vibrationYourMoveDelayed(Handler handler) {
        // Runs on the handler's thread after ANIMATION_DURATION ms. The vibration setting is
        // checked when the runnable runs, not when it is posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrationYourMove();
            }
        }, ANIMATION_DURATION);
    }

    public static void vibrationTheirMoveDelayed(Handler handler) {
        // Same delay as vibrationYourMoveDelayed, but it triggers the single-pulse vibration.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrationTheirMove();
            }
        }, ANIMATION_DURATION);
    }

    public static void finishMoveClick() {
        // Plays only if sound is enabled in the app config; otherwise it does nothing.
        if (ApplicationController.getConfig().isSoundEnabled()) {
            ApplicationController.getSoundPlayer().playShortResource(R.raw.finishmove);
        }
    }

    public static void errClick() {
        // Same sound gate as finishMoveClick, with the error sound resource.
        if (ApplicationController.getConfig().isSoundEnabled()) {
            ApplicationController.getSoundPlayer().playShortResource(R.raw.err);
        }
    }

    public static boolean getJustInstalled() {
        SharedPreferences prefs =
                ApplicationController.getInstance().getSharedPreferences(
                        SHARED_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads true until setJustInstalled(false) is stored.
        return prefs.getBoolean(JUST_INSTALLED, true);
    }

    public static void setJustInstalled(boolean justInstalled) {
        SharedPreferences prefs =
                ApplicationController.getInstance().getSharedPreferences(
                        SHARED_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(JUST_INSTALLED, justInstalled)
                .commit();
    }

    /**
     * Used for loading large bitmaps that we don't need to have at full size
     * @param options BitmapFactory.Options object specifying the actual size of bitmap image
     * @param reqWidth the required width of output bitmap image
     * @param reqHeight the required height of output bitmap image
     * @return the power-of-two sample size to decode the bitmap with
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // options must already hold the source dimensions in outWidth and outHeight, such as after
        // a bounds-only decode.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles the factor while both halved dimensions stay above the request, so both
            // decoded sides remain at least as large as requested. Example: 4000x3000 with a
            // 1000x750 request; halves are 2000x1500; 2000 > 1000 and 1500 > 750 gives 2; then
            // 1000 > 1000 fails, so 2 is returned.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
