package com.quadavia.im.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.downloader.FailReason;
import com.quadavia.im.downloader.ImageLoadListener;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.ThumbnailLoader;
import com.quadavia.im.util.AudioPathUtils;
import com.quadavia.im.video.ChatVideoPreviewActivity;

/**
 * Video message row: content holds the video's URL, filePath the video on this device. The row
 * shows the thumbnail of the local file; a received video is downloaded first (as a voice row
 * does) and its path stored. A tap plays it in the preview, which offers the download only for a
 * video received from the other side.
 */
class VideoChatHolder extends ChatHolder implements ImageLoadListener {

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
        String filePath = message.getFilePath();
        intent.putExtra("video_file_path", AudioPathUtils.fileExists(filePath) ? filePath : message.getContent());
        intent.putExtra("netUrl", message.getContent());
        intent.putExtra(ChatVideoPreviewActivity.SHOW_DOWN_BTN_KEY, !isFromSelf);
        context.startActivity(intent);
    }

    @Override
    public void bindContent(ChatMessage message) {
        if (AudioPathUtils.fileExists(message.getFilePath())) {
            ThumbnailLoader.loadThumbnail(context, message.getFilePath(), thumbView);
        } else {
            thumbView.setImageDrawable(null);
            ImageLoader2.getInstance().download(message.getContent(), progressBar, this);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, FailReason failReason, View view) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The row may show another message by now: only the message the file belongs to is updated.
     */
    @Override
    public void onLoadingComplete(String imageUri, String path, View view) {
        progressBar.setVisibility(View.GONE);
        if (imageUri.equals(message.getContent())) {
            message.setFilePath(path);
            ChatMessageManager.getInstance().updateMessageDownloadState(friendId, conversationId, message.get_id(), true, path);
            ThumbnailLoader.loadThumbnail(context, path, thumbView);
        }
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_video : R.layout.chat_to_item_video;
    }
}
