package com.quadavia.im.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.me.LoginRegisterResult;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.ActivityStack;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.xmpp.CoreService;

/**
 * Starts and ends the logged-in session.
 */
public class LoginHelper {
    /** The basic profile is still to fill in. */
    public static final int STATUS_NO_INFO = 1;
    /** No session: the user must log in. */
    public static final int STATUS_NO_LOGIN = 2;
    /** Logged in with a full profile. */
    public static final int STATUS_LOGGED_IN = 3;

    /**
     * Keeps the session the server answered a login with; false when the answer lacks the token or
     * the user.
     */
    public static boolean setLoginUser(Context context, AppContext appContext, String phoneNumber, String digestPwd, LoginRegisterResult result) {
        if (result == null || TextUtils.isEmpty(result.getAccess_token()) || TextUtils.isEmpty(result.getUserId())) {
            return false;
        }
        User user = new User();
        user.setUserId(result.getUserId());
        user.setNickName(result.getNickName());
        user.setTelephone(TextUtils.isEmpty(result.getTelephone()) ? phoneNumber : result.getTelephone());
        user.setPassword(digestPwd);
        user.setMyInviteCode(result.getMyInviteCode());
        int status = result.isDataCompleted() ? STATUS_LOGGED_IN : STATUS_NO_INFO;
        AppContext.login(result.getAccess_token(), status, user);
        // A new login ends a login conflict (CoreService).
        PreferenceUtil.putBoolean(context, "login_conflict", false);
        MyApplication.getInstance().userStatus = status;
        return true;
    }

    /** The login state: STATUS_NO_LOGIN without a session, else the state the login left. */
    public static int checkLoginState(Context context, AppContext appContext) {
        if (!AppContext.isLoggedIn()) {
            return STATUS_NO_LOGIN;
        }
        int status = AppContext.getSelfStatus().userStatus;
        return status == STATUS_NO_INFO ? STATUS_NO_INFO : STATUS_LOGGED_IN;
    }

    /** Ends the session, as when the server no longer takes the token, and opens the login screen. */
    public static void logout(Context context) {
        AppContext.logout();
        MyApplication.getInstance().userStatus = STATUS_NO_LOGIN;
        notifyLogout(context);
        Intent intent = new Intent(context, LoginHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Stops the chat client and closes the screens kept on the activity stack: they belong to the
     * user logged out.
     */
    public static void notifyLogout(Context context) {
        CoreService.stop(context);
        ActivityStack.getInstance().finishAll();
    }
}
