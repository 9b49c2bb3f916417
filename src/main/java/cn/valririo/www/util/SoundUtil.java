package cn.valririo.www.util;

import android.content.Context;
import android.media.MediaPlayer;

import cn.valririo.www.app.ManagerApp;

/** Plays a short sound of the app's raw resources, one at a time. */
public class SoundUtil {

    public static void play(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player != null) {
            ManagerApp.soundManager.play(player);
        }
    }
}
