package com.quadavia.im.ui.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppState;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A seeded user logged in through the login screen, as the app starts. */
public final class SignIn {
    public final MainActivity main;
    private final Intent service;
    private ServiceController<CoreService> chat;

    private SignIn(MainActivity main, Intent service) {
        this.main = main;
        this.service = service;
    }

    public static SignIn as(String phone) {
        TestApp.freshClicks();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginHistoryActivity login = TestApp.next(splash, LoginHistoryActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        DataDownloadActivity download = TestApp.next(login, DataDownloadActivity.class);
        MainActivity main = TestApp.next(download, MainActivity.class);
        return new SignIn(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Taps a row of the main screen's contacts tab and starts the screen it opens. */
    public <T extends android.app.Activity> T fromContacts(int row, Class<T> screen) {
        main.selectTab(R.id.rb_tab_contasts);
        tap(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_contasts)).getView().findViewById(row));
        return TestApp.next(main, screen);
    }

    /** Runs the chat service the download screen started, and waits until it is logged in. */
    public SignIn chat() {
        chat = Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
        TestApp.await(() -> XmppState.state == XmppState.AUTHENTICATED);
        return this;
    }

    public void stop() {
        if (chat != null) {
            chat.destroy();
        }
    }

    /** The other phone: a plain XMPP client logged in on prosody as the user, registered there first if new. */
    public static XMPPTCPConnection peer(String user) throws Exception {
        String password = Md5Util.md5(TestApp.PASSWORD);
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(CoreService.SERVICE_NAME)
                .setHost(RuntimeEnvironment.getApplication().getString(R.string.xmpp_host)).setPort(CoreService.PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(user, password).setResource("peer").build();
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        try {
            connection.login();
        } catch (XMPPException | SmackException e) {
            connection.disconnect();
            // a new connection: the closed one's writer may still count as shut down and refuse to send
            connection = new XMPPTCPConnection(config);
            connection.connect();
            AccountManager accounts = AccountManager.getInstance(connection);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(user, password);
            connection.login();
        }
        return connection;
    }

    /** A user's tap, a second after the one before (quicker taps are dropped as repeats). */
    public static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The latest dialog shown. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the latest input dialog and confirms it. */
    public static void confirm(String input) {
        Dialog dialog = dialog();
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.et_input)).setText(input);
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
    }
}
