/*
 * Drives the signed-in user's friend and group actions: greeting and following other users,
 * blacklisting and unblacklisting, deleting friends, remark names, reports, and opening or joining
 * group and one-to-one chats. Most public methods first check a precondition (identity
 * verification, coin balance, XMPP connection state or a local friend row). They then make an HTTP
 * call through HttpClient and react in its callback with toasts, FriendDao and
 * NotificationManager2 writes, broadcasts and EventBus events. For follow, blacklist, unblacklist
 * and delete, a successful call can send a new-friend message and keep its packet id in a field.
 * onFriendResponse and onSendFailed later match an incoming packet id against those fields to
 * finish or report the operation. One shared instance is built by init and read through
 * getInstance.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.Report;
import com.quadavia.im.bean.contact.AddAttentionResult;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.contact.UserRelative;
import com.quadavia.im.bean.event.EventCreateGroupFriend;
import com.quadavia.im.bean.event.EventNewFriend;
import com.quadavia.im.bean.event.EventOthers;
import com.quadavia.im.bean.event.MessageEventNotifyDynamic;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.bean.message.NewFriendMessage;
import com.quadavia.im.bean.redpacket.Balance;
import com.quadavia.im.broadcast.FriendBroadcast;
import com.quadavia.im.broadcast.GroupBroadcast;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.I18n;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.data.dao.NotificationManager2;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.groupchat.SelectContactsActivity;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.message.MucChatActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.ConfirmDialog;
import com.quadavia.im.view.ReportDialog;
import com.quadavia.im.xmpp.XmppListenerManager;
import com.quadavia.im.xmpp.XmppState;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * Holds the shared state between a request and its echo: the last packet id sent for each of four
 * operations and the kind of the last follow. There is one instance per init call, and every
 * method reads the signed-in user and session from appContext at call time.
 */
public class FriendManager {

    /**
     * Set only by init; getInstance returns null until init has run, and a second init replaces
     * the instance, dropping any packet ids it held.
     */
    private static FriendManager instance = null;

    /**
     * Context used for toasts, broadcasts and starting screens. Inside the HTTP callbacks it is
     * written FriendManager.this.context where a method parameter of the same name would shadow
     * it.
     */
    private Context context;

    /**
     * Source of the signed-in user, the session access token, the endpoint URLs and the new-friend
     * message sender used by every request here.
     */
    private AppContext appContext;

    /**
     * Packet id of the latest new-friend message sent for a greeting or follow. A newer request
     * overwrites it, so only the most recent one can be matched in onFriendResponse or
     * onSendFailed.
     */
    private String addFriendPacketId = null;

    /**
     * Packet id of the blacklist notice sent to a mutual friend. It stays null when blacklisting
     * only touched the local record.
     */
    private String blacklistPacketId = null;

    /**
     * Packet id of the notice sent when the server reports a non-zero status after removing a user
     * from the blacklist.
     */
    private String removeBlacklistPacketId = null;

    /**
     * Packet id of the notice sent after the server accepts a friend deletion. The local deletion
     * waits for the echo carrying this id.
     */
    private String deleteFriendPacketId = null;

    /**
     * Kind of the last follow, set from the server's answer in sendFriendRequest: 0 when it went
     * through the verify path (types 1 or 3), 1 when it was accepted at once (types 2 or 4).
     * onFriendResponse picks its branch from it.
     */
    private int addFriendType = 0;

    public FriendManager(Context context, AppContext appContext) {
        this.context = context;
        this.appContext = appContext;
    }

    public static FriendManager getInstance() {
        return instance;
    }

    /**
     * Must run before any getInstance caller. It is the only place the static instance is
     * assigned.
     */
    public static void init(Context context, AppContext appContext) {
        instance = new FriendManager(context, appContext);
    }

