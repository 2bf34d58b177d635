/*
 * Turns a text check result into a friend request: success passes the returned text, with the
 * stored user and activity, to FriendManager.sendFriendRequest, and failure does nothing.
 */
package com.quadavia.im.helper;

import android.app.Activity;

import com.quadavia.im.bean.me.User;

class ResultCallback implements TextFilter.TextCheckCallback {
    final Activity activity;
    final User user;
    final FriendManager friendManager;

    ResultCallback(FriendManager friendManager, User user, Activity activity) {
        this.friendManager = friendManager;
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        friendManager.sendFriendRequest(user, activity, result);
    }

    @Override
    public void onFailure() {

    }
}
