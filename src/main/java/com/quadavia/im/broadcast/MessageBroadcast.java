package com.quadavia.im.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * The app's broadcasts about messages. They go out with context.sendBroadcast, limited to this
 * app's package, to receivers the screens register with context.registerReceiver (the message
 * list registers ACTION_MSG_UI_UPDATE, the action MessageSender also sends after a card goes out).
 */
public class MessageBroadcast {

    /**
     * Conversations changed (last messages, names, deleted chats): message lists reload their rows.
     */
    public static final String ACTION_MSG_UI_UPDATE = "com.quadavia.im.action.msg_ui_update";

    /**
     * The set of conversations changed: the message tab rebuilds its list.
     */
    public static final String ACTION_MSG_LIST_UPDATE = "com.quadavia.im.action.msg_list_update";

    /**
     * An open chat screen redraws its messages.
     */
    public static final String ACTION_CHAT_UI_UPDATE = "com.quadavia.im.action.chat_ui_update";

    /**
     * The unread count changes by EXTRA_COUNT, up when EXTRA_IS_ADD is true, down otherwise.
     */
    public static final String ACTION_MSG_NUM_UPDATE = "com.quadavia.im.action.msg_num_update";
    public static final String EXTRA_IS_ADD = "isAdd";
    public static final String EXTRA_COUNT = "count";

    public static void refreshMessages(Context context) {
        send(context, new Intent(ACTION_MSG_UI_UPDATE));
    }

    /**
     * The same broadcast as refreshMessages.
     */
    public static void broadcastRefreshUi(Context context) {
        refreshMessages(context);
    }

    public static void refreshMessageList(Context context) {
        send(context, new Intent(ACTION_MSG_LIST_UPDATE));
    }

    public static void refreshChatUi(Context context) {
        send(context, new Intent(ACTION_CHAT_UI_UPDATE));
    }

    public static void updateUnreadCount(Context context, boolean isAdd, int count) {
        Intent intent = new Intent(ACTION_MSG_NUM_UPDATE);
        intent.putExtra(EXTRA_IS_ADD, isAdd);
        intent.putExtra(EXTRA_COUNT, count);
        send(context, intent);
    }

    /**
     * The same broadcast as updateUnreadCount.
     */
    public static void refreshMessageState(Context context, boolean isAdd, int count) {
        updateUnreadCount(context, isAdd, count);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
