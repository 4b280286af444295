/*
 * Plays short UI sounds. The constructor loads three raw clips into a SoundPool of up to four
 * streams and maps each resource id to its pool id, which playShortResource looks up.
 */
package com.vellavan.prestige.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellavan.prestige.app.R;

import java.util.HashMap;

public class SoundPoolPlayer
{
    private SoundPool mShortPlayer= null;
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayer(Context pContext)
    {
        // setup Soundpool
        mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        mSounds.put(R.raw.click, mShortPlayer.load(pContext, R.raw.click, 1));
        mSounds.put(R.raw.err, mShortPlayer.load(pContext, R.raw.err, 1));
        mSounds.put(R.raw.finishmove, mShortPlayer.load(pContext, R.raw.finishmove, 1));
    }

    public void playShortResource(int piResource) {
        // Only the three ids loaded in the constructor may be passed; any other gives null here,
        // and the unboxing throws.
        int iSoundId = (Integer) mSounds.get(piResource);
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        mShortPlayer.release();
        // Cleared after release, so any later play call throws.
        mShortPlayer = null;
    }
}
