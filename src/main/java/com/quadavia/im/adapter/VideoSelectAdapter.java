/*
 * Shows video thumbnails in a RecyclerView where at most one video can be marked as selected.
 * Tapping a cell opens a preview screen for that video's file path, and tapping the selector view
 * toggles the mark. selectedPosition holds the marked index, or NO_SELECTION, and callers read it
 * through getSelectedPosition.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.VideoInfoBean;
import com.quadavia.im.video.ChatVideoPreviewActivity;

import java.util.List;

public class VideoSelectAdapter extends RecyclerView.Adapter<VideoSelectAdapter.VideoViewHolder> {

    private Context context;

    private List<VideoInfoBean> videos;
    public static final int NO_SELECTION = -1;
    /**
     * Index into videos of the marked video, or NO_SELECTION.
     */
    private int selectedPosition = NO_SELECTION;

    public VideoSelectAdapter(Context context, List<VideoInfoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final VideoInfoBean video = videos.get(position);
        String path = video.getPath();
        // A thumbnail loads only for a non-empty path; Glide loads the file at that path and
        // center-crops it.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(context).load(path).centerCrop().into(holder.thumbnail);
        }
        // Every bind sets the selector background, so recycled cells show the current mark.
        if (position == selectedPosition) {
            holder.selectorView.setBackground(context.getResources().getDrawable(R.drawable.video_check_select));
        } else {
            holder.selectorView.setBackground(context.getResources().getDrawable(R.drawable.video_check));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the selector previews the video without changing the selection.
                Intent intent = new Intent(context, ChatVideoPreviewActivity.class);
                intent.putExtra("video_file_path", video.getPath());
                context.startActivity(intent);
            }
        });
        // Toggles the selection of this video
        holder.selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != position) {
                    selectedPosition = position;
                } else {
                    selectedPosition = NO_SELECTION;
                }
                // A full redraw is needed so the cell that was marked before loses its mark; e.g.
                // marking row 3 while row 1 is marked redraws both.
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_selector_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final View selectorView;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.image_item_video);
            selectorView = view.findViewById(R.id.view_selector);
        }
    }
}
