package cn.valririo.www.app;

import android.media.MediaPlayer;

/** The voice announcement playing (e.g. of an order); one at a time. */
public class SoundManager {
    private MediaPlayer player;

    public synchronized void play(MediaPlayer player) {
        stopSound();
        this.player = player;
        player.start();
    }

    public synchronized void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
