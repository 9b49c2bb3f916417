package cn.valririo.www.mo;

/** A song the store's ad screen plays: its title, singer and length (milliseconds). */
public class Song {
    private final String title;
    private final String singer;
    private final long duration;

    public Song(String title, String singer, long duration) {
        this.title = title;
        this.singer = singer;
        this.duration = duration;
    }

    public String getTitle() { return title; }
    public String getSinger() { return singer; }
    public long getDuration() { return duration; }
}
