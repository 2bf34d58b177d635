/*
 * Shows video posters in a RecyclerView where each item is one row list of up to four videos,
 * shown in four fixed cells. calculateItemSize runs once from the constructor and derives one cell
 * width and height from the screen size minus margins, bars and tabs. onBindViewHolder binds the
 * present cells through bindVideo and hides the rest through hideVideo. Clicking a cell flattens
 * every row into one list and starts VideoListActivity with that list as JSON, the cell's flat
 * index and the page index that the caller set through setPageIndex.
 */
package com.quadavia.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.meet.VideoListActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoGridHolder> {

    private Context context;
    /**
     * Passed unchanged to VideoListActivity; it starts at 1 until the caller sets it.
     */
    private int pageIndex = 1;
    private int itemWidth;
    private int itemHeight;
    private List<List<MeetPhotoBean>> photoRows;

    public VideoGridAdapter(Context context, List<List<MeetPhotoBean>> photoRows) {
        this.context = context;
        this.photoRows = photoRows;
        calculateItemSize();
    }

    /**
     * The context must be an Activity, because it is cast for StatusBarUtil.
     */
    private void calculateItemSize() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int left = context.getResources()
                .getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        // For example, a 1080 px screen with a 20 px margin gives 1080 - 120 = 960 and a cell
        // width of 480.
        int width = screenWidth - left * 2 * 3;
        itemWidth = width / 2;
        int startBarHeight = context.getResources()
                .getDimensionPixelOffset(context.getResources().getIdentifier
                        ("status_bar_height", "dimen", "android"));
        int actionBarHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.actionbar_height);
        int meetSectionHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.meet_section_height);
        int homeTabHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.main_tab_height);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Activity) context);
        // The system status_bar_height is subtracted and StatusBarUtil's value is added back, so
        // equal values cancel. For example, a 1920 px screen with 60 px status bar, 120 px action
        // bar, 100 px section, 140 px tabs and 20 px margin gives 1440, so each cell is 720 px
        // tall.
        int height = screenHeight - (startBarHeight + actionBarHeight)
                - meetSectionHeight - homeTabHeight - left * 2 * 3 + statusBarHeight;
        itemHeight = height / 2;
    }

    @Override
    public void onBindViewHolder(VideoGridHolder holder, int position) {
        List<MeetPhotoBean> rowPhotos = photoRows.get(position);
        // Row sizes 1 to 4 bind that many cells; any other size binds none.
        switch (rowPhotos.size()) {
            case 4:
                // The flat index is row * 4 + cell, so row 2, cell 1 gives 9. It matches the
                // cell's index in the flattened click list only when every earlier row holds four
                // videos.
                bindVideo(holder.frame4, holder.image4, holder.caption4, rowPhotos.get(3), position * 4 + 3);
                bindVideo(holder.frame3, holder.image3, holder.caption3, rowPhotos.get(2), position * 4 + 2);
                bindVideo(holder.frame2, holder.image2, holder.caption2, rowPhotos.get(1), position * 4 + 1);
                bindVideo(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0), position * 4 + 0);
                break;
            case 3:
                bindVideo(holder.frame3, holder.image3, holder.caption3, rowPhotos.get(2), position * 4 + 2);
                bindVideo(holder.frame2, holder.image2, holder.caption2, rowPhotos.get(1), position * 4 + 1);
                bindVideo(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0), position * 4 + 0);
                break;
            case 2:
                bindVideo(holder.frame2, holder.image2, holder.caption2, rowPhotos.get(1), position * 4 + 1);
                bindVideo(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0), position * 4 + 0);
                break;
            case 1:
                bindVideo(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0), position * 4 + 0);
                break;
        }

        // Cases fall through so every unused cell of the row is hidden
        switch (rowPhotos.size()) {
            // Size 1 hides cells 2 to 4, size 2 hides cells 3 and 4, and size 3 hides cell 4 only.
            case 1:
                hideVideo(holder.frame2, holder.image2);
            case 2:
                hideVideo(holder.frame3, holder.image3);
            case 3:
                hideVideo(holder.frame4, holder.image4);
                break;
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public VideoGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_meet_video_grid, parent, false);
        return new VideoGridHolder(itemView);
    }

    private void bindVideo(FrameLayout frame, RoundedImageView image, TextView caption, MeetPhotoBean video, int position) {
        // Visibility is restored because a recycled holder may have had this cell hidden.
        frame.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) image.getLayoutParams();
        frameParams.width = itemWidth;
        frameParams.height = itemHeight;
        image.setLayoutParams(frameParams);

        FrameLayout.LayoutParams captionParams = (FrameLayout.LayoutParams) caption.getLayoutParams();
        captionParams.width = itemWidth;
        caption.setLayoutParams(captionParams);

        // Loads the poster with a resize query that asks for a 514 by 684 image.
        String url = video.getPoster() + "?imageView2/1/w/514/h/684";
        ImageLoader2.getInstance().display(url, image);

        caption.setText(video.getRemark());

        frame.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }

            // Rows are flattened in order, so the player screen receives every video currently
            // loaded and not only this row.
            List<MeetPhotoBean> myVideos = new ArrayList<>();
            for (int i = 0; i < photoRows.size(); i += 1) {
                List<MeetPhotoBean> photoBeans = photoRows.get(i);
                for (int j = 0; j < photoBeans.size(); j += 1) {
                    myVideos.add(photoBeans.get(j));
                }
            }
            Intent intent = new Intent(context, VideoListActivity.class);
            Bundle bundle = new Bundle();
            // The list goes as a JSON string under "listStr", next to the flat index and the page
            // index.
            intent.putExtra("listStr", JSON.toJSONString(myVideos));
            intent.putExtra("position", position);
            intent.putExtra("pageIndex", pageIndex);
            // The Bundle is empty, so putExtras adds nothing; the same Bundle is also passed as
            // the start options.
            intent.putExtras(bundle);
            context.startActivity(intent, bundle);
        });
    }

    private void hideVideo(FrameLayout frame, RoundedImageView image) {
        // INVISIBLE keeps the cell's space, and the same size keeps the remaining cells where they
        // sit in a full row.
        frame.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) image.getLayoutParams();
        frameParams.width = itemWidth;
        frameParams.height = itemHeight;
        image.setLayoutParams(frameParams);
    }

    @Override
    public int getItemCount() {
        return photoRows.size();
    }

    /**
     * Holds cells 1 to 4 of one row; each cell is a frame, a poster image and a caption.
     */
    public class VideoGridHolder extends RecyclerView.ViewHolder {

        private FrameLayout frame1;
        private RoundedImageView image1;
        private TextView caption1;
        private FrameLayout frame2;
        private RoundedImageView image2;
        private TextView caption2;
        private FrameLayout frame3;
        private RoundedImageView image3;
        private TextView caption3;
        private FrameLayout frame4;
        private RoundedImageView image4;
        private TextView caption4;

        public VideoGridHolder(View itemView) {
            super(itemView);
            frame1 = (FrameLayout) itemView.findViewById(R.id.fl_1);
            image1 = (RoundedImageView) itemView.findViewById(R.id.iv_cover1);
            caption1 = (TextView) itemView.findViewById(R.id.tv_info1);
            frame2 = (FrameLayout) itemView.findViewById(R.id.fl_2);
            image2 = (RoundedImageView) itemView.findViewById(R.id.iv_cover2);
            caption2 = (TextView) itemView.findViewById(R.id.tv_info2);
            frame3 = (FrameLayout) itemView.findViewById(R.id.fl_3);
            image3 = (RoundedImageView) itemView.findViewById(R.id.iv_cover3);
            caption3 = (TextView) itemView.findViewById(R.id.tv_info3);
            frame4 = (FrameLayout) itemView.findViewById(R.id.fl_4);
            image4 = (RoundedImageView) itemView.findViewById(R.id.iv_cover4);
            caption4 = (TextView) itemView.findViewById(R.id.tv_info4);
        }
    }
}
