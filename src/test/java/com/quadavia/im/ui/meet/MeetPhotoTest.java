/*
 * Tests the random-photo pager on the Meet tab for a single man. The test waits for the page of a
 * woman he does not like yet, likes her, and confirms the like both on the page and in the
 * server's like list. It then taps her cover and checks the profile Intent that was recorded.
 * findPage finds a pager child by its tag, which has to equal the user id string.
 */
package com.quadavia.im.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.meet.fragment.VPPhotoRandomFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeetPhotoTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * ViewPager keeps only the current page and its neighbours as children, so null means the page
     * is not laid out yet, not that the user is missing.
     */
    private static View findPage(ViewPager pager, String userId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Matches with String.equals on the tag, so a page whose tag is not exactly the id
            // string never matches.
            if (userId.equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aSingleManSwipesWomensPhotosLikesOneAndOpensHerProfile() {
        MainActivity main = MeetUser.login("13800020001");
        VPPhotoRandomFragment random = MeetUser.child(MeetUser.meetTab(main), VPPhotoRandomFragment.class);
        ViewPager pager = random.getView().findViewById(R.id.view_pager);
        TestApp.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);

        // 20003 is one of the women he does not like yet (he likes 20002 already).
        TestApp.await(() -> findPage(pager, "20003") != null);
        View page = findPage(pager, "20003");
        // The second like icon stays hidden until she is liked; its becoming visible is what the
        // wait below looks for.
        assertEquals(View.GONE, page.findViewById(R.id.iv_like2).getVisibility());
        String info = ((TextView) page.findViewById(R.id.tv_info)).getText().toString();
        // The info text is passed as the failure message, so a mismatch shows what the page said.
        assertTrue(info, info.endsWith("，详细资料..."));
        page.findViewById(R.id.iv_like).performClick();
        TestApp.await(() -> page.findViewById(R.id.iv_like2).getVisibility() == View.VISIBLE);
        // Queries the server directly, so the like is checked as stored and not only as drawn.
        JSONObject liked = (JSONObject) MeetUser.api(server, "myLikeUrl", "pageIndex", "1", "pageSize", "20");
        // The id is matched with its quotes, so it cannot match inside a longer id.
        assertTrue(liked.toString(), liked.getJSONArray("list").toString().contains("\"20003\""));

        page.findViewById(R.id.iv_cover).performClick();
        // Robolectric does not start the profile screen; only the Intent recorded on main is
        // checked.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20003", profile.getStringExtra("userId"));
    }
}
