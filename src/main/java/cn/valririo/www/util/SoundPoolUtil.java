/*
 * Loads one click sound into a SoundPool on construction and plays it on request until release
 * frees the pool.
 */
package cn.valririo.www.util;

import android.media.AudioManager;
import android.media.SoundPool;

import log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.android_phone_pos.elc.R;

public class SoundPoolUtil {

    private SoundPool soundPool;
    private int clickSoundId;

    public SoundPoolUtil() {
        clickSoundId = -1;
        // At most four streams play at once, on the notification audio stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 0);
        clickSoundId = soundPool.load(ManagerApp.getContext(), R.raw.sound_click, 0);
    }

    public void playClickSound() {
        Logger.debugValue("xyz soundPoolUtil clickSound =", clickSoundId);
        // The value -1 marks a sound that was never loaded.
        if (clickSoundId != -1) {
            soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void release() {
        Logger.debug("xyz soundPoolUtil release");
        if (soundPool != null) {
            if (clickSoundId != -1) {
                soundPool.stop(clickSoundId);
            }
            soundPool.release();
            // Clearing the field makes a second release call do nothing.
            soundPool = null;
        }
    }

}
