/*
 * Callbacks for roster updates, presence changes, subscribe and unsubscribe, each keyed by user
 * id.
 */
package com.quadavia.im.xmpp.listener;

public interface RosterListener {
    void onRosterUpdated(String user, String subStatus, String nickName);

    void onPresenceChanged(String userId, int status);

    void onSubscribeRequest(String userId);

    void onUnsubscribe(String userId);
}
