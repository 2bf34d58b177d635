/*
 * Supplies up to nine photo thumbnails for a grid, loading each resource's original URL with Glide
 * into a square image view. Cells are reused through a view holder stored as the view's tag.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.quadavia.im.R;
import com.quadavia.im.bean.circle.PublicMessage;
import com.quadavia.im.view.SquareCenterImageView;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private List<PublicMessage.Resource> resources;

    PhotoGridAdapter(Context context, List<PublicMessage.Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    // At most nine photos are shown
    @Override
    public int getCount() {
        // E.g. 12 resources give 9 cells and 4 give 4, so only the first nine positions are ever
        // bound.
        if (resources.size() >= 9) {
            return 9;
        }
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            holder = new PhotoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_mu_normal, parent, false);
            holder.image = (SquareCenterImageView) convertView.findViewById(R.id.muc_normal);
            // The holder is kept as the tag so reused cells skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // override(150, 150) loads the image at a fixed 150 by 150 size; the gray placeholder
        // shows while loading, and the fail icon shows on error.
        Glide.with(context).load(resources.get(position).getOriginalUrl()).override(150, 150)
                .placeholder(R.drawable.default_gray).error(R.drawable.image_download_fail_icon)
                .into(holder.image);
        return convertView;
    }

    static class PhotoViewHolder {
        SquareCenterImageView image;
    }
}
