/*
 * Binds a voice message and fetches its audio when the local file is missing and not yet expired.
 * The holder acts as the download listener, updating the progress and failed icons, then saving
 * the local path and telling the host. Tapping plays the clip or, once expired, shows the expired
 * notice.
 */
package com.quadavia.im.view.chatHolder;

import android.view.View;

import com.quadavia.im.R;
import com.quadavia.im.audio_x.VoiceAnimView;
import com.quadavia.im.audio_x.VoicePlayer;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.downloader.FailReason;
import com.quadavia.im.downloader.ImageLoadListener;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.util.AudioPathUtils;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.xmpp.text.ExpiredImageHelper;

public class VoiceChatHolder extends ChatHolder implements ImageLoadListener {

    /**
     * Reset on every bind so a reused holder does not carry over the previous message's expiry.
     */
    private boolean isExpired = false;

    public VoiceAnimView voiceAnimView;

    @Override
    public void initContentViews(View view) {
        voiceAnimView = (VoiceAnimView) view.findViewById(R.id.chat_voice);
        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    protected void onContentClick(View view) {
        if (isExpired) { ExpiredImageHelper.showExpiredImage(context); return; }

        // unreadView is non-null here because hasUnreadView returns true, so bindViews always
        // looks it up.
        unreadView.setVisibility(View.GONE);
        VoicePlayer.getInstance().play(voiceAnimView);
    }

    @Override
    public void bindContent(ChatMessage message) {
        voiceAnimView.bindMessage(message);
        String filePath = message.getFilePath();
        isExpired = false;
        // Expiry is checked by send time only when the file is missing; a local file always plays.
        if (!AudioPathUtils.fileExists(filePath)){
            isExpired = ExpiredImageHelper.isExpired(message.getTimeSend());
            if (!isExpired)
                ImageLoader2.getInstance().download(message.getContent(), progressBar, this);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, FailReason failReason,View view) {
        AppLog.debug("onFailed" + failReason.getType());
        progressBar.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, String path, View view) {
        //替换成本地路径
        message.setFilePath(path);
        progressBar.setVisibility(View.GONE);

        // The host is told after the path is set, so it sees the local file.
        if (listener != null)
            listener.onItemAction(message);

        //更新数据库
        ChatMessageManager.getInstance().updateMessageDownloadState(friendId,conversationId,message.get_id(),true,path);
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
        AppLog.debug("onCancelled");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean showFireIcon() {
        // Returning true makes bindViews find the fire icon and bindSender show it for
        // burn-after-read messages.
        return true;
    }

    @Override
    public int getLayoutRes(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_voice : R.layout.chat_to_item_voice;
    }

    @Override
    public boolean hasUnreadView() {
        return true;
    }
}
