package com.quadavia.im.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's local broadcast that the group list changed (a group was created, joined or left). It
 * goes through LocalBroadcastManager, where the group list registers getIntentFilter().
 */
public class GroupBroadcast {

    public static final String ACTION_GROUP_UPDATE = "com.quadavia.im.action.muc_group.update";

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_GROUP_UPDATE);
    }

    public static void refreshGroupList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_GROUP_UPDATE));
    }
}
