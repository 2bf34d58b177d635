/*
 * Keeps the local friend row in step with a relationship record from the server and applies the
 * side effects of status changes: reloading or deleting the friend's circle posts, clearing chat
 * history and sending refresh broadcasts. syncFriendStatus is the entry point; it treats a
 * blacklisted record as status -1, creates or updates the row, and dispatches to the helpers
 * below. loadFriendCircle clears the stored posts first and refills them asynchronously when the
 * Volley response arrives. All methods are static and share state only through the DAO singletons
 * and the application instance.
 */
package com.quadavia.im.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.circle.CircleMessage;
import com.quadavia.im.bean.contact.AttentionUser;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.broadcast.FriendBroadcast;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.CircleMessageDao;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.storage.ContactVersionManager;
import network.http.okhttp.client.result.ApiResult;
import com.quadavia.im.volley.ObjectCallbacks;
import com.quadavia.im.model.VerifyResult;
import com.quadavia.im.volley.VolleyConfig;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class FriendStatusHelper {

    /**
     * 同步好友状态并处理相关状态改变
     *
     * @param ownerId 所有者
     * @param userId  好友
     * @param friend  好友关系
     * @return 本地数据是否发生变化
     */
    public static boolean syncFriendStatus(final String ownerId, final String userId, final AttentionUser friend) {
        // The local row decides the path: none means create, present means compare status, and a
        // null server record with a local row means the relationship is gone.
        Friend localFriend = FriendDao.getInstance().getFriend(ownerId, userId);

        if (friend != null) {
            if (localFriend == null) { // 增加好友
                Friend newFriend = new Friend();
                // Owner and user ids come from the server record, not from the parameters, so the
                // new row matches later lookups only when the record's ids equal ownerId and
                // userId.
                newFriend.setOwnerId(friend.getUserId());
                newFriend.setUserId(friend.getToUserId());
                newFriend.setNickName(friend.getToNickName());
                newFriend.setRemarkName(friend.getRemarkName());
                newFriend.setTimeCreate(friend.getCreateTime());
                newFriend.setTimeSend(TimeUtil.getCurrentTime());
                newFriend.setRoomFlag(0);
                newFriend.setCompanyId(friend.getCompanyId());

                int status;
                // 在黑名单中时状态记为 -1
                if (friend.getBlacklist() != 0) {
                    status = -1;
                } else {
                    status = friend.getStatus();
                }

                newFriend.setStatus(status);

                ContactVersionManager properties = ContactVersionManager.getInstance(MyApplication.getInstance());
                // The new row is stamped with the owner's current contact version.
                newFriend.setVersion(properties.getVersion(ownerId));

                FriendDao.getInstance().createFriend(newFriend);

                // A new row with status 1 loads circle posts and one with status 2 is accepted;
                // any other status, such as -1, is only stored, yet true is still returned.
                if (status == 1) { // 刷新朋友圈
                    refreshFriendCircle(ownerId, userId);
                } else if (status == 2) {
                    acceptFriend(ownerId, userId);
                }
                return true;
            } else { // 更新好友
                int status;
                // 在黑名单中时状态记为 -1
                if (friend.getBlacklist() != 0) {
                    status = -1;
                } else {
                    status = friend.getStatus();
                }

                // Only the status is compared and written here, so an existing row with the same
                // status returns false even if its nickname or remark name differ in the record.
                if (status != localFriend.getStatus()) {
                    FriendDao.getInstance().updateStatus(ownerId, userId, status);

                    // Handled transitions are -1 to 1 or 2, 1 to -1 or 2, and 2 to -1 or 1. Any
                    // other change, such as 0 to 1, only writes the status.
                    if (localFriend.getStatus() == -1) {
                        if (status == 1) {
                            refreshFriendCircle(ownerId, userId);
                            return true;
                        } else if (status == 2) {
                            acceptFriend(ownerId, userId);
                            return true;
                        }
                    } else if (localFriend.getStatus() == 1) {
                        if (status == -1) {
                            deleteFriendCircle(ownerId, userId);
                            return true;
                        } else if (status == 2) {
                            acceptFriend(ownerId, userId);
                            return true;
                        }
                    } else if (localFriend.getStatus() == 2) {
                        if (status == -1) {
                            deleteFriendCircle(ownerId, userId);
                            return true;
                        } else if (status == 1) {
                            // Moving from 2 to 1 clears the chat history with this user but leaves
                            // circle data alone.
                            ChatMessageManager.getInstance().deleteMessages(ownerId, userId);
                            MessageBroadcast.refreshMessages(MyApplication.getInstance());
                            MessageBroadcast.refreshMessageList(MyApplication.getInstance());
                            return true;
                        }
                    }
                    // Every status change returns true, even an unhandled one such as 0 to 1.
                    return true;
                }
            }
        } else {
            // With no server record and no local row, nothing changes and the method returns
            // false.
            if (localFriend != null) { // 无关系数据时移除本地好友关系
                removeFriendship(ownerId, userId);
                return true;
            }
        }
        return false;
    }

    /**
     * 删除该好友的朋友圈数据并发送更新广播
     */
    public static void deleteFriendCircle(String ownerId, String userId) {
        // Only circle posts are removed; the friend row and chat history stay.
        CircleMessageDao.getInstance().deleteUserMessages(ownerId, userId);
        MessageBroadcast.refreshMessages(MyApplication.getInstance());
        MessageBroadcast.refreshMessageList(MyApplication.getInstance());
    }

    /**
     * 加载朋友圈并更新好友关系，发送更新广播
     */
    public static void acceptFriend(String ownerId, String userId) {
        // The circle load is asynchronous, so the accept and broadcasts below run before the posts
        // arrive.
        loadFriendCircle(ownerId, userId);
        FriendDao.getInstance().accept(ownerId, userId);
        MessageBroadcast.refreshMessages(MyApplication.getInstance());
        MessageBroadcast.refreshMessageState(MyApplication.getInstance(), true, 1);
    }

    /**
     * 更新好友关系并发送更新广播
     */
    public static void addFriend(String ownerId, String userId) {
        // Same as acceptFriend but without reloading circle posts.
        FriendDao.getInstance().accept(ownerId, userId);
        MessageBroadcast.refreshMessages(MyApplication.getInstance());
        MessageBroadcast.refreshMessageState(MyApplication.getInstance(), true, 1);
    }

    public static void blockFriend(String ownerId, String userId) {
        // Adds the friend-list broadcast that removeFriendship alone does not send.
        removeFriendship(ownerId, userId);
        FriendBroadcast.refreshFriends(MyApplication.getInstance());
    }

    /**
     * 清除本地数据后重新拉取该好友的朋友圈并保存
     */
    public static void loadFriendCircle(final String ownerId, final String userId) {
        final Context appContext = MyApplication.getInstance();

        // Local posts are cleared before the request, so they stay empty until a successful
        // response is saved.
        CircleMessageDao.getInstance().deleteUserMessages(ownerId, userId);

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getLoginState(MyApplication.getInstance()).accessToken);
        params.put("userId", userId);

        Request<String> request = new ObjectCallbacks<CircleMessage>(AppContext.getServerConfig(MyApplication.getInstance()).userCircleUrl, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new ObjectCallbacks.ObjectCallback<CircleMessage>() {
            @Override
            public void onSuccess(ApiResult<CircleMessage> result) {
                if (VerifyResult.defaultParser(appContext, result, false)) {
                    if (result.getData() != null) {
                        List<CircleMessage> circleMessages = result.getData();
                        for (int index = 0; index < circleMessages.size(); index++) {
                            // Each post is stamped with the requested userId before saving, so the
                            // stored posts are keyed to this friend whatever the server returned.
                            circleMessages.get(index).setUserId(userId);
                        }
                        CircleMessageDao.getInstance().saveUserMessages(ownerId, userId, result.getData());
                    }
                }
            }
        }, CircleMessage.class, params);

        request.setRetryPolicy(VolleyConfig.defaultPolicy());

        // The request is queued with a null tag.
        MyApplication.getInstance().getRequestManager().addRequest(null, request);
    }

    /**
     * 删除好友及其聊天记录、朋友圈数据
     */
    public static void deleteFriend(String ownerId, String userId) {
        // Unlike removeFriendship, this deletes the row itself and also refreshes the friend list.
        FriendDao.getInstance().deleteFriend(ownerId, userId);
        ChatMessageManager.getInstance().deleteMessages(ownerId, userId);
        CircleMessageDao.getInstance().deleteUserMessages(ownerId, userId);
        MessageBroadcast.refreshMessages(MyApplication.getInstance());
        MessageBroadcast.refreshMessageList(MyApplication.getInstance());
        FriendBroadcast.refreshFriends(MyApplication.getInstance());
    }

    /**
     * 将好友状态置为 23 并清除相关聊天与朋友圈数据
     */
    public static void removeFriendship(String ownerId, String userId) {
        // The row is kept with status 23 and empty content while its chat and circle data are
        // deleted; the friend list is not refreshed here.
        FriendDao.getInstance().updateStatus(ownerId, userId, 23);
        FriendDao.getInstance().updateContent(ownerId, userId, "");
        ChatMessageManager.getInstance().deleteMessages(ownerId, userId);
        CircleMessageDao.getInstance().deleteUserMessages(ownerId, userId);
        MessageBroadcast.refreshMessages(MyApplication.getInstance());
        MessageBroadcast.refreshMessageList(MyApplication.getInstance());
    }

    /**
     * 刷新朋友圈
     */
    public static void refreshFriendCircle(final String ownerId, final String userId) {
        // Reloading is the same as loadFriendCircle: stored posts are cleared, then refetched.
        loadFriendCircle(ownerId, userId);
    }

}
