package com.quadavia.im.ui.message;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.AutoReplySender;
import com.quadavia.im.util.ToastUtils;

/**
 * 单聊
 * <p>
 * The chat with a person, opened with the extra "friend" (the Friend; without it the screen
 * closes). The stored row of that friend is used when there is one. A message to a service
 * account ("10000", "13000", "14000") gets that account's canned reply (AutoReplySender).
 */
public class ChatActivity extends BaseChatActivity {

    @Override
    protected boolean initConversation() {
        Friend extra = (Friend) getIntent().getSerializableExtra("friend");
        if (extra == null) {
            return false;
        }
        conversationId = extra.getUserId();
        Friend stored = FriendDao.getInstance().getFriend(self.getUserId(), conversationId);
        friend = stored != null ? stored : extra;
        return true;
    }

    @Override
    protected boolean isGroupChat() {
        return false;
    }

    @Override
    protected String getTitleText() {
        String name = friend.getShowName();
        return name == null || name.isEmpty() ? friend.getUserId() : name;
    }

    /**
     * Nothing goes to a blacklisted friend (status -1).
     */
    @Override
    protected boolean canSend() {
        if (friend.getStatus() == -1) {
            ToastUtils.show(this, R.string.tip_remote_in_black);
            return false;
        }
        return true;
    }

    @Override
    protected void deliverMessage(ChatMessage message) {
        coreManager.sendChatMessage(conversationId, message);
    }

    @Override
    protected void onMessageSent(ChatMessage message) {
        // One sender per message: it shows only its own reply.
        new AutoReplySender(this, self.getUserId(), conversationId).sendServiceReply();
    }
}
