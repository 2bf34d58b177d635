/*
 * Shows a list of MusicBean rows with a one-based number, name, album text, formatted duration and
 * a check mark on the single selected row. Each row caches its child views in a ViewHolder stored
 * as the view tag, so recycled rows skip the lookups. Tapping an unselected row passes its bean to
 * the listener, stores the new position and redraws the list. setListener must be called before
 * any row is tapped, because the click handler calls the listener directly.
 */
package com.galtalin.lky.galtalin.record.e;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.MusicBean;

import java.util.List;

public class MusicAdapter extends ArrayAdapter<MusicBean> {

    private Context context;
    private int resourceId;
    private List<MusicBean> musicList;
    /**
     * -1 matches no position, so no check mark shows until the first tap.
     */
    private int selectedPosition = -1;
    private OnMusicSelectListener listener;

    public MusicAdapter(Context context, int resource, List<MusicBean> musicList){

        super(context,resource,musicList);
        this.context=context;
        this.resourceId = resource;
        this.musicList = musicList;

    }

    @Override
    public @NonNull View getView(final int position, View convertView, ViewGroup parent) {

        MusicBean music = getItem(position);

        ViewHolder holder;

        // A recycled row already carries its holder in its tag, so only a newly inflated row looks
        // up its child views.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
            holder = new ViewHolder();

            holder.numberView = convertView.findViewById(R.id.tv_no);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.artistView = convertView.findViewById(R.id.tv_artist);
            holder.durationView = convertView.findViewById(R.id.tv_duration);
            holder.checkView = convertView.findViewById(R.id.iv_check);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 shows as "1.".
        holder.numberView.setText(position + 1 + ".");
        holder.nameView.setText(music.getName());
        holder.artistView.setText(music.getAlbum());
        // For example, 185000 ms is shown as "3:05".
        holder.durationView.setText(MusicLoader.formatDuration(musicList.get(position).getDurationMs()));
        holder.checkView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        // The listener is attached again on every bind so that its captured position matches the
        // item a recycled view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the row that is already selected does nothing. notifyDataSetChanged
                // rebinds the visible rows, which hides the old check mark and shows the new one.
                if (selectedPosition != position) {

                    listener.onMusicSelected(musicList.get(position));
                    selectedPosition = position;
                    notifyDataSetChanged();

                }

            }
        });
        return convertView;

    }

    public void setListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the child views found once when a row is inflated.
     */
    class ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView artistView;
        TextView durationView;
        ImageView checkView;
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(MusicBean music);
    }

}
