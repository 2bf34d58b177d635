package com.quadavia.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.circle.PublicMessage;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.tool.MultiImagePreviewActivity;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one user's circle (the moments tab of a profile): each row shows when it was posted,
 * its text and up to three of its pictures; a tap on a picture opens all of the post's pictures in
 * MultiImagePreviewActivity. The list is the caller's, held by reference.
 */
public class PublicMessageAdapter extends BaseAdapter {

    private static final int[] IMAGE_IDS = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3};

    private Context context;
    private List<PublicMessage> messages;

    /**
     * session is the caller's login facade; the rows need nothing from it yet.
     */
    public PublicMessageAdapter(Context context, AppContext session, List<PublicMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_public_message, parent, false);
        }
        PublicMessage message = messages.get(position);
        TextView timeText = ViewCache.findViewCached(convertView, R.id.tv_time);
        TextView contentText = ViewCache.findViewCached(convertView, R.id.tv_text);
        View imagesLayout = ViewCache.findViewCached(convertView, R.id.ly_images);

        timeText.setText(TimeUtil.formatTime(context, message.getTime()));
        String text = message.getBody() == null ? null : message.getBody().getText();
        contentText.setText(text);
        contentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        final ArrayList<String> urls = new ArrayList<>();
        if (message.getBody() != null && message.getBody().getImages() != null) {
            for (PublicMessage.Resource resource : message.getBody().getImages()) {
                urls.add(resource.getOriginalUrl());
            }
        }
        imagesLayout.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView imageView = ViewCache.findViewCached(convertView, IMAGE_IDS[i]);
            if (i < urls.size()) {
                final int index = i;
                imageView.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayImage(urls.get(i), imageView);
                imageView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, MultiImagePreviewActivity.class);
                    intent.putExtra("images", urls);
                    intent.putExtra("position", index);
                    intent.putExtra("change_selected", false);
                    context.startActivity(intent);
                });
            } else {
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * The rows play no video, so there is nothing to stop; the moments tab calls this when it
     * stops.
     */
    public void stopPlayback() {
    }
}
