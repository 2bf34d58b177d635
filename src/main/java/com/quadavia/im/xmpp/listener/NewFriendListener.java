/*
 * Callbacks for a new-friend message with an unread count, and a yes/no check per message.
 */
package com.quadavia.im.xmpp.listener;

import com.quadavia.im.bean.message.NewFriendMessage;

public interface NewFriendListener {
    void onNewFriendMessage(String userId, NewFriendMessage newFriendMessage, int unReadCount);

    boolean shouldNotifyNewFriend(NewFriendMessage newFriendMessage);
}
