package com.quadavia.im.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.AppSession;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.NewFriendMessage;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.xmpp.CoreService;

import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import okhttp3.Call;

/**
 * The logged-in user, the session and the server config, kept for the whole process and stored
 * in preferences so that a started app finds its session again. An instance joins a screen to
 * them: start() sends a user without a session to the login screen; its XMPP calls go to the
 * running CoreService.
 */
public class AppContext {
    /** The setting that points the app at its server; the string resource is its default. */
    public static final String KEY_BASE_URL = "api_base_url";
    private static final String PREFS = "session";

    private static Context owner;
    private static AppSession session;
    private static User self;
    private static boolean refreshed;

    private final Context context;
    private final LoginStateListener listener;
    private boolean released;

    public AppContext(Context context, LoginStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The session and config; the token and user are read back from the preferences once a run. */
    public static synchronized AppSession getConfig() {
        Context app = MyApplication.getInstance();
        if (session == null || owner != app) {
            owner = app;
            refreshed = false;
            String base = PreferenceManager.getDefaultSharedPreferences(app)
                    .getString(KEY_BASE_URL, app.getString(R.string.api_base_url));
            session = new AppSession(base);
            loadServerValues(session);
            session.accessToken = prefs().getString("access_token", null);
            session.userStatus = prefs().getInt("user_status", 0);
            String user = prefs().getString("user", null);
            self = user == null ? null : JSON.parseObject(user, User.class);
        }
        return session;
    }

    /** The plain values the server hands the app, asked for once the config is made. */
    private static void loadServerValues(final AppSession config) {
        HttpClient.get().url(config.configUrl).build().execute(new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                if (response.getResultCode() == 1) {
                    config.datingCount = response.getData().getIntValue("datingCount");
                    config.sharedOrderSetting = response.getData().getIntValue("sharedOrderSetting");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // unreachable server: the values stay 0 for this run
            }
        });
    }

    public static AppSession getApiConfig() {
        return getConfig();
    }

    public static AppSession getApiUrls() {
        return getConfig();
    }

    public static AppSession getUrls() {
        return getConfig();
    }

    public static AppSession serverConfig() {
        return getConfig();
    }

    public static AppSession getServerConfig(Context context) {
        return getConfig();
    }

    public static AppSession getInstance(Context context) {
        return getConfig();
    }

    public static AppSession getSession() {
        return getConfig();
    }

    public static AppSession getSelfStatus() {
        return getConfig();
    }

    public static AppSession getLoginInfo() {
        return getConfig();
    }

    public static AppSession getTokenInfo() {
        return getConfig();
    }

    public static AppSession getToken() {
        return getConfig();
    }

    public static AppSession getUserStatus() {
        return getConfig();
    }

    public static AppSession getLoginStatus() {
        return getConfig();
    }

    public static AppSession loginState() {
        return getConfig();
    }

    public static AppSession getLoginState(Context context) {
        return getConfig();
    }

    public static AppSession getUserSession() {
        return getConfig();
    }

    public static User getSelf() {
        getConfig();
        return self;
    }

    public static User getUser() {
        return getSelf();
    }

    public static User getSelfUser() {
        return getSelf();
    }

    public static User getLoginUser() {
        return getSelf();
    }

    public static User getLoginUser(Context context) {
        return getSelf();
    }

    public static User getCurrentUser() {
        return getSelf();
    }

    public static User currentUser() {
        return getSelf();
    }

    public static User getUserInfo() {
        return getSelf();
    }

    public static User getAppConfig() {
        return getSelf();
    }

    /**
     * Keeps the user and stores it with the session. A profile read from the server has no
     * password: the same user's password digest (the XMPP login) is kept.
     */
    public static synchronized void setSelf(User user) {
        getConfig();
        if (user != null && self != null && user.getPassword() == null && user.getUserId() != null
                && user.getUserId().equals(self.getUserId())) {
            user.setPassword(self.getPassword());
        }
        self = user;
        saveSession();
    }

