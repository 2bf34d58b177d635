package com.quadavia.im.xmpp.helloDemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavia.im.ui.base.AppContext;

/**
 * A tapped push notification, as the push service delivers it: the action
 * cn.jpush.android.intent.NOTIFICATION_OPENED, with the push's fields as extras ("from" /
 * "roomJid", or JPush's JSON under "cn.jpush.android.EXTRA").
 * A logged-in user gets the chat it names (NotificationHelper.handlePushMessage); otherwise the app
 * opens with the extras.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (AppContext.isLoggedIn()) {
            NotificationHelper.handlePushMessage(context, extras, AppContext.getSelf().getUserId());
        } else {
            NotificationHelper.openMainActivity(context, extras);
        }
    }
}
