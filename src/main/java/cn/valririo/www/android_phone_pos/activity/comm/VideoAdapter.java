/*
 * Adapts a list of VideoInfo entries to rows with a cover image, name and duration text, reusing
 * rows through a view holder kept in each row's tag.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.elc.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list, which is held by reference rather than copied.
     */
    private List<VideoInfo> videos = new ArrayList<VideoInfo>();

    public VideoAdapter(List<VideoInfo> videos) {
        this.videos = videos;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        VideoViewHolder viewHolder = null;
        // Inflates a row and caches its holder only when no recycled view is passed in; a recycled
        // row already carries its holder in the tag.
        if (convertView == null) {
            viewHolder = new VideoViewHolder(convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_video, parent, false));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }

        VideoInfo videoInfo = videos.get(i);
        viewHolder.nameView.setText(videoInfo.getName());
        // Cover and duration are passed through as VideoInfo returns them, with no formatting
        // here.
        viewHolder.coverView.setImageBitmap(videoInfo.getCover());
        viewHolder.durationView.setText(videoInfo.getDuration());

        return convertView;
    }

    @Override
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the entry's hashCode, not from its position.
        return videos.get(position).hashCode();
    }

    private class VideoViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView durationView;

        /**
         * Binds the three row views once per inflated row.
         */
        public VideoViewHolder(View rowView) {
            coverView = (ImageView) rowView.findViewById(R.id.iv_vid_cover);
            nameView = (TextView) rowView.findViewById(R.id.tv_vid_name);
            durationView = (TextView) rowView.findViewById(R.id.tv_vid_duration);
        }

    }
}