    public static void setUser(User user) {
        setSelf(user);
    }

    /** Starts a session with the server's token. */
    public static synchronized void login(String accessToken, int userStatus, User user) {
        getConfig().accessToken = accessToken;
        session.userStatus = userStatus;
        self = user;
        refreshed = false;
        saveSession();
    }

    public static synchronized void saveSession() {
        AppSession s = getConfig();
        prefs().edit().putString("access_token", s.accessToken).putInt("user_status", s.userStatus)
                .putString("user", self == null ? null : JSON.toJSONString(self)).apply();
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getConfig().accessToken) && getSelf() != null;
    }

    /** Ends the session: the token and user are forgotten here and in the preferences. */
    public static synchronized void logout() {
        getConfig().accessToken = null;
        self = null;
        refreshed = false;
        prefs().edit().clear().apply();
    }

    /**
     * Without a session a required login opens the login screen and closes this one; with one, the
     * user's profile is read again from the server once per run when autoRefresh is set.
     */
    public void start(boolean loginRequired, boolean autoRefresh) {
        if (!isLoggedIn()) {
            if (loginRequired) {
                Intent intent = new Intent(context, LoginHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
            return;
        }
        if (autoRefresh && !refreshed) {
            refresh();
        }
    }

    /** Reads the logged-in user's profile from the server and tells the listener. */
    public void refresh() {
        refreshed = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", getConfig().accessToken);
        HttpClient.get().url(getConfig().userInfoUrl).params(params).build().execute(new JsonCallback<User>(User.class) {
            @Override
            public void onResponse(ApiResponse<User> response) {
                if (response.getResultCode() == 1 && response.getData() != null && isLoggedIn()) {
                    setSelf(response.getData());
                    if (!released && listener != null) {
                        listener.onLoginStateChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                refreshed = false;
            }
        });
    }

    public void release() {
        released = true;
    }

    /**
     * Sends the one-to-one message through CoreService; without a running service it fails and
     * the service is started again.
     */
    public void sendChatMessage(String toUserId, ChatMessage message) {
        CoreService core = CoreService.getInstance();
        if (core != null) {
            core.sendChatMessage(toUserId, message);
        } else {
            CoreService.markFailed(toUserId, message);
            rebindService();
        }
    }

    /**
     * Sends the message to the room (the room jid's local part, as the room rows keep it).
     */
    public void sendMucChatMessage(String roomJid, ChatMessage message) {
        CoreService core = CoreService.getInstance();
        if (core != null) {
            core.sendMucChatMessage(roomJid, message);
        } else {
            CoreService.markFailed(roomJid, message);
            rebindService();
        }
    }

    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        CoreService core = CoreService.getInstance();
        if (core != null) {
            core.sendNewFriendMessage(toUserId, message);
        } else {
            CoreService.markFailed(message);
            rebindService();
        }
    }

    /** Logged in to the XMPP server. */
    public boolean isConnected() {
        CoreService core = CoreService.getInstance();
        return core != null && core.isAuthenticated();
    }

    /** Same as isConnected: messages can be sent. */
    public boolean isOnline() {
        return isConnected();
    }

    /** Whether CoreService runs. */
    public boolean isServiceBound() {
        return CoreService.getInstance() != null;
    }

    /** Starts CoreService for the logged-in user. */
    public void rebindService() {
        if (isLoggedIn()) {
            context.startService(CoreService.createIntent(context));
        }
    }

    /** Connects now when not logged in to the XMPP server (or starts the service). */
    public void reconnect() {
        CoreService core = CoreService.getInstance();
        if (core != null) {
            core.reconnect();
        } else {
            rebindService();
        }
    }

    /** Drops the XMPP connection; starting the service again makes a new one. */
    public void resetConnection() {
        CoreService core = CoreService.getInstance();
        if (core != null) {
            core.resetConnection();
        }
    }
}
