package cn.valririo.www.android_phone_pos.activity.comm;

import android.graphics.Bitmap;

/**
 * One video of the list that VideoAdapter shows: its name, cover and duration text.
 */
public class VideoInfo {
    private String name;
    private Bitmap cover;
    private String duration;

    public VideoInfo(String name, Bitmap cover, String duration) {
        this.name = name;
        this.cover = cover;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public Bitmap getCover() {
        return cover;
    }

    public String getDuration() {
        return duration;
    }
}
