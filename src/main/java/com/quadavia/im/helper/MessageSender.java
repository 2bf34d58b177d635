/*
 * Sends social actions and chat messages on behalf of the logged-in user. The five post methods
 * each pass a config endpoint to postRequest, which issues an authenticated GET for the target
 * user and reports the result through a SendCallback. Chat messages go from showRecommendPopup or
 * sendMessageToUserId into sendMessageToFriend, which builds a type-8 message. sendMessage then
 * stamps sender, recipient, expiry, encryption flag, resend count, packet id and time, stores the
 * message locally and hands it to deliverMessage. Every path reads the current user and session
 * from the shared AppContext.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.ContactPickerPopup;
import com.quadavia.im.view.MessageDialog2;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

public class MessageSender {
    /**
     * Used for toasts, dialogs, the broadcast and the picker popup; showRecommendPopup casts it to
     * Activity, so that path needs an Activity context.
     */
    private Context         context;
    private AppContext      appContext;

    /**
     * Result hook for the network actions and for the recommend popup, which only ever calls
     * onSuccess.
     */
    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }

    public MessageSender(Context context, AppContext appContext) {
        this.appContext = appContext;
        this.context = context;
    }

    public void postCancelLike(String id, SendCallback callback) {
        postRequest(appContext.getConfig().endpointX, id, callback);
    }

    public void postFollow(String id, SendCallback callback) {
        postRequest(appContext.getConfig().endpointU, id, callback);
    }

    public void postShield(String id, SendCallback callback) {
        postRequest(appContext.getConfig().endpointM, id, callback);
    }

    public void postCancelShield(String id, SendCallback callback) {
        postRequest(appContext.getConfig().endpointN, id, callback);
    }

    public void postLike(String id, SendCallback callback) {
        postRequest(appContext.getConfig().endpointW, id, callback);
    }

    /**
     * Device entries (isDevice == 1) are addressed through the user's own id, matching the
     * toUserId that sendMessage sets for them; everyone else is addressed by their own user id.
     */
    private void deliverMessage(ChatMessage message, Friend friend) {
        if (friend.getIsDevice() == 1) {
            appContext.sendChatMessage(appContext.getSelf().getUserId(), message);
        } else {
            appContext.sendChatMessage(friend.getUserId(), message);
        }
    }

    public void postCancelFollow(String id, SendCallback callback) {
        postRequest(appContext.getConfig().endpointV, id, callback);
    }

    /**
     * Shared by every like, follow and shield action: only the endpoint differs, and each request
     * carries the session access token plus the target as toUserId.
     */
    private void postRequest(String url, String id, SendCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", id);
        HttpClient.get().url(url).params(map).build().execute(new JsonCallback<CountableData>(CountableData.class) {

            @Override
            public void onError(Call call, Exception e) {
                callback.onFailure();
                ToastUtils.showNetError(context);

            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                // A result code of 1 counts as success; any other code is a refusal from the
                // server.
                if (response.getResultCode() == 1) {
                    callback.onSuccess();
                } else {
                    // With no server message the caller gets onFailure and a generic
                    // data-exception toast; when a message is present, the server's own text is
                    // shown.
                    if (TextUtils.isEmpty(response.getResultMsg())) {
                        callback.onFailure();
                        ToastUtils.show(context, R.string.data_exception);
                    } else {
                        ToastUtils.show(context, response.getResultMsg());
                    }
                }

            }
        });
    }

    public void showRecommendPopup(String content, String objectId, View parentView, SendCallback callback) {
        // The picker anchors its popup to an Activity, so context must be one here.
        ContactPickerPopup popup = new ContactPickerPopup(((Activity) context), new ContactPickerPopup.ContactPickerListener() {
            @Override
            public void onFriendsSelected(List<Friend> list) {
                // Each selected friend gets a separate message; a send that stops early (offline
                // or blacklisted) just returns, so the loop goes on to the next friend.
                for (int i = 0; i < list.size(); i++) {
                    sendMessageToFriend(list.get(i), content, objectId);
                }

                // The callback, the UI-update broadcast and the success toast run after the loop
                // whatever the individual sends did.
                if (callback != null) {
                    callback.onSuccess();
                }

                context.sendBroadcast(new Intent("com.quadavia.im.action.msg_ui_update"));

                ToastUtils.show(context, "推荐成功");
            }
        });
        popup.showAsDropDown(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Looks the friend up under the current user, adding a stranger row first when there is none
     * (as openChatWithUser does).
     */
    public void sendMessageToUserId(String userId, String content, String objectId) {
        // The stranger row uses a fixed prefix followed by the id as its display name.
        FriendDao.getInstance().createStranger(appContext.getSelf().getUserId(), userId, "用户" + userId);
        Friend toFriend = FriendDao.getInstance().getFriend(appContext.getSelf().getUserId(), userId);
        // If no row can be read back, nothing is sent and the user gets no feedback.
        if (toFriend != null) {
            sendMessageToFriend(toFriend, content, objectId);
        }
    }

    public void sendMessageToFriend(Friend friend, String content, String objectId) {
        // isOnline returns true when disconnected, so this branch is the offline case: the user is
        // told sending is impossible, and a reconnect has already been requested.
        if (isOnline()) {
            ToastUtils.show(context, "离线状态下无法发送");
            return;
        }

        ChatMessage message = new ChatMessage();
        // Type 8 carries the given content together with objectId; sendMessage fills in every
        // remaining field.
        message.setType(8);
        message.setFromUserId(appContext.getSelf().getUserId());
        message.setFromUserName(appContext.getSelf().getNickName());
        message.setContent(content);
        message.setObjectId(objectId);
        sendMessage(message, friend);
    }

    // Returns true when not connected; a reconnect is triggered in that case
    private boolean isOnline() {
        boolean isOnline = appContext.isOnline();
        if (!isOnline) {
            appContext.reconnect();
        }
        return !isOnline;
    }

    public void sendMessage(ChatMessage message, Friend toFriend) {
        // isFriend is true when the recipient is in the current user's blacklist; such a message
        // is neither saved nor sent, and only a dialog is shown.
        if (isFriend(toFriend)) {
            MessageDialog2 dialog2 = new MessageDialog2(context);
            dialog2.setMessage(context.getString(R.string.tip_remote_in_black));
            dialog2.show();
            return;
        }

        String userId = appContext.getSelf().getUserId();
        message.setFromUserId(userId);
        // RESOURCE_TYPE defaults to true, so the sender id is "android" unless that setting was
        // stored as false.
        boolean resourceTypeClient = PreferenceUtil.getBoolean(MyApplication.getContext(), "RESOURCE_TYPE", true);
        if (resourceTypeClient) {
            message.setFromId("android");
        } else {
            message.setFromId("youjob");
        }

        // A device entry gets the user's own account as recipient with the device id in toId; for
        // anyone else, the recipient's chat retention decides the delete time.
        if (toFriend.getIsDevice() == 1) {// 本地设备
            message.setToUserId(appContext.getSelf().getUserId());
            message.setToId(toFriend.getUserId());
        } else {
            message.setToUserId(toFriend.getUserId());
            // 消息存活期
            if (toFriend.getChatRecordTimeOut() == -1.0 || toFriend.getChatRecordTimeOut() == 0) {
                message.setDeleteTime(-1);// 永久保存
            } else {
                long deleteTime = TimeUtil.currentTimeSeconds() + (long) (toFriend.getChatRecordTimeOut() * 24 * 60 * 60);
                message.setDeleteTime(deleteTime);
            }
        }

        // Encryption is on by default per user; only an explicit false stored under "isEncrypt"
        // plus the user id turns it off.
        boolean isEncrypt = PreferenceUtil.getBoolean(context, "isEncrypt" + userId, true);
        if (isEncrypt) {
            message.setIsEncrypt(1);
        } else {
            message.setIsEncrypt(0);
        }
        int resendCount = ChatMessageManager.getResendCount(message.getType());
        message.setReSendCount(resendCount);
        // A random UUID with its dashes removed gives a 32-character hex packet id.
        String packetId = UUID.randomUUID().toString().replaceAll("-", "");
        message.setPacketId(packetId);

        message.setTimeSend(TimeUtil.currentTimeSeconds());

        // The message is stored locally under sender and friend id before delivery starts.
        ChatMessageManager.getInstance().saveMessage(userId, toFriend.getUserId(), message);

        deliverMessage(message, toFriend);
    }

    /**
     * Scans the current user's blacklist by user id; an empty list gives false.
     */
    public boolean isFriend(Friend friend) {
        List<Friend> friends = FriendDao.getInstance().getBlacklist(appContext.getSelf().getUserId());
        boolean isFriend = false;
        for (Friend f : friends) {
            if (f.getUserId().equals(friend.getUserId())) {
                isFriend = true;
                break;
            }

        }
        return isFriend;
    }
}
