package com.quadavia.im.xmpp;

import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.NewFriendMessage;
import com.quadavia.im.xmpp.listener.MessageListener;
import com.quadavia.im.xmpp.listener.NewFriendListener;
import com.quadavia.im.xmpp.listener.RosterListener;
import com.quadavia.im.xmpp.listener.StatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens' XMPP listeners. CoreService tells them on the main thread; a listener may add or
 * remove listeners while it is told. Adding a listener twice has no effect.
 */
public class XmppListenerManager {
    private static XmppListenerManager instance;

    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<NewFriendListener> newFriendListeners = new CopyOnWriteArrayList<>();
    private final List<RosterListener> rosterListeners = new CopyOnWriteArrayList<>();

    private XmppListenerManager() {
    }

    public static synchronized XmppListenerManager getInstance() {
        if (instance == null) {
            instance = new XmppListenerManager();
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        add(messageListeners, listener);
    }

    public void removeListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addListener(StatusListener listener) {
        add(statusListeners, listener);
    }

    public void removeListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addListener(NewFriendListener listener) {
        add(newFriendListeners, listener);
    }

    public void removeListener(NewFriendListener listener) {
        newFriendListeners.remove(listener);
    }

    public void addListener(RosterListener listener) {
        add(rosterListeners, listener);
    }

    public void removeListener(RosterListener listener) {
        rosterListeners.remove(listener);
    }

    private static <T> void add(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The connection state changed; status is the new XmppState.state.
     */
    public void notifyStatusChanged(int status) {
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * A chat message arrived. fromUserName is the conversation: the sender's user id, or the room
     * jid for a group message. True when a listener took it (e.g. the open chat shows it).
     */
    public boolean notifyChatMessage(String fromUserName, ChatMessage message, boolean offlineMsg) {
        boolean handled = false;
        for (MessageListener listener : messageListeners) {
            if (listener.onChatMessage(fromUserName, message, offlineMsg)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * A sent message's outcome: code is its new state (MessageListener.STATE_SENT or STATE_FAILED)
     * and msg its packet id.
     */
    public void notifyCodeReceived(int code, String msg) {
        for (MessageListener listener : messageListeners) {
            listener.onCodeReceived(code, msg);
        }
    }

    /**
     * A new-friend notice of the owner (received, or an own one the server took). An unread one
     * counts 1 for the listeners, a read one 0. True when an alert is due: the notice is unread and
     * no listener declines it.
     */
    public boolean notifyNewFriendMessage(String ownerId, NewFriendMessage message, boolean isRead) {
        boolean alert = !isRead;
        for (NewFriendListener listener : newFriendListeners) {
            if (!isRead && !listener.shouldNotifyNewFriend(message)) {
                alert = false;
            }
            listener.onNewFriendMessage(ownerId, message, isRead ? 0 : 1);
        }
        return alert;
    }

    public void notifyRosterUpdated(String user, String subStatus, String nickName) {
        for (RosterListener listener : rosterListeners) {
            listener.onRosterUpdated(user, subStatus, nickName);
        }
    }

    /**
     * status: 1 available, 0 unavailable.
     */
    public void notifyPresenceChanged(String userId, int status) {
        for (RosterListener listener : rosterListeners) {
            listener.onPresenceChanged(userId, status);
        }
    }

    public void notifySubscribeRequest(String userId) {
        for (RosterListener listener : rosterListeners) {
            listener.onSubscribeRequest(userId);
        }
    }

    public void notifyUnsubscribe(String userId) {
        for (RosterListener listener : rosterListeners) {
            listener.onUnsubscribe(userId);
        }
    }
}
