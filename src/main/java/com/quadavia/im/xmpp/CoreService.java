package com.quadavia.im.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventCreateGroupFriend;
import com.quadavia.im.bean.event.EventSystemBroadcast;
import com.quadavia.im.bean.event.EventXMPPJoinGroupFailed;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.NewFriendMessage;
import com.quadavia.im.broadcast.GroupBroadcast;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.data.dao.NotificationManager2;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.voice.MessageAlert;
import com.quadavia.im.xmpp.helloDemon.NotificationHelper;
import com.quadavia.im.xmpp.listener.MessageListener;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.jxmpp.util.XmppStringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * The logged-in user's XMPP client (Smack 4.1.9 over plain TCP to the server named by the
 * "xmpp_host" setting, port 5222, domain "localhost"). It logs in with the user id and password
 * digest, making the account by in-band registration when the server has none; sends and receives
 * chat messages (a ChatMessage as JSON in the body), room messages (rooms
 * "&lt;roomJid&gt;@conference.localhost", nickname the user id), new-friend notices and read
 * receipts; invites the members of a room made here, and takes the user's rooms from the server
 * when invited; stores what arrives; keeps XmppState and tells XmppListenerManager's listeners.
 * <p>
 * Every connection step and send runs in order on one background thread; listeners are told on the
 * main thread. A lost connection is tried again after 2 s, doubling up to a minute (not one the
 * server closed for a login elsewhere, which sets the preference "login_conflict"). The running
 * service is reachable through getInstance() (AppContext delegates to it) or its Binder.
 */
public class CoreService extends Service {
    private static final String TAG = "CoreService";

    public static final int MESSAGE_NOTIFICATION_ID = 0x1001;

    /**
     * Default-preferences key of the XMPP server's address; the string resource of the same name
     * is its default.
     */
    public static final String KEY_XMPP_HOST = "xmpp_host";
    public static final String SERVICE_NAME = "localhost";
    public static final String MUC_SERVICE = "conference.localhost";
    public static final int PORT = 5222;

    /**
     * The broadcast the chat rows send once a message has been read (extras packetId, isGroup,
     * friendId = the conversation).
     */
    public static final String ACTION_READ = "Read";

    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_NICK_NAME = "nickName";

    /**
     * Subjects of the "normal" messages that are not chat messages: a NewFriendMessage as JSON, or
     * a read receipt {packetId, roomJid}.
     */
    private static final String SUBJECT_NEW_FRIEND = "newFriend";
    private static final String SUBJECT_READ = "read";

    private static final String RESOURCE = "android";
    private static final int STATUS_BLACKLIST = -1;
    private static final long MAX_RECONNECT_DELAY = 60;

    private static volatile CoreService running;

    private final IBinder binder = new CoreServiceBinder();
    private Handler mainHandler;
    private ScheduledThreadPoolExecutor executor;

    // Changed on the executor thread only.
    private volatile XMPPTCPConnection connection;
    private final Map<String, MultiUserChat> rooms = new HashMap<>();
    private ScheduledFuture<?> pendingReconnect;
    private int failures;
    // The server closed the session for a login elsewhere; no send reconnects until the next login.
    private boolean loginConflict;

    private volatile String userId;
    private volatile String password;
    private volatile boolean destroyed;

    public class CoreServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    /**
     * Starts the client for the logged-in user.
     */
    public static Intent createIntent(Context context) {
        User self = AppContext.getSelf();
        if (self == null) {
            return new Intent(context, CoreService.class);
        }
        return createIntent(context, self.getUserId(), self.getPassword(), self.getNickName());
    }

