/*
 * Shows the user's photos in a RecyclerView, one row per item. Each row has a poster image loaded
 * through Glide, a remark, and a row of modify and delete actions. Taps on the photo, modify or
 * delete are passed to the listener with the row's bind-time position, and the listener decides
 * what to do. The readOnly flag, read on every bind, hides the action row.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.MyPhotoBean;

import java.util.List;

public class MyPhotoAdapter2 extends RecyclerView.Adapter<MyPhotoAdapter2.PhotoViewHolder> {

    private Context context;
    private List<MyPhotoBean> items;

    /**
     * Only changes the flag. Rows already on screen keep their old visibility until the caller
     * triggers a rebind, for example with notifyDataSetChanged.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
    private boolean readOnly = false;

    /**
     * Keeps the caller's list by reference. The listener is invoked from the click lambdas without
     * a null check, so it must be non-null.
     */
    public MyPhotoAdapter2(Context context, List<MyPhotoBean> items, OnPhotoActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private OnPhotoActionListener listener;

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_video, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Glide ties the load to this adapter's context and shows image_download_fail_icon if the
        // poster cannot be loaded.
        Glide.with(context)
                .load(items.get(position).getPoster())
                .error(R.drawable.image_download_fail_icon)
                .into(holder.photoView);
        holder.remarkView.setText(items.get(position).getRemark());
        // The lambdas capture the position at bind time. Each callback therefore receives the
        // index into items as it was when the row was last bound.
        holder.photoView.setOnClickListener(v -> listener.onPhotoClick(position));
        holder.modifyButton.setOnClickListener(v -> listener.onModify(position));
        holder.deleteButton.setOnClickListener(v -> listener.onDelete(position));
        // The action row is visible while readOnly is false and hidden while it is true.
        holder.functionLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView remarkView;
        TextView modifyButton;
        TextView deleteButton;
        LinearLayout functionLayout;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            remarkView = (TextView) itemView.findViewById(R.id.tv_remark);
            modifyButton = (TextView) itemView.findViewById(R.id.btn_modify);
            deleteButton = (TextView) itemView.findViewById(R.id.btn_delete);
            functionLayout = (LinearLayout) itemView.findViewById(R.id.ly_function);
        }
    }

    /**
     * Receives the bind-time adapter position for each action. The adapter neither changes items
     * nor refreshes itself after a callback.
     */
    public interface OnPhotoActionListener {

        void onPhotoClick(int position);

        void onModify(int position);

        void onDelete(int position);
    }

}
