/*
 * Loads and holds the card artwork. A background task decodes the card frame, the visitor image
 * and the five point overlays into fields, and decodes every colored background into an LRU cache
 * sized in kilobytes. Backgrounds are scaled to half the shorter display side and keyed by color
 * name plus variant index, so a given object always gets the same variant. The field getters
 * return null until the preload has set isLoaded, so callers should check isLoaded first.
 */
package com.vellavan.prestige.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import com.vellavan.prestige.app.ApplicationController;
import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.enums.TokenColor;

public class ImageCache {
    /**
     * Rows are indexed by TokenColor.ordinal(), and each row holds the background variants of one
     * color. Only ordinals 0 to 4 have a row. Row lengths differ (4, 3, 3, 4, 3), so a variant
     * index must stay below its own row's length.
     */
    private static final int[][] resIds = {
            {R.drawable.bg_r1, R.drawable.bg_r2, R.drawable.bg_r3, R.drawable.bg_r4},
            {R.drawable.bg_g1, R.drawable.bg_g2, R.drawable.bg_g3},
            {R.drawable.bg_b1, R.drawable.bg_b3, R.drawable.bg_b4},
            {R.drawable.bg_bl1, R.drawable.bg_bl2, R.drawable.bg_bl3, R.drawable.bg_bl4},
            {R.drawable.bg_wh1, R.drawable.bg_wh2, R.drawable.bg_wh4}

    };
    private static final String DECK_BITMAP = "deck_bitmap";
    private LruCache<String, Bitmap> mMemoryCache;

    private volatile Boolean isLoaded = false;

    private Bitmap bitmapCardFrame = null;
    private Bitmap[] bitmapCardOverlayPt = new Bitmap[5];
    private Bitmap bitmapVisitor = null;
    private Bitmap bitmapDeck = null;

    public ImageCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is in KiB, matching sizeOf below. For example, a 256 MiB heap limit gives
        // 262144 KiB, so the cache gets 131072 KiB.
        final int cacheSize = maxMemory / 2;
        Log.d("!!!", "ImageCache MB size " + cacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        // Starts the preload on the shared thread pool, so the constructor returns without waiting
        // for decoding.
        new PreloadResourcesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key wins; later adds are ignored until that entry is
        // evicted.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public synchronized boolean isLoaded() {
        // Read without the preload's lock (the field is volatile), so a caller gets false at once
        // while the preload runs instead of waiting for it.
        return isLoaded;
    }

    public Bitmap getBitmapCardFrame() {
        return bitmapCardFrame;
    }

    public Bitmap getBitmapCardOverlayPoints(int pt) {
        // pt runs from 1 to 5 and maps to slots 0 to 4; any other value throws.
        return bitmapCardOverlayPt[pt-1];
    }

    public Bitmap getImgBg(TokenColor token, Object obj) {
        // Picks a stable variant per object; for example, a hash of 7 with a three-entry row gives
        // index 1.
        int idx = Math.abs(obj.hashCode()) % resIds[token.ordinal()].length;
        return getImgBg(token, idx);
    }

    public Bitmap getVisitorBitmap() {
        return bitmapVisitor;
    }

    private Bitmap getImgBg(TokenColor token, int hashIdx) {
        Context ctx = ApplicationController.getInstance();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int heightDispHalf = Math.min(display.getWidth(), display.getHeight()) / 2;

        // Keys look like RED2, so each color and variant is decoded once while it stays cached.
        String key = token.name() + hashIdx;
        Bitmap b = getBitmapFromMemCache(key);
        if (b == null) {
            b = BitmapFactory.decodeResource(ctx.getResources(), resIds[token.ordinal()][hashIdx]);
            // scale down to at most half of the shorter display side, keeping the aspect ratio
            int w = b.getWidth() * Math.min(heightDispHalf, b.getHeight()) / b.getHeight();

            // The integer math multiplies before dividing. For example, a half side of 540 and an
            // 800 by 1200 source give a bitmap 540 high and 360 wide, while a source shorter than
            // 540 keeps its size.
            Bitmap scaled = Bitmap.createScaledBitmap(b, w, Math.min(heightDispHalf, b.getHeight()), true);
            // createScaledBitmap returns the source itself when the size is unchanged. The
            // original is therefore recycled only when a new bitmap was made, never the one about
            // to be cached.
            if (b != scaled) {
                b.recycle();
                b = scaled;
            }
            addBitmapToMemoryCache(key, b);
        }
        return b;
    }

    public void addDeckBitmap(Bitmap bitmapDeck) {
        addBitmapToMemoryCache(DECK_BITMAP, bitmapDeck);
    }

    public Bitmap getDeckBitmap() {
        return getBitmapFromMemCache(DECK_BITMAP);
    }

    private class PreloadResourcesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the caller's thread before the background work starts and gives the task a
            // fresh overlay array.
            bitmapCardOverlayPt = new Bitmap[5];
        }

        @Override
        protected Void doInBackground(Object[] params) {
            synchronized (isLoaded) {
                Log.d("!!!", "ImageCache start");
                Context ctx = ApplicationController.getInstance();

                bitmapCardFrame = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_border);
                Bitmap bitmapCardTmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_overlay);
                // decodeResource returns an immutable bitmap and a Canvas needs a mutable one, so
                // the frame is copied before the overlay is drawn onto it.
                bitmapCardFrame = bitmapCardFrame.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmapCardFrame);
                canvas.drawBitmap(bitmapCardTmp, 0, 0, null);
                // The overlay is not needed once it has been drawn into the frame.
                bitmapCardTmp.recycle();

                bitmapVisitor = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bonus_cropped);

                bitmapCardOverlayPt[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_pt1);
                bitmapCardOverlayPt[1] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_pt2);
                bitmapCardOverlayPt[2] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_pt3);
                bitmapCardOverlayPt[3] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_pt4);
                bitmapCardOverlayPt[4] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.card_pt5);

                // Warms the cache with every variant of the five background colors, so later
                // getImgBg calls are cache hits unless an entry has been evicted.
                for (int color = 0; color < 5; color++) {
                    for (int idx = 0; idx < resIds[color].length; idx++) {
                        getImgBg(TokenColor.values()[color], idx);
                    }
                }
                Log.d("!!!", "ImageCache end");

                // Set last, after every field is assigned, so a true isLoaded means the field
                // getters return bitmaps.
                isLoaded = true;
            }
            return null;
        }
    }
}
