/*
 * Opens chat and main screens from push or notification taps, and posts the app's single
 * new-message notification. A push tap goes through handlePushMessage, which reads the from or
 * roomJid field with getPushField and hands off to openChatActivity or openMucChatActivity. Each
 * of these looks up the stored Friend row and starts its screen in a new task with the
 * is_notification_bar_coming marker. showMessageNotification builds the tap intent, title and
 * text, then postMessageNotification posts them. That last step lazily fills two static fields,
 * the manager and one reused builder, and posts under a fixed tag and id.
 */
package com.quadavia.im.xmpp.helloDemon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.message.MucChatActivity;
import com.quadavia.im.util.PushPlatform;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.log.LogUtils;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.chatHolder.ChatHolderFactory;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.text.JidUtils;

import java.util.List;

import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Created on the first post and kept for the life of the process; every later post uses it.
     */
    private static NotificationManager notificationManager;
    /**
     * One builder serves every notification: each post overwrites its title, text, time and tap
     * intent before build(). On 8.0 and later it is bound to the channel created with it.
     */
    private static NotificationCompat.Builder notificationBuilder;

    /**
     * Starts MainActivity when a running task has it as its base activity, else SplashActivity,
     * carrying the notification marker and all of bundle's extras.
     */
    public static void openMainActivity(Context context, Bundle bundle) {
        Intent intent;
        if (isActivityRunning(context, MainActivity.class)) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
        }
        intent.putExtra("is_notification_bar_coming", true);
        intent.putExtras(bundle);
        // Opened from a push, outside any screen: the screen needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Looks up the owner's row by userId and talkId. With no row it shows a toast and starts
     * nothing; otherwise it hands the whole Friend object to ChatActivity.
     */
    public static void openChatActivity(Context context, String userId, String talkId) {
        Friend friend = FriendDao.getInstance().getFriend(userId, talkId);
        if (friend == null) {
            ToastUtils.showToast(context, "好友信息异常");
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("friend", friend);
        intent.putExtra("is_notification_bar_coming", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs the whole bundle, then routes the tap. A non-empty from field opens the one-to-one
     * chat; otherwise a non-empty roomJid opens the group chat; with neither, nothing is opened.
     */
    public static void handlePushMessage(Context context, Bundle data, String userId) {
        LogUtils.log("DebugDB","bundle:" + data.toString());
        String talkId = getPushField(data, "from");
        if (!StringUtils2.isEmpty(talkId)) {
            openChatActivity(context, userId, talkId);
        } else {
            talkId = getPushField(data, "roomJid");
            if (!StringUtils2.isEmpty(talkId)) {
                openMucChatActivity(context, userId, talkId);
            }
        }
    }

    /**
     * On the two vendor push channels the field is a plain bundle string, null when absent.
     * Otherwise it is read from the JSON string kept under the bundle's extra key: optString gives
     * an empty string for a missing key, and a JSON parse failure also returns an empty string.
     */
    private static String getPushField(Bundle bundle, String key) {
        if (PushPlatform.isVendorPush() || PushPlatform.isOtherVendorPush()) {
            return bundle.getString(key);
        } else {
            String json = bundle.getString("cn.jpush.android.EXTRA");
            try {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.optString(key);
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Works like openChatActivity, but passes the group's user id and nickname as separate extras
     * with isGroupChat set, instead of the Friend object.
     */
    public static void openMucChatActivity(Context context, String userId, String talkId) {
        Friend group = FriendDao.getInstance().getFriend(userId, talkId);
        if (group == null) {
            ToastUtils.showToast(context, "群组信息异常");
            return;
        }
        Intent intent = new Intent(context, MucChatActivity.class);
        intent.putExtra("userId", group.getUserId());
        intent.putExtra("nickName", group.getNickName());
        intent.putExtra("isGroupChat", true);
        intent.putExtra("is_notification_bar_coming", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false when the class resolves to no component. Otherwise it compares only the base
     * activity of up to 10 running tasks, so an activity stacked above a task's base does not
     * count as running.
     */
    public static boolean isActivityRunning(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName != null) {// 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts the literal title "title" and text "content"; a tap opens MainActivity.
     */
    public static void showMessageNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        postMessageNotification(context, intent, "title", "content");
    }

    /**
     * Posts the new-message notification for a message of the owner's conversation that no open
     * chat has shown: conversationId is the friend's user id, or the room jid when isGroupChat. The
     * title is the conversation's shown name; the text is the message's text (a notice's content
     * field, as JidUtils reads it; in a group after its sender's name), or tip_new_message for a
     * message other than text. A tap opens the chat with
     * the extras openChatActivity / openMucChatActivity give it; when the conversation has no
     * stored row, a tap opens MainActivity. As with showMessageNotification(Context), each post
     * replaces the one before.
     */
    public static void showMessageNotification(Context context, String ownerId, String conversationId,
                                               ChatMessage message, boolean isGroupChat) {
        Friend friend = FriendDao.getInstance().getFriend(ownerId, conversationId);
        Intent intent;
        String title;
        if (friend == null) {
            intent = new Intent(context, MainActivity.class);
            title = context.getString(R.string.app_name);
        } else if (isGroupChat) {
            intent = new Intent(context, MucChatActivity.class);
            intent.putExtra("userId", friend.getUserId());
            intent.putExtra("nickName", friend.getNickName());
            intent.putExtra("isGroupChat", true);
            intent.putExtra("is_notification_bar_coming", true);
            // The title falls back to the user id when the shown name is empty; the one-to-one
            // branch does the same.
            title = StringUtils2.isEmpty(friend.getShowName()) ? friend.getUserId() : friend.getShowName();
        } else {
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("friend", friend);
            intent.putExtra("is_notification_bar_coming", true);
            title = StringUtils2.isEmpty(friend.getShowName()) ? friend.getUserId() : friend.getShowName();
        }
        // Started from outside an activity (the service), the chat needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String text = message.getType() == ChatMessage.TYPE_TEXT
                ? StringUtils2.formatText(message.getContent()) : context.getString(R.string.tip_new_message);
        // This check runs after the type choice, so for a notice the JSON content field replaces
        // the text whatever the message type.
        if (ChatHolderFactory.getHolderType(message, conversationId) == ChatHolderFactory.ChatHolderType.NOTICE) {
            text = JidUtils.getContentFromJson(message.getContent());
        }
        // The sender prefix is added last, so it also applies to notice text: sender "Ann" with
        // text "hi" gives "Ann: hi".
        if (isGroupChat && !StringUtils2.isEmpty(message.getFromUserName())) {
            text = message.getFromUserName() + ": " + text;
        }
        postMessageNotification(context, intent, title, text);
    }

    private static void postMessageNotification(Context context, Intent intent, String title, String text) {
        // Both fields are filled lazily under a lock on the passed context. The manager must exist
        // before the builder, because the 8.0 branch registers the channel through it.
        if (notificationManager == null) {
            synchronized (context) {
                if (notificationManager == null){
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
            }
        }

        if (notificationBuilder == null) {
            synchronized (context) {
                if (notificationBuilder == null) {
                    // Android 8.0 适配
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Channel id "message" at default importance. Its sound is set to null, so
                        // posts on it make no sound.
                        NotificationChannel channel = new NotificationChannel("message", context.getString(R.string.message_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setSound(null, null);
                        notificationManager.createNotificationChannel(channel);
                        notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(context);
                    }
                }
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT: an earlier PendingIntent for the same target
        // activity is reused with this intent's extras. An older tap target for that screen
        // therefore now opens the new conversation.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        // PRIORITY_HIGH only takes effect below 8.0; from 8.0 the channel's importance governs.
        // The defaults add lights only, and auto-cancel removes the notification when it is
        // tapped.
        notificationBuilder.setContentTitle(title)
                .setContentText(text)
                .setTicker(context.getString(R.string.tip_new_message))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.icon);

        // The tag and CoreService's id are the same for every post, so each post replaces the last
        // and at most one message notification shows at a time.
        String notifyTag = "xxx";
        notificationManager.notify(notifyTag, CoreService.MESSAGE_NOTIFICATION_ID, notificationBuilder.build());
    }
}
