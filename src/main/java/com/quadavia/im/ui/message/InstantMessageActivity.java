package com.quadavia.im.ui.message;

import android.text.TextUtils;

import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.db.dao.FriendDao;

/**
 * The chat with the user whose id is in the extra "fromUserId" (a service account such as
 * "10010" need not be a stored friend). The extra "messageId" names the message the caller just
 * stored; the conversation opens at its newest messages, where that message is.
 */
public class InstantMessageActivity extends ChatActivity {

    public static final String EXTRA_FROM_USER_ID = "fromUserId";
    public static final String EXTRA_MESSAGE_ID = "messageId";

    @Override
    protected boolean initConversation() {
        String userId = getIntent().getStringExtra(EXTRA_FROM_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        conversationId = userId;
        Friend stored = FriendDao.getInstance().getFriend(self.getUserId(), userId);
        if (stored == null) {
            stored = new Friend();
            stored.setOwnerId(self.getUserId());
            stored.setUserId(userId);
            stored.setNickName(userId);
        }
        friend = stored;
        return true;
    }
}