    /**
     * 消息发送失败时，按packetId提示对应操作失败
     */
    public void onSendFailed(String packetId) {
        // The progress dialog is closed for any packet id, even one matching none of the fields.
        // packetId must be non-null because equals is called on it; the fields themselves may be
        // null, and equals(null) is simply false.
        DialogHelper.dismissProgress();
        // The ids are tested in a fixed order and only the first match shows a toast. A packet id
        // that matches nothing shows no message.
        if (packetId.equals(addFriendPacketId)) {
            Toast.makeText(context, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
        } else if (packetId.equals(blacklistPacketId)) {
            Toast.makeText(context, R.string.tip_put_black_failed, Toast.LENGTH_SHORT).show();
        } else if (packetId.equals(removeBlacklistPacketId)) {
            Toast.makeText(context, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
        } else if (packetId.equals(deleteFriendPacketId)) {
            Toast.makeText(context, R.string.tip_remove_friend_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加好友
     * userId：好友ID
     * userName：好友名字
     */
    public void addFriendFromSearch(Activity activity, String userId, String userName, boolean isAuth) {
        // Builds a User carrying only the id, nickname and verification flag. Fields left unset,
        // such as sex, keep whatever default User gives them, which then picks the pronoun in the
        // dialogs below.
        User user = new User();
        user.setUserId(userId);
        user.setNickName(userName);
        user.setIdcardAudit(isAuth);
        verifyBeforeAddFriend(activity, user);
    }


    /**
     * Three cases decide the flow. If the signed-in user is unverified, they are offered the
     * verification screen and nothing is sent. If only the other user is unverified, a
     * confirmation must be accepted first. If both are verified, the flow goes straight to the
     * coin check. A sex value of 1 selects one pronoun in the text; any other value selects the
     * other.
     */
    public void verifyBeforeAddFriend(Activity activity, User user) {//验证是否实名认证 是就执行下一步
        if (!appContext.getSelfUser().isIdcardAudit()) {//如果不是实名认证
            DialogHelper.showConfirmWithButton(activity, activity.getString(R.string.dialog_tittle_tips), "你还未认证，立即认证即可与" + (user.getSex() == 1 ? "他" : "她") + "聊天！", "去认证",
                    v -> activity.startActivity(new Intent(activity, AuthActivity.class)));
        } else if (!user.isIdcardAudit()) {// 如果你是实名认证 对方未实名认证
            DialogHelper.showConfirmWithOption(activity, activity.getString(R.string.dialog_tittle_tips), "对方未通过身份认证，你确定要加" + (user.getSex() == 1 ? "他" : "她") + "为好友聊天吗?", false,
                    v -> checkCoinForHello(activity, user));
        } else {
            checkCoinForHello(activity, user);
        }
    }

    /**
     * Only asks for confirmation. Cancelling does nothing, and confirming hands the same context
     * and user to requestAddBlacklist, which casts that context to Activity for its progress
     * dialog.
     */
    public void confirmAddBlacklist(final Context context, User user) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setContent(this.context.getString(R.string.add_black_list), "确认将对方加入黑名单？\n星语不会再向您推荐该用户发布的内容", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                requestAddBlacklist(context, user);
            }
        });
        confirmDialog.show();
    }

    /**
     * Runs only after loadCoinBalance succeeds. On a network or server error the callback never
     * fires, so no greeting prompt appears.
     */
    private void checkCoinForHello(Activity activity, User user) {
        // 检查用户余额
        loadCoinBalance((balance) -> {
            // The threshold is strict: a balance of 9.5 leads to the recharge prompt and return,
            // while 10.0 goes on to the greeting.
            if (balance < 10) {
                DialogHelper.showConfirm(activity, activity.getString(R.string.dialog_tittle_tips), "星语币不足10个\n马上去充值?",
                        v -> activity.startActivity(new Intent(activity, MyZYCoinActivity.class)));
                return;
            }
            promptGreeting(user, activity);
        });
    }

    /**
     * Calls back only when the response code is 1 and data is present, passing the balance as a
     * float. Any other answer shows the server message, a transport failure shows a network error,
     * and in both cases the callback is skipped.
     */
    public void loadCoinBalance(BalanceCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);

        HttpClient.get().url(appContext.getConfig().coinBalanceUrl)
                .params(map).build().execute(new JsonCallback<Balance>(Balance.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<Balance> response) {
                        if (response.getCode() == 1 && response.getData() != null) {
                            callback.onBalanceLoaded(response.getData().getCoinBalance());
                        } else {
                            ToastUtils.showText(context, response.getMessage());
                        }
                    }
                });
    }

    /**
     * Same as loadCoinBalance.
     */
    public void queryCoinBalance(BalanceCallback callback) {
        loadCoinBalance(callback);
    }

    public void joinGroup(MucRoom room, MessageSender.SendCallback callback, Context activityContext) {
        // A room that allows unverified members admits anyone; otherwise the signed-in user must
        // be verified. activityContext is cast to Activity in the refusal branch and in both
        // request paths, so it must be an Activity.
        if (room.isEnableNonRealName() || appContext.getSelfUser().isIdcardAudit()) {
            // An isNeedVerify of 1 sends a join application that waits for approval; any other
            // value joins at once.
            if (room.getIsNeedVerify() == 1) {// 需要进群申请
                requestJoinVerifiedGroup(room, activityContext);
            } else {
                joinGroupRequest(room, callback, activityContext);
            }
        } else {
            DialogHelper.showConfirm((Activity) activityContext, activityContext.getString(R.string.dialog_tittle_tips), "非认证用户不能加入该群组\n马上去认证?", (v) -> {
                activityContext.startActivity(new Intent(activityContext, AuthActivity.class));
            });
        }
    }

    /**
     * Walks the member list comparing each member's user id with the signed-in user's id. An empty
     * member list gives false, and so does a list without a match.
     */
    private boolean isMemberOfRoom(MucRoom room) {
        if (StringUtils2.isEmptyList(room.getMembers())) {
            return false;
        }
        List<MucRoomMember> roomUsers = room.getMembers();
        String myUserId = appContext.getSelfUser().getUserId();
        for (int i = 0; i < roomUsers.size(); i++) {
            if (roomUsers.get(i).getUserId().equals(myUserId)) {
                return true;
            }
        }
        return false;
    }

