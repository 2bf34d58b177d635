/*
 * Follows ActivityStack through one round trip. After login MainActivity is on top. Opening
 * settings from the Me tab puts SettingActivity above it, and destroying settings brings
 * MainActivity back to the top. SettingActivity is built by hand from the intent MainActivity
 * started, since Robolectric only records started activities and does not launch them.
 */
package com.quadavia.im.ui.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.me.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.ApiServer;

/** The screens the user opens are kept on the activity stack, in order, until they close. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theScreensOpenedAreStackedAndAClosedOneLeaves() {
        ActivityStack stack = ActivityStack.getInstance();
        MainActivity main = MeSupport.login("13800020001");
        // The top of the stack is the entry at index getSize() - 1.
        assertSame(main, stack.getActivity(stack.getSize() - 1));

        MeSupport.pause();
        MeSupport.meTab(main).getView().findViewById(R.id.setting_rl).performClick();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertSame(settings.get(), stack.getActivity(stack.getSize() - 1));
        assertSame(main, stack.getPreviousActivity());

        settings.get().findViewById(R.id.btn_back).performClick();
        assertTrue(settings.get().isFinishing());
        // The controller runs pause, stop and destroy, which Robolectric does not do by itself
        // after finish(); the top is checked only after destroy.
        settings.pause().stop().destroy();
        assertSame(main, stack.getActivity(stack.getSize() - 1));
    }
}