    /**
     * Starts the client for this user; password is the digest the user logged in with. The
     * nickname goes along for the record (the rooms know the user by id).
     */
    public static Intent createIntent(Context context, String userId, String password, String nickName) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        return intent;
    }

    /**
     * The running service, or null.
     */
    public static CoreService getInstance() {
        return running;
    }

    /**
     * Logs the client out at once and stops the service (at logout).
     */
    public static void stop(Context context) {
        CoreService core = running;
        if (core != null) {
            core.logout();
        }
        context.stopService(new Intent(context, CoreService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r, "xmpp");
            thread.setDaemon(true);
            return thread;
        });
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        registerReceiver(readReceiver, new IntentFilter(ACTION_READ));
        LocalBroadcastManager.getInstance(this).registerReceiver(groupReceiver, GroupBroadcast.getIntentFilter());
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent == null ? null : intent.getStringExtra(EXTRA_USER_ID);
        String pwd = intent == null ? null : intent.getStringExtra(EXTRA_PASSWORD);
        if (TextUtils.isEmpty(id)) {
            User self = AppContext.getSelf();
            if (self != null) {
                id = self.getUserId();
                pwd = self.getPassword();
            }
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)) {
            Log.w(TAG, "no user to log in");
            return START_NOT_STICKY;
        }
        final String loginId = id;
        final String loginPassword = pwd;
        execute(() -> login(loginId, loginPassword));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (running == this) {
            running = null;
        }
        unregisterReceiver(readReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupReceiver);
        EventBus.getDefault().unregister(this);
        execute(() -> {
            cancelReconnect();
            closeConnection();
            XmppState.set(XmppState.NOT_STARTED);
        });
        executor.shutdown();
        XmppState.set(XmppState.NOT_STARTED);
        XmppListenerManager.getInstance().notifyStatusChanged(XmppState.NOT_STARTED);
        super.onDestroy();
    }

    /**
     * Logged in and able to send.
     */
    public boolean isAuthenticated() {
        XMPPTCPConnection conn = connection;
        return conn != null && conn.isAuthenticated();
    }

    /**
     * Connects now when not logged in (also cutting short the wait before the next try), unless
     * another login took the session over.
     */
    public void reconnect() {
        execute(() -> {
            if (loginConflict) {
                return;
            }
            failures = 0;
            connect();
        });
    }

    /**
     * Drops the connection; the next start of the service or reconnect() makes a new one.
     */
    public void resetConnection() {
        execute(() -> {
            cancelReconnect();
            closeConnection();
            postState(XmppState.DISCONNECTED);
        });
    }

    private void logout() {
        userId = null;
        password = null;
        execute(() -> {
            cancelReconnect();
            closeConnection();
            XmppState.set(XmppState.NOT_STARTED);
        });
        XmppState.set(XmppState.NOT_STARTED);
        mainHandler.post(() -> XmppListenerManager.getInstance().notifyStatusChanged(XmppState.state));
    }

    /**
     * Sends a one-to-one message to the user. Its stored state (in the conversation it was saved
     * under, else toUserId's) becomes 1 once the server has taken it, 2 when it could not be sent;
     * the listeners get onCodeReceived(state, packetId).
     */
    public void sendChatMessage(String toUserId, ChatMessage message) {
        String conversation = message.getConversationId() != null ? message.getConversationId() : toUserId;
        String body = toJson(message);
        execute(() -> {
            Message stanza = new Message(toUserId + "@" + SERVICE_NAME, Message.Type.chat);
            stanza.setStanzaId(message.getPacketId());
            stanza.setBody(body);
            sendResult(message, conversation, isAuthenticated() && deliver(stanza));
        });
    }

    /**
     * Sends a message to the room (joining it first when needed); states as sendChatMessage.
     */
    public void sendMucChatMessage(String roomJid, ChatMessage message) {
        String conversation = message.getConversationId() != null ? message.getConversationId() : roomJid;
        String body = toJson(message);
        execute(() -> {
            MultiUserChat muc = isAuthenticated() ? joinRoom(roomJid) : null;
            boolean sent = false;
            if (muc != null) {
                Message stanza = new Message(muc.getRoom(), Message.Type.groupchat);
                stanza.setStanzaId(message.getPacketId());
                stanza.setBody(body);
                sent = deliver(stanza);
            }
            sendResult(message, conversation, sent);
        });
    }

    /**
     * Sends a new-friend notice; FriendManager gets onFriendResponse(message) once the server has
     * taken it, onSendFailed(packetId) otherwise.
     */
    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        String body = JSON.toJSONString(message);
        execute(() -> {
            Message stanza = new Message(toUserId + "@" + SERVICE_NAME, Message.Type.normal);
            stanza.setStanzaId(message.getPacketId());
            stanza.setSubject(SUBJECT_NEW_FRIEND);
            stanza.setBody(body);
            boolean sent = isAuthenticated() && deliver(stanza);
            if (!sent) {
                reconnectIfIdle();
            }
            mainHandler.post(() -> {
                if (sent) {
                    if (FriendManager.getInstance() != null) FriendManager.getInstance().onFriendResponse(message);
                } else {
                    if (FriendManager.getInstance() != null) FriendManager.getInstance().onSendFailed(message.getPacketId());
                }
            });
        });
    }

    /**
     * Makes the room on the chat server (joining it) and invites the users: each of their phones
     * then keeps the room and joins it. Nothing is sent without a running, logged-in client.
     */
    public static void invite(String roomJid, String... userIds) {
        CoreService core = running;
        if (core == null) {
            return;
        }
        core.execute(() -> {
            MultiUserChat muc = core.isAuthenticated() ? core.joinRoom(roomJid) : null;
            try {
                for (int i = 0; muc != null && i < userIds.length; i++) {
                    muc.invite(userIds[i] + "@" + SERVICE_NAME, null);
                }
            } catch (SmackException.NotConnectedException e) {
                Log.w(TAG, "invitations to " + roomJid + " not sent: " + e);
            }
        });
    }

    /**
     * A room the user joined (from its details, a broadcast or a notice) or created is kept on the
     * phone; the group list broadcast that follows has it joined.
     */
    @Subscribe
    public void onEvent(EventCreateGroupFriend event) {
        FriendDao.getInstance().saveRoom(userId, event.getRoom());
    }

    /**
     * Marks a message that AppContext could not hand to a running service as failed.
     */
    public static void markFailed(String conversationId, ChatMessage message) {
        String owner = message.getOwnerId();
        if (owner == null) {
            User self = AppContext.getSelf();
            owner = self == null ? null : self.getUserId();
        }
        String conversation = message.getConversationId() != null ? message.getConversationId() : conversationId;
        ChatMessageManager.getInstance().updateMessageState(owner, conversation, message.getPacketId(), MessageListener.STATE_FAILED);
        message.setMessageState(MessageListener.STATE_FAILED);
        XmppListenerManager.getInstance().notifyCodeReceived(MessageListener.STATE_FAILED, message.getPacketId());
    }

    /**
     * Tells FriendManager that a notice AppContext could not hand to a running service failed.
     */
    public static void markFailed(NewFriendMessage message) {
        if (FriendManager.getInstance() != null) FriendManager.getInstance().onSendFailed(message.getPacketId());
    }

    // ---- connection (executor thread) ----

    private void login(String id, String pwd) {
        if (destroyed) {
            return;
        }
        if (id.equals(userId) && pwd.equals(password) && isAuthenticated()) {
            return;
        }
        if (!id.equals(userId) || !pwd.equals(password)) {
            cancelReconnect();
            closeConnection();
        }
        userId = id;
        password = pwd;
        failures = 0;
        loginConflict = false;
        connect();
    }

    private void connect() {
        cancelReconnect();
        String id = userId;
        String pwd = password;
        if (destroyed || id == null || pwd == null || isAuthenticated()) {
            return;
        }
        closeConnection();
        postState(XmppState.CONNECTING);
        XMPPTCPConnection conn = newConnection(id, pwd);
        try {
            conn.connect();
            try {
                conn.login();
            } catch (SASLErrorException e) {
                // No account yet: make it by in-band registration on a new connection that is not
                // logged in, then log in there.
                Log.i(TAG, "login refused, registering " + id);
                conn.disconnect();
                conn = newConnection(id, pwd);
                conn.connect();
                AccountManager accountManager = AccountManager.getInstance(conn);
                accountManager.createAccount(id, pwd);
                conn.login();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot log in " + id + ": " + e);
            conn.disconnect();
            postState(XmppState.DISCONNECTED);
            scheduleReconnect();
            return;
        }
        if (destroyed || !id.equals(userId)) {
            // logged out meanwhile
            conn.disconnect();
            return;
        }
        connection = conn;
        failures = 0;
        postState(XmppState.AUTHENTICATED);
        joinRooms();
    }

    private XMPPTCPConnection newConnection(String id, String pwd) {
        String host = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(KEY_XMPP_HOST, getString(R.string.xmpp_host));
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(SERVICE_NAME)
                .setHost(host)
                .setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(id, pwd)
                .setResource(RESOURCE)
                .setConnectTimeout(10000)
                .build();
        final XMPPTCPConnection conn = new XMPPTCPConnection(config);
        ReconnectionManager.getInstanceFor(conn).disableAutomaticReconnection();
        // Added before login, so that the messages kept while offline are not missed.
        conn.addSyncStanzaListener(stanza -> onMessage(id, (Message) stanza), new StanzaTypeFilter(Message.class));
        conn.addSyncStanzaListener(stanza -> onPresence((Presence) stanza), new StanzaTypeFilter(Presence.class));
        conn.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                Log.w(TAG, "connection lost: " + e);
                // The same user logged in elsewhere (the server's <conflict/>): the share screens send
                // this one to the login screen, and no reconnect takes the session back.
                boolean conflict = e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) e)
                        .getStreamError().getCondition() == StreamError.Condition.conflict;
                if (conflict) {
                    PreferenceUtil.putBoolean(CoreService.this, "login_conflict", true);
                }
                execute(() -> {
                    if (connection == conn) {
                        connection = null;
                        rooms.clear();
                        postState(XmppState.DISCONNECTED);
                        if (!conflict) {
                            scheduleReconnect();
                        } else {
                            loginConflict = true;
                        }
                    }
                });
            }
        });
        watchRoster(Roster.getInstanceFor(conn));
        // A room made for the user elsewhere: the phone takes the user's rooms from the server and
        // joins them.
        MultiUserChatManager.getInstanceFor(conn).addInvitationListener((c, room, inviter, reason, password, message) ->
                mainHandler.post(() -> FriendManager.downloadRooms(null)));
        return conn;
    }

    private void closeConnection() {
        XMPPTCPConnection conn = connection;
        connection = null;
        rooms.clear();
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void scheduleReconnect() {
        if (destroyed || userId == null || executor.isShutdown()) {
            return;
        }
        long delay = Math.min(MAX_RECONNECT_DELAY, 2L << Math.min(failures, 5));
        failures++;
        pendingReconnect = executor.schedule(this::connect, delay, TimeUnit.SECONDS);
    }

    private void cancelReconnect() {
        if (pendingReconnect != null) {
            pendingReconnect.cancel(false);
            pendingReconnect = null;
        }
    }

    private void reconnectIfIdle() {
        if (!isAuthenticated() && pendingReconnect == null && !loginConflict) {
            connect();
        }
    }

    /**
     * Runs the task on the client's thread; dropped once the service is destroyed.
     */
    private void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "service destroyed, task dropped");
        }
    }

    /**
     * Sets the state; the listeners are told the state current when they run.
     */
    private void postState(int state) {
        XmppState.set(state);
        mainHandler.post(() -> XmppListenerManager.getInstance().notifyStatusChanged(XmppState.state));
    }

    /**
     * Sends the stanza and pings the server after it: the server answers in order, so the pong
     * with no error for the stanza's id means the server took it (an unknown user gives an
     * error).
     */
    private boolean deliver(Message stanza) {
        XMPPTCPConnection conn = connection;
        if (conn == null) {
            return false;
        }
        PacketCollector errors = conn.createPacketCollector(
                new AndFilter(new StanzaIdFilter(stanza.getStanzaId()), MessageTypeFilter.ERROR));
        try {
            conn.sendStanza(stanza);
            return PingManager.getInstanceFor(conn).pingMyServer(false) && errors.pollResult() == null;
        } catch (SmackException.NotConnectedException e) {
            return false;
        } finally {
            errors.cancel();
        }
    }

    private void sendResult(ChatMessage message, String conversation, boolean sent) {
        int state = sent ? MessageListener.STATE_SENT : MessageListener.STATE_FAILED;
        String owner = message.getOwnerId() != null ? message.getOwnerId() : userId;
        ChatMessageManager.getInstance().updateMessageState(owner, conversation, message.getPacketId(), state);
        if (!sent) {
            reconnectIfIdle();
        }
        mainHandler.post(() -> {
            message.setMessageState(state);
            XmppListenerManager.getInstance().notifyCodeReceived(state, message.getPacketId());
        });
    }

    // ---- rooms (executor thread) ----

    private void joinRooms() {
        String owner = userId;
        if (owner == null || !isAuthenticated()) {
            return;
        }
        List<Friend> groups = FriendDao.getInstance().getRooms(owner);
        for (Friend group : groups) {
            joinRoom(group.getUserId());
        }
    }

    /**
     * The joined room, joining (or making) it when needed; null when that fails
     * (EventXMPPJoinGroupFailed is posted).
     */
    private MultiUserChat joinRoom(String roomJid) {
        String room = roomJid.contains("@") ? roomJid : roomJid + "@" + MUC_SERVICE;
        MultiUserChat muc = rooms.get(room);
        if (muc != null && muc.isJoined()) {
            return muc;
        }
        try {
            muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room);
            if (muc.createOrJoin(userId)) {
                unlockRoom(muc);
            }
            rooms.put(room, muc);
            return muc;
        } catch (Exception e) {
            Log.w(TAG, "cannot join " + room + ": " + e);
            EventBus.getDefault().post(new EventXMPPJoinGroupFailed(roomJid));
            return null;
        }
    }

    /**
     * A new room stays locked until its owner configures it: made persistent when the form allows,
     * else with the default configuration.
     */
    private static void unlockRoom(MultiUserChat muc) throws Exception {
        try {
            Form answer = muc.getConfigurationForm().createAnswerForm();
            answer.setAnswer("muc#roomconfig_persistentroom", true);
            muc.sendConfigurationForm(answer);
        } catch (Exception e) {
            muc.sendConfigurationForm(new Form(DataForm.Type.submit));
        }
    }

    // ---- receiving (Smack's listener thread) ----

    private void onMessage(String owner, Message stanza) {
        try {
            switch (stanza.getType()) {
                case chat:
                    onChatMessage(owner, stanza);
                    break;
                case groupchat:
                    onRoomMessage(owner, stanza);
                    break;
                case normal:
                    if (SUBJECT_NEW_FRIEND.equals(stanza.getSubject())) {
                        onNewFriendMessage(owner, stanza);
                    } else if (SUBJECT_READ.equals(stanza.getSubject())) {
                        onReadReceipt(owner, stanza);
                    } else if (MUCUser.from(stanza) == null) {
                        // (a room's invitation, whose body the server writes, goes to the invitation listener)
                        onChatMessage(owner, stanza);
                    }
                    break;
                default:
                    // errors are collected by the sends
                    break;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot handle " + stanza.toXML(), e);
        }
    }

    private void onChatMessage(String owner, Message stanza) {
        if (stanza.getBody() == null) {
            return;
        }
        String from = XmppStringUtils.parseLocalpart(stanza.getFrom());
        ChatMessage message = parseChatMessage(stanza);
        if (message.getType() >= 2401 && message.getType() <= 2403) {
            // A system broadcast: the id it acts on is the objectId; the main screen shows it.
            String id = message.getObjectId();
            EventBus.getDefault().post(new EventSystemBroadcast(message.getType(),
                    TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id), message.getContent()));
            return;
        }
        if (message.getFromUserId() == null) {
            message.setFromUserId(from);
        }
        if (message.getToUserId() == null) {
            message.setToUserId(owner);
        }
        // A message from the owner's own account (another device, or a device chat) belongs to the
        // device's conversation.
        String conversation = from;
        if (owner.equals(from)) {
            conversation = message.getToId() != null ? message.getToId() : owner;
        }
        Friend friend = FriendDao.getInstance().getFriend(owner, conversation);
        if (friend != null && friend.getStatus() == STATUS_BLACKLIST) {
            return;
        }
        if (friend == null) {
            String name = message.getFromUserName();
            FriendDao.getInstance().createStranger(owner, conversation, TextUtils.isEmpty(name) ? "用户" + conversation : name);
        }
        message.setMySend(false);
        message.setMessageState(MessageListener.STATE_SENT);
        if (ChatMessageManager.getInstance().saveNewMessage(owner, conversation, message)) {
            tellNewMessage(conversation, message, DelayInformation.from(stanza) != null);
        }
    }

    private void onRoomMessage(String owner, Message stanza) {
        if (stanza.getBody() == null) {
            return;
        }
        String room = XmppStringUtils.parseLocalpart(stanza.getFrom());
        String nick = XmppStringUtils.parseResource(stanza.getFrom());
        ChatMessage message = parseChatMessage(stanza);
        if (message.getFromUserId() == null) {
            message.setFromUserId(nick);
        }
        if (message.getToUserId() == null) {
            message.setToUserId(room);
        }
        message.setMessageState(MessageListener.STATE_SENT);
        if (owner.equals(message.getFromUserId())) {
            // The room sends the owner's own messages back: stored only when sent from elsewhere.
            message.setMySend(true);
            ChatMessageManager.getInstance().saveMessage(owner, room, message);
            return;
        }
        message.setMySend(false);
        if (ChatMessageManager.getInstance().saveNewMessage(owner, room, message)) {
            tellNewMessage(room, message, DelayInformation.from(stanza) != null);
        }
    }

    private void tellNewMessage(String conversation, ChatMessage message, boolean offline) {
        mainHandler.post(() -> {
            boolean handled = XmppListenerManager.getInstance().notifyChatMessage(conversation, message, offline);
            MessageBroadcast.refreshMessages(this);
            if (!handled) {
                MessageBroadcast.updateUnreadCount(this, true, 1);
                // No open chat took it: the user hears of it by a notification.
                NotificationHelper.showMessageNotification(this, AppContext.getSelf().getUserId(), conversation,
                        message, conversation.equals(message.getToUserId()));
                // The notification channel is silent: the app rings (and vibrates, if set) itself.
                MessageAlert.getInstance().startAlert();
            }
        });
    }

    /**
     * A notice from the other user, stored as the owner's notice about that user.
     */
    private void onNewFriendMessage(String owner, Message stanza) {
        NewFriendMessage message;
        try {
            message = JSON.parseObject(stanza.getBody(), NewFriendMessage.class);
        } catch (RuntimeException e) {
            Log.w(TAG, "not a new-friend notice: " + stanza.getBody());
            return;
        }
        if (message == null) {
            return;
        }
        String from = XmppStringUtils.parseLocalpart(stanza.getFrom());
        if (message.getFromUserId() == null) {
            message.setFromUserId(from);
        }
        if (message.getPacketId() == null) {
            message.setPacketId(stanza.getStanzaId());
        }
        message.setOwnerId(owner);
        message.setUserId(from);
        message.setNickName(message.getFromUserName());
        message.setToUserId(owner);
        message.setMySend(false);
        message.setState(0);
        message.setStatus(0);
        NotificationManager2.getInstance().saveNewFriend(message);
        mainHandler.post(() -> XmppListenerManager.getInstance().notifyNewFriendMessage(owner, message, false));
    }

    /**
     * The other user read the owner's message: marked read, or one more reader of a room
     * message.
     */
    private void onReadReceipt(String owner, Message stanza) {
        JSONObject receipt;
        try {
            receipt = JSON.parseObject(stanza.getBody());
        } catch (RuntimeException e) {
            return;
        }
        if (receipt == null || receipt.getString("packetId") == null) {
            return;
        }
        String packetId = receipt.getString("packetId");
        String roomJid = receipt.getString("roomJid");
        if (TextUtils.isEmpty(roomJid)) {
            String from = XmppStringUtils.parseLocalpart(stanza.getFrom());
            ChatMessageManager.getInstance().updateMessageRead(owner, from, packetId, true);
        } else {
            ChatMessageManager.getInstance().addReadPerson(owner, roomJid, packetId);
        }
        mainHandler.post(() -> MessageBroadcast.refreshChatUi(this));
    }

    private void onPresence(Presence presence) {
        String user = XmppStringUtils.parseLocalpart(presence.getFrom());
        if (presence.getType() == Presence.Type.subscribe) {
            mainHandler.post(() -> XmppListenerManager.getInstance().notifySubscribeRequest(user));
        } else if (presence.getType() == Presence.Type.unsubscribe) {
            mainHandler.post(() -> XmppListenerManager.getInstance().notifyUnsubscribe(user));
        }
    }

    private void watchRoster(Roster roster) {
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        roster.addRosterListener(new org.jivesoftware.smack.roster.RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
                entriesUpdated(addresses);
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
                for (String address : addresses) {
                    RosterEntry entry = roster.getEntry(address);
                    String subStatus = entry == null ? null : entry.getType().name();
                    String name = entry == null ? null : entry.getName();
                    String user = XmppStringUtils.parseLocalpart(address);
                    mainHandler.post(() -> XmppListenerManager.getInstance().notifyRosterUpdated(user, subStatus, name));
                }
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
                for (String address : addresses) {
                    String user = XmppStringUtils.parseLocalpart(address);
                    mainHandler.post(() -> XmppListenerManager.getInstance().notifyRosterUpdated(user, "remove", null));
                }
            }

            @Override
            public void presenceChanged(Presence presence) {
                String user = XmppStringUtils.parseLocalpart(presence.getFrom());
                int status = presence.isAvailable() ? 1 : 0;
                mainHandler.post(() -> XmppListenerManager.getInstance().notifyPresenceChanged(user, status));
            }
        });
    }

    // ---- read receipts ----

    private final BroadcastReceiver readReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packetId = intent.getStringExtra("packetId");
            String friendId = intent.getStringExtra("friendId");
            boolean isGroup = intent.getBooleanExtra("isGroup", false);
            if (packetId != null && friendId != null) {
                execute(() -> sendReadReceipt(packetId, friendId, isGroup));
            }
        }
    };

    /**
     * Marks the message read here and tells its sender (the room's members count readers).
     */
    private void sendReadReceipt(String packetId, String conversation, boolean isGroup) {
        String owner = userId;
        if (owner == null) {
            return;
        }
        ChatMessage message = ChatMessageManager.getInstance().findMessage(owner, conversation, packetId);
        ChatMessageManager.getInstance().updateMessageRead(owner, conversation, packetId, true);
        String sender = message != null ? message.getFromUserId() : (isGroup ? null : conversation);
        XMPPTCPConnection conn = connection;
        if (sender == null || sender.equals(owner) || conn == null || !conn.isAuthenticated()) {
            return;
        }
        JSONObject receipt = new JSONObject();
        receipt.put("packetId", packetId);
        if (isGroup) {
            receipt.put("roomJid", conversation);
        }
        Message stanza = new Message(sender + "@" + SERVICE_NAME, Message.Type.normal);
        stanza.setStanzaId(UUID.randomUUID().toString().replaceAll("-", ""));
        stanza.setSubject(SUBJECT_READ);
        stanza.setBody(receipt.toJSONString());
        try {
            conn.sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            Log.w(TAG, "read receipt not sent: " + e);
        }
    }

    /**
     * A room may have been joined: join the owner's rooms not joined yet.
     */
    private final BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            execute(CoreService.this::joinRooms);
        }
    };

    // ---- the body format ----

    /**
     * The fields of a ChatMessage that travel, as the JSON the ChatMessage(String) constructor
     * reads (plus fromId and toId).
     */
    private static String toJson(ChatMessage message) {
        JSONObject json = new JSONObject(true);
        json.put("packetId", message.getPacketId());
        json.put("type", message.getType());
        json.put("content", message.getContent());
        json.put("objectId", message.getObjectId());
        json.put("fromUserId", message.getFromUserId());
        json.put("fromUserName", message.getFromUserName());
        json.put("toUserId", message.getToUserId());
        json.put("fromId", message.getFromId());
        json.put("toId", message.getToId());
        json.put("timeSend", message.getTimeSend());
        json.put("timeLen", message.getTimeLen());
        json.put("isReadDel", message.getIsReadDel());
        json.put("isEncrypt", message.getIsEncrypt());
        json.put("deleteTime", message.getDeleteTime());
        return json.toJSONString();
    }

    /**
     * The body's ChatMessage; a body that is not JSON is a text message. The packet id defaults to
     * the stanza's, the time to when the server kept it or now.
     */
    private static ChatMessage parseChatMessage(Message stanza) {
        String body = stanza.getBody();
        ChatMessage message = new ChatMessage(body);
        try {
            JSONObject json = JSON.parseObject(body);
            message.setFromId(json.getString("fromId"));
            message.setToId(json.getString("toId"));
        } catch (RuntimeException e) {
            // plain text
        }
        if (message.getPacketId() == null) {
            String id = stanza.getStanzaId();
            message.setPacketId(id != null ? id : UUID.randomUUID().toString().replaceAll("-", ""));
        }
        if (message.getTimeSend() == 0) {
            DelayInformation delay = DelayInformation.from(stanza);
            message.setTimeSend(delay != null ? delay.getStamp().getTime() / 1000 : TimeUtil.currentTimeSeconds());
        }
        return message;
    }
}
