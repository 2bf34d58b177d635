/*
 * Builds a canned reply for a few fixed peer account ids and stores it as a message received from
 * that peer, then shows it in the open chat screen half a second later. sendServiceReply picks the
 * text and skips it when the same text is already among the latest stored messages. sendMessage
 * saves the message before the delayed display, and the activity reference is cleared after the
 * first display.
 */
package com.quadavia.im.helper;

import android.os.Handler;

import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;

import java.util.List;
import java.util.UUID;

public class AutoReplySender {
    private String selfUserId;
    private String peerUserId;
    private ChatActivity activity;

    public AutoReplySender(ChatActivity activity, String selfUserId, String peerUserId) {
        this.activity = activity;
        this.selfUserId = selfUserId;
        this.peerUserId = peerUserId;
    }

    /**
     * Returns true only on an exact content match among the messages fetched for this pair. The
     * query bound is the current time plus one, so a message stamped at this moment is still
     * included. An empty result means false.
     */
    private boolean containsRecentContent(String content) {
        List<ChatMessage> messages = ChatMessageManager.getInstance().getMessagesBefore(selfUserId, peerUserId, TimeUtil.getCurrentTime() + 1L, 5);
        if (StringUtils2.isEmptyList(messages)) {
            return false;
        }
        for (ChatMessage message : messages) {
            if (message.getContent().equals(content)) {
                return true;
            }
        }
        return false;
    }

    public void sendServiceReply() {
        String replyMessage = null;
        // 按对方账号选择自动回复内容
        switch (peerUserId) {
            case "10000":
                replyMessage = "工作时间：9:00-18:00";
                break;
            case "13000":
                replyMessage = "心连心红娘为您服务";
                break;
            case "14000":
                replyMessage = "星语红娘为您服务";
                break;
        }
        // The recent-content check keeps reopening the chat from storing the same canned text
        // again while it is still among the latest messages.
        if (StringUtils2.isEmpty(replyMessage) || containsRecentContent(replyMessage)) {
            return;
        }
        sendMessage(replyMessage);
    }

    private void sendMessage(String replyMessage) {
        ChatMessage message = new ChatMessage();
        message.setType(1);
        // A random UUID with its hyphens stripped gives a 32-character hex packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The reply is recorded as coming from the peer, so mySend is false and the local user is
        // only the owner of the stored row.
        message.setFromUserId(peerUserId);
        message.setMessageState(1);
        message.setTimeSend(TimeUtil.getCurrentTime() + 1L);
        message.setContent(replyMessage);
        message.setMySend(false);
        ChatMessageManager.getInstance().saveMessage(selfUserId, peerUserId, message);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. The message is already saved, so it persists even if the screen is
        // gone by then.
        new Handler().postDelayed(() -> {
            if (activity != null && !activity.isDestroyed()) {
                activity.showReceivedMessage(peerUserId, message, false);
                // Clearing the reference means a second send on the same instance is stored but
                // not displayed.
                activity = null;
            }
        }, 500);
    }
}
