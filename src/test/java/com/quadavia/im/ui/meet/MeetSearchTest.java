/*
 * Tests search on the Meet tab's condition screen and on the standalone user search screen. Each
 * test reads the result screen's condition line and checks its nicknames with
 * MeetPeopleTest.awaitNames on the result window's decor view. For an unverified user, the search
 * shows a tip dialog instead of a result screen. Cancel on that dialog leaves the search screen
 * open; confirm replaces it with the verification screen.
 */
package com.quadavia.im.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.auth.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeetSearchTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ConditionSearchActivity conditionSearch(MainActivity main) {
        // The left menu icon of the Meet tab opens the condition search; tap idles past the click
        // throttle first.
        MeetUser.tap(MeetUser.meetTab(main).getView().findViewById(R.id.iv_menu_left));
        return TestApp.next(main, ConditionSearchActivity.class);
    }

    private static String condition(SearchResultActivity result) {
        return ((TextView) result.findViewById(R.id.tv_condition)).getText().toString();
    }

    @Test
    public void aVerifiedUserSearchesByGenderOrById() {
        ConditionSearchActivity search = conditionSearch(MeetUser.login("13800020001"));
        // what the gender picker leaves in its field
        ((TextView) search.findViewById(R.id.tv_gender)).setText("女");
        // The condition search shows its choices on the result screen as label:value followed by a
        // trailing space, as the assertion below expects.
        search.findViewById(R.id.next_step_btn).performClick();
        SearchResultActivity women = TestApp.next(search, SearchResultActivity.class);
        assertEquals("性别:女 ", condition(women));
        // The result is an activity, not a fragment, so the whole decor view is passed; names
        // finds the grid by its id anywhere in the window.
        MeetPeopleTest.awaitNames(women.getWindow().getDecorView(), "王芳", "陈静");

        ((EditText) search.findViewById(R.id.edt_zy_id)).setText("20005");
        // The id search uses its own button on the same search screen and opens a second result
        // screen.
        search.findViewById(R.id.btn_search).performClick();
        SearchResultActivity byId = TestApp.next(search, SearchResultActivity.class);
        MeetPeopleTest.awaitNames(byId.getWindow().getDecorView(), "刘洋");
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyInsteadOfSearching() {
        ConditionSearchActivity search = conditionSearch(MeetUser.login("13800020003"));
        ((TextView) search.findViewById(R.id.tv_gender)).setText("男");
        search.findViewById(R.id.next_step_btn).performClick();
        // No screen is started, so the verification check stops the search before a result screen
        // opens.
        assertNull(shadowOf(search).getNextStartedActivity());
        // The most recently shown dialog is the verification tip.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("你还未身份认证，认证后再来搜索！", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        // 取消 only closes the tip; 去认证 opens verification in place of the search.
        tip.findViewById(R.id.btn_cancel).performClick();
        // Passes only if the tip has closed and the search screen is not finishing.
        assertFalse(tip.isShowing() || search.isFinishing());
        search.findViewById(R.id.next_step_btn).performClick();
        // Clicking search a second time shows the tip again, so the latest dialog is fetched anew.
        tip = ShadowDialog.getLatestDialog();
        assertEquals("去认证", ((TextView) tip.findViewById(R.id.btn_confirm)).getText().toString());
        tip.findViewById(R.id.btn_confirm).performClick();
        // Confirm starts the verification screen and finishes the search screen, as the next
        // assertion checks.
        assertEquals(AuthActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void aUserIsFoundByPhoneIdOrNickname() {
        MainActivity main = MeetUser.login("13800020001");
        // Each case holds the typed keyword, the expected condition line and the single expected
        // nickname; each of the three keyword forms gets its own label.
        String[][] cases = {{"13800020002", "手机号：13800020002", "王芳"}, {"20003", "真约号：20003", "陈静"},
                {"刘", "昵称：刘", "刘洋"}};
        for (String[] c : cases) {
            // A fresh search screen is built for each case from an Intent off main, so no keyword
            // or earlier result carries over.
            UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class,
                    new Intent(main, UserSearchActivity.class)).setup().get();
            ((EditText) search.findViewById(R.id.keyword_edit)).setText(c[0]);
            search.findViewById(R.id.search_btn).performClick();
            SearchResultActivity result = TestApp.next(search, SearchResultActivity.class);
            // The condition line shows which kind of match the keyword was treated as.
            assertEquals(c[1], condition(result));
            View page = result.getWindow().getDecorView();
            MeetPeopleTest.awaitNames(page, c[2]);
        }
    }
}
