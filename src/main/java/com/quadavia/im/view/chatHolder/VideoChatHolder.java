package com.quadavia.im.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.helper.ThumbnailLoader;
import com.quadavia.im.video.ChatVideoPreviewActivity;

/**
 * Video message row: content holds the video's URL. The row shows its thumbnail; a tap plays it in
 * the preview, which offers the download only for a video received from the other side.
 */
class VideoChatHolder extends ChatHolder {

    ImageView thumbView;

    @Override
    public void initContentViews(View view) {
        // The bubble is the thumbnail itself.
        thumbView = (ImageView) view.findViewById(R.id.chat_warp_view);
        warpView = thumbView;
    }

    @Override
    protected void onContentClick(View v) {
        Intent intent = new Intent(context, ChatVideoPreviewActivity.class);
        intent.putExtra("video_file_path", message.getContent());
        intent.putExtra("netUrl", message.getContent());
        intent.putExtra(ChatVideoPreviewActivity.SHOW_DOWN_BTN_KEY, !isFromSelf);
        context.startActivity(intent);
    }

    @Override
    public void bindContent(ChatMessage message) {
        ThumbnailLoader.loadThumbnail(context, message.getContent(), thumbView);
    }

    @Override
    public int getLayoutRes(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_video : R.layout.chat_to_item_video;
    }
}
