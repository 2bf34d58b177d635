package com.quadavia.im.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * The app's broadcast that the friend list changed (added, deleted, blacklisted, renamed). It goes
 * out with context.sendBroadcast, limited to this app's package, like MessageBroadcast; contact
 * lists register ACTION_FRIEND_UPDATE with context.registerReceiver and reload.
 */
public class FriendBroadcast {

    public static final String ACTION_FRIEND_UPDATE = "com.quadavia.im.action.friend_update";

    public static void refreshFriendList(Context context) {
        Intent intent = new Intent(ACTION_FRIEND_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The same broadcast as refreshFriendList.
     */
    public static void refreshFriends(Context context) {
        refreshFriendList(context);
    }

    /**
     * The same broadcast as refreshFriendList.
     */
    public static void broadcastRefresh(Context context) {
        refreshFriendList(context);
    }
}