    private void joinGroupRequest(MucRoom room, MessageSender.SendCallback callback, Context activityContext) {
        // The progress dialog opens before the request and is closed in both callbacks.
        DialogHelper.showProgress((Activity) activityContext);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("roomId", room.getId());
        // The type parameter is "1" when the room's user id is the signed-in user's id and "2"
        // otherwise.
        if (room.getUserId().equals(appContext.getSelfUser().getUserId())) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        // The room's jid is published on MyApplication before the request goes out. Both failure
        // paths below set it to the same fixed value again.
        MyApplication.joiningRoomJid = room.getJid();

        HttpClient.get().url(appContext.getConfig().roomJoinUrl)
                .params(map).build().execute(new JsonCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        ToastUtils.showNetworkError(context);
                        MyApplication.joiningRoomJid = "'compatible";
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1) {
                            // The room event is posted first, and the toast, the chat screen and
                            // the caller's callback follow 500 ms later. The Handler is created
                            // with no arguments, so it runs on the looper of the thread delivering
                            // this response.
                            EventBus.getDefault().post(new EventCreateGroupFriend(room));

                            new Handler().postDelayed(() -> {
                                ToastUtils.showText(context, "加入群组成功");
                                openGroupChat(room.getJid(), room.getName());
                                // callback is optional; joinRoom passes null here.
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }, 500);
                        } else {
                            MyApplication.joiningRoomJid = "'compatible";
                            DialogHelper.showMessage((Activity) activityContext, activityContext.getString(R.string.dialog_tittle_tips), response.getMessage(), null);

                        }
                    }
                });
    }


    /**
     * Fetches the room by its server id and then either opens its chat, when the signed-in user is
     * already listed as a member, or runs the full joinGroup checks with this manager's context as
     * the activity context.
     */
    public void joinRoom(String groupId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("roomId", groupId);
        HttpClient.get().url(appContext.getConfig().roomGetUrl)
                .params(map).build().execute(new JsonCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onError(Call call, Exception exception) {

                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<MucRoom> response) {
                        // The room is used only when the code is 1 and data is present; any other
                        // answer shows the server message.
                        if (response.getCode() == 1 && response.getData() != null) {
                            MucRoom room = response.getData();
                            if (isMemberOfRoom(response.getData())) {
                                openGroupChat(room.getJid(), room.getName());
                            } else {
                                joinGroup(room, null, context);
                            }

                        } else {
                            ToastUtils.showText(context, response.getMessage());
                        }
                    }
                });
    }

    /**
     * Keeps the rooms the user is in (the server's room list) as group rows, then tells the group
     * list, so that the chat service joins them. callback may be null.
     */
    public static void downloadRooms(MessageSender.SendCallback callback) {
        // The owner id is read once, before the request, so every room in the response is saved
        // under the user who was signed in when the call started.
        String ownerId = AppContext.getSelf().getUserId();
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppContext.getSession().accessToken);
        map.put("type", "0");
        map.put("pageIndex", "0");
        // A single page, index 0 with size 1000, is requested, so only the rooms in that first
        // page are saved.
        map.put("pageSize", "1000");
        HttpClient.get().url(AppContext.getConfig().requestMucRoomListUrl)
                .params(map).build().execute(new ListCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onResponse(ApiResult<MucRoom> result) {
                        if (result.getCode() == 1 && result.getData() != null) {
                            for (MucRoom room : result.getData()) {
                                FriendDao.getInstance().saveRoom(ownerId, room);
                            }
                            // The group list is refreshed and the callback told of success only
                            // after every room in the list has been saved.
                            GroupBroadcast.refreshGroupList(MyApplication.getInstance());
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Uses the same join URL and the same type rule as joinGroupRequest. Here, however, success
     * only reports that an application was sent: it does not set the joining jid, post a room
     * event or open the chat.
     */
    private void requestJoinVerifiedGroup(MucRoom room, Context activityContext) {
        DialogHelper.showProgress((Activity) activityContext);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("roomId", room.getId());
        if (room.getUserId().equals(appContext.getSelfUser().getUserId())) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }

        HttpClient.get().url(appContext.getConfig().roomJoinUrl)
                .params(map).build().execute(new JsonCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1) {
                            ToastUtils.showText(context, "发送进群申请成功，请耐心等待审核");
                        } else {
                            DialogHelper.showMessage((Activity) activityContext, activityContext.getString(R.string.dialog_tittle_tips), response.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Looks the row up by the given user id and opens the chat only when the row exists and its
     * groupStatus is 0. Any other case returns silently, unlike openRoomChat, which shows a toast.
     */
    public void openGroupChatFromList(String friendUserId) {
        Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), friendUserId);

        if (friend != null && friend.getGroupStatus() == 0) {
            startGroupChatActivity(friendUserId, friend.getNickName(), null);
        }
    }

    /**
     * Looks the row up by room id and opens the chat under the row's own user id. A missing row or
     * a groupStatus other than 0 shows a status error instead.
     */
    public void openRoomChat(String roomId) {
        Friend friend = FriendDao.getInstance().getRoomFriend(appContext.getSelfUser().getUserId(), roomId);
        if (friend != null && friend.getGroupStatus() == 0) {
            openGroupChat(friend.getUserId(), friend.getNickName());
        } else {
            ToastUtils.showText(context, "群组状态异常");
        }
    }

    /**
     * Opens the group chat of a room given by its server id or jid when the user's row for it
     * exists and its groupStatus is 0. Otherwise nothing happens.
     */
    public void openGroupChatIfActive(String roomId) {
        Friend friend = FriendDao.getInstance().findFriend(appContext.getSelfUser().getUserId(), roomId);
        if (friend != null && friend.getGroupStatus() == 0) {
            openGroupChat(friend.getUserId(), friend.getNickName());
        }
    }

    /**
     * Opens the group chat with no pending text.
     */
    public void openGroupChat(String groupId, String showName) {
        startGroupChatActivity(groupId, showName, null);
    }

    /**
     * Nothing is opened while the XMPP connection is NOT_STARTED or CONNECTING; only a waiting
     * toast is shown.
     */
    public void startGroupChatActivity(String fromUserId, String fromUserName, String waitSendMsg) {
        if (XmppState.connectionState == XmppState.NOT_STARTED || XmppState.connectionState == XmppState.CONNECTING) {
            Toast.makeText(context, R.string.tip_xmpp_connecting, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, MucChatActivity.class);
            intent.putExtra("userId", fromUserId);
            intent.putExtra("nickName", fromUserName);
            intent.putExtra("isGroupChat", true);
            // waitSendMsg is added only when it is not empty, so null and "" both start the chat
            // without pending text.
            if (!StringUtils2.isEmptyText(waitSendMsg)) {
                intent.putExtra("waitSendMsg", waitSendMsg);
            }
            context.startActivity(intent);
            // The group list is refreshed right after the chat screen is started.
            GroupBroadcast.refreshGroupList(context);
        }
    }

    /**
     * Opens the group chat of the room jid with text waiting to be sent there, which the chat
     * screen sends (see startGroupChatActivity). A null showName is taken from the user's row for
     * the room.
     */
    public void sendMessage(String roomJid, String showName, String text) {
        if (showName == null) {
            Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), roomJid);
            if (friend != null) {
                showName = friend.getNickName();
            }
        }
        startGroupChatActivity(roomJid, showName, text);
    }

    /**
     * 打开一对一会话
     * userId: 当前用户ID
     * fromUserId：好友ID
     */
    public void openChatWithUser(String userId, String fromUserId) {
        // Chatting with oneself is refused before any database access.
        if (userId.equals(fromUserId)) {
            ToastUtils.showText(context, "不能给自己发消息");
            return;
        }

        Friend friend = FriendDao.getInstance().getFriend(userId, fromUserId);
        if (friend == null) {
            // A missing row is created as a stranger named with a fixed prefix followed by the id.
            // The re-read that follows uses the signed-in user's id as owner, so userId is
            // expected to be that same id.
            FriendDao.getInstance().createStranger(userId, fromUserId, "用户" + fromUserId);
            friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), fromUserId);
        }
        openSingleChat(friend);
    }

    /**
     * Same as openChatWithUser: opens the one-to-one chat of selfId with userId, adding a stranger
     * row for userId first when there is none.
     */
    public void openChat(String selfId, String userId) {
        openChatWithUser(selfId, userId);
    }

    /**
     * 打开与该用户的会话，本地没有好友记录时只为公众号补建
     */
    public void addFriendIfMissing(String userId, User user) {
        // userId is compared with the other user's id to refuse chatting with oneself. It also
        // becomes the owner of the record created below, while the lookups use the signed-in
        // user's id.
        if (userId.equals(user.getUserId())) {
            ToastUtils.showText(context, "不能给自己发消息");
            return;
        }

        Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), user.getUserId());
        // A missing record is created only when Friend.isZYPublicId accepts the other user's id,
        // user.getUserId(). Otherwise an error toast ends the call.
        if (friend == null) {
            if (!Friend.isZYPublicId(user.getUserId())) {
                ToastUtils.showText(context, "好友数据异常");
                return;
            }
            FriendDao.getInstance().addPublicFriend(userId, user);
            friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), user.getUserId());
        }
        openSingleChat(friend);
    }

    /**
     * 加关注
     *
     * @param user
     * @param activity
     * @param content  打招呼内容
     */
    public void sendFriendRequest(final User user, final Activity activity, final String content) {
        // Posts a follow request for the user. The server's answer type then chooses between the
        // verify path and the direct-accept path, each of which sends new-friend messages and
        // records their packet id for onFriendResponse.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", user.getUserId());
        DialogHelper.showProgress(activity);
        HttpClient.get().url(appContext.getConfig().addAttentionUrl)
                .params(map).build().execute(new JsonCallback<AddAttentionResult>(AddAttentionResult.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        // A transport failure shows two toasts: the greeting-failed text and then
                        // a connection error.
                        Toast.makeText(context, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                        ToastUtils.showConnectionError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<AddAttentionResult> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1 && response.getData() != null) {
                            // Types 1 and 3 send the greeting as a verify request (action 500) and
                            // mark addFriendType 0, so the later echo posts a waiting event.
                            if (response.getData().getType() == 1 || response.getData().getType() == 3) {
                                addFriendType = 0;
                                sendFriendRequestMessage(user, content, true);

                            } else if (response.getData().getType() == 2 || response.getData().getType() == 4) {
                                // For types 2 and 4 a message with action 508 is sent first and
                                // its packet id stored. The greeting message sent next by
                                // sendFriendRequestMessage overwrites addFriendPacketId, so only
                                // that second message's echo reaches the accept branch of
                                // onFriendResponse.
                                addFriendType = 1;
                                NewFriendMessage newFriendMsg = NewFriendMessage.createWillSendMessage(appContext.getSelfUser(), 508, null, user);
                                NotificationManager2.getInstance().saveNewFriend(newFriendMsg);
                                appContext.sendNewFriendMessage(user.getUserId(), newFriendMsg);
                                addFriendPacketId = newFriendMsg.getPacketId();
                                sendFriendRequestMessage(user, content, false);
                                // The other user is added locally straight away with
                                // addPublicFriend, under the signed-in user's id, before any echo
                                // arrives.
                                FriendDao.getInstance().addPublicFriend(appContext.getSelfUser().getUserId(), user);
                                // Only when called from the user-info screen does the flow open
                                // the one-to-one chat and finish that screen.
                                if (activity instanceof UserInfoActivity) {//加关注成功执行
                                    addFriendIfMissing(appContext.getSelfUser().getUserId(), user);
                                    activity.finish();
                                }
                            } else if (response.getData().getType() == 5) {
                                EventBus.getDefault().post(new EventOthers(1, user.getUserId(), "加关注失败，你已被对方加入黑名单"));
                            }
                        } else {
                            // A failed answer is reported through an EventOthers event carrying
                            // the server message, not through a toast.
                            EventBus.getDefault().post(new EventOthers(1, user.getUserId(), response.getMessage()));
                        }
                    }
                });
    }

    private void promptGreeting(User user, Activity activity) {
        // The default greeting is built from the signed-in user's nickname and is also used when
        // the input is left empty or only whitespace.
        String defaultGreeting = "你好，我是" + appContext.getSelfUser().getNickName();
        DialogHelper.showInput(activity, "向" + (user.getSex() == 1 ? "他" : "她") + "打招呼", defaultGreeting, 1, 2,
                20,
                (v) -> {
                    String input = ((EditText) v).getText().toString().trim();
                    String content = StringUtils2.isEmptyText(input) ? defaultGreeting : input;

                    // The chosen text passes through TextFilter first. Only the text it hands back
                    // to ResultCallback is sent, so a rejected text never reaches
                    // sendFriendRequest.
                    TextFilter.checkText(activity, appContext, content, new ResultCallback(this, user, activity));
                });
    }

    /**
     * A static nested class that holds the manager explicitly, so TextFilter's callback can run
     * sendFriendRequest with the user and activity captured at prompt time.
     */
    private static class ResultCallback implements TextFilter.BackListener {
        private User user;
        private Activity activity;
        private FriendManager target;

        public ResultCallback(FriendManager target, User user, Activity activity) {
            this.target = target;
            this.user = user;
            this.activity = activity;
        }

        @Override
        public void onBackListener(String text) {
            target.sendFriendRequest(user, activity, text);
        }
    }

    /**
     * Saves and sends the new-friend message, sets the pending state to 10 and records the packet
     * id. It also stores the greeting as an outgoing text message in the local conversation.
     */
    private void sendFriendRequestMessage(User friend, String content, boolean isNeedVerify) {
        // isNeedVerify chooses action 500; otherwise the action is 1.
        int action = isNeedVerify ? 500 : 1;

        NewFriendMessage msg = NewFriendMessage.createWillSendMessage(appContext.getSelfUser(), action, content, friend);
        NotificationManager2.getInstance().saveNewFriend(msg);
        NotificationManager2.getInstance().updateNewFriendState(friend.getUserId(), 10);
        appContext.sendNewFriendMessage(friend.getUserId(), msg);

        // This assignment replaces any id stored earlier in the same flow, such as the 508
        // message's id in sendFriendRequest.
        addFriendPacketId = msg.getPacketId();

        ChatMessage contentMessage = new ChatMessage();
        contentMessage.setFromUserId(appContext.getSelfUser().getUserId());
        contentMessage.setFromUserName(appContext.getSelfUser().getNickName());
        contentMessage.setContent(content);
        contentMessage.setType(1);
        contentMessage.setMySend(true);
        contentMessage.setMessageState(1);
        // The local copy gets its own packet id, a random UUID with the four hyphens removed,
        // which leaves 32 hex characters. It is therefore never equal to the packet id of the sent
        // new-friend message.
        contentMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        contentMessage.setTimeSend(TimeUtil.getCurrentTime());
        // The copy is filed under the owner and user ids of the new-friend message, so it appears
        // in the conversation with the user who was greeted.
        ChatMessageManager.getInstance().saveMessage(msg.getOwnerId(), msg.getUserId(), contentMessage);
    }

    public void onFriendResponse(NewFriendMessage msg) {

        // The packet id is compared against the four stored ids in order, and only the first match
        // is handled. An echo for an id that was overwritten by a later request matches nothing
        // and is ignored.
        String packetId = msg.getPacketId();
        String ownerId = appContext.getSelfUser().getUserId();
        if (addFriendPacketId != null &&
                addFriendPacketId.equals(packetId)) {
            // addFriendType 0 is the verify path: the flow posts a waiting event, writes a system
            // note, sets state 10 and notifies the listeners.
            if (addFriendType == 0) {
                EventBus.getDefault().post(new EventOthers(0, msg.getUserId()));
                sendSystemMessage(I18n.getString("JXFriendObject_WaitPass"));
                NotificationManager2.getInstance().updateNewFriendState(msg.getUserId(), 10);
                XmppListenerManager.getInstance().notifyNewFriendMessage(ownerId, msg, true);
            } else if (addFriendType == 1) {
                Toast.makeText(context, "添加好友成功", Toast.LENGTH_SHORT).show();
                NotificationManager2.getInstance().markNewFriendStatus(msg, 2);
                FriendStatusHelper.acceptFriend(ownerId, msg.getUserId());

                fetchUserRelatives(msg.getUserId(), (userRelatives) -> {
                    // Only the first entry of the returned list is used, because a single user id
                    // was requested.
                    FriendDao.getInstance().updateAvatar(msg.getUserId(), userRelatives.get(0).getAvatarUrl());

                    sendSystemMessage(I18n.getString("JXNearVC_AddFriends") + ":" + msg.getNickName());
                    NotificationManager2.getInstance().updateNewFriendState(msg.getUserId(), 22);
                    FriendDao.getInstance().updateLastMessage(ownerId, msg.getUserId(), I18n.getString("JXMessageObject_BeFriendAndChat"), 1, TimeUtil.getCurrentTime());
                    XmppListenerManager.getInstance().notifyNewFriendMessage(ownerId, msg, true);
                    FriendBroadcast.refreshFriendList(context);
                    EventBus.getDefault().post(new EventNewFriend(0, msg.getUserId()));
                    EventBus.getDefault().post(new MessageEventNotifyDynamic(0));
                });
            }
        } else if (blacklistPacketId != null && blacklistPacketId.equals(packetId)) {
            Toast.makeText(context, context.getString(R.string.add_blacklist_succ), Toast.LENGTH_SHORT).show();
            Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), msg.getUserId());
            // Status -1 marks the row as blacklisted; openSingleChat later refuses to open a chat
            // with such a row. The change is saved, the friend circle link is removed and
            // new-friend state 18 is recorded.
            friend.setStatus(-1);
            FriendDao.getInstance().updateFriendStatus(msg.getOwnerId(), msg.getUserId(), friend.getStatus());
            FriendStatusHelper.deleteFriendCircle(msg.getOwnerId(), msg.getUserId());
            sendSystemMessage(I18n.getString("JXFriendObject_AddedBlackList") + " " + friend.getNickName());
            NotificationManager2.getInstance().saveNewFriend(msg);
            NotificationManager2.getInstance().updateNewFriendState(friend.getUserId(), 18);
            XmppListenerManager.getInstance().notifyNewFriendMessage(ownerId, msg, true);
            FriendBroadcast.refreshFriendList(context);
            EventBus.getDefault().post(new EventNewFriend(1, friend.getUserId()));
        } else if (removeBlacklistPacketId != null && removeBlacklistPacketId.equals(packetId)) {
            Toast.makeText(context, I18n.getString("REMOVE_BLACKLIST"), Toast.LENGTH_SHORT).show();
            Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), msg.getUserId());
            // Status 2 is written into the notification record and the friendship is restored,
            // followed by state 24 and an event carrying 2.
            friend.setStatus(2);
            NotificationManager2.getInstance().markNewFriendStatus(msg, friend.getStatus());
            FriendStatusHelper.addFriend(msg.getOwnerId(), msg.getUserId());
            sendSystemMessage(appContext.getSelfUser().getNickName() + I18n.getString("REMOVE"));
            NotificationManager2.getInstance().saveNewFriend(msg);
            NotificationManager2.getInstance().updateNewFriendState(msg.getUserId(), 24);
            XmppListenerManager.getInstance().notifyNewFriendMessage(ownerId, msg, true);
            FriendBroadcast.refreshFriendList(context);
            EventBus.getDefault().post(new EventNewFriend(2, friend.getUserId(), 2));
        } else if (deleteFriendPacketId != null && deleteFriendPacketId.equals(packetId)) {
            Toast.makeText(context, I18n.getString("JXAlert_DeleteOK"), Toast.LENGTH_SHORT).show();
            Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), msg.getUserId());
            // A roomFlag of 0 deletes the row together with its chat messages; any other roomFlag
            // deletes only the row.
            if (friend.getRoomFlag() == 0) {
                FriendDao.getInstance().deleteFriend(ownerId, friend.getUserId());
                ChatMessageManager.getInstance().deleteMessages(ownerId, friend.getUserId());
            } else {
                FriendDao.getInstance().deleteFriend(ownerId, friend.getUserId());
            }
            // The unread total is reduced by this row's unread count. The count was read before
            // the deletion, from the row already loaded.
            if (friend.getUnReadNum() > 0)
                MessageBroadcast.updateUnreadCount(context, false, friend.getUnReadNum());
            FriendStatusHelper.removeFriendship(ownerId, msg.getUserId());
            sendSystemMessage(I18n.getString("JXAlert_DeleteFirend") + " " + friend.getNickName());
            NotificationManager2.getInstance().saveNewFriend(msg);
            NotificationManager2.getInstance().updateNewFriendState(friend.getUserId(), 16);
            XmppListenerManager.getInstance().notifyNewFriendMessage(ownerId, msg, true);
            FriendBroadcast.refreshFriendList(context);
            EventBus.getDefault().post(new EventNewFriend(3, friend.getUserId()));
        }
    }

    /**
     * The note is saved as the last message of the row with the fixed user id "10001" under the
     * signed-in user. It carries only content and send time.
     */
    private void sendSystemMessage(String content) {
        ChatMessage message = new ChatMessage();
        message.setContent(content);
        message.setTimeSend(TimeUtil.getCurrentTime());

        FriendDao.getInstance().saveLastMessage(appContext.getSelfUser().getUserId(), "10001", message);
    }

    private void openSingleChat(Friend fromUser) {
        // Status -1 means the user was blacklisted, and no chat is opened for that row.
        if (fromUser.getStatus() == -1) {
            ToastUtils.showText(context, "对方已被你拉入黑名单");
            return;
        }

        if (XmppState.connectionState == XmppState.NOT_STARTED || XmppState.connectionState == XmppState.CONNECTING) {
            Toast.makeText(context, R.string.tip_xmpp_connecting, Toast.LENGTH_SHORT).show();

        } else {
            // The message list and chat broadcasts are sent before the chat screen is started.
            MessageBroadcast.refreshMessageList(context);
            MessageBroadcast.refreshChatUi(context);
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("friend", fromUser);
            context.startActivity(intent);
        }
    }

    /**
     * context is cast to Activity for the progress dialog, so it must be an Activity.
     */
    private void requestAddBlacklist(Context context, User user) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", user.getUserId());
        DialogHelper.showProgress((Activity) context);

        HttpClient.get().url(appContext.getConfig().addBlacklistUrl)
                .params(map).build().execute(new JsonCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        Toast.makeText(FriendManager.this.context, FriendManager.this.context.getString(R.string.add_blacklist_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1) {
                            String userId = user.getUserId();

                            Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), userId);
                            // For a mutual friend, status 2, the change is sent as a message with
                            // action 507, and the local update waits for its echo in
                            // onFriendResponse. Otherwise, including when there is no local row,
                            // the user is blacklisted locally at once.
                            if (friend != null && friend.getStatus() == 2) {// 双好友
                                NewFriendMessage nCode = NewFriendMessage.createWillSendMessage(appContext.getSelfUser(), 507, null, friend);
                                appContext.sendNewFriendMessage(friend.getUserId(), nCode);
                                blacklistPacketId = nCode.getPacketId();
                            } else {
                                FriendDao.getInstance().addBlacklistUser(appContext.getSelfUser().getUserId(), user);
                                EventBus.getDefault().post(new EventNewFriend(1, userId));
                            }
                        } else {
                            // A server failure shows the server message when there is one,
                            // otherwise a generic server-error text. requestRemoveBlacklist uses
                            // the same fallback.
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                ToastUtils.showText(FriendManager.this.context, response.getMessage());
                            } else {
                                ToastUtils.showTextRes(FriendManager.this.context, R.string.tip_server_error);
                            }
                        }
                    }
                });
    }

    /**
     * Only asks for confirmation; requestRemoveBlacklist does the work with the same context,
     * which must be an Activity.
     */
    public void confirmRemoveBlacklist(final Context context, final String userId) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setContent(this.context.getString(R.string.add_black_list), "确认将对方移除黑名单？", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                requestRemoveBlacklist(context, userId);
            }
        });
        confirmDialog.show();
    }

    private void requestRemoveBlacklist(final Context context, final String userId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", userId);
        DialogHelper.showProgress((Activity) context);

        HttpClient.get().url(appContext.getConfig().removeBlacklistUrl)
                .params(map).build().execute(new JsonCallback<Friend>(Friend.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        Toast.makeText(FriendManager.this.context, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse<Friend> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1) {
                            Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), userId);

                            // The status in the server's reply decides the path. A non-zero status
                            // sends a message with action 509 and waits for the echo; zero deletes
                            // the local record at once and posts an event carrying 0. Both paths
                            // use the local row read just above.
                            if (response.getData().getStatus() != 0) {
                                NewFriendMessage nCode = NewFriendMessage.createWillSendMessage(appContext.getSelfUser(), 509, null, friend);
                                appContext.sendNewFriendMessage(friend.getUserId(), nCode);
                                removeBlacklistPacketId = nCode.getPacketId();
                            } else {
                                FriendDao.getInstance().deleteFriendRecord(friend.getOwnerId(), friend.getUserId());
                                EventBus.getDefault().post(new EventNewFriend(2, userId, 0));
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                ToastUtils.showText(FriendManager.this.context, response.getMessage());
                            } else {
                                ToastUtils.showTextRes(FriendManager.this.context, R.string.tip_server_error);
                            }
                        }
                    }
                });
    }

    /**
     * Nothing happens when the local row has status 0, so no dialog is shown for such a row.
     */
    public void confirmDeleteFriend(final String userId, final Context context) {
        Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), userId);
        if (friend.getStatus() == 0) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setContent(this.context.getString(R.string.delete_friend), this.context.getString(R.string.sure_delete_friend), new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                requestRemoveFriend(friend, context);
            }
        });
        confirmDialog.show();
    }

    /**
     * Deletes without asking for confirmation. A missing local row makes the call do nothing.
     */
    public void removeFriend(String friendUserId, Context activityContext) {
        Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), friendUserId);
        if (friend != null) {
            requestRemoveFriend(friend, activityContext);
        }
    }

    /**
     * context may be null, and then no progress dialog is shown. The callbacks still call
     * dismissProgress either way.
     */
    private void requestRemoveFriend(final Friend friend, Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", friend.getUserId());

        if (context != null) {
            DialogHelper.showProgress((Activity) context);
        }
        HttpClient.get().url(appContext.getConfig().deleteFriendUrl)
                .params(map).build().execute(new JsonCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        Toast.makeText(FriendManager.this.context, R.string.tip_remove_friend_failed, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        DialogHelper.dismissProgress();
                        // Server success only sends a message with action 505 and stores its id.
                        // The row, messages and friendship are removed when that id echoes back in
                        // onFriendResponse.
                        if (response.getCode() == 1) {
                            NewFriendMessage nCode = NewFriendMessage.createWillSendMessage(appContext.getSelfUser(), 505, null, friend);
                            appContext.sendNewFriendMessage(friend.getUserId(), nCode);
                            deleteFriendPacketId = nCode.getPacketId();
                        } else {
                            ToastUtils.showRequestFailed(FriendManager.this.context);
                        }
                    }
                });
    }

    /**
     * The report dialog is opened with its second argument false, and the chosen report is
     * submitted for the given user.
     */
    public void reportUser(final String userId, final Context context) {
        new ReportDialog(context, false, new ReportDialog.ReportCallback() {
            @Override
            public void onReport(Report report) {
                submitReport(userId, report, context);
            }
        }).show();
    }

    private void submitReport(String userId, Report report, Context context) {

        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", userId);
        // The reason sent is the report's numeric id, converted to a string.
        map.put("reason", String.valueOf(report.getReportId()));
        DialogHelper.showProgress((Activity) context);
        HttpClient.get().url(appContext.getConfig().reportUrl)
                .params(map).build().execute(new JsonCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        // A transport failure only closes the progress dialog; there is no toast.
                        // A server failure is equally silent, and only success shows a message.
                        DialogHelper.dismissProgress();
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1) {
                            ToastUtils.showTextRes(FriendManager.this.context, R.string.report_success);
                        }
                    }
                });
    }

    /**
     * Does nothing when there is no local row for the user, so no edit dialog appears.
     */
    public void changeRemarkName(String friendUserId, Context context, RemarkCallback callback) {
        Friend friend = FriendDao.getInstance().getFriend(appContext.getSelfUser().getUserId(), friendUserId);
        if (friend == null) {
            return;
        }

        DialogHelper.showEditText((Activity) context, I18n.getString("JXUserInfoVC_SetName"), friend.getShowName(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText mTxtNewName = (EditText) v;
                String remarkName = mTxtNewName.getText().toString().trim();
                // A name equal to the current show name, after trimming, sends nothing. An empty
                // name shows a toast instead of making a request.
                if (remarkName.equals(friend.getShowName())) {
                    return;
                }

                if (TextUtils.isEmpty(remarkName)) {
                    Toast.makeText(FriendManager.this.context, FriendManager.this.context.getString(R.string.name_cannot_ull), Toast.LENGTH_SHORT).show();
                } else {
                    requestChangeRemark(friend, remarkName, callback, context);
                }
            }
        });
    }

    private void requestChangeRemark(final Friend friend, final String remarkName, final RemarkCallback callback, Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserId", friend.getUserId());
        map.put("remarkName", remarkName);
        DialogHelper.showProgress((Activity) context);
        HttpClient.get().url(appContext.getConfig().remarkNameUrl)
                .params(map).build().execute(new JsonCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        Toast.makeText(FriendManager.this.context, R.string.change_remark_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        DialogHelper.dismissProgress();
                        // On success the in-memory row, the database row and the screens that show
                        // names are updated, in that order, before the caller's callback is run.
                        // callback must be non-null.
                        if (response.getCode() == 1) {
                            if (friend != null) {
                                friend.setRemarkName(remarkName);
                            }

                            FriendDao.getInstance().updateRemarkName(appContext.getSelfUser().getUserId(), friend.getUserId(), remarkName);

                            MessageBroadcast.refreshMessageList(FriendManager.this.context);
                            FriendBroadcast.refreshFriendList(FriendManager.this.context);
                            // Also sends a plain broadcast with the action "NAME_CHANGE" for any
                            // receiver listening for it.
                            FriendManager.this.context.sendBroadcast(new Intent("NAME_CHANGE"));
                            callback.onRemarkChanged(remarkName);
                        } else {
                            ToastUtils.showRequestFailed(FriendManager.this.context);
                        }
                    }
                });
    }


    /**
     * Joins the ids with commas and no trailing comma: ["a", "b", "c"] gives "a,b,c", one id gives
     * just that id, and an empty list gives "".
     */
    public void fetchRelativesForUsers(List<String> userIdList, RelativesCallback callback) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < userIdList.size()) {
            builder.append(userIdList.get(i));
            i++;
            if (i != userIdList.size()) {
                builder.append(",");
            }
        }
        fetchUserRelatives(builder.toString(), callback);
    }

    /**
     * Calls back only when the code is 1 and data is present. Otherwise it shows the server
     * message or a network error, and the callback is skipped.
     */
    public void fetchUserRelatives(String userIds, RelativesCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", appContext.getSession().accessToken);
        map.put("toUserIds", userIds);

        HttpClient.get().url(appContext.getConfig().userRelativesUrl)
                .params(map).build().execute(new ListCallback<UserRelative>(UserRelative.class) {

                    @Override
                    public void onResponse(ApiResult<UserRelative> result) {
                        if (result.getCode() == 1 && result.getData() != null) {
                            callback.onRelativesLoaded(result.getData());
                        } else {
                            ToastUtils.showText(context, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                        ToastUtils.showNetworkError(context);
                    }
                });
    }


    /**
     * Group creation needs a verified user and a balance of at least 30. For example, 29.9 leads
     * to the recharge prompt, while 30.0 opens contact selection with isNeedAuth set to true.
     */
    public void startCreateGroup(Activity activity) {
        if (appContext.getSelfUser().isIdcardAudit()) {
            loadCoinBalance((balance) -> {
                if (balance < 30) {
                    DialogHelper.showConfirm(activity, activity.getString(R.string.dialog_tittle_tips), "星语币不足30个\n马上去充值?",
                            v -> activity.startActivity(new Intent(activity, MyZYCoinActivity.class)));
                    return;
                }
                Intent intent = new Intent(context, SelectContactsActivity.class);
                intent.putExtra("isNeedAuth", true);//是否实名认证
                activity.startActivity(intent);
            });
        } else {
            DialogHelper.showConfirm(activity, activity.getString(R.string.dialog_tittle_tips), "非认证用户不能创建群组\n马上去认证?", v -> activity.startActivity(new Intent(activity, AuthActivity.class)));
        }
    }

    /**
     * Same as startCreateGroup, for callers holding the Activity as a Context; other contexts
     * are ignored.
     */
    public void createGroupChat(Context context) {
        if (context instanceof Activity) {
            startCreateGroup((Activity) context);
        }
    }


    /**
     * Receives the new remark name after the server and local database have both accepted it.
     */
    public static interface RemarkCallback {
        public void onRemarkChanged(String remarkName);
    }

    /**
     * Receives the coin balance as a float; it is called only on a successful response.
     */
    public interface BalanceCallback {
        public void onBalanceLoaded(float balance);
    }

    /**
     * Receives the user relatives list; it is called only on a successful response with data.
     */
    public interface RelativesCallback {
        public void onRelativesLoaded(List<UserRelative> relatives);
    }


}
