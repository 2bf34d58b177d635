/*
 * Drives the basic-profile form for an existing account and for a new one. The edit test opens the
 * form from the Me tab and replaces the hobbies through the A-Z choice list. It then renames the
 * user, accepts two alerts and reads the saved record from the server. The register test switches
 * the login screen to register mode and signs up a new number. It checks that the form, left
 * without an avatar, asks for one, and that leaving asks first. Each test starts and stops its own
 * API server.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.fragment.MeFragment;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static FillBasicInfoActivity openBasicInfo(MainActivity main) {
        main.selectTab(R.id.rb_tab_me);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_me));
        MeSupport.pause();
        me.getView().findViewById(R.id.info_rl).performClick();
        // Returns the form that the Me tab's info row starts.
        return TestApp.next(main, FillBasicInfoActivity.class);
    }

    /** Taps the row of the A-Z list whose text is the given one. */
    private static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter rather than found on screen, so a match is
            // found even for rows outside the visible area.
            android.view.View row = adapter.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.tv_item)).getText().toString())) {
                row.findViewById(R.id.chk_item).performClick();
                return;
            }
        }
        // Only the first matching row is tapped; if no row matches, the test fails and names the
        // missing label.
        throw new AssertionError("no row " + text);
    }

    /** The A-Z list starts from my hobbies, keeps to its limit, and hands back ids and names. */
    private Intent chooseHobbies(FillBasicInfoActivity fill) {
        MeSupport.pause();
        fill.findViewById(R.id.ly_hobbies).performClick();
        // Peeking keeps the request queued, so TestApp.next can still open the list while the test
        // keeps its extras.
        Intent started = shadowOf(fill).peekNextStartedActivityForResult().intent;
        HobbiesChooseActivity choose = TestApp.next(fill, HobbiesChooseActivity.class);
        // The list is opened with type 3 and shows eight entries.
        assertEquals(3, started.getIntExtra("type", -1));
        ListView list = choose.findViewById(R.id.pull_refresh_list);
        assertEquals(8, list.getAdapter().getCount());
        tapRow(list, "旅行");                                       // off: 603,605 stay
        // After 旅行 is turned off, two of the three starting hobbies remain; these six taps add
        // five others and bring 旅行 back, making 8.
        for (String h : new String[]{"摄影", "音乐", "读书", "美食", "游戏", "旅行"}) {
            tapRow(list, h);                                       // 8 chosen
        }
        tapRow(list, "旅行");                                       // off again: 7
        tapRow(list, "旅行");                                       // on: 8
        choose.findViewById(R.id.tv_menu_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        // Both extras hold one entry per choice, so each splits into 8 comma-separated parts.
        assertEquals(8, result.getStringExtra("value").split(",").length);
        assertEquals(8, result.getStringExtra("valueStr").split(",").length);
        return result;
    }

    /** Editing my basic profile sends the changed name and hobbies, which the server keeps. */
    @Test
    public void editingTheBasicProfileSavesNameAndHobbies() {
        FillBasicInfoActivity fill = openBasicInfo(MeSupport.login("13800020001"));
        EditText name = fill.findViewById(R.id.name_edit);
        assertEquals("李明", name.getText().toString());
        // The form joins hobbies with 、, so the separators are swapped before comparing.
        assertEquals("旅行,电影,健身", MeSupport.text(fill, R.id.tv_hobbies).replace("、", ","));

        Intent hobbies = chooseHobbies(fill);
        // The new intent targets the same screen as the pending request, and the result is
        // delivered against that request.
        shadowOf(fill).receiveResult(new Intent(fill, HobbiesChooseActivity.class), Activity.RESULT_OK, hobbies);
        name.setText("李小明");
        MeSupport.pause();
        fill.findViewById(R.id.next_step_btn).performClick();
        // Submitting first asks the user to vouch for the data and then reports success; both
        // alerts must be accepted in that order.
        MeSupport.ok(MeSupport.awaitAlert("本人保证所填资料属实"));
        MeSupport.ok(MeSupport.awaitAlert("修改用户资料成功"));
        assertTrue(fill.isFinishing());

        JSONObject me = MeSupport.me(server);
        assertEquals("李小明", me.getString("nickname"));
        assertEquals(8, me.getString("hobbies").split(",").length);
        // The session's own record is updated along with the server's.
        assertEquals("李小明", AppContext.getSelf().getNickName());
    }

    /** A new account from the login screen's register mode opens the basic profile in register mode. */
    @Test
    public void registeringOpensTheBasicProfileToFillIn() {
        LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // In register mode the login button carries the register label.
        assertEquals(login.getString(R.string.register), MeSupport.text(login, R.id.btn_login));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800029999");
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        FillBasicInfoActivity fill = TestApp.next(login, FillBasicInfoActivity.class);
        // A new account's name defaults to 用户 plus the last four digits of the phone number, so
        // 13800029999 gives 用户9999; the name is set after the form loads, so the test waits for
        // it.
        TestApp.await(() -> "用户9999".equals(((EditText) fill.findViewById(R.id.name_edit)).getText().toString()));

        // Next step without an avatar says so and opens the image picker.
        MeSupport.pause();
        fill.findViewById(R.id.next_step_btn).performClick();
        // Without an avatar the form refuses to go on, shows this toast and starts the image
        // picker.
        assertEquals(fill.getString(R.string.must_select_avatar_can_register), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(fill).getNextStartedActivity() != null);
        // Leaving asks first.
        fill.onBackPressed();
        MeSupport.ok(MeSupport.awaitAlert("基本资料必须填写"));
        // Accepting the alert closes the form, and the new account's idcardAudit stays false.
        assertTrue(fill.isFinishing());
        assertFalse(MeSupport.me(server).getBooleanValue("idcardAudit"));
    }
}
