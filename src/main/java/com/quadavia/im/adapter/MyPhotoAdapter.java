/*
 * Lists the user's own photos in a RecyclerView. Each item loads the photo with Glide and shows a
 * delete button. Taps on the photo and on the delete button are passed to MyPhotoListener with the
 * item position. A flag shared by all items decides whether the delete buttons are shown.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.MyPhotoBean;

import java.util.List;

public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.MyPhotoHolder> {

    private Context context;
    /**
     * When true, every bound item hides its delete button with GONE.
     */
    private boolean deleteHidden = false;
    private List<MyPhotoBean> photos;
    private MyPhotoListener listener;

    public MyPhotoAdapter(Context context, List<MyPhotoBean> photos, MyPhotoListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyPhotoHolder holder, final int position) {
        MyPhotoBean photo = photos.get(position);
        // Appends a resize query that asks for a 514 by 684 image; a failed load shows the
        // download-fail drawable.
        String url = photo.getUrl() + "?imageView2/1/w/514/h/684";
        Glide.with(context).load(url)
                .error(R.drawable.image_download_fail_icon).into(holder.photoView);
        // The position passed to the listener is the one current at bind time.
        holder.photoView.setOnClickListener(view -> {
            listener.onPhotoClick(position);
        });
        holder.deleteButton.setOnClickListener(view -> {
            listener.onDeleteClick(position);
        });
        // Set on every bind so that a recycled holder follows the current flag.
        holder.deleteButton.setVisibility(deleteHidden ? View.GONE : View.VISIBLE);
    }

    public void setDeleteHidden(boolean deleteHidden) {
        // Takes effect only for items bound after the call, so the list must be redrawn for
        // visible items to change.
        this.deleteHidden = deleteHidden;
    }

    @Override
    public MyPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_photo, parent, false);
        return new MyPhotoHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class MyPhotoHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView deleteButton;

        public MyPhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            deleteButton = (TextView) itemView.findViewById(R.id.btn_delete);
        }
    }

    public interface MyPhotoListener {
        void onPhotoClick(int position);
        void onDeleteClick(int position);
    }
}
