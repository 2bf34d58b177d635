package com.quadavia.im.ui.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.FriendDao;

/**
 * 群聊
 * <p>
 * The chat of a group room, opened with the extras "userId" (the room jid; without it the screen
 * closes) and "nickName" (the room's name, the title). A "waitSendMsg" text is sent as soon as the
 * screen first opens.
 */
public class MucChatActivity extends BaseChatActivity {

    private String roomName;

    @Override
    protected boolean initConversation() {
        conversationId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        roomName = getIntent().getStringExtra("nickName");
        friend = FriendDao.getInstance().getFriend(self.getUserId(), conversationId);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String waitSendMsg = getIntent().getStringExtra("waitSendMsg");
        // Only on the first opening, not again when the screen is made anew.
        if (savedInstanceState == null && !isFinishing() && !TextUtils.isEmpty(waitSendMsg)) {
            ChatMessage message = new ChatMessage();
            message.setType(ChatMessage.TYPE_TEXT);
            message.setContent(waitSendMsg);
            sendMessage(message);
        }
    }

    @Override
    protected boolean isGroupChat() {
        return true;
    }

    @Override
    protected String getTitleText() {
        if (!TextUtils.isEmpty(roomName)) {
            return roomName;
        }
        return friend != null && !TextUtils.isEmpty(friend.getShowName()) ? friend.getShowName() : conversationId;
    }

    @Override
    protected void deliverMessage(ChatMessage message) {
        coreManager.sendMucChatMessage(conversationId, message);
    }
}
