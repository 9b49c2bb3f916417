/*
 * Adapts a list of songs to rows showing title, singer and elapsed duration, reusing row views
 * through a view holder stored in each row's tag.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Song;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends BaseAdapter {
    /**
     * Replaced by the list passed to the constructor, which is kept by reference, so changes to
     * that list show once the adapter is notified.
     */
    private List<Song> songs = new ArrayList<>();

    public SongAdapter(List<Song> songList) {
        this.songs = songList;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        SongViewHolder viewHolder = null;
        // A new row is inflated and its holder cached in the tag only when no recycled view is
        // given; otherwise the cached holder is reused.
        if (convertView == null) {
            viewHolder = new SongViewHolder(convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_song, parent, false));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SongViewHolder) convertView.getTag();
        }

        Song song = songs.get(i);
        viewHolder.titleView.setText(song.getTitle());
        viewHolder.authorView.setText(song.getSinger());
        // Duration is divided by 1000 because formatElapsedTime takes seconds. For example, 215000
        // becomes 215 and shows as 03:35.
        viewHolder.durationView.setText(DateUtils.formatElapsedTime(song.getDuration() / 1000));

        return convertView;
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the song's hashCode rather than from its position.
        return songs.get(position).hashCode();
    }

    private class SongViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView durationView;
        public ImageView checkView;

        /**
         * Looks up each row view once, when the row is inflated.
         */
        public SongViewHolder(View rowView) {
            titleView = (TextView) rowView.findViewById(R.id.tv_song_name);
            authorView = (TextView) rowView.findViewById(R.id.tv_song_author);
            durationView = (TextView) rowView.findViewById(R.id.tv_song_duration);
            checkView = (ImageView) rowView.findViewById(R.id.check_iv);
        }

    }
}
