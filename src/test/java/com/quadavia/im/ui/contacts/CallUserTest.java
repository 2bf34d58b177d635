/*
 * Checks the call entry in a profile's overflow menu from two accounts. For 13900010000 the menu
 * shows the call row with the profile's name and phone, and tapping the number starts ACTION_DIAL
 * with a tel: URI. For 13800020001 the call row is GONE. The popup is taken as the latest
 * PopupWindow the application's shadow recorded.
 */
package com.quadavia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;

/** The service account (10000) calls a user from the profile menu. */
@RunWith(RobolectricTestRunner.class)
public class CallUserTest {
    private ApiServer server;

    @Before
    public void start() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theServiceAccountDialsAUsersPhone() {
        MainActivity main = SignIn.as("13900010000").main;
        UserInfoActivity li = UserInfoMenuTest.profile(main, "20001");
        SignIn.tap(li.findViewById(R.id.iv_menu_right));
        // The latest popup recorded is the one the tap on iv_menu_right just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = menu.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.ly_action_call).getVisibility());
        assertEquals("李明", ((TextView) content.findViewById(R.id.tv_name)).getText().toString());
        TextView call = content.findViewById(R.id.tv_call);
        assertEquals("13800020001", call.getText().toString());
        SignIn.tap(call);
        // ACTION_DIAL only opens the dialer with the number filled in; the intent is read from the
        // profile screen that started it.
        Intent dial = shadowOf(li).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800020001", dial.getDataString());
        // The popup is dismissed so that none stays showing after the test.
        menu.dismiss();
    }

    @Test
    public void anOrdinaryUserHasNoCallItem() {
        MainActivity main = SignIn.as("13800020001").main;
        UserInfoActivity wang = UserInfoMenuTest.profile(main, "20002");
        SignIn.tap(wang.findViewById(R.id.iv_menu_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // GONE rather than INVISIBLE: the row takes no space in the menu.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.ly_action_call).getVisibility());
        menu.dismiss();
    }
}
