/*
 * Shows a two-column grid of invite posters, each a drawable resource from items with the same QR
 * code laid over its lower corner, and opens a detail screen for the tapped poster. The
 * constructor derives every size from the screen width once and renders the QR bitmap for the url
 * a single time. onBindViewHolder reuses those numbers and that bitmap for each row.
 * releaseBitmaps frees both bitmaps and is for the owner to call once the grid is done.
 */
package com.quadavia.im.adapter.invitepic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.me.InvitePicDetailActivity;
import com.quadavia.im.util.ScreenUtils;

import java.util.List;

/**
 * 邀请海报Adapter
 */
public class InvitePicAdapter extends RecyclerView.Adapter<InvitePicAdapter.ViewHolder> {

    private Context context;
    /**
     * Drawable resource ids, one per poster; each id is both shown in its cell and passed to the
     * detail screen.
     */
    private List<Integer> items;

    private int itemWidth;
    private int itemHeight;
    private int qrSize;
    private int qrMarginRight;
    private int qrMarginBottom;

    private Bitmap qrBitmap;
    private Bitmap logoBitmap;

    private int gapMargin;

    public InvitePicAdapter(Context context, List<Integer> items, String url) {
        this.context = context;
        this.items = items;

        //屏幕宽度减去3个水平边距后，取一半作为邀请图片的宽度
        itemWidth = (ScreenUtils.getScreenWidth(context) - 3 * context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)) / 2;
        //按比例设置邀请图片的高度
        itemHeight = (int) (itemWidth * 1.77);
        // QR size and offsets scale with itemWidth so the code lands at the same spot on every
        // poster whatever the screen; e.g. with itemWidth 468, qrSize is 106, right margin 40 and
        // bottom margin 30 pixels, each cast truncating.
        qrSize = (int) (itemWidth / 4.4);
        qrMarginRight = (int) (itemWidth / 11.5);
        qrMarginBottom = (int) (itemWidth / 15.5);

        // Half a horizontal margin on the inner side of each cell makes one full margin between
        // the columns; e.g. screen 1080 and margin 48 give itemWidth (1080-144)/2 = 468 and gap
        // 24, so 468+24+24+468 plus two outer 48 margins fills 1080.
        gapMargin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) / 2;

        logoBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_invite_pic_logo);
        // Rendered once here for the url at qrSize pixels, with the logo passed in, and shared by
        // every row, so showing a different url needs a new adapter.
        qrBitmap = com.king.zxing.util.CodeUtils.createQRCode(url, qrSize, logoBitmap);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_invite_pic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Even positions get the inner margin on the right and odd ones on the left, matching the
        // two columns itemWidth is sized for; the cast needs the root's parent to be a
        // RecyclerView laid out by GridLayoutManager.
        GridLayoutManager.LayoutParams rootLayoutParams = (GridLayoutManager.LayoutParams) holder.rootLayout.getLayoutParams();
        if (position % 2 == 0) {
            rootLayoutParams.setMargins(0, 0, gapMargin, 0);
        } else {
            rootLayoutParams.setMargins(gapMargin, 0, 0, 0);
        }
        holder.rootLayout.setLayoutParams(rootLayoutParams);

        //重新设置邀请图片的宽高
        FrameLayout.LayoutParams picLayoutParams = (FrameLayout.LayoutParams) holder.picImage.getLayoutParams();
        // The LayoutParams casts in this method rely on the item layout: picImage and qrContainer
        // inside a FrameLayout, qrImage inside a LinearLayout.
        picLayoutParams.width = itemWidth;
        picLayoutParams.height = itemHeight;
        holder.picImage.setLayoutParams(picLayoutParams);
        holder.picImage.setImageResource(items.get(position));

        FrameLayout.LayoutParams qrContainerLayoutParams = (FrameLayout.LayoutParams) holder.qrContainer.getLayoutParams();
        qrContainerLayoutParams.setMargins(0, 0, qrMarginRight, qrMarginBottom);
        holder.qrContainer.setLayoutParams(qrContainerLayoutParams);

        LinearLayout.LayoutParams qrImageLayoutParams = (LinearLayout.LayoutParams) holder.qrImage.getLayoutParams();
        qrImageLayoutParams.width = qrImageLayoutParams.height = qrSize;
        holder.qrImage.setLayoutParams(qrImageLayoutParams);

        holder.qrImage.setImageBitmap(qrBitmap);
        // The tips line is hidden for every cell in this grid.
        holder.tipsText.setVisibility(View.GONE);

        // The listener captures the bound position, so the extra is the poster that was in that
        // slot at bind time.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, InvitePicDetailActivity.class);
            intent.putExtra("resourceId", items.get(position));
            context.startActivity(intent);
        });
    }

    /**
     * 释放图片资源
     */
    public void releaseBitmaps() {
        // Null and recycled checks let this run more than once; after it, a later bind would pass
        // the nulled qrBitmap to qrImage, so call it only once no row will be bound again.
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //整个邀请图片的根控件
        FrameLayout rootLayout;
        ImageView picImage;
        LinearLayout qrContainer;
        ImageView qrImage;
        TextView tipsText;

        public ViewHolder(View v) {
            super(v);
            rootLayout = (FrameLayout) v.findViewById(R.id.ly_root);
            picImage = (ImageView) v.findViewById(R.id.iv_pic);
            qrContainer = (LinearLayout) v.findViewById(R.id.ly_qr_code);
            qrImage = (ImageView) v.findViewById(R.id.iv_qr_code);
            tipsText = (TextView) v.findViewById(R.id.tv_tips);
        }
    }
}
