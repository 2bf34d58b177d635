/*
 * Lays out meet photos in a RecyclerView where each item is one row list of up to four photos,
 * shown in four fixed cells. calculateItemSize runs once from the constructor and derives a single
 * cell width and height from the screen size minus margins, bars and tabs. onBindViewHolder binds
 * as many cells as the row has photos through bindPhoto and hides the rest through hidePhoto,
 * which keeps the same size on each cell. Clicking a bound cell opens UserInfoActivity for that
 * photo's user, with duplicate clicks dropped by ClickThrottle.
 */
package com.quadavia.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StatusBarUtil;

import java.util.List;

public class MeetPhotoAdapter extends RecyclerView.Adapter<MeetPhotoAdapter.PhotoGridHolder> {

    private Context context;
    private int itemWidth;
    private int itemHeight;
    /**
     * Each inner list is one adapter item and supplies the photos for that item's four cells.
     */
    private List<List<MeetPhotoBean>> photoRows;

    public MeetPhotoAdapter(Context context, List<List<MeetPhotoBean>> photoRows) {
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
        // Removes the photo margin on both sides of three columns' worth of gaps, then halves the
        // result. For example, a 1080 px screen with a 20 px margin gives 1080 - 120 = 960 and a
        // cell width of 480.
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
        // The system status_bar_height resource is subtracted and StatusBarUtil's status bar
        // height is added back, so when both report the same value they cancel.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Activity) context);
        // For example, with a 1920 px screen, 60 px status bar, 120 px action bar, 100 px section,
        // 140 px tab bar and 20 px margin, the height is 1920 - 180 - 100 - 140 - 120 + 60 = 1440,
        // so each cell is 720 px tall.
        int height = screenHeight - (startBarHeight + actionBarHeight)
                - meetSectionHeight - homeTabHeight - left * 2 * 3 + statusBarHeight;
        itemHeight = height / 2;
    }

    @Override
    public void onBindViewHolder(PhotoGridHolder holder, int position) {
        List<MeetPhotoBean> rowPhotos = photoRows.get(position);
        // Row sizes 1 to 4 bind that many cells, counting from cell 1. Any other size binds no
        // cell.
        switch (rowPhotos.size()) {
            case 4:
                bindPhoto(holder.frame4, holder.image4, holder.caption4, rowPhotos.get(3));
                bindPhoto(holder.frame3, holder.image3, holder.caption3, rowPhotos.get(2));
                bindPhoto(holder.frame2, holder.image2, holder.caption2, rowPhotos.get(1));
                bindPhoto(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0));
                break;
            case 3:
                bindPhoto(holder.frame3, holder.image3, holder.caption3, rowPhotos.get(2));
                bindPhoto(holder.frame2, holder.image2, holder.caption2, rowPhotos.get(1));
                bindPhoto(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0));
                break;
            case 2:
                bindPhoto(holder.frame2, holder.image2, holder.caption2, rowPhotos.get(1));
                bindPhoto(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0));
                break;
            case 1:
                bindPhoto(holder.frame1, holder.image1, holder.caption1, rowPhotos.get(0));
                break;
        }

        // Cases fall through so every unused cell of the row is hidden
        switch (rowPhotos.size()) {
            // Size 1 hides cells 2 to 4, size 2 hides cells 3 and 4, and size 3 hides only cell 4.
            // A full row hides nothing.
            case 1:
                hidePhoto(holder.frame2, holder.image2);
            case 2:
                hidePhoto(holder.frame3, holder.image3);
            case 3:
                hidePhoto(holder.frame4, holder.image4);
                break;
        }
    }

    @Override
    public PhotoGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_meet_photo_ly, parent, false);
        return new PhotoGridHolder(itemView);
    }

    private void bindPhoto(FrameLayout frame, RoundedImageView image, TextView caption, MeetPhotoBean photo) {
        // Visibility is restored because a recycled holder may have had this cell hidden.
        frame.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) image.getLayoutParams();
        frameParams.width = itemWidth;
        frameParams.height = itemHeight;
        image.setLayoutParams(frameParams);

        FrameLayout.LayoutParams captionParams = (FrameLayout.LayoutParams) caption.getLayoutParams();
        captionParams.width = itemWidth;
        // The caption is given the cell width so that it spans the image beneath it.
        caption.setLayoutParams(captionParams);

        // Appends a resize query to the photo URL that asks for a 514 by 684 image.
        String url = photo.getUrl() + "?imageView2/1/w/514/h/684";
        ImageLoader2.getInstance().display(url, image);

        // Shows the nickname and the age, separated by a full-width comma.
        caption.setText(photo.getNickname() + "，" + photo.getAge());

        frame.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            UserInfoActivity.start(context, photo.getUserId());
        });
    }

    private void hidePhoto(FrameLayout frame, RoundedImageView image) {
        // INVISIBLE keeps the cell's space, and giving it the same size as a bound cell keeps the
        // remaining cells where they sit in a full row.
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
     * Holds cells 1 to 4 of one row; each cell is a frame, a cover image and a caption.
     */
    public class PhotoGridHolder extends RecyclerView.ViewHolder {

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

        public PhotoGridHolder(View itemView) {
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
