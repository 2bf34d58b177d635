package com.quadavia.im.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.tool.SingleImagePreviewActivity;
import com.quadavia.im.util.AudioPathUtils;

/**
 * Picture message row: content holds the picture's URL, filePath the picture on this device (the
 * sender's). The row shows the picture; a tap opens it full screen.
 */
class ImageChatHolder extends ChatHolder {

    ImageView imageView;

    @Override
    public void initContentViews(View view) {
        // The bubble is the picture itself.
        imageView = (ImageView) view.findViewById(R.id.chat_warp_view);
        warpView = imageView;
    }

    private String getSource() {
        return AudioPathUtils.fileExists(message.getFilePath()) ? message.getFilePath() : message.getContent();
    }

    @Override
    protected void onContentClick(View v) {
        Intent intent = new Intent(context, SingleImagePreviewActivity.class);
        intent.putExtra(SingleImagePreviewActivity.EXTRA_IMAGE_URI, getSource());
        context.startActivity(intent);
    }

    @Override
    public void bindContent(ChatMessage message) {
        ImageLoader2.getInstance().displayImage(getSource(), imageView);
    }

    @Override
    public int getLayoutRes(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_video : R.layout.chat_to_item_video;
    }
}
