package com.quadavia.im.helper;

import com.quadavia.im.bean.message.ChatMessage;

/**
 * Uploads of chat attachments (images, voice, video, files): the message's file goes up through
 * QiniuFileUploader, and the listener learns the outcome. On success the message's content is the
 * uploaded address.
 */
public class UploadEngine {

    public interface UploadListener {
        void onSuccess(String toUserId, ChatMessage message);

        void onFailure(String toUserId, ChatMessage message);
    }

    /**
     * Uploads message's file for the chat of userId with toUserId.
     */
    public static void upload(String accessToken, String userId, String toUserId, ChatMessage message,
                              UploadListener listener) {
        QiniuFileUploader.checkAndUpload(accessToken, userId, toUserId, message, listener);
    }
}
